package com.norlevik.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of views: page i is listViews.get(i), added when it comes into range and
 * removed when it leaves.
 */
public class MainPagerAdapter extends PagerAdapter
{
	List<? extends View> listViews;

	public MainPagerAdapter(List<? extends View> listViews)
	{
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The list's own view object is added, then returned as the page key. isViewFromObject
		// therefore compares by identity.
		container.addView(listViews.get(position));
		return listViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached. It stays in the list and is added again when its page
		// returns.
		container.removeView(listViews.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
