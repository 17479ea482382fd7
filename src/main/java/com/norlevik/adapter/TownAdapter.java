/*
 * Lists Area items by name, reusing the province row layout and its province_name field, so towns
 * look the same as provinces. Each position is both the index and the id.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevik.data.Area;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;

/**
 * One row per town (area) name, in list order: the click handlers index the list by position.
 */
public class TownAdapter extends BaseAdapter
{
	Context context;
	ArrayList<Area> areaList;
	LayoutInflater inflter;

	public TownAdapter(Context context, ArrayList<Area> areaList)
	{
		this.context = context;
		this.areaList = areaList;
		inflter = (LayoutInflater.from(context));
	}

	public int getCount() {
		return areaList.size();
	}

	/**
	 * Returns the Area at that position from the caller's own list, not from a copy.
	 */
	public Object getItem(int id) {
		return areaList.get(id);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		Area item = areaList.get(i);
		if (view == null) {
			holder = new ViewHolder();
			// Uses the same layout as the province list, which is why the holder field is still
			// called province_name while it shows an area name.
			view = inflter.inflate(R.layout.province_row, null);
			holder.province_name = (TextView) view.findViewById(R.id.province_name);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		holder.province_name.setText(item.getName());
		return view;
	}

	static class ViewHolder
	{
		public TextView province_name;
	}

}
