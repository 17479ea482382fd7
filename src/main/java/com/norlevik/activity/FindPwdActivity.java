/*
 * Recovers a password in two steps: a phone number is sent to request a verification code, and the
 * typed code is then compared with the code in the server's reply. doResponse and doError turn
 * each reply into a Message for handler. The handler hides the progress bar, keeps the code and
 * user id on success, and shows the message. yzm becomes non-null only after a successful reply,
 * and the submit check relies on that before it opens AccountManagerActivity with the stored user
 * id.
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

/**
 * 找回密码界面：输入手机号码获取验证码，验证码正确后进入账户管理界面设置新密码
 */
public class FindPwdActivity extends Activity implements HttpListener {
	Context context;
	private RelativeLayout advRelativeLayout;
	ImageView back;
	EditText mobile, code;
	TextView getCode, submit;
	ProgressBar progress;
	/**
	 * Both fields are set only by handler on a "0" reply, and yzm stays null until then.
	 */
	String yzm, userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		context = this;
		initLayout();
		initListener();
		advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
		if (Common.isNetworkConnected(context))
			Common.addad(this, advRelativeLayout);
		else
			Common.msgShow(context, "请打开网络！");
	}

	private void initLayout() {
		back = (ImageView) findViewById(R.id.back);
		mobile = (EditText) findViewById(R.id.mobile);
		code = (EditText) findViewById(R.id.code);
		getCode = (TextView) findViewById(R.id.get_code);
		submit = (TextView) findViewById(R.id.submit);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
		});
		getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = mobile.getText().toString().trim();
				// The input is trimmed first, so a number of only spaces counts as empty.
				if (phone.equals("")) {
					Common.msgShow(context, "请输入手机号码！");
				} else {
					progress.setVisibility(View.VISIBLE);
					// Posted to the main-thread queue, so the request is created after this click
					// handler returns.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							Request request = Request.requestwjmmyzm(phone);
							new HttpThread(request, FindPwdActivity.this);
						}
					});
				}
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String _code = code.getText().toString().trim();
				// Checks run in this order: no code requested yet, empty input, then a mismatch.
				// The comparison is exact, on the trimmed input.
				if (yzm == null) {
					Common.msgShow(context, "请先获取验证码！");
				} else if (_code.equals("")) {
					Common.msgShow(context, "请输入验证码！");
				} else if (!_code.equals(yzm)) {
					Common.msgShow(context, "验证码不正确！");
				} else {
					Intent it = new Intent(context, AccountManagerActivity.class);
					it.putExtra("user_id", userId);
					startActivity(it);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}

	@Override
	public void doResponse(int reqID, String response) {
		// Replies to any other request id are ignored.
		if (reqID != Constant.REQUEST_WJMM_YZM)
			return;
		try {
			JSONObject json = new JSONObject(response);
			// getString throws JSONException when "errorid" is missing. That reply is then only
			// printed, and no message reaches handler.
			String errid = json.getString("errorid");
			Message msg = new Message();
			msg.obj = Common.getString(json, "msg");
			// errorid is compared as text. "0" carries the code and user id, and any other value
			// passes on the server's msg.
			if (errid.equals("0")) {
				Bundle bundle = new Bundle();
				bundle.putString("yzm", Common.getString(json, "yzm"));
				bundle.putString("user_id", Common.getString(json, "user_id"));
				msg.setData(bundle);
				msg.what = 0;
			} else
				msg.what = -1;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doError(String s) {
		Message msg = new Message();
		msg.obj = s;
		msg.what = -2;
		handler.sendMessage(msg);
	}

	/**
	 * 0 验证码已发送（"yzm"、"user_id"），-1 服务器返回的错误信息，-2 网络错误
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome hides the progress bar and shows msg.obj. String.valueOf turns a null
			// obj into "null".
			progress.setVisibility(View.INVISIBLE);
			if (msg.what == 0) {
				yzm = msg.getData().getString("yzm");
				userId = msg.getData().getString("user_id");
			}
			Common.msgShow(context, String.valueOf(msg.obj));
		}
	};
}
