/*
 * Shows the shipment details for one order, taking the order id from the "order_id" intent extra.
 * onCreate binds the views and back button, then posts a request through HttpThread with this
 * activity as its listener. doResponse parses the JSON reply, copies the fields into the shared
 * logistics holder and sends a message to handle. handle either toasts the reply's msg or writes
 * the stored fields into the three text views. logistics must be filled before the message is
 * sent, because handle reads it only when the message arrives.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewLogisticsActivity extends Activity implements HttpListener{
	ImageView back;
	TextView order_id, emscode, emsname;
	Context context;
	int id;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_view_logistatics);
		
		context = this;
		// Falls back to -1 when no extra is supplied, and that value is still sent in the request.
		id = getIntent().getIntExtra("order_id", -1);
		
		initLayout();
		initListener();
		// Posting defers the request until the current main-looper message, this onCreate, has
		// finished.
		new Handler().post(new Runnable(){
			@Override
			public void run(){
				requestWuliu(id);
			}
		});
		
		
	}
	private void initLayout(){
		back = (ImageView)findViewById(R.id.back);
		order_id = (TextView)findViewById(R.id.order_id);
		emsname = (TextView)findViewById(R.id.emsname);
		emscode = (TextView)findViewById(R.id.emscode);
	}
	
	private void initListener(){
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
				// Called right after finish so that the closing screen uses this slide animation
				// instead of the default.
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
			
		});
	}
	private void requestWuliu(int order_id){
		Request request = Request.requestWuliu(order_id);
		// The request is handed to HttpThread with this activity as its HttpListener, so the reply
		// comes back through doResponse or doError.
		new HttpThread(request, this);
	}
	
	
	
	/**
	 * Only an "errorid" of exactly "0" fills logistics and sets what to 0. Any other value sets what to
	 * -1. A JSON parse failure sends no message, so the screen stays as it was.
	 */
	@Override
	public void doResponse(int reqID, String response) {
		try{
			JSONObject jsonObject = new JSONObject(response);
			// getString throws JSONException when "errorid" is absent, which also ends in the
			// catch without sending a message.
			String errid = jsonObject.getString("errorid");
			String msg =  Common.getString(jsonObject, "msg");
			Message ms = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			if(errid.equals("0")){
				// The text fields are stored as strings in logistics, which the handler reads when it
				// renders.
				logistics.setOrder_id(Common.getString(jsonObject, "order_id"));
				logistics.setNum(Common.getString(jsonObject, "num"));
				logistics.setEmscode(Common.getString(jsonObject, "emscode"));
				logistics.setEmsname(Common.getString(jsonObject, "emsname"));
				ms.what = 0;
			}
			else ms.what = -1;
			ms.setData(bundle);
			// handle was created on the main thread, so the view updates in handleMessage run
			// there rather than on the network thread.
			handle.sendMessage(ms);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void doError(String s) {
		
	}
	/**
	 * One shared instance: doResponse writes it and handle reads it, so a second reply overwrites
	 * the first before rendering.
	 */
	Logistics logistics = new Logistics();
	class Logistics{
		String order_id;
		String num;
		String emscode;
		String emsname;
		public String getOrder_id() {
			return order_id;
		}
		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}
		public String getNum() {
			return num;
		}
		public void setNum(String num) {
			this.num = num;
		}
		public String getEmscode() {
			return emscode;
		}
		public void setEmscode(String emscode) {
			this.emscode = emscode;
		}
		public String getEmsname() {
			return emsname;
		}
		public void setEmsname(String emsname) {
			this.emsname = emsname;
		}
		
		
	}
	/**
	 * On -1 shows the reply's msg; otherwise builds the display text from logistics.
	 */
	Handler handle= new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == -1){
				Common.msgShow(context, msg.getData().getString("msg"));
				return;
			}
			// For order_id "123" and num "2" this renders "订单123共包含2个订单".
			order_id.setText("订单" + logistics.getOrder_id() +"共包含" + logistics.getNum() + "个订单");
			emscode.setText("运单号：" + logistics.getEmscode());
			emsname.setText("物流公司" + logistics.getEmsname());
		}
	};
}
