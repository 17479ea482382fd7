/*
 * Collects a visitor message (name, industry, mobile, e-mail and content) and submits it to the
 * server. The submit button checks that every field is non-empty after trimming. It copies the
 * values into the single LeaveMessage held by the activity, shows the progress bar, and defers the
 * request through Handler posts to an HttpThread. The server's JSON reply comes back through
 * doResponse, which turns it into a Message for messageHandler; there the progress bar is hidden
 * and the server's text is shown.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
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
 * 留言提交界面
 */
public class LeaveMessageActivity extends Activity implements HttpListener {
  Context context;
  private RelativeLayout advRelativeLayout;
  ImageView back;
  TextView submit;
  EditText name,hangye,mobile,email,content;
  ProgressBar progress;
  /**
   * One holder reused for every submission; each valid click overwrites all five fields before the
   * request is built.
   */
  LeaveMessage message = new LeaveMessage();
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_level_message);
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
	  submit = (TextView)findViewById(R.id.submit);
	  progress = (ProgressBar)findViewById(R.id.progress);
	  name = (EditText)findViewById(R.id.name);
	  hangye = (EditText)findViewById(R.id.hangye);
	  mobile = (EditText)findViewById(R.id.mobile);
	  email = (EditText)findViewById(R.id.email);
	  content = (EditText)findViewById(R.id.content);
	  progress = (ProgressBar)findViewById(R.id.progress);
  }
  private void initListener(){
	  back.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
		}
	  });
	  submit.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			final String username = name.getText().toString().trim();
			final String _hangye = hangye.getText().toString().trim();
			final String _email = email.getText().toString().trim();
			final String _mobile = mobile.getText().toString().trim();
			final String _content = content.getText().toString().trim();
			// All five fields are required; a field holding only spaces counts as empty because of
			// the trim above.
			if(username.equals("")||_hangye.equals("")||_email.equals("")||_mobile.equals("")||_content.equals("")){
				Common.msgShow(context, "请完善所有所填内容！");
			}else{
				message.setUsername(username);
				message.setHangye(_hangye);
				message.setEmail(_email);
				message.setMobile(_mobile);
				message.setContent(_content);
				// Made visible before the post, so the bar shows while the request is being set
				// up.
				progress.setVisibility(View.VISIBLE);
				// Posting defers the request until after this click handler returns, on the thread
				// that created the Handler.
				new Handler().post(new Runnable(){
					@Override
					public void run() {
						requestLeaveMessage(message);
					}});
			}
		}});
  }
  /**
   * 提交留言
   * @param message
   */
  private void requestLeaveMessage(final LeaveMessage message){
	  new Handler().post(new Runnable(){
		@Override
		public void run() {
			// The request is built from the holder's current values, and the HttpThread reports
			// back to this activity through doResponse or doError.
			final Request request = Request.requestLeaveMessage(message);
			new HttpThread(request, LeaveMessageActivity.this);
		}});
  }
  @Override
  public void doResponse(int reqID, String response) {
    try {
        // Responses with any other request id are ignored.
        if (reqID == Constant.REQUEST_LEAVE_MESSAGE) {
          JSONObject json = new JSONObject(response);
          int errid = json.getInt("errorid");
          String info = Common.getString(json, "msg");
          Message msg = new Message();
          Bundle bundle = new Bundle();
          bundle.putString("msg", info);
          // errorid 0 gives what = 0 and any other value gives -1; the server's msg text is
          // carried in the bundle either way.
          if (errid == 0) 
            msg.what = 0;
          else 
        	  msg.what = -1;
          msg.setData(bundle);
          // The result goes through messageHandler, so the progress bar and toast are touched in
          // handleMessage on the thread the handler was created on.
          messageHandler.sendMessage(msg);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
  }
  Handler messageHandler = new Handler(){
	  @Override
	  public void handleMessage(Message msg){
		  // Both outcomes hide the progress bar and show the server's message text.
		  String info = msg.getData().getString("msg");
		  if(msg.what==0){
			  progress.setVisibility(View.INVISIBLE);
			  Common.msgShow(context, info);
		  }else{
			  progress.setVisibility(View.INVISIBLE);
			  Common.msgShow(context, info);
		  }
	  }
  };
  @Override
  public void doError(String s) {
  }
  /**
   * Plain holder for the five form values that is handed to Request.requestLeaveMessage.
   */
  public class LeaveMessage{
		String username;
		String hangye;
		String mobile;
		String email;
		String content;
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getHangye() {
			return hangye;
		}
		public void setHangye(String hangye) {
			this.hangye = hangye;
		}
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		public String getEmail() {
			return email;
		}
		public void setEmail(String email) {
			this.email = email;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
  }
}
