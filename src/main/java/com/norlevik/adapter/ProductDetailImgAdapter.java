/*
 * Backs a gallery with one full-size, centre-fitted ImageView per URL, and loads each image
 * through the shared Universal Image Loader instance. A recycled view is reused and only gets the
 * new URL.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Adapter of the product image gallery: one image per URL, in the order given.
 */
public class ProductDetailImgAdapter extends BaseAdapter
{
	Context context;
	String[] logos;

	public ProductDetailImgAdapter(Context context, String[] logos)
	{
		this.context = context;
		this.logos = logos;
	}

	public int getCount() {
		return logos.length;
	}

	public Object getItem(int id) {
		return logos[id];
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		// Any convertView here is an ImageView this adapter built earlier, so the cast holds; null
		// means a fresh view must be built.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		ImageLoader.getInstance().displayImage(logos[i], imageView);
		return imageView;
	}

}
