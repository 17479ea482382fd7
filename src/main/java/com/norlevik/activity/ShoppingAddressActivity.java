/*
 * Lists the user's shipping addresses and, when one is tapped, opens payment confirmation with
 * that address plus the order and index received in the intent. onCreate asks an HttpThread for
 * the list when online. doResponse parses the reply into the shared Common.addressList. It then
 * posts a code to addressHandle, which fills headLine with the list, an empty notice or an error
 * view. doError sends its text through the same handler as code 3. A result back from
 * AddAddressActivity triggers another request.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.adapter.ShoppingAddressAdapter;
import com.norlevik.application.MyApplication;
import com.norlevik.data.Address;
import com.norlevik.data.Order;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingAddressActivity extends Activity implements HttpListener {
	
	ShoppingAddressActivity instance;
	
	ListView list;
	LinearLayout headLine;
	
	ImageView back, add_address;
	
	private RelativeLayout advRelativeLayout;
	
	ShoppingAddressAdapter adapter;
	
	Context context;
	
	Order order;
	
	int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_address_manager1);
		MyApplication.getInstance().addActivity(this);
		context = this;
		instance = this;
		// Neither extra is read here; both are forwarded as they are to CheckPayInfo, and index is
		// -1 when absent.
		order = (Order) getIntent().getSerializableExtra("order");
		index = getIntent().getIntExtra("index", -1);

		initLayout();
		initListener();
		
		// Requests only when online; offline goes straight to code 2, which shows the network
		// error view with no request made.
		if(Common.isNetworkConnected(context)) {
			Common.setProgressDialog(context, headLine);
			requestAddress();
		} else {
			addressHandle.sendEmptyMessage(2);
		}
		
		advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
		if (Common.isNetworkConnected(context)) {
			Common.addad(this, advRelativeLayout);
		} else {
			Common.msgShow(context, "请打开网络！");
		}
	}
	
	private void initLayout() {
		list = (ListView)findViewById(R.id.list_view);
		headLine = (LinearLayout)findViewById(R.id.head_line);
		add_address = (ImageView)findViewById(R.id.add_address);
		back = (ImageView)findViewById(R.id.back);
	}
	
	private void requestAddress() {
		// The Handler is bound to the calling thread's looper, so the HttpThread is created in a
		// later message rather than inline.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				Request request = Request.requestAddress(Common.user.getId());
				// This activity is the listener; doResponse and doError only post messages, so all
				// view changes happen in addressHandle.
				new HttpThread(request, ShoppingAddressActivity.this);
			}
		});
	}
	
	private void initListener() {
		add_address.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, AddAddressActivity.class);
				// Request code 1 is what onActivityResult checks to reload the list.
				startActivityForResult(it, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
		
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				ShoppingAddressActivity.this.overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
			
		});
		
	}
	
	private void loadItem() {
		// The adapter and the item click handler both index into the shared Common.addressList, so
		// positions match as long as that list is not changed in between.
		adapter = new ShoppingAddressAdapter(context, Common.addressList, instance);
		adapter.setView(add_address, headLine);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(context, CheckPayInfo.class);
				it.putExtra("address", Common.addressList.get(position));
				it.putExtra("order", order);
				it.putExtra("index", index);
				startActivity(it);
				ShoppingAddressActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
	}
	
	/**
	 * Codes: -1 server errorid not 0, 0 list has entries, 1 list empty, 2 offline, 3 error text in
	 * the bundle under "error".
	 */
	Handler addressHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case -2:
					Common.msgShow(context, "网络连接故障 ！");
					break;
				case -1:
					Common.msgShow(context, "请求失败！");
					break;
				case 0:
					// Moves the ListView into headLine, replacing the progress or error content
					// placed there before.
					headLine.removeAllViews();
					headLine.addView(list);
					loadItem();
					add_address.setVisibility(View.VISIBLE);
					break;
				case 1:
					add_address.setVisibility(View.VISIBLE);
					requestError("暂无信息！");
					break;
				case 2:
					requestError("网络连接故障！");
					break;
				case 3:{
					String info = msg.getData().getString("error");
					requestError(info);
				}
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void doResponse(int reqID, String response) {
		switch (reqID) {
			case Constant.REQUEST_ADDRESS: {
				JSONObject json;
				try {
					json = new JSONObject(response);
					// errorid 0 means success; any other value shows the failed-request message
					// and leaves the current view as is.
					int errid = json.getInt("errorid");
					if(0 == errid) {
						// Cleared before refilling so a reload does not duplicate entries; a reply
						// with errorid not 0 leaves the old list intact.
						Common.addressList.clear();
						JSONArray addressArray = json.getJSONArray("list");
						int size = addressArray.length();
						for (int i = 0; i < size; i++) {
							JSONObject item = addressArray.getJSONObject(i);
							// getInt throws JSONException if address_id is missing or not a
							// number, which ends up in doError; the text fields go through
							// Common.getString.
							int id = item.getInt("address_id");
							String name = Common.getString(item, "consignee");
							String province = Common.getString(item, "province_name");
							String city = Common.getString(item, "city_name");
							String town = Common.getString(item, "district_name");
							String detailAddress = Common.getString(item, "address");
							String mobile = Common.getString(item, "mobile");
							Common.addressList.add(new Address(id, name, province, city, town, detailAddress, mobile));
						}
						// An empty array shows the "no info" view instead of an empty list.
						if(0 == size) {
							addressHandle.sendEmptyMessage(1);
						} else {
							addressHandle.sendEmptyMessage(0);
						}
					} else {
						addressHandle.sendEmptyMessage(-1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					doError("网络请求失败!");
				}
			   
			}
			break;
		}
	}
	
	/**
	 * Replaces headLine's content with the without_info layout, fills it with msg, and sizes it
	 * with Common.getLinearAllFullParams.
	 */
	private void requestError(String msg) {
		headLine.removeAllViews();
		View layout = LayoutInflater.from(context).inflate(R.layout.without_info, null);
		TextView text = (TextView) layout.findViewById(R.id.error);
		text.setText(msg);
		LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
		headLine.addView(layout, params);
	}
	
	@Override
	public void doError(String message) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error", message);
		msg.setData(bundle);
		msg.what = 3;
		addressHandle.sendMessage(msg);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 for request 1 reloads without the network check or progress view.
		if(requestCode == 1 && resultCode == 1) {
			requestAddress();
		}
		// RESULT_OK from any request reloads with a progress view when online, or shows the
		// network error view otherwise.
		switch (resultCode) {
			case RESULT_OK : {
				if(Common.isNetworkConnected(context)) {
					Common.setProgressDialog(context, headLine);
					requestAddress();
				} else {
					requestError("网络连接故障！");
				}
			}
			break;
		}
	}
}
