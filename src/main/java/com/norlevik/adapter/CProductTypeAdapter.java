/*
 * Adapts a list of CProductType to rows that show only each type's title, using the
 * product_type_pop_row layout. getView reuses recycled rows through a ViewHolder stored as the
 * row's tag, so inflation and the view lookup happen once per row view.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevik.data.CProductType;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;

public class CProductTypeAdapter extends BaseAdapter{
	Context context;
	ArrayList<CProductType> productTypeList;
	LayoutInflater inflter;
	
	public CProductTypeAdapter(Context context, ArrayList<CProductType> productTypeList){
		this.context = context;
		// The caller's list is held as is, so later changes to it show after notifyDataSetChanged.
		this.productTypeList = productTypeList;
		inflter = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return productTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return productTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Looked up before the recycle check because both the new-row and reused-row paths need
		// its title.
		CProductType productType = productTypeList.get(position);
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflter.inflate(R.layout.product_type_pop_row, null);
			viewHolder.product_type_name = (TextView)convertView.findViewById(R.id.product_type_name);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.product_type_name.setText(productType.getTitle());
		
		return convertView;
	}

	static class ViewHolder{
		public TextView product_type_name;
	}
}
