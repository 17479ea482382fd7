/*
 * Turns each Popularity into a popularity_row that shows the value of getOrderby, for use in a
 * list or pop-up. A ViewHolder kept in the view tag holds the TextView, so recycled rows only get
 * new text.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevik.data.Popularity;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;

public class PopularityAdapter extends BaseAdapter
{
	Context context;
	ArrayList<Popularity> popularityList;
	LayoutInflater inflter;

	public PopularityAdapter(Context context,
			ArrayList<Popularity> popularityList)
	{
		this.context = context;
		this.popularityList = popularityList;
		inflter = (LayoutInflater.from(context));
	}

	public int getCount() {
		return popularityList.size();
	}

	public Object getItem(int id) {
		return popularityList.get(id);
	}

	/**
	 * A row's id is its position, so ids are stable only while the list keeps its order.
	 */
	public long getItemId(int id) {
		return id;
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// The item is read before the recycle check, so both branches bind the same entry, and an
		// out-of-range position throws before any view is inflated.
		Popularity popularity = popularityList.get(i);
		if (view == null) {
			holder = new ViewHolder();
			view = inflter.inflate(R.layout.popularity_row, null);
			holder.popularity = (TextView) view.findViewById(R.id.popularity);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		holder.popularity.setText(popularity.getOrderby());
		return view;
	}

	static class ViewHolder
	{
		public TextView popularity;
	}

}
