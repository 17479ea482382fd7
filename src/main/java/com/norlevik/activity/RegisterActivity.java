/*
 * Registers an account from a user name, phone number, password and an industry chosen from a list
 * fetched from the server. Both requests, the industry list sent when the industry row is tapped
 * and the registration sent from submit, report to this listener. doResponse routes each reply by
 * request id, and the parsers report to handler with message codes. The fetched list is kept in
 * the shared Common.productTypeList and shown in a drop-down popup, and the user's choice there
 * sets hangyeId. A successful registration opens LoginActivity and closes this screen.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.adapter.HomeProductTypeAdapter;
import com.norlevik.data.ProductType;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机快速注册界面：用户名、手机号码、密码和所属行业（主营行业列表中选择）
 */
public class RegisterActivity extends Activity implements HttpListener {
	Context context;
	private RelativeLayout advRelativeLayout;
	ImageView back;
	EditText user_name, mobile, password;
	TextView hangye, submit;
	LinearLayout select_hangye;
	ProgressBar hangyebar, progress;
	View typeView;
	PopupWindow typePopu;
	/**
	 * The pid of the chosen industry. 0 means none has been chosen yet and blocks submission.
	 */
	int hangyeId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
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
		user_name = (EditText) findViewById(R.id.user_name);
		mobile = (EditText) findViewById(R.id.mobile);
		password = (EditText) findViewById(R.id.pass_word);
		hangye = (TextView) findViewById(R.id.hangye);
		select_hangye = (LinearLayout) findViewById(R.id.select_hangye);
		hangyebar = (ProgressBar) findViewById(R.id.hangyebar);
		submit = (TextView) findViewById(R.id.submit);
		progress = (ProgressBar) findViewById(R.id.progress);
		// Inflated once here and reused by every showing of the industry popup.
		typeView = LayoutInflater.from(context).inflate(R.layout.select_province_layout, null);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
		});
		select_hangye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap fetches the list again, even when one was loaded before.
				if (Common.isNetworkConnected(context)) {
					hangyebar.setVisibility(View.VISIBLE);
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							Request request = Request.requestHomeProductType();
							new HttpThread(request, RegisterActivity.this);
						}
					});
				} else
					Common.msgShow(context, "网络连接故障!");
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = user_name.getText().toString().trim();
				final String phone = mobile.getText().toString().trim();
				final String pass = password.getText().toString().trim();
				// Checks run in field order and stop at the first empty field. Values are trimmed,
				// so a password is sent without surrounding spaces.
				if (name.equals("")) {
					Common.msgShow(context, "用户名不能为空！");
				} else if (phone.equals("")) {
					Common.msgShow(context, "手机号码不能为空！");
				} else if (pass.equals("")) {
					Common.msgShow(context, "密码不能为空！");
				} else if (hangyeId == 0) {
					Common.msgShow(context, "请选择所属行业！");
				} else {
					progress.setVisibility(View.VISIBLE);
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							// The industry id is sent as a decimal string.
							Request request = Request.requestRegister(name, phone, pass, String.valueOf(hangyeId));
							new HttpThread(request, RegisterActivity.this);
						}
					});
				}
			}
		});
	}

	@Override
	public void doResponse(int reqID, String response) {
		// The request id picks the parser, and unknown ids are ignored.
		if (reqID == Constant.REQUEST_HOME_PRODUCT_TYPE)
			productTypeResponse(response);
		else if (reqID == Constant.REQUEST_REGISTER)
			registerResponse(response);
	}

	@Override
	public void doError(String s) {
		// Both requests share this error code, so handler resets both progress bars.
		Message msg = new Message();
		msg.obj = s;
		msg.what = -2;
		handler.sendMessage(msg);
	}

	/**
	 * 主营行业列表数据解析
	 */
	private void productTypeResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// errorid is read as an int here but as a string in registerResponse.
			int errid = json.getInt("errorid");
			if (errid == 0) {
				// The shared list is cleared only after a zero errorid, so a failed fetch keeps
				// the earlier entries. If "list" is then missing, the list is left empty.
				Common.productTypeList.clear();
				JSONArray product_jsonArray = json.getJSONArray("list");
				for (int i = 0; i < product_jsonArray.length(); i++) {
					JSONObject item = product_jsonArray.getJSONObject(i);
					int pid = item.getInt("pid");
					String title = Common.getString(item, "title");
					Common.productTypeList.add(new ProductType(pid, title));
				}
				// Sent even when the array is empty, so the popup can open with no rows. -3 is
				// sent only for a nonzero errorid.
				handler.sendEmptyMessage(3);
			} else
				handler.sendEmptyMessage(-3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册结果数据解析
	 */
	private void registerResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String errid = json.getString("errorid");
			Message msg = new Message();
			msg.obj = Common.getString(json, "msg");
			// Both 19 and -19 carry the server's msg in obj.
			msg.what = errid.equals("0") ? 19 : -19;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 3 行业列表已取得，-3 行业列表为空，19 注册成功，-19 注册失败，-2 网络错误
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				hangyebar.setVisibility(View.GONE);
				productTypePop(select_hangye);
				break;
			case -3:
				hangyebar.setVisibility(View.GONE);
				Common.msgShow(context, "暂无信息!");
				break;
			case 19:
				progress.setVisibility(View.INVISIBLE);
				Common.msgShow(context, String.valueOf(msg.obj));
				Intent it = new Intent(context, LoginActivity.class);
				// If a LoginActivity is already in the task, CLEAR_TOP removes the activities
				// above it instead of stacking another copy on top.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
				break;
			case -19:
				progress.setVisibility(View.INVISIBLE);
				Common.msgShow(context, String.valueOf(msg.obj));
				break;
			case -2:
				hangyebar.setVisibility(View.GONE);
				progress.setVisibility(View.INVISIBLE);
				Common.msgShow(context, String.valueOf(msg.obj));
				break;
			}
		}
	};

	/**
	 * 所属行业选择窗口
	 */
	public void productTypePop(View v) {
		// Built once, with the anchor's width at the first call. Later calls reuse it at that
		// width.
		if (typePopu == null)
			typePopu = new PopupWindow(typeView, v.getWidth(), LayoutParams.WRAP_CONTENT);
		ListView listview = (ListView) typeView.findViewById(R.id.list_view);
		// A new adapter over the shared list on each showing, so the rows reflect the latest
		// fetch.
		listview.setAdapter(new HomeProductTypeAdapter(context, Common.productTypeList));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
				typePopu.dismiss();
				// position indexes Common.productTypeList directly, so this relies on the adapter
				// listing rows in the list's own order.
				hangyeId = Common.productTypeList.get(position).getPid();
				hangye.setText(Common.productTypeList.get(position).getTitle());
			}
		});
		typePopu.setOutsideTouchable(true);
		typePopu.setFocusable(true);
		// The transparent background lets outside touches dismiss the popup, which
		// setOutsideTouchable needs on older platform versions.
		typePopu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		typePopu.showAsDropDown(v);
	}
}
