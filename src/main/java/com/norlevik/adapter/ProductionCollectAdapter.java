/*
 * Shows collected products in production_collect_row rows, each with a logo loaded by the shared
 * ImageLoader, the title, the price and a collection-count line. The first inflation of a row
 * stores a ViewHolder in its tag with the four views. Later binds to a recycled row read that
 * holder back and only set new content.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevik.data.ProductCollect;
import com.norlevik.m.ltp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProductionCollectAdapter extends BaseAdapter
{
	Context context;
	ArrayList<ProductCollect> productList;
	LayoutInflater inflter;
	private ImageLoader imageLoader;
	public ProductionCollectAdapter(Context context, ArrayList<ProductCollect> productList)
	{
		this.context = context;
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

	/**
	 * Ids are positions in the list, not product ids, so they shift when items are added or
	 * removed.
	 */
	public long getItemId(int id)
	{
		return id;
	}

	public View getView(int i, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder;
		// The item is read before the recycle check, so a position past the list end throws before
		// any inflation.
		ProductCollect product = productList.get(i);
		if (view == null) {
			holder = new ViewHolder();
			view = inflter.inflate(R.layout.production_collect_row, null);
			holder.product_title=(TextView)view.findViewById(R.id.product_title);
			holder.product_price = (TextView)view.findViewById(R.id.product_price);
			holder.product_popularity = (TextView)view.findViewById(R.id.product_popularity);
			holder.product_logo = (ImageView)view.findViewById(R.id.product_logo);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();
		
		// The logo URL tags the image view before loading starts, so a recycled view is linked to
		// the product it now shows.
		holder.product_logo.setTag(product.getLogo());
		ImageLoader.getInstance().displayImage(product.getLogo(), holder.product_logo);
		holder.product_title.setText(product.getTitle());
		// Price and count are joined to fixed labels as given, so a null value appears as the text
		// "null".
		holder.product_price.setText("￥"+product.getPrice());
		holder.product_popularity.setText("收藏人气："+product.getCount());
		
		return view;
		
	}
	
  class ViewHolder
    {
  	  TextView product_title;
  	  TextView product_price;
  	  TextView product_popularity;
  	  ImageView product_logo;
  	  
    }

}
