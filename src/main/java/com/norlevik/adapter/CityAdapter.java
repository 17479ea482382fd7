/*
 * Backs a plain list with the cities in cityList, one row for each city's name, and uses the
 * position as both the item key and its id.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevik.data.City;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;

/**
 * One row per city name, in list order: the click handlers index the list by position.
 */
public class CityAdapter extends BaseAdapter
{
	Context context;
	ArrayList<City> cityList;
	LayoutInflater inflter;

	public CityAdapter(Context context, ArrayList<City> cityList)
	{
		this.context = context;
		this.cityList = cityList;
		inflter = (LayoutInflater.from(context));
	}

	public int getCount() {
		return cityList.size();
	}

	public Object getItem(int id) {
		return cityList.get(id);
	}

	public long getItemId(int id) {
		return id;
	}

	/**
	 * A row is inflated only when no convertView is given. Its TextView is then cached in a
	 * ViewHolder in the tag, so a recycled row only gets new text.
	 */
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		City item = cityList.get(i);
		if (view == null) {
			holder = new ViewHolder();
			// City rows reuse the province row layout and its province_name text view.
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
