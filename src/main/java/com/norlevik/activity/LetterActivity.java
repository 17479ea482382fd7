/*
 * Lists the current user's station letters. With a network, onCreate shows a loading indicator in
 * headLine and requests the letters for Common.user's id. The JSON reply is parsed into the shared
 * Common.letterList and turned into a message code for letterHandler. The handler either swaps the
 * ListView into headLine with a LetterAdapter or shows an error view, and tapping a row opens
 * LetterDetailFragment with that letter's id. Back, by button or key, sets the shared tab index to
 * 4 and finishes.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.adapter.LetterAdapter;
import com.norlevik.data.StationLetter;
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
 * 站内信列表
 */
public class LetterActivity extends Activity implements HttpListener {
  Context context;
  private RelativeLayout advRelativeLayout;
  LinearLayout headLine;
  ImageView back;
  ListView listView;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_letter);
    context = this;
    initLayout();
    initListener();
    if (Common.isNetworkConnected(context)) {
        Common.setProgressDialog(context, headLine);
        requestLetter();
      } else {
        // Code 2 makes the handler show the network-failure view instead of sending a request.
        letterHandler.sendEmptyMessage(2);
      }
    advRelativeLayout = (RelativeLayout)findViewById(R.id.topadvcontent);
	if(Common.isNetworkConnected(context))
	Common.addad(this,advRelativeLayout);
	else
		Common.msgShow(context,"请打开网络！");
  }
  private void initLayout() {
    headLine = (LinearLayout)findViewById(R.id.head_line);
    listView = (ListView)findViewById(R.id.list_view);
    back = (ImageView)findViewById(R.id.back);
  }
  private void initListener(){
	  back.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Common.tabIndex = 4;
			finish();
			overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
		}});
  }
  /**
   * 连接错误显示错误提示界面
   * @param msg
   */
  private void  requestError(String msg){
	  headLine.removeAllViews();
	  View layout = LayoutInflater.from(context).inflate(R.layout.without_info, null);
	  TextView text = (TextView)layout.findViewById(R.id.error);
	  text.setText(msg);
	  LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
	  headLine.addView(layout,params);
  }
  /**
   * 请求站内信信息
   */
  private void requestLetter(){
	  new Handler().post(new Runnable(){
		@Override
		public void run() {
			  // Needs Common.user to be set, since its id selects whose letters are fetched.
			  Request request = Request.requestLetter(Common.user.getId());
			  new HttpThread(request, LetterActivity.this);
		}});
  }
  /**
   * 返回站内信数据处理
   * @param response
   */
  private void requestLetterResponse(String response){
	  try{
		  JSONObject jsonObject = new JSONObject(response);
		  String errid = jsonObject.getString("errorid");
		  String info = jsonObject.getString("msg");
		  Message msg = new Message();
		  Bundle bundle = new Bundle();
		  bundle.putString("msg", info);
		  msg.setData(bundle);
		  if(errid.equals("0")){
			  // The shared list is cleared only on success, so after an error reply it keeps
			  // whatever an earlier load put there.
			  Common.letterList.clear();
			  JSONArray jsonArray = jsonObject.getJSONArray("list");
			  int size = jsonArray.length();
			  for(int i=0;i<size;i++){
				JSONObject item = jsonArray.getJSONObject(i);
				int id = item.getInt("id");
				String title = Common.getString(item, "title");
				String add_time = Common.getString(item, "add_time");
				String content = Common.getString(item, "content");
				// Items are appended in server order, which is the order the list shows and the
				// positions the click listener indexes.
				Common.letterList.add(new StationLetter(id,title,content,add_time));
			  }
			  // A successful but empty list gives code 1, the no-content view, rather than an
			  // empty ListView.
			  if(size==0){
				  msg.what = 1;
				  letterHandler.sendMessage(msg);
			  }else{
				  msg.what = 0;
				  letterHandler.sendMessage(msg);
			  }
		  }else{
			  msg.what = -1;
			  letterHandler.sendMessage(msg);
		  }
	  }catch(JSONException e){
		  e.printStackTrace();
	  }
  }
  /**
   * Message codes: 0 shows the list, 1 no content, 2 no network, -1 a server error with bundle key
   * msg, and -2 a request failure with bundle key error. Any other code is ignored.
   */
  Handler letterHandler = new Handler(){
	  @Override
	  public void handleMessage(Message msg){
		  super.handleMessage(msg);
		  if(msg.what==0){
			  // The ListView is moved into headLine in place of the loading content before the
			  // adapter is attached.
			  headLine.removeAllViews();
			  headLine.addView(listView);
			  LetterAdapter adapter = new LetterAdapter(context, Common.letterList);
			  listView.setAdapter(adapter);
			  listView.setOnItemClickListener(listener);
		  }else if(msg.what==1){
			  requestError("暂无内容！");
		  }else if(msg.what==2){
			  requestError("网络连接故障！");
		  }else if(msg.what==-1){
			  String info = msg.getData().getString("msg");
			  requestError(info);
		  }else if(msg.what==-2){
			  String info = msg.getData().getString("error");
			  requestError(info);
		  }
	  }
  };
  @Override
  public void doResponse(int reqID, String response) {
	  if(reqID==Constant.REQUEST_LETTER){
		  requestLetterResponse(response);
	  }	
  }
  @Override
  public void doError(String s) {
	  Message msg = new Message();
	  Bundle bundle = new Bundle();
	  bundle.putString("error", s);
	  msg.what = -2;
	  msg.setData(bundle);
	  letterHandler.sendMessage(msg);
  }
  AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position maps straight to Common.letterList because the adapter was built on that
			// same list.
			int lid = Common.letterList.get(position).getId();
			Intent it = new Intent(LetterActivity.this,LetterDetailFragment.class);
			it.putExtra("id", lid);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any other key goes straight to the default handling; for Back the default still runs
		// after finish.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Common.tabIndex = 4;
			finish();
			overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
