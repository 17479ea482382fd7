/*
 * Binds a list of ShopCollect records to rows of the shop_collect_row layout, showing each entry's
 * logo, shop name, user name and count. Rows are reused through a ViewHolder kept in the row's
 * tag, and every bind sets all four views, so a recycled row shows no leftover data from its
 * previous entry.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevik.data.ShopCollect;
import com.norlevik.m.ltp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShopCollectAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflter;
	ArrayList<ShopCollect> shopList;
	private ImageLoader imageLoader;

	public ShopCollectAdapter(Context context, ArrayList<ShopCollect> shopList) {
		super();
		this.context = context;
		this.shopList = shopList;
		inflter = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ShopCollect shop = shopList.get(position);
		// A null convertView means no recycled row exists, so one is inflated and its view lookups
		// are cached once in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflter.inflate(R.layout.shop_collect_row,null);
			holder.shop_title = (TextView) convertView
					.findViewById(R.id.shop_title);
			holder.shop_user_name = (TextView) convertView
					.findViewById(R.id.shop_user_name);
			holder.shop_popularity = (TextView) convertView
					.findViewById(R.id.shop_popularity);
			holder.shop_logo=(ImageView) convertView.findViewById(R.id.shop_logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags the logo view with the URL it is bound to, as recycled rows switch to other
		// entries.
		holder.shop_logo.setTag(shop.getLogo());
		ImageLoader.getInstance().displayImage(shop.getLogo(),holder.shop_logo);
		holder.shop_title.setText(shop.getShop_name());
		holder.shop_user_name.setText(shop.getUser_name());
		// This getCount is the ShopCollect getter for the entry's popularity value, not the
		// adapter's own getCount.
		holder.shop_popularity.setText(shop.getCount());
		return convertView;
	}

	class ViewHolder {
		TextView shop_title;
		TextView shop_user_name;
		TextView shop_popularity;
		ImageView shop_logo;
	}
}
