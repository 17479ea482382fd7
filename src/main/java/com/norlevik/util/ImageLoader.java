package com.norlevik.util;

import android.content.Context;
import android.widget.ImageView;

import com.norlevik.application.MyApplication;

/**
 * Loads an image URL into a view; hands on to Universal Image Loader.
 */
public class ImageLoader
{
	public ImageLoader(Context context)
	{
	}

	public void DisplayImage(String url, ImageView imageView)
	{
		// Every instance uses the same Universal Image Loader singleton, with the display options
		// from MyApplication.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView,
				MyApplication.getOptions());
	}
}
