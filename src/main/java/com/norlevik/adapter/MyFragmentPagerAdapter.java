/*
 * Feeds a fragment pager from a list the caller supplies, so both the number of pages and each
 * page's content come straight from that list.
 */
package com.norlevik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager over a fixed list of fragments: page i is fragmentList.get(i).
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter
{
	ArrayList<Fragment> fragmentList;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList)
	{
		super(fm);
		// Keeps the caller's list itself rather than a copy, so later edits to that list change
		// the pages.
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

}
