/*
 * Shows shopping-cart orders in shopping_car_row rows, each with the order's product image, name,
 * price and quantity, the shop name, and a delete icon. A tap on delete removes the entry at that
 * position from the shared Common.orderList and posts a refresh of this adapter through a Handler.
 * When that removal empties the cart, it also messages ShoppingCartActivity.updateHandler. The
 * rows come from the constructor's list, while deletion edits Common.orderList, so a deleted row
 * disappears only if those are the same list.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevik.activity.ShoppingCartActivity;
import com.norlevik.data.Order;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter
{
	Context context;
	ArrayList<Order> orderList;
	LayoutInflater inflter;
	/**
	 * Holds a reference to this adapter, so that the listener's Handler can call
	 * notifyDataSetChanged on it.
	 */
	OrderAdapter adapter;
	private ImageLoader imageLoader;
	public OrderAdapter(Context context, ArrayList<Order> orderList)
	{
		this.context = context;
		this.orderList = orderList;
		inflter = (LayoutInflater.from(context));
		adapter = this;
	}

	public int getCount()
	{
		return orderList.size();
	}

	public Object getItem(int id)
	{
		return orderList.get(id);
	}

	public long getItemId(int id)
	{
		return id;
	}

	public View getView(int i, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder;
		if(view==null)
		{
			view = inflter.inflate(R.layout.shopping_car_row, null);
			holder = new ViewHolder();
			holder.product_icon = (ImageView)view.findViewById(R.id.product_logo);
			holder.product_name = (TextView)view.findViewById(R.id.product_name);
			holder.shop_title = (TextView)view.findViewById(R.id.shop_name);
			holder.num = (EditText)view.findViewById(R.id.num);
			holder.price = (TextView)view.findViewById(R.id.price);
			holder.delete = (ImageView)view.findViewById(R.id.delete);
			view.setTag(holder);
		}
		else
			holder=(ViewHolder)view.getTag();
		String imageUrl = orderList.get(i).getProduct().getLogo();
		String product_name = orderList.get(i).getProduct().getTitle();
		String price = orderList.get(i).getProduct().getPrice();
		String num = orderList.get(i).getNumber();
		String shop_title = orderList.get(i).getShop_name();
		
		// The image view is tagged with the URL it should show before the asynchronous load
		// starts, because the view may be recycled for another row.
		holder.product_icon.setTag(imageUrl);
		ImageLoader.getInstance().displayImage(imageUrl, holder.product_icon);
		holder.product_name.setText(product_name);
		holder.shop_title.setText(shop_title);
		holder.price.setText("￥"+price);
		holder.num.setText(num);
		
		// A new listener is attached on every bind so that it carries the current position. A
		// recycled row therefore loses the listener for its earlier position.
		holder.delete.setOnClickListener(new OnClicklistener(R.id.delete, i));
		return view;
		
		
	}
	class OnClicklistener implements View.OnClickListener
	{
		int index;
		int id;
		public OnClicklistener(int id, int index)
		{
			this.id = id;
			this.index = index;
		}
		public void onClick(View v)
		{
			if (id == R.id.delete) {
				// Removal goes by the position captured at bind time. The size check skips removal
				// on an empty cart, but the index must still be within Common.orderList, or remove
				// throws IndexOutOfBoundsException.
				if(Common.orderList.size()!=0)
				{
					Common.orderList.remove(index);
					// The refresh goes through the Handler, which runs on the thread that built
					// this listener, namely the thread that called getView.
					handle.sendEmptyMessage(0);
					// The activity is told only when the cart goes from non-empty to empty.
					// Deleting the last remaining order sends one message, while deleting one of
					// three sends none.
					if(Common.orderList.size()==0){
						ShoppingCartActivity.updateHandler.sendEmptyMessage(0);
					}
				}
			}
		}
		/**
		 * Each listener creates its own Handler when it is constructed during getView.
		 */
		Handler handle = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				adapter.notifyDataSetChanged();
			}
		};
	};
	
	class ViewHolder
	{
		 ImageView product_icon;
		 TextView product_name;
		 TextView shop_title;
		 EditText num;
		 TextView price;
		 ImageView delete;
		 
	}

}
