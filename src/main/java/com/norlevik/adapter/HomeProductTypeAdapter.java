/*
 * Supplies a list or pop-up widget with one product_type_pop_row per ProductType, each showing the
 * type's title. A row is inflated once and then reused: the ViewHolder stored in its tag keeps the
 * title TextView, so a recycled row is only re-texted.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevik.data.ProductType;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;

public class HomeProductTypeAdapter extends BaseAdapter {

	Context context;
	ArrayList<ProductType> productTypeList;
	LayoutInflater inflter;

	public HomeProductTypeAdapter(Context context,
			ArrayList<ProductType> productTypeList) {
		this.context = context;
		this.productTypeList = productTypeList;
		inflter = (LayoutInflater.from(context));
	}

	/**
	 * Count, item and id all come from the list the caller passed in. The adapter keeps a
	 * reference to that list, so edits to it show only after notifyDataSetChanged, and a row's id
	 * is just its position.
	 */
	public int getCount() {
		return productTypeList.size();
	}

	public Object getItem(int id) {
		return productTypeList.get(id);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		ProductType productType = productTypeList.get(i);
		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// holder is attached.
		if (view == null) {
			holder = new ViewHolder();
			view = inflter.inflate(R.layout.product_type_pop_row, null);
			holder.product_type_name = (TextView) view
					.findViewById(R.id.product_type_name);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		holder.product_type_name.setText(productType.getTitle());
		return view;
	}

	static class ViewHolder {
		public TextView product_type_name;
	}

}
