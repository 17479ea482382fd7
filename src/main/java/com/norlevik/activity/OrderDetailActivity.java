/*
 * Loads one order's details and shows its shop name, total price and product list. onCreate reads
 * the order id, shows a progress placeholder in headLine and sends the request.
 * orderDetailResponse parses the reply into Product objects and hands the list to handler, which
 * puts the list view in headLine and sets its adapter. The shop name and price travel through the
 * name and price fields, not the Message, so they are assigned before the message is sent. Network
 * and server errors replace headLine with an error view.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.adapter.OrderProductAdapter;
import com.norlevik.data.Product;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情界面：订单id由"order_id"（int）传入，列出订单中的商品，并可查看物流
 */
public class OrderDetailActivity extends Activity implements HttpListener {

	Context context;
	private RelativeLayout advRelativeLayout;
	ImageView back;
	LinearLayout headLine;
	ListView listView;
	TextView orderId, shopName, orderPrice, viewLogistics;
	/**
	 * Taken from the "order_id" extra, or -1 when it is absent. It is shown in the header and
	 * passed on to the logistics screen.
	 */
	int id;
	String name, price;
	ArrayList<Product> productList = new ArrayList<Product>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		context = this;
		id = getIntent().getIntExtra("order_id", -1);
		initLayout();
		initListener();
		if (Common.isNetworkConnected(context)) {
			Common.setProgressDialog(context, headLine);
			// Posted to the main-thread queue, so the request is created after onCreate returns.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Request request = Request.requestOrderDetail(id);
					new HttpThread(request, OrderDetailActivity.this);
				}
			});
		} else {
			Common.requestError(context, headLine, "网络连接故障！");
		}
		advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
		if (Common.isNetworkConnected(context))
			Common.addad(this, advRelativeLayout);
		else
			Common.msgShow(context, "请打开网络！");
	}

	private void initLayout() {
		back = (ImageView) findViewById(R.id.back);
		headLine = (LinearLayout) findViewById(R.id.head_line);
		listView = (ListView) findViewById(R.id.list_view);
		orderId = (TextView) findViewById(R.id.order_id);
		shopName = (TextView) findViewById(R.id.shop_name);
		orderPrice = (TextView) findViewById(R.id.order_price);
		viewLogistics = (TextView) findViewById(R.id.view_logistics);
		orderId.setText("订单号：" + id);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
		});
		viewLogistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, ViewLogisticsActivity.class);
				it.putExtra("order_id", id);
				startActivity(it);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	public void doResponse(int reqID, String response) {
		// Only the order-details reply is handled, and other ids are dropped.
		if (reqID == Constant.REQUEST_ORDER_DETAILS)
			orderDetailResponse(response);
	}

	@Override
	public void doError(String s) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error", s);
		msg.setData(bundle);
		// Code 2 carries its text in the Bundle under "error", while code 3 carries it in obj.
		msg.what = 2;
		handler.sendMessage(msg);
	}

	/**
	 * 订单详情数据解析，结构与订单列表中的一项相同
	 */
	private void orderDetailResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String errid = jsonObject.getString("errorid");
			String msg = Common.getString(jsonObject, "msg");
			if (errid.equals("0")) {
				name = Common.getString(jsonObject, "name");
				price = Common.getString(jsonObject, "order_price");
				// An empty array gives an empty list. A missing "order_details" throws, the reply
				// is only printed, and the placeholder stays in place.
				JSONArray arry = jsonObject.getJSONArray("order_details");
				ArrayList<Product> list = new ArrayList<Product>();
				for (int i = 0; i < arry.length(); i++) {
					JSONObject _obj = arry.getJSONObject(i);
					// Each entry becomes a Product from its title, logo, total, cate and number
					// fields, all read as strings.
					list.add(new Product(Common.getString(_obj, "title"), Common.getString(_obj, "logo"),
							Common.getString(_obj, "total"), Common.getString(_obj, "cate"),
							Common.getString(_obj, "number")));
				}
				Message ms = new Message();
				ms.obj = list;
				ms.what = 0;
				handler.sendMessage(ms);
			} else {
				Message ms = new Message();
				ms.obj = msg;
				ms.what = 3;
				handler.sendMessage(ms);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0 显示订单详情，2 网络错误（"error"），3 服务器返回的错误信息
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Replaces productList with the parsed list instead of adding to it.
				productList = (ArrayList<Product>) msg.obj;
				shopName.setText("商家名称：" + name);
				orderPrice.setText("订单总价：￥" + price);
				// Swaps the placeholder in headLine for the list view before the adapter is
				// attached.
				headLine.removeAllViews();
				headLine.addView(listView);
				listView.setAdapter(new OrderProductAdapter(context, productList));
				break;
			case 2:
				Common.requestError(context, headLine, msg.getData().getString("error"));
				break;
			case 3:
				Common.requestError(context, headLine, String.valueOf(msg.obj));
				break;
			}
		}
	};
}
