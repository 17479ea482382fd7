package com.norlevik.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pager over the home banner images: page i is imageViews.get(i), so there are exactly as many pages
 * as images.
 */
public class testViewpageradapter extends PagerAdapter
{
	Context context;
	List<ImageView> imageViews;

	public testViewpageradapter(Context context, List<ImageView> imageViews)
	{
		this.context = context;
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(imageViews.get(position));
		return imageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(imageViews.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
