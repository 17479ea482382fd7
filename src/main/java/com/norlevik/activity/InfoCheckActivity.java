/*
 * Shows an industry-information web page inside a WebView. onCreate finds the views and wires the
 * back button. With a network, it shows a loading indicator in the headLine container and starts
 * loading a fixed page. Without one, it fills headLine with an inflated error view. When the page
 * finishes loading, MyWebViewClient swaps the WebView into headLine, and the top banner is added
 * separately after a second network check.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

/**
 * 行业信息网页展示界面
 */
public class InfoCheckActivity extends Activity {
  /**
   * Set to this activity in onCreate and used as the Context for network checks, toasts and layout
   * inflation.
   */
  Context context;
  private  RelativeLayout advRelativeLayout;
  ImageView back;
  LinearLayout headLine;
  WebView webView;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_info_check);
    context = this;
    initLayout();
    initListener();
    if (Common.isNetworkConnected(context)) {
        Common.setProgressDialog(context, headLine);
        // Only reached when connected; headLine keeps its loading content until onPageFinished
        // replaces it with the WebView.
        loadUrl("http://www.portal.example/cxpt/ind_1000/index.php?type=hangye&cli_id=640");
      } else {
        requestError("网络连接故障");
      }
    advRelativeLayout = (RelativeLayout)findViewById(R.id.topadvcontent);
	// Checked again on its own, so with no network the user sees both the error view and a toast.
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
			// Stores 4 in the shared tab index before closing, so the screen shown next can read
			// it.
			Common.tabIndex = 4;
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
	  webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	  webView.loadUrl(url);
	  webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	  webView.setWebViewClient(new MyWebViewClient());
	  webView.setWebChromeClient(new ChromeClient());
  }
  /**
   * 构造WebViewClient客户端
   *
   */
  class MyWebViewClient extends WebViewClient {
	  
	  @Override
	  public void onReceivedError(WebView view, int errorCode,
	                                    String description, String failingUrl) {
		  super.onReceivedError(view, errorCode, description, failingUrl);
	  }
	  @Override
	  public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    // Loads every followed link in this same WebView; returning true tells the WebView that
	    // the app handled the navigation itself.
	    view.loadUrl(url);
	    return true;
	  }
	  @Override
	  public void onPageFinished(WebView view, String url) {
		  // Clears headLine and puts the WebView in, so the finished page takes the place of
		  // whatever the container showed while loading.
		  headLine.removeAllViews();
		  headLine.addView(webView);
	  }
  }
  /**
   * 构造ChromeClient客户端
   */
  class ChromeClient extends WebChromeClient {
	  @Override
	  public void onProgressChanged(WebView view, int newProgress) {
		  super.onProgressChanged(view, newProgress);
	  }
	  @Override
	  public void onReceivedTitle(WebView view, String title) {
		  super.onReceivedTitle(view, title);
	  }
  }
  /**
   * 网络连接错误，则显示错误提示
   * @param msg
   */
  private void  requestError(String msg){
	  // Replaces the whole headLine content; the error view gets full-size params from Common so
	  // it fills the container.
	  headLine.removeAllViews();
	  View layout = LayoutInflater.from(context).inflate(R.layout.without_info, null);
	  TextView text = (TextView)layout.findViewById(R.id.error);
	  text.setText(msg);
	  LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
	  headLine.addView(layout,params);
  }
}
