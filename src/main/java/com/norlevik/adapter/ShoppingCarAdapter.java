/*
 * Backs a shopping cart expandable list. Each Order in the list is a group row showing its shop,
 * and each of its products is a child row with quantity controls. The last child of every group
 * also shows a footer with the product count, the total and a pay button. Click listeners built
 * during binding edit the list in place, then send an empty message to the handler, which calls
 * notifyDataSetChanged so rows are rebound with current positions. setView must be called before a
 * delete can empty the cart, because the delete listeners toggle the views it supplies.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.activity.ShoppingAddressActivity;
import com.norlevik.activity.ShoppingCartActivity;
import com.norlevik.data.Order;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShoppingCarAdapter extends BaseExpandableListAdapter {
	LayoutInflater inflter;
	private ImageLoader imageLoader;
	/**
	 * Kept by reference, so removals by the listeners change the list object passed to the
	 * constructor.
	 */
	ArrayList<Order> orderList;
	Context context;
	/**
	 * Set only through setView and null until then; the delete listeners dereference them once the
	 * last order is removed.
	 */
	LinearLayout empty_car, full_car;
	CheckBox manager;
	ShoppingCartActivity instance;
	/**
	 * Self reference for the anonymous Handler, where this would mean the Handler instead of the
	 * adapter.
	 */
	ShoppingCarAdapter adapter;
	
	
	public ShoppingCarAdapter(Context context,ShoppingCartActivity instance, ArrayList<Order> orderList) {
		this.context = context;
		this.orderList=orderList;
		inflter = LayoutInflater.from(context);
		this.instance=instance;
		adapter=this;
	}
	public void setView(LinearLayout empty_car,LinearLayout full_car,CheckBox manager)
	{
		this.empty_car=empty_car;
		this.full_car=full_car;
		this.manager=manager;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return orderList.get(groupPosition).getProductList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds returns false, so an id does not follow its
		// item after a deletion shifts the list.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Group and child rows share one holder class, and child rows fill only the product
		// fields.
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflter.inflate(R.layout._shopping_car_row, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.product_icon = (ImageView) convertView.findViewById(R.id.product_logo);
			holder.bottomLayout=(RelativeLayout) convertView.findViewById(R.id.bottom_layout);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.subtract_num=(ImageView) convertView.findViewById(R.id.subtract_num);
			holder.add_num=(ImageView) convertView.findViewById(R.id.add_num);
			holder.payment=(TextView) convertView.findViewById(R.id.pay);
			holder.total_count=(TextView) convertView.findViewById(R.id.total_count);
			holder.total_price=(TextView) convertView.findViewById(R.id.total_price);
			holder.delete_product=(ImageView) convertView.findViewById(R.id.delete_product);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		String logo=orderList.get(groupPosition).getProductList().get(childPosition).getLogo();
		holder.product_icon.setTag(logo);
		ImageLoader.getInstance().displayImage(logo, holder.product_icon);

		String product_name=orderList.get(groupPosition).getProductList().get(childPosition).getTitle();
		holder.product_name.setText(product_name);
		
		String count=orderList.get(groupPosition).getProductList().get(childPosition).getNum();
		holder.num.setText(count);
		
		holder.price.setText("￥"+orderList.get(groupPosition).getProductList().get(childPosition).getPrice()+" x ");
		// A flag of 0 hides the delete button for this product; any other value shows it.
		if(orderList.get(groupPosition).getProductList().get(childPosition).getFlag()==0)
		{
			holder.delete_product.setVisibility(View.GONE);
		}
		else
		{
			holder.delete_product.setVisibility(View.VISIBLE);
		}
		// Listeners are rebuilt on every bind, so the positions they hold match the row's current
		// place after a refresh.
		holder.add_num.setOnClickListener(new ClickListener(groupPosition, childPosition, holder.total_count,holder.total_price));
		holder.subtract_num.setOnClickListener(new ClickListener(groupPosition, childPosition, holder.total_count,holder.total_price));
		holder.delete_product.setOnClickListener(new ProductOnClick(groupPosition, childPosition));
		
		// Only the last child shows the footer, so each group's totals and pay button appear once,
		// under its final product.
		if(isLastChild)
		{
			holder.bottomLayout.setVisibility(View.VISIBLE);
			int length=orderList.get(groupPosition).getProductList().size();
			// The count is the number of product entries, not the sum of their quantities: two
			// products with num 3 and 1 show 2.
			holder.total_count.setText("共"+length+"件商品");
			
			double total=0.0;
			for(int i=0;i<length;i++)
			{
				String price=orderList.get(groupPosition).getProductList().get(i).getPrice();
				String num=orderList.get(groupPosition).getProductList().get(i).getNum();
				// price and num are strings parsed as doubles; a non-numeric value throws
				// NumberFormatException, which this method does not catch.
				total=Common.add(total, Common.mul(Double.parseDouble(price), Double.parseDouble(num)));
			}
			holder.total_price.setText("合计：￥"+total);
			
			// The pay listener receives the Order object itself plus its group index, and passes
			// both to the address screen.
			holder.payment.setOnClickListener(new PayOnClick(orderList.get(groupPosition),groupPosition));
		}
		else
		{
			holder.bottomLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflter.inflate(R.layout.shopping_car_group_row, null);
			holder = new ViewHolder();
			holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
			holder.delete_shop=(ImageView) convertView.findViewById(R.id.delete_shop);
			holder.main=(LinearLayout) convertView.findViewById(R.id.main);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.shop_name.setText(orderList.get(groupPosition).getShop_name());
		
		if(orderList.get(groupPosition).getFlag()==0)
		{
			holder.delete_shop.setVisibility(View.GONE);
		}
		else
		{
			holder.delete_shop.setVisibility(View.VISIBLE);
		}
		// The shop position is captured at bind time; the refresh after each removal rebinds the
		// groups so it stays current.
		holder.delete_shop.setOnClickListener(new ShopOnClick(groupPosition));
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

	private class ViewHolder {
		TextView product_name;
		ImageView product_icon;
		RelativeLayout bottomLayout;
		TextView shop_name;
		TextView num;
		TextView price;
		TextView total_price;
		TextView total_count;
		ImageView subtract_num;
		ImageView add_num;
		TextView payment;
		ImageView delete_product;
		LinearLayout main;
		ImageView delete_shop;
	}
	/**
	 * Serves both the plus and minus buttons of a child row, telling them apart by the clicked
	 * view's id, then recomputes that row's footer TextViews.
	 */
	class ClickListener implements View.OnClickListener {

		int groupPosition;
		int childPosition;
		TextView total_count,total_price;
		
		public ClickListener(int groupPosition,int childPosition,TextView total_count,TextView total_price) {
			
			this.childPosition = childPosition;
			this.groupPosition=groupPosition;
			this.total_count=total_count;
			this.total_price=total_price;
			
		}
		@Override
		public void onClick(View v) {
			try{
			int groupCount=orderList.size();
			// The nested loops only reach the group and child at the stored positions; every other
			// index is skipped.
			for(int a=0;a<groupCount;a++)
			{
				if(a==groupPosition)
				{
					int length=orderList.get(groupPosition).getProductList().size();
					for(int i=0;i<length;i++)
					{
						if(i==childPosition)
						{
							if (v.getId() == R.id.add_num)
							{
								// The quantity passes through a double, so "2" becomes "3.0" after
								// one tap and keeps that decimal form afterwards.
								orderList.get(groupPosition).getProductList().get(childPosition)
										.setNum(""+(Double.parseDouble(orderList.get(groupPosition).getProductList().get(childPosition).getNum())+1f));
							}
							else if (v.getId() == R.id.subtract_num)
							{
								// Both "0" and "0.0" stop the decrement, so this path cannot take
								// the quantity below zero; this early return also skips the
								// refresh message.
								if(orderList.get(groupPosition).getProductList().get(childPosition).getNum().trim().equals("0") 
										|| orderList.get(groupPosition).getProductList().get(childPosition).getNum().trim().equals("0.0"))
								{
									return;
								}
								orderList.get(groupPosition).getProductList().get(childPosition)
										.setNum(""+(Double.parseDouble(orderList.get(groupPosition).getProductList().get(childPosition).getNum())-1f));
								
							}
						}
					}
					
					int _length=orderList.get(groupPosition).getProductList().size();
					total_count.setText("共"+_length+"件商品");
					
					// Same total as the footer in getChildView, recomputed here so the visible
					// total changes at once.
					double total=0.0;
					for(int i=0;i<_length;i++)
					{
						String price=orderList.get(groupPosition).getProductList().get(i).getPrice();
						String num=orderList.get(groupPosition).getProductList().get(i).getNum();
						total=Common.add(total, Common.mul(Double.parseDouble(price), Double.parseDouble(num)));
					}
					
					total_price.setText("合计：￥"+total);
				}
			}
			}catch(Exception e)
			{
				// Any failure, such as a parse error, is printed and swallowed, and the refresh
				// below still runs.
				e.printStackTrace();
			}
			handlers.sendEmptyMessage(0);
		}
	
	}
	
	/**
	 * Deletes one product. An order left with no products is removed as a whole, and the cart
	 * switches to the empty layout once no orders remain.
	 */
	class ProductOnClick implements View.OnClickListener
	{
		int groupPosition;
		int childPosition;
		int id;
		public ProductOnClick(int groupPosition,int childPosition)
		{
			this.groupPosition=groupPosition;
			this.childPosition=childPosition;
		}
		@Override
		public void onClick(View v) {
			int length=orderList.get(groupPosition).getProductList().size();
			for(int i=0;i<length;i++)
			{
				if(childPosition==i)
				{
					
					// Removing shifts later children down, but the loop matches childPosition only
					// once, and the refresh rebinds rows with their new positions.
					orderList.get(groupPosition).getProductList().remove(childPosition);
					
					if(orderList.get(groupPosition).getProductList().size()==0)
					{
						orderList.remove(groupPosition);
						
						if(orderList.size()==0)
						{
							empty_car.setVisibility(View.VISIBLE);
							full_car.setVisibility(View.GONE);
							manager.setVisibility(View.GONE);
						}
					}
			
				}
			}
			handlers.sendEmptyMessage(0);
		}
		
	}
	
	/**
	 * Deletes a whole order at the stored group position, with the same switch to the empty cart
	 * as product deletion.
	 */
	class ShopOnClick implements View.OnClickListener
	{
		int position;
		int id;
		public ShopOnClick(int position)
		{
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			int length=orderList.size();
			for(int i=0;i<length;i++)
			{
				if(position==i)
				{
					orderList.remove(position);
					if(orderList.size()==0)
					{
						empty_car.setVisibility(View.VISIBLE);
						full_car.setVisibility(View.GONE);
						manager.setVisibility(View.GONE);
					}
				}
			}
			handlers.sendEmptyMessage(0);
		}
		
	}
	
	
	/**
	 * The no-argument constructor binds the Handler to the Looper of the thread that creates the
	 * adapter, so every listener refreshes the list on that thread.
	 */
	Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};
	
	class PayOnClick implements View.OnClickListener
	{
		 Order order;
		int index;
		public PayOnClick(Order order,int index)
		{
			this.order=order;
			this.index=index;
		}
		@Override
		public void onClick(View v) {
			
			// Without a logged in user only a message is shown and no screen opens.
			if(Common.user==null)
			{
				Common.msgShow(context, "您当前尚未登录！");
				
			}
			else
			{
				// This membership check only writes a debug line; the flow continues the same way
				// whether or not the order is present.
				if(Common.orderList.contains(order))
				{
					Common.debug("是的，我存在的呢！！");
				}
				Intent it=new Intent(context, ShoppingAddressActivity.class);
				// Passing the Order as an extra needs it to be Serializable or Parcelable.
				it.putExtra("order", order);
				it.putExtra("index", index);
				context.startActivity(it);
				// Context has no overridePendingTransition, so the activity passed to the
				// constructor applies the slide animation.
				instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		}
		
	}

}
