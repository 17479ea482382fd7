/*
 * Shows a web page in a WebView, with a progress placeholder in headLine until the page finishes
 * loading. onCreate calls the overridable layout() and pageUrl(), so subclasses change only the
 * layout and the address and keep this loading flow. Their layouts need the same view ids. The
 * page is loaded only when a network connection is reported; otherwise headLine shows an error.
 */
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
 * 资讯详情网页展示界面，资讯id由"nid"传入
 */
public class NewsDetailActivity extends Activity {
  Context context;
  private RelativeLayout advRelativeLayout;
  ImageView back;
  LinearLayout headLine;
  WebView webView;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // layout() is called before any view field is assigned.
    setContentView(layout());
    context = this;
    initLayout();
    initListener();
    if (Common.isNetworkConnected(context)) {
        Common.setProgressDialog(context, headLine);
        loadUrl(pageUrl());
      } else {
        Common.requestError(context, headLine, "网络连接故障");
      }
    advRelativeLayout = (RelativeLayout)findViewById(R.id.topadvcontent);
	if(Common.isNetworkConnected(context))
	Common.addad(this,advRelativeLayout);
	else
		Common.msgShow(context,"请打开网络！");
  }
  /** 界面布局；站内信、商铺简介界面各有自己的标题 */
  int layout() {
	  return R.layout.activity_news_detail;
  }
  /** 要展示的网页地址 */
  String pageUrl() {
	  // Without a "nid" extra, -1 is appended to the URL.
	  return Constant.news_detail_url + getIntent().getIntExtra("nid", -1);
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
		  // Clears headLine and puts the WebView into it. This runs for every page that finishes
		  // loading, including pages opened from links.
		  headLine.removeAllViews();
		  headLine.addView(webView);
	  }
  }
}
