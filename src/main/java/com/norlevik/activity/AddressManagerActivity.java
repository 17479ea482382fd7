/*
 * Shows the signed-in user's delivery addresses, fetched from the server, inside the headLine
 * container. onCreate checks the network; when connected it shows a progress dialog in headLine
 * and posts a request through HttpThread, which answers through doResponse or doError. doResponse
 * refills the shared Common.addressList and sends a code to addressHandle, which replaces
 * headLine's content with the list, an empty notice or an error text. Returning from the
 * add-address screen with result code 1 requests the list again.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.adapter.AddressAdapter;
import com.norlevik.data.Address;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerActivity extends Activity implements HttpListener{
	
	ListView list;
	LinearLayout headLine;
	ImageView add_address,back;
	AddressAdapter adapter;
	Context context;
	/**
	 * Same object as this; the Runnable in requestAddress and loadItem pass it as the HttpListener
	 * and the adapter's callback.
	 */
	AddressManagerActivity instance;
	private RelativeLayout advRelativeLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_address_manager1);
		context = this;
		instance = this;
		initLayout();
		initListener();
		// When offline no request is made: message 3 puts a network-failure notice into headLine
		// instead.
		if(Common.isNetworkConnected(context)){
			Common.setProgressDialog(context, headLine);
			requestAddress();
		}else {
			addressHandle.sendEmptyMessage(3);
		}
		advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
		if(Common.isNetworkConnected(context)){
			Common.addad(this, advRelativeLayout);
		}else {
			Common.msgShow(context, "请打开网络！");
		}
	}

	
	private void initLayout() {
		list = (ListView) findViewById(R.id.list_view);
		headLine = (LinearLayout) findViewById(R.id.head_line);
		
		add_address = (ImageView) findViewById(R.id.add_address);
		back = (ImageView) findViewById(R.id.back);
	}
	
	//请求服务器，获取收货地址列表
	private void requestAddress(){
		// The Handler belongs to the calling thread, so the request starts after the current
		// message is handled, not inline.
		Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run() {
				Request r = Request.requestAddress(Common.user.getId());
				// The reply comes back in doResponse with Constant.REQUEST_ADDRESS as the id, or
				// in doError.
				new HttpThread(r, instance);
			}
		});
	}
	
	private void initListener() {
		add_address.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, AddAddressActivity.class);
				// Request code 1 matches onActivityResult, which reloads only when the add screen
				// returns result code 1.
				startActivityForResult(it, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The back key in onKeyDown sets the same tabIndex before finishing.
				Common.tabIndex = 4;
				finish();
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
			
		});
	}
	//加载列表
	private void loadItem(){
		// The adapter reads Common.addressList itself, so the list must already be refilled by
		// doResponse before this runs.
		adapter = new AddressAdapter(context, Common.addressList, instance);
		adapter.setView(add_address, headLine);
		list.setAdapter(adapter);
	}
	
	
	public void doResponse(int reqID, String response) {
		// Replies for any other request id are ignored.
		if (reqID == Constant.REQUEST_ADDRESS){
			try {
				Common.debug(response);
				JSONObject json = new JSONObject(response);
				int errid = json.getInt("errorid");
				if (errid == 0) {
					// The list is cleared only when errorid is 0, so a failed request keeps the
					// previous entries.
					Common.addressList.clear();
					JSONArray addressArray = json.getJSONArray("list");
					int size = addressArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = addressArray.getJSONObject(i);
						int id = item.getInt("address_id");
						String name = Common.getString(item, "consignee");
						String province = Common.getString(item, "province_name");
						String city = Common.getString(item, "city_name");
						String town = Common.getString(item, "district_name");
						String detailAddress = Common.getString(item, "address");
						String mobile = Common.getString(item, "mobile");
						Common.addressList.add(new Address(id, name, province, city, town, detailAddress, mobile));
					}
					// An empty "list" array shows the no-information notice (code 1) instead of an
					// empty ListView.
					if(size==0){
						addressHandle.sendEmptyMessage(1);
					}else{
						addressHandle.sendEmptyMessage(0);
					}
				}  
				else{
					addressHandle.sendEmptyMessage(-1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				doError("网络请求失败!");
			}
		}
	
	}
	
	/**
	 * Replaces everything in headLine, including the list, with the without_info layout showing
	 * msg.
	 */
	private void requestError(String msg){
		headLine.removeAllViews();
		View layout = LayoutInflater.from(context).inflate(R.layout.without_info, null);
		TextView text = (TextView) layout.findViewById(R.id.error);
		text.setText(msg);
		LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
		headLine.addView(layout, params);
	}
	
	/**
	 * Codes: 0 shows the list, 1 the empty notice, -1 and -2 only a toast-style message, 3 the
	 * offline notice, 2 the text under "error".
	 */
	Handler addressHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				headLine.removeAllViews();
				// removeAllViews also detaches list, so it is added back before the adapter is
				// set.
				headLine.addView(list);
				loadItem();
				add_address.setVisibility(View.VISIBLE);
				break;
			case 1:
				add_address.setVisibility(View.VISIBLE);
				requestError("暂无信息！");
				break;
			case -1:
				Common.msgShow(context, "请求失败！");
				break;
			case -2:
				Common.msgShow(context, "网络连接故障 ！");
				break;
			case 3://网络连接异常
				requestError("网络连接故障 ！");
				break;
			case 2:
				String info = msg.getData().getString("error");
				requestError(info);
			}
		}
	};
	
	/**
	 * Wraps the text in message 2 under the key "error", which case 2 of addressHandle reads.
	 */
	public void doError(String s) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 2;
		bundle.putString("error", s);
		msg.setData(bundle);
		addressHandle.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == 1) {
					requestAddress();
				}
		
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){//返回键   
			Common.tabIndex = 4;
			finish();
			overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
		}
		// The super result is returned even after finish, so the default back handling still runs.
		return super.onKeyDown(keyCode, event);
	}
}
