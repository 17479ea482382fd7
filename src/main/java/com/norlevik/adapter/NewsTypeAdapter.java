/*
 * Feeds a list or pop-up widget with one news_type_pop_row per NewsType, showing the type's name.
 * A ViewHolder in the row's tag keeps the name TextView, so rows recycled by the widget are
 * rebound without a new lookup.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevik.data.NewsType;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;

public class NewsTypeAdapter extends BaseAdapter {

	Context context;
	ArrayList<NewsType> newsTypeList;
	LayoutInflater inflter;

	public NewsTypeAdapter(Context context,
			ArrayList<NewsType> newsTypeList) {
		this.context = context;
		this.newsTypeList = newsTypeList;
		inflter = (LayoutInflater.from(context));
	}

	public int getCount() {
		return newsTypeList.size();
	}

	public Object getItem(int id) {
		return newsTypeList.get(id);
	}

	/**
	 * Row ids are list positions rather than ids taken from the NewsType, so they change whenever
	 * the list is reordered.
	 */
	public long getItemId(int id) {
		return id;
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		NewsType newsType = newsTypeList.get(i);
		// With no row to recycle, one is inflated and its holder is attached. Otherwise the holder
		// from that earlier inflation is read back.
		if (view == null) {
			holder = new ViewHolder();
			view = inflter.inflate(R.layout.news_type_pop_row, null);
			holder.news_type_name = (TextView) view
					.findViewById(R.id.news_type_name);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		holder.news_type_name.setText(newsType.getName());
		return view;
	}

	static class ViewHolder
	{
		public TextView news_type_name;
	}

}
