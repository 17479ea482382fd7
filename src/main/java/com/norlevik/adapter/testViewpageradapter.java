package com.norlevik.adapter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * Pager over the home banner images: page i is imageViews.get(i), so there are exactly as many pages
 * as images; the pages come and go as MainPagerAdapter's do.
 */
public class testViewpageradapter extends MainPagerAdapter
{
	public testViewpageradapter(Context context, List<ImageView> imageViews)
	{
		// imageViews must hold one view per banner image, in display order.
		super(imageViews);
	}
}
