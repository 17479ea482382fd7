/*
 * A Gallery subclass with just the three standard view constructors, each passing straight to
 * Gallery, so it can be built in code or inflated from layout XML.
 */
package com.norlevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The product image gallery of the product detail screen.
 */
@SuppressWarnings("deprecation")
public class GalleryView extends Gallery
{
	public GalleryView(Context context) {
		super(context);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
