/*
 * Lets a signed-in user set a new password: the two entries are checked locally, then a
 * change-password request carrying the user id from the launching intent is handed to HttpThread,
 * which reports back through doResponse or doError. Neither callback touches views; each builds a
 * Message for the handle Handler, which hides the spinner and either shows a message or, on
 * success, opens LoginActivity and closes this screen. The id must arrive as a String extra named
 * user_id before any submit can work.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagerActivity extends Activity implements HttpListener {

	ImageView back;
	ProgressBar progress;
	EditText set_pass,reset_pass;//输入，再次输入
	TextView submit;//提交
	Context context;
	
	String useridString;
	
	/**
	 * Codes: 0 is success and shows fixed text, -1 is a refusal with the server's msg in obj, -2
	 * is a local failure with its text under the error key of the data Bundle. Built as a field,
	 * this Handler belongs to the thread that created the activity, so the view calls here run on
	 * the main thread.
	 */
	Handler handle=new Handler(){
		public void handleMessage(Message msg) {
			String info=String.valueOf(msg.obj);
			if(msg.what==0){
				progress.setVisibility(View.INVISIBLE);
				Common.msgShow(context, "修改密码成功，请重新登录");
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				finish();// 当前页面消失
				overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
			}else if(msg.what==-1){
				progress.setVisibility(View.INVISIBLE);
				Common.msgShow(context, info);
			}else if(msg.what==-2){
				progress.setVisibility(View.INVISIBLE);
				String _info=msg.getData().getString("error");
				Common.msgShow(context, _info);
			}
		}
	};
	
	private RelativeLayout advRelativeLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_layout);
		advRelativeLayout=(RelativeLayout) findViewById(R.id.topadvcontent);
		context=this;
		
		initLayout();
		initListener();
		
		Intent intent=getIntent();
		// Throws if the intent has no extras, and the cast fails unless user_id was stored as a
		// String.
		useridString=(String) intent.getExtras().get("user_id");
		
		if (Common.isNetworkConnected(context))
		{
			Common.addad(this, advRelativeLayout);
		}
		else
		{
			Common.msgShow(context, "请打开网络！");
		}
		
	}

	private void initLayout(){
		set_pass=(EditText) findViewById(R.id.set_pass);
		reset_pass=(EditText) findViewById(R.id.reset_pass);
		submit=(TextView) findViewById(R.id.submit);
		back=(ImageView) findViewById(R.id.back);
		progress=(ProgressBar) findViewById(R.id.progress);
	}
	
	
	private void initListener(){
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both entries are trimmed before the checks, so " ab " and "ab" match as one
				// password and an entry of only spaces counts as empty.
				final String _set_pass=set_pass.getText().toString().trim();
				String _reset_pass=reset_pass.getText().toString().trim();
				if(_set_pass.equals("")){
					Common.msgShow(context, "请输入密码！");
				}else if(_reset_pass.equals("")){
					Common.msgShow(context, "请再次输入密码");
				}else if(!_set_pass.equals(_reset_pass)){
					Common.msgShow(context, "两次输入密码不一致!");
				}else{
					requestChangePwd(useridString, _set_pass);
				}
			}
		});
		
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
			}
		});
	}
	
	private void requestChangePwd(String userString ,final String password){
		
		progress.setVisibility(View.VISIBLE);
		// Posting defers building and sending the request until the click handler has returned;
		// the spinner above is already visible by then.
		new Handler().post(new Runnable() {
			public void run() {
				Request request=Request.requestChangePwd(useridString, password);
				new HttpThread(request, AccountManagerActivity.this);
			}
		});
	}

	public void doResponse(int reqID, String response) {
		try {
			// Only request id 31 is handled; a malformed body fails like a network error.
			if(reqID==Constant.REQUEST_CHANGE_PWD){
		JSONObject jsonObject=new JSONObject(response);
		String errid=jsonObject.getString("errorid");
		String info=jsonObject.getString("msg");
		Message msg=new Message();
		// Any errorid other than the string "0" counts as a refusal, and the server's msg is shown
		// as is.
		if(errid.equals("0")){
			msg.what=0;
		}else{
			msg.what=-1;
		}
		msg.obj=info;
		handle.sendMessage(msg);
		}
	} catch (JSONException e) {
		e.printStackTrace();
		doError("网络请求失败!");
	} 
	}

	@Override
	protected void onPause() {
		// Writes 4 into the shared Common.tabIndex each time this screen pauses, which also
		// happens when it finishes.
		Common.tabIndex=4;
		super.onPause();
	}
	
	/**
	 * Ends both transport failures and unparseable replies as the same -2 message with the given
	 * text.
	 */
	public void doError(String s) {
		Message msg=new Message();
		Bundle bundle=new Bundle();
		bundle.putString("error", s);
		msg.setData(bundle);
		msg.what=-2;
		handle.sendMessage(msg);
	}
	
}
