/*
 * Shows a list of orders as an expandable list: each QueryOrder is a group headed by its shop
 * name, and each product in it is a child row. The adapter's type and status are fixed at
 * construction, and getChildView uses them to pick one of eight row layouts. The last child of
 * each group also shows the order's line count, its computed total and, in some layouts, buttons.
 * Each button gets a BuyOnClickListener that either starts another screen (PayFragment or
 * WuliuListActivity) or sends a request through HttpThread. The reply returns through doResponse,
 * is parsed into a Message, and a Handler hides the spinner, shows a toast and, on success,
 * removes the order from the shared list and redraws it. setInstance must be called before any
 * click that starts a screen.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.activity.PayFragment;
import com.norlevik.activity.QueryOrderActivity;
import com.norlevik.activity.WuliuListActivity;
import com.norlevik.data.Order;
import com.norlevik.data.Product;
import com.norlevik.data.QueryOrder;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups are the QueryOrder entries of orderList in list order, and children are that order's
 * product list. getGroupCount and getChildrenCount read sizes straight from the list, so any
 * change to it must be followed by notifyDataSetChanged.
 */
public class QueryOrderAdapter extends BaseExpandableListAdapter {

	Context context;
	/**
	 * Held by reference, not copied, so the caller and this adapter share one list. The removals
	 * made after a successful close or confirm therefore also change the caller's list.
	 */
	ArrayList<QueryOrder> orderList;
	LayoutInflater inflter;
	
	/**
	 * Assigned only through setInstance. The pay and logistics clicks call startActivity or
	 * overridePendingTransition on it, so it must be set before those rows can be clicked.
	 */
	QueryOrderActivity instance;
	/**
	 * Fixed at construction and read by getChildView on every bind, so all child rows of one
	 * adapter come from one layout. Only type 1 or 2 combined with status 0, 1, 2, 4 or 5 has a
	 * layout.
	 */
	int type, status;
	/**
	 * Points at this adapter so the listeners' handlers can call notifyDataSetChanged after
	 * removing an order.
	 */
	QueryOrderAdapter adapter;
	private ImageLoader imageLoader ;

	/**
	 * The inflater is taken from the given context once and reused for every row. Every count and
	 * bind calls getProductList on an order without a null check.
	 */
	public QueryOrderAdapter(Context context, int type, int status, ArrayList<QueryOrder> orderList) {
		this.context = context;
		this.adapter = this;
		this.type= type;
		this.status = status;
		this.orderList = orderList;
		inflter = LayoutInflater.from(context);
	}

	public void setInstance(QueryOrderActivity instance) {
		this.instance = instance;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Indexes into the product list of the group's order. A position out of range throws
		// IndexOutOfBoundsException, as ArrayList does.
		return orderList.get(groupPosition).getProductList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false: after a removal,
		// the same id can name a different row.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Dispatches on the adapter's fixed type and status, with status 4 and 5 sharing one
		// layout. For status 3 or any other value, or for a type other than 1 or 2, no binder runs
		// and convertView is returned as it came in.
		if(type == 1) {
			// 我的采购
			if(status == 0) {
				convertView = getBuyChildViewOne(groupPosition, childPosition, isLastChild, convertView);
			} else if(status == 1) {
				convertView = getBuyChildViewTwo(groupPosition, childPosition, isLastChild, convertView);
			} else if(status == 2) {
				convertView = getBuyChildViewThree(groupPosition, childPosition, isLastChild, convertView);
			} else if(status == 4 || status == 5) {
				convertView = getBuyChildViewFour(groupPosition, childPosition, isLastChild, convertView);
			}
		} else if(type == 2) {
			if(status == 0) {
				convertView = getSellChildViewOne(groupPosition, childPosition, isLastChild, convertView);
			} else if(status == 1) {
				convertView = getSellChildViewTwo(groupPosition, childPosition, isLastChild, convertView);
			} else if(status == 2) {
				convertView = getSellChildViewThree(groupPosition, childPosition, isLastChild, convertView);
			} else if(status == 4 || status == 5) {
				convertView = getSellChildViewFour(groupPosition, childPosition, isLastChild, convertView);
			}
		}
		

		return convertView;
	}
	
	/**
	 * Binds a product row using the type 1, status 0 layout, whose last row carries two buttons.
	 * Both buttons get a listener of type 1, status 0, which tells them apart by view id: button1
	 * asks the server to close the order and button2 starts PayFragment.
	 */
	private View getBuyChildViewOne(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView) {
		
		final ViewHolder holder;
		// A fresh view has its child views looked up once and stored in a ViewHolder tag. A
		// recycled view reuses that holder, whose fields fit because every child row of this
		// adapter comes from the same layout.
		if (convertView == null) {
			convertView = inflter.inflate(R.layout.buy_query_order_row_0, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.product_icon = (ImageView) convertView.findViewById(R.id.product_logo);
			holder.count = (TextView) convertView.findViewById(R.id.shuliang);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.bottom_layout = (RelativeLayout) convertView.findViewById(R.id.bottom_layout);
			holder.total_price = (TextView) convertView.findViewById(R.id.total_price);
			holder.total_count = (TextView) convertView.findViewById(R.id.total_count);
			holder.button1 = (TextView) convertView.findViewById(R.id.button1);
			holder.button2 = (TextView) convertView.findViewById(R.id.button2);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String logo = orderList.get(groupPosition).getProductList().get(childPosition).getLogo();
		// The logo string is stored as the image view's tag before the loader is asked to show it,
		// so the tag names the image requested for the product now bound.
		holder.product_icon.setTag(logo);
		ImageLoader.getInstance().displayImage(logo, holder.product_icon);
		String product_name = orderList.get(groupPosition).getProductList().get(childPosition).getTitle();
		
		String price = orderList.get(groupPosition).getProductList().get(childPosition).getPrice();
		String count = orderList.get(groupPosition).getProductList().get(childPosition).getNum();
		
		holder.product_name.setText(product_name);
		holder.price.setText("￥" + price);
		holder.count.setText("数量：" + count + "件");
		
		// The order's summary and buttons appear only under its last product. They are hidden
		// explicitly on other rows because a recycled view may have been the last row of another
		// group and still be showing them.
		if(isLastChild) {
			holder.bottom_layout.setVisibility(View.VISIBLE);
			
			int length= orderList.get(groupPosition).getProductList().size();
			// This counts product lines, not units: two products with quantities 2 and 1 show x2.
			holder.total_count.setText("数量：   x" + length);
			double total = 0.0;
			// Sums price times quantity over the whole order using Common.mul and Common.add. For
			// example, prices "12.5" and "3" with quantities "2" and "1" give 25 plus 3, shown as
			// 28.0. Double.parseDouble throws NumberFormatException on a non-numeric string and
			// NullPointerException on null, and either aborts the bind.
			for(int i=0;i<length;i++) {
				String p = orderList.get(groupPosition).getProductList().get(i).getPrice();
				String num = orderList.get(groupPosition).getProductList().get(i).getNum();
				total = Common.add(total, Common.mul(Double.parseDouble(p), Double.parseDouble(num)));
			}
			holder.total_price.setText("总价：￥" + total);
			// Each bind creates new listeners that capture this group's position, its current
			// order and this row's progress bar. Rebinding the row replaces the previous
			// listeners.
			holder.button1.setOnClickListener(new BuyOnClickListener(groupPosition, holder.progress, 1, 0));
			holder.button2.setOnClickListener(new BuyOnClickListener(groupPosition, holder.progress, 1, 0));
			
			return convertView;
			
		} else {
			holder.bottom_layout.setVisibility(View.GONE);
			return convertView;
		}

	}
	
	
	/**
	 * Binds the same way as getBuyChildViewOne but with the status 1 layout: the last row shows
	 * the summary, and no listener is attached to button1 here.
	 */
	private View getBuyChildViewTwo(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView) {
		
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflter.inflate(R.layout.buy_query_order_row_1, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.product_icon = (ImageView) convertView.findViewById(R.id.product_logo);
			holder.count = (TextView) convertView.findViewById(R.id.shuliang);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.bottom_layout = (RelativeLayout) convertView.findViewById(R.id.bottom_layout);
			holder.total_price = (TextView) convertView.findViewById(R.id.total_price);
			holder.total_count = (TextView) convertView.findViewById(R.id.total_count);
			holder.button1 = (TextView) convertView.findViewById(R.id.button1);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String logo = orderList.get(groupPosition).getProductList().get(childPosition).getLogo();
		holder.product_icon.setTag(logo);
		ImageLoader.getInstance().displayImage(logo, holder.product_icon);
		String product_name = orderList.get(groupPosition).getProductList().get(childPosition).getTitle();
		
		String price = orderList.get(groupPosition).getProductList().get(childPosition).getPrice();
		String count = orderList.get(groupPosition).getProductList().get(childPosition).getNum();
		
		holder.product_name.setText(product_name);
		holder.price.setText("￥" + price);
		holder.count.setText("数量：" + count + "件");
		
		if(isLastChild) {
			holder.bottom_layout.setVisibility(View.VISIBLE);
			
			int length= orderList.get(groupPosition).getProductList().size();
			holder.total_count.setText("数量：   x" + length);
			double total = 0.0;
			for(int i=0;i<length;i++) {
				String p = orderList.get(groupPosition).getProductList().get(i).getPrice();
				String num = orderList.get(groupPosition).getProductList().get(i).getNum();
				total = Common.add(total, Common.mul(Double.parseDouble(p), Double.parseDouble(num)));
			}
			holder.total_price.setText("总价：￥" + total);
			
			return convertView;
		} else {
			holder.bottom_layout.setVisibility(View.GONE);
			return convertView;
		}

	}
	
	/**
	 * Uses the status 2 layout. The last row's button1 gets a type 1, status 2 listener, which
	 * sends requestOrderSuccess for the bound order and removes that order from the list when the
	 * reply reports success.
	 */
	private View getBuyChildViewThree(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView) {
		
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflter.inflate(R.layout.buy_query_order_row_2, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.product_icon = (ImageView) convertView.findViewById(R.id.product_logo);
			holder.count = (TextView) convertView.findViewById(R.id.shuliang);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.bottom_layout = (RelativeLayout) convertView.findViewById(R.id.bottom_layout);
			holder.total_price = (TextView) convertView.findViewById(R.id.total_price);
			holder.total_count = (TextView) convertView.findViewById(R.id.total_count);
			// The progress bar is looked up because the status 2 listener shows it while its
			// request is pending.
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.button1 = (TextView) convertView.findViewById(R.id.button1);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String logo = orderList.get(groupPosition).getProductList().get(childPosition).getLogo();
		holder.product_icon.setTag(logo);
		ImageLoader.getInstance().displayImage(logo, holder.product_icon);
		String product_name = orderList.get(groupPosition).getProductList().get(childPosition).getTitle();
		
		String price = orderList.get(groupPosition).getProductList().get(childPosition).getPrice();
		String count = orderList.get(groupPosition).getProductList().get(childPosition).getNum();
		
		holder.product_name.setText(product_name);
		holder.price.setText("￥" + price);
		holder.count.setText("数量：" + count + "件");
		
		if(isLastChild) {
			holder.bottom_layout.setVisibility(View.VISIBLE);
			
			int length= orderList.get(groupPosition).getProductList().size();
			holder.total_count.setText("数量：   x" + length);
			double total = 0.0;
			for(int i=0;i<length;i++) {
				String p = orderList.get(groupPosition).getProductList().get(i).getPrice();
				String num = orderList.get(groupPosition).getProductList().get(i).getNum();
				total = Common.add(total, Common.mul(Double.parseDouble(p), Double.parseDouble(num)));
			}
			holder.total_price.setText("总价：￥" + total);
			holder.button1.setOnClickListener(new BuyOnClickListener(groupPosition, holder.progress, 1, 2));
			
			return convertView;
		} else {
			holder.bottom_layout.setVisibility(View.GONE);
			return convertView;
		}

	}
	
	/**
	 * Serves both status 4 and status 5: the last row shows the summary only, and no listener is
	 * attached.
	 */
	private View getBuyChildViewFour(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView) {
		
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflter.inflate(R.layout.buy_query_order_row_3, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.product_icon = (ImageView) convertView.findViewById(R.id.product_logo);
			holder.count = (TextView) convertView.findViewById(R.id.shuliang);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.bottom_layout = (RelativeLayout) convertView.findViewById(R.id.bottom_layout);
			holder.total_price = (TextView) convertView.findViewById(R.id.total_price);
			holder.total_count = (TextView) convertView.findViewById(R.id.total_count);
			holder.button1 = (TextView) convertView.findViewById(R.id.button1);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String logo = orderList.get(groupPosition).getProductList().get(childPosition).getLogo();
		holder.product_icon.setTag(logo);
		ImageLoader.getInstance().displayImage(logo, holder.product_icon);
		String product_name = orderList.get(groupPosition).getProductList().get(childPosition).getTitle();
		
		String price = orderList.get(groupPosition).getProductList().get(childPosition).getPrice();
		String count = orderList.get(groupPosition).getProductList().get(childPosition).getNum();
		
		holder.product_name.setText(product_name);
		holder.price.setText("￥" + price);
		holder.count.setText("数量：" + count + "件");
		
		if(isLastChild) {
			holder.bottom_layout.setVisibility(View.VISIBLE);
			
			int length= orderList.get(groupPosition).getProductList().size();
			holder.total_count.setText("数量：   x" + length);
			double total = 0.0;
			for(int i=0;i<length;i++) {
				String p = orderList.get(groupPosition).getProductList().get(i).getPrice();
				String num = orderList.get(groupPosition).getProductList().get(i).getNum();
				total = Common.add(total, Common.mul(Double.parseDouble(p), Double.parseDouble(num)));
			}
			holder.total_price.setText("总价：￥" + total);
			
			return convertView;
		} else {
			holder.bottom_layout.setVisibility(View.GONE);
			return convertView;
		}

	}
	
	/**
	 * Type 2, status 0: binds rows and the summary with the same total calculation, with no
	 * listener on button1.
	 */
	private View getSellChildViewOne(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView) {
		
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflter.inflate(R.layout.sell_query_order_row_0, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.product_icon = (ImageView) convertView.findViewById(R.id.product_logo);
			holder.count = (TextView) convertView.findViewById(R.id.shuliang);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.bottom_layout = (RelativeLayout) convertView.findViewById(R.id.bottom_layout);
			holder.total_price = (TextView) convertView.findViewById(R.id.total_price);
			holder.total_count = (TextView) convertView.findViewById(R.id.total_count);
			holder.button1 = (TextView) convertView.findViewById(R.id.button1);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String logo = orderList.get(groupPosition).getProductList().get(childPosition).getLogo();
		holder.product_icon.setTag(logo);
		ImageLoader.getInstance().displayImage(logo, holder.product_icon);
		String product_name = orderList.get(groupPosition).getProductList().get(childPosition).getTitle();
		
		String price = orderList.get(groupPosition).getProductList().get(childPosition).getPrice();
		String count = orderList.get(groupPosition).getProductList().get(childPosition).getNum();
		
		holder.product_name.setText(product_name);
		holder.price.setText("￥" + price);
		holder.count.setText("数量：" + count + "件");
		
		if(isLastChild) {
			holder.bottom_layout.setVisibility(View.VISIBLE);
			
			int length= orderList.get(groupPosition).getProductList().size();
			holder.total_count.setText("数量：   x" + length);
			double total = 0.0;
			for(int i=0;i<length;i++) {
				String p = orderList.get(groupPosition).getProductList().get(i).getPrice();
				String num = orderList.get(groupPosition).getProductList().get(i).getNum();
				total = Common.add(total, Common.mul(Double.parseDouble(p), Double.parseDouble(num)));
			}
			holder.total_price.setText("总价：￥" + total);
			
			return convertView;
		} else {
			holder.bottom_layout.setVisibility(View.GONE);
			return convertView;
		}

	}
	
	
	/**
	 * Type 2, status 1: the last row's button1 starts WuliuListActivity for the order standing at
	 * this group's position when clicked.
	 */
	private View getSellChildViewTwo(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView) {
		
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflter.inflate(R.layout.sell_query_order_row_1, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.product_icon = (ImageView) convertView.findViewById(R.id.product_logo);
			holder.count = (TextView) convertView.findViewById(R.id.shuliang);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.bottom_layout = (RelativeLayout) convertView.findViewById(R.id.bottom_layout);
			holder.total_price = (TextView) convertView.findViewById(R.id.total_price);
			holder.total_count = (TextView) convertView.findViewById(R.id.total_count);
			holder.button1 = (TextView) convertView.findViewById(R.id.button1);
			
			convertView.setTag(holder);
			// Looked up after setTag, which still works because the tag holds the same holder
			// object that receives this field.
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String logo = orderList.get(groupPosition).getProductList().get(childPosition).getLogo();
		holder.product_icon.setTag(logo);
		ImageLoader.getInstance().displayImage(logo, holder.product_icon);
		String product_name = orderList.get(groupPosition).getProductList().get(childPosition).getTitle();
		
		String price = orderList.get(groupPosition).getProductList().get(childPosition).getPrice();
		String count = orderList.get(groupPosition).getProductList().get(childPosition).getNum();
		
		holder.product_name.setText(product_name);
		holder.price.setText("￥" + price);
		holder.count.setText("数量：" + count + "件");
		
		if(isLastChild) {
			holder.bottom_layout.setVisibility(View.VISIBLE);
			
			int length= orderList.get(groupPosition).getProductList().size();
			holder.total_count.setText("数量：   x" + length);
			double total = 0.0;
			for(int i=0;i<length;i++) {
				String p = orderList.get(groupPosition).getProductList().get(i).getPrice();
				String num = orderList.get(groupPosition).getProductList().get(i).getNum();
				total = Common.add(total, Common.mul(Double.parseDouble(p), Double.parseDouble(num)));
			}
			holder.total_price.setText("总价：￥" + total);
			// Type 2 with status 1 selects the onClick branch that starts WuliuListActivity with
			// the order's id; no request is sent.
			holder.button1.setOnClickListener(new BuyOnClickListener(groupPosition, holder.progress, 2, 1));
			return convertView;
		} else {
			holder.bottom_layout.setVisibility(View.GONE);
			return convertView;
		}

	}
	
	/**
	 * Type 2, status 2: same binding with its own layout and no listener attached.
	 */
	private View getSellChildViewThree(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView) {
		
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflter.inflate(R.layout.sell_query_order_row_2, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.product_icon = (ImageView) convertView.findViewById(R.id.product_logo);
			holder.count = (TextView) convertView.findViewById(R.id.shuliang);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.bottom_layout = (RelativeLayout) convertView.findViewById(R.id.bottom_layout);
			holder.total_price = (TextView) convertView.findViewById(R.id.total_price);
			holder.total_count = (TextView) convertView.findViewById(R.id.total_count);
			holder.button1 = (TextView) convertView.findViewById(R.id.button1);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String logo = orderList.get(groupPosition).getProductList().get(childPosition).getLogo();
		holder.product_icon.setTag(logo);
		ImageLoader.getInstance().displayImage(logo, holder.product_icon);
		String product_name = orderList.get(groupPosition).getProductList().get(childPosition).getTitle();
		
		String price = orderList.get(groupPosition).getProductList().get(childPosition).getPrice();
		String count = orderList.get(groupPosition).getProductList().get(childPosition).getNum();
		
		holder.product_name.setText(product_name);
		holder.price.setText("￥" + price);
		holder.count.setText("数量：" + count + "件");
		
		if(isLastChild) {
			holder.bottom_layout.setVisibility(View.VISIBLE);
			
			int length= orderList.get(groupPosition).getProductList().size();
			holder.total_count.setText("数量：   x" + length);
			double total = 0.0;
			for(int i=0;i<length;i++) {
				String p = orderList.get(groupPosition).getProductList().get(i).getPrice();
				String num = orderList.get(groupPosition).getProductList().get(i).getNum();
				total = Common.add(total, Common.mul(Double.parseDouble(p), Double.parseDouble(num)));
			}
			holder.total_price.setText("总价：￥" + total);
			
			return convertView;
		} else {
			holder.bottom_layout.setVisibility(View.GONE);
			return convertView;
		}

	}
	
	/**
	 * Type 2, status 4 or 5: same binding with the last layout of this type and no listener
	 * attached.
	 */
	private View getSellChildViewFour(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView) {
		
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflter.inflate(R.layout.sell_query_order_row_3, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.product_icon = (ImageView) convertView.findViewById(R.id.product_logo);
			holder.count = (TextView) convertView.findViewById(R.id.shuliang);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.bottom_layout = (RelativeLayout) convertView.findViewById(R.id.bottom_layout);
			holder.total_price = (TextView) convertView.findViewById(R.id.total_price);
			holder.total_count = (TextView) convertView.findViewById(R.id.total_count);
			holder.button1 = (TextView) convertView.findViewById(R.id.button1);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String logo = orderList.get(groupPosition).getProductList().get(childPosition).getLogo();
		holder.product_icon.setTag(logo);
		ImageLoader.getInstance().displayImage(logo, holder.product_icon);
		String product_name = orderList.get(groupPosition).getProductList().get(childPosition).getTitle();
		
		String price = orderList.get(groupPosition).getProductList().get(childPosition).getPrice();
		String count = orderList.get(groupPosition).getProductList().get(childPosition).getNum();
		
		holder.product_name.setText(product_name);
		holder.price.setText("￥" + price);
		holder.count.setText("数量：" + count + "件");
		
		if(isLastChild) {
			holder.bottom_layout.setVisibility(View.VISIBLE);
			
			int length= orderList.get(groupPosition).getProductList().size();
			holder.total_count.setText("数量：   x" + length);
			double total = 0.0;
			for(int i=0;i<length;i++) {
				String p = orderList.get(groupPosition).getProductList().get(i).getPrice();
				String num = orderList.get(groupPosition).getProductList().get(i).getNum();
				total = Common.add(total, Common.mul(Double.parseDouble(p), Double.parseDouble(num)));
			}
			holder.total_price.setText("总价：￥" + total);
			
			return convertView;
		} else {
			holder.bottom_layout.setVisibility(View.GONE);
			return convertView;
		}

	}

	/**
	 * One holder class serves both groups and children. Group rows fill only shop_name, and child
	 * rows fill the rest, but only some child layouts fill button2 or progress, so a field can
	 * stay null for a given layout.
	 */
	private class ViewHolder {
		ImageView product_icon;
		TextView product_name;
		TextView price;
		TextView count;
		
		RelativeLayout bottom_layout;
		TextView total_price;
		TextView total_count;
		
		TextView shop_name;
		
		TextView button1;
		TextView button2;
		
		ProgressBar progress;
	}

	

	@Override
	public int getChildrenCount(int groupPosition) {
		// Read on every call, so a removal from orderList shows up as soon as the list is redrawn.
		return orderList.get(groupPosition).getProductList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return orderList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return orderList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Group rows reuse their holder the same way children do; only the shop name is rebound.
		if (convertView == null) {
			convertView = inflter.inflate(R.layout.query_order_group_row_, null);

			holder = new ViewHolder();

			holder.shop_name = (TextView) convertView
					.findViewById(R.id.shop_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// isExpanded is not read, so expanded and collapsed group headers look the same.
		holder.shop_name.setText(orderList.get(groupPosition).getShopName());
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	/**
	 * Handles one group's buttons and, for the requests it sends, receives the reply as the
	 * HttpListener. Its type and status copy the adapter's values at bind time and decide what a
	 * click does; position is the group index at bind time.
	 */
	class BuyOnClickListener implements View.OnClickListener, HttpListener{

		int position, type, status;
		ProgressBar progress;
		// The row's order when bound: close and confirm act on it, and their replies remove it.
		QueryOrder order;
		/**
		 * Captures orderList.get(groupPosition) now, so close and confirm keep targeting this
		 * order even if the list shifts. The pay and logistics branches instead read orderList by
		 * position at click time.
		 */
		public BuyOnClickListener( final int groupPosition, ProgressBar progress, int type, int status) {
			this.position = groupPosition;
			this.order = orderList.get(groupPosition);
			this.progress = progress;
			this.type = type;
			this.status = status;
		}
		
		@Override
		public void onClick(View v) {
			// Scans the list but acts only when i equals the bound position, so one click acts at
			// most once. If the position is past the list's current end, for example after earlier
			// orders were removed, the click does nothing.
			int size = orderList.size();
			for(int i=0;i<size;i++) {
				
				if(i == position) {
					if(type == 1) {
						if(status == 0) {
							if(v.getId() == R.id.button1) {
								// The spinner is shown at once, and the close request is built on
								// a later pass of this thread's message queue.
								progress.setVisibility(View.VISIBLE);
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										int order_id = order.getId();
										// The request carries the order's own status parsed as an
										// int, not the listener's status field. A non-numeric
										// status throws NumberFormatException inside this
										// runnable.
										int status = Integer.parseInt(order.getStatus());
										requestOrderClose(order_id, status);
									}
								});
								
							} else if(v.getId() == R.id.button2){
								// Without a logged-in user, no Order can be built, so a message is
								// shown and the click ends.
								if(Common.user == null) {
									Common.msgShow(context, "您当前尚未登录，不能购买！");
									return;
								}
								int sid = orderList.get(i).getSid();
								String name = orderList.get(i).getShopName();
								ArrayList<Product> productList = orderList.get(i).getProductList();
								// Builds a new Order from the shop id, shop name and product list
								// at this position; the local variable hides the bound order
								// field. The Order and the order id, as a string, are passed to
								// PayFragment.
								Order order = new Order(sid, name, productList);
								order.setUser_id(Common.user.getId());
								// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context
								// that is not an Activity. The transition still goes through
								// instance, so setInstance must have been called.
								Intent it = new Intent(context, PayFragment.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								it.putExtra("order", order);
								it.putExtra("order_id", String.valueOf(orderList.get(i).getId()));
								context.startActivity(it);
								instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						} else if(status == 2) {
							progress.setVisibility(View.VISIBLE);
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									int order_id = order.getId();
									requestOrderSuccess(order_id);
								}
							});
						}
					} else if(type == 2) {
						// For type 2, only status 1 does anything. The order id is passed as an
						// int extra, unlike the string id given to PayFragment.
						if(status == 1) {
							int id = orderList.get(i).getId();
							Intent it = new Intent(context, WuliuListActivity.class);
							it.putExtra("order_id", id);
							instance.startActivity(it);
							instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				}
				
			}
		}
		
		
		/**
		 * Posts once more, so the request is built on a later queue pass. Passing this listener
		 * makes doResponse below receive the reply along with its request id.
		 */
		private void requestOrderClose(final int order_id, final int status) {
			
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Request request = Request.requestOrderClose(order_id, status);
					new HttpThread(request, BuyOnClickListener.this);
				}
			});
		}
		
		/**
		 * Follows the same pattern for the confirm request: a posted runnable builds it and hands
		 * it to HttpThread with this listener.
		 */
		private void requestOrderSuccess(final int order_id) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Request request = Request.requestOrderSuccess(order_id);
					new HttpThread(request, BuyOnClickListener.this);
				}
			});
		}
		
		/**
		 * 处理关闭订单的返回数据
		 * @param response
		 */
		private void orderCloseResponse(String response) {
			// Parses the close reply. A missing errorid makes getString throw JSONException, which
			// is printed, and no message is sent. Otherwise the server text travels in the bundle
			// under msg.
			try {
				JSONObject jsonObject = new JSONObject(response);
				String errid = jsonObject.getString("errorid");
				String msg = Common.getString(jsonObject, "msg");
				
				
				Message ms = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				// Only the exact string 0 counts as success. Any other errorid becomes what -1,
				// and the server's message is shown instead.
				if(errid.equals("0")) {
					
					ms.what = 0;
				} else {
					ms.what = -1;
				}
				ms.setData(bundle);
				// Going through the handler runs the UI work on the looper of the thread that
				// built this listener, which is the thread that bound the row, whichever thread
				// calls doResponse.
				handle.sendMessage(ms);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 处理发货的返回数据
		 * @param response
		 */
		private void orderTransportResponse(String response) {
			// Parses the same way as orderCloseResponse but reports to transportHandle, which
			// shows a toast and changes no list.
			try {
				JSONObject jsonObject = new JSONObject(response);
				String errid = jsonObject.getString("errorid");
				String msg = Common.getString(jsonObject, "msg");
				
				
				Message ms = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				if(errid.equals("0")) {
					
					ms.what = 0;
				} else {
					ms.what = -1;
				}
				ms.setData(bundle);
				transportHandle.sendMessage(ms);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Parses the confirm reply the same way and reports to successHandle.
		 */
		private void orderSuccessResponse(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				String errid = jsonObject.getString("errorid");
				String msg = Common.getString(jsonObject, "msg");
				
				
				Message ms = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				if(errid.equals("0")) {
					
					ms.what = 0;
				} else {
					ms.what = -1;
				}
				ms.setData(bundle);
				successHandle.sendMessage(ms);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		
		/**
		 * Created along with the listener, so it is tied to the looper of the binding thread. Each
		 * bind creates new listeners and therefore new handlers.
		 */
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String info = msg.getData().getString("msg");
				if(msg.what == 0) {
					// INVISIBLE hides the spinner but keeps its space in the row.
					progress.setVisibility(View.INVISIBLE);
					Common.msgShow(context, "关闭交易成功");
					// On success the order leaves this list, wherever it stands now, and the list
					// is redrawn.
					orderList.remove(order);
					// ArrayList.remove(Object) drops the first element equal to the bound order
					// and leaves the list as it is if none matches. The redraw then rebuilds
					// groups and children from the current list.
					adapter.notifyDataSetChanged();
					
				} else if(msg.what == -1) {
					progress.setVisibility(View.INVISIBLE);
					Common.msgShow(context, info);
				}
			}
		};
		
		/**
		 * On success this handler shows a toast only; the order stays in the list.
		 */
		Handler transportHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String info = msg.getData().getString("msg");
				if(msg.what == 0) {
					progress.setVisibility(View.INVISIBLE);
					Common.msgShow(context, "发货成功");
					
				} else if(msg.what == -1) {
					progress.setVisibility(View.INVISIBLE);
					Common.msgShow(context, info);
				}
			}
		};
		
		Handler successHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String info = msg.getData().getString("msg");
				if(msg.what == 0) {
					progress.setVisibility(View.INVISIBLE);
					Common.msgShow(context, "确认收货成功");
					// Performs the same removal as after a close: the first element equal to the
					// bound order leaves the list, whatever its current index.
					orderList.remove(order);
					adapter.notifyDataSetChanged();
				} else if(msg.what == -1) {
					progress.setVisibility(View.INVISIBLE);
					Common.msgShow(context, info);
				}
			}
		};
		
		
		@Override
		public void doResponse(int reqID, String response) {
			// 46: close order, 48: ship order, 49: confirm receipt
			if(reqID == Constant.REQUEST_ORDER_CLOSE) {
				orderCloseResponse(response);
			} else if(reqID == Constant.REQUEST_ORDER_TRANSPORT) {
				orderTransportResponse(response);
			} else if(reqID == Constant.REQUEST_ORDER_SUCCESS) {
				orderSuccessResponse(response);
			}
			
		}

		@Override
		public void doError(String s) {
		}
		
	}

}
