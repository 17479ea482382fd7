/*
 * Shows the cart held in Common.orderList, orders with their products, in an expandable list with
 * every group opened and group clicks ignored. Checking the "manager" box switches edit mode by
 * setting flag 1 on every order and product, and unchecking sets flag 0. Either way it then posts
 * to handle so the adapter redraws. The back icon resets all flags to 0 before closing. initLayout
 * picks the empty or full panel from the list size, and the adapter receives those panels and the
 * check box.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.adapter.ShoppingCarAdapter;
import com.norlevik.application.MyApplication;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

public class ShoppingCartActivity extends Activity {
	ImageView back;
	TextView go, submit, commodity_price;
	
	Context context;
	
	CheckBox manager;
	
	/**
	 * Static, so these hold the panels of the most recently created instance.
	 */
	static LinearLayout empty_car, full_car;
	
	ShoppingCartActivity instance;
	
	ShoppingCarAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_shopping_car);
		MyApplication.getInstance().addActivity(this);
		context = this;
		instance = this;
		initLayout();
		loadView();
		initListener();
		
		advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
		if (Common.isNetworkConnected(context)) {
			Common.addad(this, advRelativeLayout);
		} else {
			Common.msgShow(context, "请打开网络！");
		}
	}
	
	private void initLayout() {
		go = (TextView)findViewById(R.id.go);
		manager = (CheckBox)findViewById(R.id.operation);
		manager.setVisibility(View.VISIBLE);
		back = (ImageView) findViewById(R.id.back);
		empty_car = (LinearLayout)findViewById(R.id.empty_car);
		full_car = (LinearLayout)findViewById(R.id.full_car);
		// An empty cart shows the empty panel and hides the manage box.
		if(0 == Common.orderList.size()) {
			empty_car.setVisibility(View.VISIBLE);
			full_car.setVisibility(View.GONE);
			manager.setVisibility(View.GONE);
		} else {
			empty_car.setVisibility(View.GONE);
			full_car.setVisibility(View.VISIBLE);
			manager.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListener() {
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clears edit flags on every order and product so the next visit starts out of
				// edit mode; the hardware back key in onKeyDown closes without this reset.
				int size = Common.orderList.size();
				for (int i = 0; i < size; i++) {
					Common.orderList.get(i).setFlag(0);
					int length = Common.orderList.get(i).getProductList().size();
					for (int j = 0; j < length; j++) {
						Common.orderList.get(i).getProductList().get(j).setFlag(0);
					}
				}
				ShoppingCartActivity.this.finish();
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
			
		});
		
		manager.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        // Checked means edit mode: the label becomes "完成" and every order and product gets
		        // flag 1.
		        if (isChecked) {
		        	manager.setText("完成");
		        	int size = Common.orderList.size();
					for (int i = 0; i < size; i++) {
						Common.orderList.get(i).setFlag(1);
						int length = Common.orderList.get(i).getProductList().size();
						for (int j = 0; j < length; j++) {
							Common.orderList.get(i).getProductList().get(j).setFlag(1);
						}
					}
		       } else {
		        	manager.setText("管理");
		        	int size = Common.orderList.size();
					for (int i = 0; i < size; i++) {
						Common.orderList.get(i).setFlag(0);
						int length = Common.orderList.get(i).getProductList().size();
						for (int j = 0; j < length; j++) {
							Common.orderList.get(i).getProductList().get(j).setFlag(0);
						}
					}
		       }
				// The refresh goes through handle, so the adapter redraws in a later main-thread
				// message after every flag is set.
				handle.sendEmptyMessage(0);
			}
		});
		
		go.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Common.tabIndex is set to 1 before MainActivity starts, then this screen closes.
				Common.tabIndex = 1;
				Intent it = new Intent(ShoppingCartActivity.this, MainActivity.class);
				startActivity(it);
				ShoppingCartActivity.this.overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
				ShoppingCartActivity.this.finish();
			}
			
		});
	}
	
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// adapter is created in loadView, which onCreate calls before initListener, so it is
			// set before any message can arrive.
			adapter.notifyDataSetChanged();
		}
	};
	
	private void loadView() {
		adapter = new ShoppingCarAdapter(context, instance, Common.orderList);
		ExpandableListView listview = (ExpandableListView) findViewById(R.id.list_view);
		adapter.setView(empty_car, full_car, manager);
		// A null indicator hides the expand and collapse arrows.
		listview.setGroupIndicator(null);
		listview.setAdapter(adapter);
		// Only groups present at load time are expanded here.
		int size = adapter.getGroupCount();
		for (int i = 0; i < size; i++) {
			listview.expandGroup(i);
		}
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, so groups cannot be collapsed.
				return true;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the slide-out animation and still passes the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Static handler whose handleMessage is empty, so messages sent to it cause no change.
	 */
	public static Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	private RelativeLayout advRelativeLayout;
	
}
