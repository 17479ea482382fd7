/*
 * Lists search-history terms, one search_list_row per SearchList with its name shown; each
 * position is both the index and the id. Recycled rows carry their TextView in a ViewHolder tag,
 * so only new rows run findViewById.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevik.data.SearchList;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;

/**
 * One row per search-history term.
 */
public class SearchListAdapter extends BaseAdapter
{
	Context context;
	ArrayList<SearchList> searchList;
	LayoutInflater inflter;

	public SearchListAdapter(Context context, ArrayList<SearchList> searchList)
	{
		this.context = context;
		this.searchList = searchList;
		inflter = (LayoutInflater.from(context));
	}

	public int getCount() {
		return searchList.size();
	}

	public Object getItem(int id) {
		return searchList.get(id);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		SearchList item = searchList.get(i);
		// A null convertView means there is no row to reuse, so one is inflated and tagged with
		// its holder; otherwise the tag is taken to be this adapter's ViewHolder.
		if (view == null) {
			holder = new ViewHolder();
			view = inflter.inflate(R.layout.search_list_row, null);
			holder.search_name = (TextView) view.findViewById(R.id.search_name);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		holder.search_name.setText(item.getName());
		return view;
	}

	static class ViewHolder
	{
		public TextView search_name;
	}

}
