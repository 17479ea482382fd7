/*
 * Lets a user log in with a name and password, and links to password recovery and phone
 * registration. The login button checks both fields, shows the progress bar and posts
 * requestLogin, which hands a login Request to an HttpThread. doResponse parses the reply. On
 * success it builds a User, stores it in Common.user and sends code 21; a server error sends -21
 * with the server's text, and parse failures and request errors arrive as -3. loginHandler then
 * either saves the user and opens MainActivity, or hides the progress bar and shows the message.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.data.User;
import com.norlevik.database.Database;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends Activity implements HttpListener {
  Context context;
  private RelativeLayout advRelativeLayout;
  ImageView back;
  EditText login_name,password;
  TextView login,findPwd,register;
  ProgressBar progress;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    context = this;
    initLayout();
    initListener();
    advRelativeLayout = (RelativeLayout)findViewById(R.id.topadvcontent);
	if(Common.isNetworkConnected(context))
	Common.addad(this,advRelativeLayout);
	else
		Common.msgShow(context,"请打开网络！");
  }
  private void initLayout() {
	 back = (ImageView)findViewById(R.id.back);
	 login_name = (EditText)findViewById(R.id.login_name);
	 password = (EditText)findViewById(R.id.pass_word);
	 findPwd = (TextView)findViewById(R.id.find_pass);
	 // Html.fromHtml with the u tag renders the two link texts underlined.
	 findPwd.setText(Html.fromHtml("<u>找回密码</u>"));
	 register = (TextView)findViewById(R.id.register);
	 register.setText(Html.fromHtml("<u>手机快速注册</u>"));
	 login = (TextView)findViewById(R.id.login);
	 progress = (ProgressBar)findViewById(R.id.progress);
  }
  /**
   * 请求登录
   * @param username
   * @param password
   */
  private void requestLogin(String username,String password){
	  // The HttpThread reports back to this activity through doResponse or doError.
	  Request request = Request.requestLogin(username, password);
	  new HttpThread(request, LoginActivity.this);
  }
  private void initListener(){
	  back.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Common.tabIndex = 4;
			finish();
			overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
		}
	  });
	  login.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			final String name = login_name.getText().toString().trim();
			final String pass = password.getText().toString().trim();
			// Name is checked before password, so only the first missing field is reported.
			if(name.equals("")){
				Common.msgShow(context,"用户名不能为空！");
			}else if(pass.equals("")){
				Common.msgShow(context,"密码不能为空！");
			}else{
				progress.setVisibility(View.VISIBLE);
				// Posting runs the request after this click handler returns, so the progress bar
				// is already visible.
				new Handler().post(new Runnable(){
					@Override
					public void run() {
						requestLogin(name, pass);
					}});
			}
		}
	  });
	  findPwd.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent it = new Intent(context,FindPwdActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	  });
	  register.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent it = new Intent(context,RegisterActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	  });
  }
  @Override
  public void doResponse(int reqID, String response) {
	  if(reqID==Constant.REQUEST_LOGIN)
		  requestLoginResponse(response);
  }
  @Override
  public void doError(String s) {
	  Message msg = new Message();
	  Bundle bundle = new Bundle();
	  bundle.putString("error", s);
	  msg.what = -3;
	  msg.setData(bundle);
	  loginHandler.sendMessage(msg);
  }
  private void requestLoginResponse(String response){
	  try{
		  JSONObject jsonObject = new JSONObject(response);
		  String errid = jsonObject.getString("errorid");
		  String msg = jsonObject.getString("msg");
		  // errorid "0" is success; the reply must then also carry user_id, username, logo and
		  // end_time, or the JSONException path reports failure.
		  if(errid.equals("0")){
			  int id = jsonObject.getInt("user_id");
			  String name = jsonObject.getString("username");
			  String logo = jsonObject.getString("logo");
			  String end_time = jsonObject.getString("end_time");
			  User user = new User(id,name,logo,end_time);
			  // Common.user is set here, before the handler runs, so case 21 can save it and later
			  // screens can read it.
			  Common.user = user;
			  Message ms = new Message();
			  // The server's msg text travels in msg.obj for codes 21 and -21, while -3 carries
			  // its text in the bundle under error.
			  ms.obj = msg;
			  ms.what = 21;
			  loginHandler.sendMessage(ms);
		  }else{
			  Message ms = new Message();
			  ms.obj = msg;
			  ms.what = -21;
			  loginHandler.sendMessage(ms);
		  }
		  
	  }catch(JSONException e){
		  e.printStackTrace();
		  // A reply that fails to parse is reported through the same -3 path as a request error.
		  doError("网络请求失败!");
	  }
  }
  Handler loginHandler = new Handler(){
	  @Override
	  public void handleMessage(Message msg){
		  switch(msg.what)
		  {
		  	case -1:
		  		Common.msgShow(context, "您输入的手机号码不合法 ");
		  	case -2:
		  		Common.msgShow(context, "网络连接故障！ ");
		  		break;
		  	case -3:
		  	{
		  		progress.setVisibility(View.INVISIBLE);
		  		String info = msg.getData().getString("error");
				Common.msgShow(context, info);
		  	}break;
		  	case 21:
		  	{
		  		// Saves the logged-in user through Database and closes it right after.
		  		Database db = new Database(context);
		  		db.saveUser(Common.user);
		  		db.close();
		  		progress.setVisibility(View.INVISIBLE);
		  		Common.msgShow(context,"登录成功！");
		  		Common.tabIndex = 4;
		  		// Opens MainActivity with the tab index set to 4, then finishes this screen.
		  		Intent it = new Intent(LoginActivity.this,MainActivity.class);
		  		startActivity(it);
		  		finish();
				overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
		  	}break;
		  	case -21:
		  		progress.setVisibility(View.INVISIBLE);
		  		Common.msgShow(context,String.valueOf(msg.obj));
		  		break;
		  }
	  }
  };
  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same as the back button: sets the tab index and finishes, then lets the default key
		// handling run.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Common.tabIndex = 4;
			finish();
			overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
