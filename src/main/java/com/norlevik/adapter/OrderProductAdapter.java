/*
 * Lists the products of an order in order_product_row rows, showing image, title, a paid-amount
 * line and a quantity line. Images come from the shared ImageLoader singleton. A ViewHolder in the
 * view tag caches the four views, so recycled rows are only rebound.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevik.data.Product;
import com.norlevik.m.ltp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OrderProductAdapter extends BaseAdapter
{
	Context context;
	ArrayList<Product> productList;
	LayoutInflater inflter;
	OrderProductAdapter adapter;
	private ImageLoader imageLoader;
	public OrderProductAdapter(Context context, ArrayList<Product> productList)
	{
		this.context = context;
		adapter = this;
		this.productList = productList;
		inflter = (LayoutInflater.from(context));
	}

	public int getCount()
	{
		return productList.size();
	}

	public Object getItem(int id)
	{
		return productList.get(id);
	}

	public long getItemId(int id)
	{
		return id;
	}

	public View getView(int i, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder = null;
		// The product is fetched before the recycle check, so a position past the end of the list
		// throws before any view is inflated.
		Product product = productList.get(i);
		if (view == null)
		{
			holder = new ViewHolder();
			view = inflter.inflate(R.layout.order_product_row, null);
			holder.product_icon = (ImageView)view.findViewById(R.id.product_icon);
			holder.product_name = (TextView)view.findViewById(R.id.product_name);
			holder.total_price = (TextView)view.findViewById(R.id.total_price);
			holder.number = (TextView)view.findViewById(R.id.number);
			view.setTag(holder);
		}
		else
			holder = (ViewHolder)view.getTag();
		
		String imageUrl = product.getLogo();
		// The URL tag is set before the load starts, so a recycled image view is tied to the
		// product it now shows.
		holder.product_icon.setTag(imageUrl);
		ImageLoader.getInstance().displayImage(imageUrl, holder.product_icon);
		holder.product_name.setText(product.getTitle());
		// The price follows a fixed label and the currency sign as given. It is not multiplied by
		// the quantity.
		holder.total_price.setText("实付款￥"+product.getPrice());
		// The quantity is wrapped in a label, so a num of 3 shows as "(共3件)".
		holder.number.setText("(共"+product.getNum()+"件)");
		
		return view;
	}
	
	static class ViewHolder
	{
		public ImageView product_icon;
		public TextView product_name;
		public TextView total_price;
		public TextView number;
	}

}
