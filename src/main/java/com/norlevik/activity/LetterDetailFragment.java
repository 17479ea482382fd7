package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;

/**
 * 站内信详情网页展示界面，站内信id由"id"传入
 */
public class LetterDetailFragment extends Activity {
  Context context;
  private RelativeLayout advRelativeLayout;
  ImageView back;
  LinearLayout headLine;
  WebView webView;
  int id;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_letter_detail);
    context = this;
    id = getIntent().getIntExtra("id", -1);
    initLayout();
    initListener();
    if (Common.isNetworkConnected(context)) {
        Common.setProgressDialog(context, headLine);
        loadUrl(Constant.letter_detail_url + id);
      } else {
        Common.requestError(context, headLine, "网络连接故障");
      }
    advRelativeLayout = (RelativeLayout)findViewById(R.id.topadvcontent);
	if(Common.isNetworkConnected(context))
	Common.addad(this,advRelativeLayout);
	else
		Common.msgShow(context,"请打开网络！");
  }
  private void initLayout() {
	  back = (ImageView)findViewById(R.id.back);
	  headLine = (LinearLayout)findViewById(R.id.head_line);
	  webView = (WebView)findViewById(R.id.webview);
  }
  private void initListener(){
	  back.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
		}});
  }
  /**
   * 设置WebView属性，能够执行Javascript脚本
   * @param url
   */
  private void loadUrl(String url){
	  webView.getSettings().setJavaScriptEnabled(true);
	  webView.getSettings().setDomStorageEnabled(true);
	  webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	  webView.setWebViewClient(new MyWebViewClient());
	  webView.loadUrl(url);
  }
  /**
   * 页面加载完成后，用网页替换进度条
   */
  class MyWebViewClient extends WebViewClient {
	  @Override
	  public void onPageFinished(WebView view, String url) {
		  headLine.removeAllViews();
		  headLine.addView(webView);
	  }
  }
}
