/*
 * Binds a list of Shop records to rows of the shop_row layout, reusing each inflated row through a
 * ViewHolder stored as its tag. Binding a row loads the logo by URL through the ImageLoader
 * singleton, fills in the trimmed title, description and address, and attaches two click actions:
 * the phone area opens the dialer with the shop's mobile number, and the address opens
 * ShopLocation with that shop's coordinates. The list is held by reference, so changes the caller
 * makes appear after notifiy, which posts to mhandle so notifyDataSetChanged runs on the handler's
 * thread.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevik.activity.ShopLocation;
import com.norlevik.data.Shop;
import com.norlevik.m.ltp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShopAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflter;
	ArrayList<Shop> shopList;
	ShopAdapter adapter;
	private ImageLoader imageLoader;
	double shopjindu;
	double shopweidu;
	public ShopAdapter(Context context, ArrayList<Shop> shopList) {
		super();
		this.context = context;
		this.shopList = shopList;
		// The Handler below reaches the adapter through this reference to call
		// notifyDataSetChanged.
		this.adapter=this;
		inflter = LayoutInflater.from(context);

	}

	/**
	 * Created during construction, so it is tied to the Looper of the thread that builds the
	 * adapter, and that thread must have one.
	 */
	Handler mhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Refreshes the list on the handler's thread.
	 */
	public void notifiy() {
		mhandle.sendEmptyMessage(0);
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
		// The position doubles as the id, so ids follow list order and are not stable when items
		// are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Shop shop = shopList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root's layout_ attributes from the XML are
			// not applied.
			convertView = inflter.inflate(R.layout.shop_row,null);
			holder.shop_img = (ImageView) convertView
					.findViewById(R.id.shop_img);
			holder.shop_name = (TextView) convertView
					.findViewById(R.id.shop_name);
			holder.shop_desc = (TextView) convertView
					.findViewById(R.id.shop_desc);
			holder.shop_tel = (LinearLayout) convertView
					.findViewById(R.id.shop_tel);
			holder.shop_address = (TextView) convertView
					.findViewById(R.id.shop_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Records on the image view which logo URL it was last bound to, since recycled rows are
		// rebound to other shops.
		holder.shop_img.setTag(shop.getLogo());
		ImageLoader.getInstance().displayImage(shop.getLogo(), holder.shop_img);
		
		// A null title, description or address throws NullPointerException here or below, because
		// trim is called on each.
		holder.shop_name.setText(shop.getTitle().trim());
		// Descriptions longer than 10 characters after trimming are cut: "Fresh coffee and bread"
		// becomes "Fresh coff...", while "Bakery" is shown whole.
		if(shop.getDesc().trim().length()>10){
			holder.shop_desc.setText(shop.getDesc().trim().substring(0, 10)+"...");
		}else{
			holder.shop_desc.setText(shop.getDesc().trim());
		}
		holder.shop_address.setText(shop.getAddress().trim());
		// Listeners are replaced on every bind so a recycled row acts on the shop now captured in
		// the final local, not the one it first showed.
		holder.shop_tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The DIAL action only opens the dialer with the number filled in; it does not
				// place the call.
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + shop.getMobile()));
				// NEW_TASK is required because the context may be a non-Activity context.
				phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(phoneIntent);
			}
		});
		// The address opens this row's shop on the map.
		holder.shop_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent locationIntent = new Intent(context, ShopLocation.class);
				// The extra keys are spelled exactly as here, including "adress".
				locationIntent.putExtra("adress", shop.getAddress());
				locationIntent.putExtra("shopjindu", shop.getShopjindu());
				locationIntent.putExtra("shopweidu", shop.getShopweidu());
				locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(locationIntent);
			}
		});
		// These fields are overwritten on every bind, so they hold the coordinates of whichever
		// row was bound last, not of any fixed position.
		shopjindu=shop.getShopjindu();
		shopweidu=shop.getShopweidu();
		return convertView;
	}

	static class ViewHolder{
		public TextView shop_address;
		public TextView shop_desc;
		public TextView shop_name;
		public ImageView shop_img;
		LinearLayout shop_tel;

	}

}
