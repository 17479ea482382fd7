/*
 * Confirmation screen before payment: it shows the user name, delivery address, shop and products
 * of the Order passed in the Intent together with the total, and submits the order when pay is
 * tapped. The submit runs through requestSubmitInfo on an HttpThread whose reply lands in
 * doResponse or doError; both turn it into a message for submitHandler. On success submitHandler
 * opens PayFragment with the order and the server's order_id; on failure it shows the server text
 * and enables pay again. The Intent must carry "address" and "order"; "index" locates the order in
 * Common.orderList.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.application.MyApplication;
import com.norlevik.data.Address;
import com.norlevik.data.Order;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPayInfo extends Activity implements HttpListener{
	TextView name,addressView,pay,shop_name,product_list,priceView;
	ImageView back;
	Context context;
	ProgressBar progress;
	Address address;
	Order order;
	/**
	 * Position of this order in Common.orderList; -1 when the extra is absent, and read only when
	 * the order's getIsAdd() is 1.
	 */
	int index;
	private RelativeLayout advRelativeLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_pay_info_layout);
		advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
		// Registers this screen in MyApplication's activity collection.
		MyApplication.getInstance().addActivity(this);
		context = this;
		// Both extras must be present: initLayout reads address and order without a null check.
		address = (Address) getIntent().getSerializableExtra("address");
		order = (Order) getIntent().getSerializableExtra("order");
		index = getIntent().getIntExtra("index", -1);
		initLayout();
		initListener();
		if(Common.isNetworkConnected(context)){
			Common.addad(this, advRelativeLayout);
		}else {
			Common.msgShow(context, "请打开网络！");
		}
	}
	private void initLayout() {
		progress = (ProgressBar) findViewById(R.id.progress);
		back = (ImageView) findViewById(R.id.back);
		name = (TextView) findViewById(R.id.name);
		name.setText("用户名"+ Common.user.getName());
		addressView = (TextView) findViewById(R.id.address);
		addressView.setText("我的地址" + address.getProvince() + address.getCity() + address.getTown() + address.getDetailAddress()
				+ "我的手机号" + address.getMobile());
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_name.setText("商家名称:  " + order.getShop_name());
		product_list = (TextView) findViewById(R.id.product_list);
		priceView = (TextView) findViewById(R.id.price);
		
		// This local name shadows the name field, which was already filled on an earlier line.
		String name = "";
		double price = 0;
		int size = order.getProductList().size();
		// The total sums num times price for each product through Common.mul and Common.add; for
		// num "2", price "3.5" and num "1", price "4" it is 7 + 4 = 11, shown as "￥11.0". A
		// non-numeric num or price throws NumberFormatException from parseDouble.
		for (int j = 0; j < size; j++) {
			name = name + order.getProductList().get(j).getTitle()
					+ "\n";
			String num = order.getProductList().get(j).getNum();
			String p = order.getProductList().get(j).getPrice();
			price = Common.add(price, Common.mul(Double.parseDouble(num),Double.parseDouble(p)));
		}
		product_list.setText(name);
		priceView.setText("￥" + price);
		pay = (TextView) findViewById(R.id.pay);
	}
	
	/**
	 * The ids are final so the posted Runnable can capture them; the request itself is built
	 * later, when the Handler runs it.
	 */
	private void requestSubmitInfo(final int user_id,final int address_id) throws JSONException{
		Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run(){
				try {
					Request r = Request.requestSubmitInfo(user_id, address_id, order);
					new HttpThread(r, CheckPayInfo.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	Handler submitHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The server's "msg" text is shown in both the success and the failure branch.
			String info = msg.getData().getString("msg");
			if (msg.what == 0) {
				Common.msgShow(context, info);
				String order_id = msg.getData().getString("order_id");
				progress.setVisibility(View.INVISIBLE);
				//删商品列表中的数据
				if (order.getIsAdd()==1) {
					Common.orderList.remove(index); 
				}
				//跳转到支付界面
				Intent it = new Intent(context,PayFragment.class);
				it.putExtra("order", order);
				it.putExtra("order_id", order_id);
				startActivity(it);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {//订单提交失败
				progress.setVisibility(View.INVISIBLE);
				pay.setEnabled(true);
				progress.setVisibility(View.INVISIBLE);
				Common.msgShow(context, info);
			}
		}
	};
	
	private void initListener() {
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One order per tap: the button waits for the reply, and only a failure enables it again.
				pay.setEnabled(false);
				Handler h = new Handler();
				h.post(new Runnable() {
					public void run() {
						// The progress bar appears before the request is made, and hides only when
						// submitHandler receives a reply or an error.
						progress.setVisibility(View.VISIBLE);
						//提交订单信息到服务器
						try {
							requestSubmitInfo(Common.user.getId(),address.getId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
		});
	}
	/**
	 * reqID is not checked: every reply is treated as the submit reply. errorid 0 becomes message
	 * 0 with "order_id"; any other value becomes -1.
	 */
	public void doResponse(int reqID, String response) {
		try {
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			String info = Common.getString(json, "msg");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", info);
			if (errid == 0) {
				msg.what = 0;
				String order_id = Common.getString(json, "order_id");
				bundle.putString("order_id",order_id);
				msg.setData(bundle);
				submitHandler.sendMessage(msg);
			}else{
				msg.what = -1;
				msg.setData(bundle);
				submitHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			// A reply that is not JSON or lacks "errorid" only prints the stack trace;
			// submitHandler gets no message.
			e.printStackTrace();
		}
	}
	
	/**
	 * Transport errors go to submitHandler as a failed submit (-1), with the error as "msg".
	 */
	public void doError(String s) {
		Message msg = new Message();
		msg.what = -1;
		msg.getData().putString("msg", s);
		submitHandler.sendMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress bar when the screen is destroyed.
		if(progress!=null){
			progress.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The super result is still returned after finish, so the default back handling runs as
		// well.
		if(keyCode==KeyEvent.KEYCODE_BACK){//返回键   
			finish();
			overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
