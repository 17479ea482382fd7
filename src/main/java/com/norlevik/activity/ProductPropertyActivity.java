/*
 * Shows a product's detail page in a WebView and lets a logged-in user either buy it at once or
 * add it to the shared cart. The shop Data and the Product arrive as serialized intent extras.
 * onCreate wires up the views and listeners, then either loads the remote detail page behind a
 * progress indicator or shows an inline error when offline. When the page finishes loading, the
 * WebView is placed in headLine and the buy/cart bar appears. Buying passes a one-item Order to
 * ShoppingAddressActivity, while adding to cart merges into the static Common.orderList, grouped
 * by shop id.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.norlevik.application.MyApplication;
import com.norlevik.data.Data;
import com.norlevik.data.Order;
import com.norlevik.data.Product;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import java.util.ArrayList;

public class ProductPropertyActivity extends Activity{
    
	ImageView back;
	TextView buy_now;
	TextView add_car;
	int sid;
	WebView webView;
	LinearLayout headLine;
	LinearLayout bottom_layout;
	Context context;
	Data data;
	Product product;
	private RelativeLayout advRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_property);
		MyApplication.getInstance().addActivity(this);
		context = this;
		// The caller must supply both extras: the product id builds the page URL, and the shop id
		// and name build every order.
		data = (Data) getIntent().getSerializableExtra("data");
		product = (Product) getIntent().getSerializableExtra("product");
		initLayout();
		initListener();
		// The progress indicator sits in headLine until onPageFinished replaces it; the request
		// URL carries the product id as pid.
		if (Common.isNetworkConnected(context)) {
			// 显示加载框
			Common.setProgressDialog(context,headLine);
			loadUrl("http://www.shop.example/cxpt/ind_1000/index.php?type=pdetails&pid="+product.getId());
		} else {
			// When offline, the buy/cart bar is hidden and headLine shows the error view. Only
			// onPageFinished makes the bar visible again.
			bottom_layout.setVisibility(View.GONE);
			requestError("网络连接故障");
		}
		// The ad bar checks the network separately from the page load, so an offline user sees
		// both the inline error and a toast.
		advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
		if (Common.isNetworkConnected(context)) {
			// 添加页头广告广告栏
			Common.addad(this, advRelativeLayout);
		} else {
			Common.msgShow(context, "请打开网络！");
		}
	}
	
	private void initLayout() {
		webView = (WebView) findViewById(R.id.webview);
		back = (ImageView) findViewById(R.id.back);
		buy_now = (TextView) findViewById(R.id.buy_now);
		add_car = (TextView) findViewById(R.id.add_car);
		headLine = (LinearLayout) findViewById(R.id.head_line);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.new_push_left_in,
						R.anim.new_push_left_out);
			}
		});
		buy_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null Common.user means nobody is logged in, and the user id is needed for the
				// order.
				if (Common.user == null) {
					Common.msgShow(context, "您当前尚未登录，不能购买！");
				} else {
					ArrayList<Product> productList = new ArrayList<Product>();
					// This sets quantity 1 and flag 0 on the same Product instance received from
					// the intent, which then goes into the order as is.
					product.setNum("1");
					product.setFlag(0);
					productList.add(product);
					Order order = new Order(data.getSid(),
							data.getShopname(), productList);
					// isAdd is 0 here, while every order built in addToCart gets 1.
					order.setIsAdd(0);
					order.setUser_id(Common.user.getId());
					Intent it = new Intent(context, ShoppingAddressActivity.class);
					it.putExtra("order", order);
					startActivity(it);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		});
		add_car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Common.user == null) {
					Common.msgShow(context, "您当前尚未登录，不能加入购物车！");
				} else {
					// Always adds a single unit. The success message is shown unconditionally
					// because addToCart returns no outcome.
					addToCart("1");
					Common.msgShow(context, "加入购物车成功！");
				}
			}
		});
	}

	private void loadUrl(String url) {
		// 支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// 启用DOM存储
		webView.getSettings().setDomStorageEnabled(true);
		// 设置默认WebView使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 允许打开窗口
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(url);
		//设置滚动条样式
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// 设置web视图客户端
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new ChromeClient());
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links followed inside the page are loaded into this same WebView.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after every finished page load, including followed links. Clearing headLine
			// removes whatever the progress dialog placed there before the WebView is attached.
			headLine.removeAllViews();
			headLine.addView(webView);
			bottom_layout.setVisibility(View.VISIBLE);
		}
	}

	class ChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		// 显示加载进程
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	}
	
	/**
	 * Replaces headLine's contents with the without_info layout showing the given message, sized
	 * with Common's full-size params.
	 */
	private void requestError(String error) {
		headLine.removeAllViews();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.without_info, null);
		TextView text = (TextView) view.findViewById(R.id.error);
		text.setText(error);
		LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
		headLine.addView(view, params);
	}
	
	/**
	 * Merges count units of product into Common.orderList, where each Order holds one shop's
	 * products. isexistShop ends as -1 for an empty list, 0 when no order has this shop id, and 1
	 * on a match. isexistShoppingCar ends as -1 when no product list was scanned or the list was
	 * empty, 0 when no product matched, and 1 when the product was found and its quantity updated.
	 */
	private void addToCart(String count) {
		ArrayList<Product> _productList = null;
		int size = Common.orderList.size();
		int isexistShop = -1;
		int isexistShoppingCar = -1;
		for (int i = 0; i < size; i++) {
			// Reset on each pass, so after the loop 0 means every order was checked without a shop
			// match.
			isexistShop = 0;
			Order order = Common.orderList.get(i);
			if (order.getShop_id() == data.getSid()) {
				isexistShop = 1;
				order.setIsAdd(1);
				_productList = order.getProductList();
				int length = _productList.size();
				for (int j = 0; j < length; j++) {
					int pid = _productList.get(j).getId();
					isexistShoppingCar = 0;
					if (pid == product.getId()) {
						isexistShoppingCar = 1;
						if (_productList.get(j).getNum()!=null) {
							// Example: a stored num of "2" plus count "1" gives 3.0, written back
							// as "3"; the int cast drops any fraction. Both strings must parse as
							// numbers, or parseDouble throws NumberFormatException.
							double sum = Double.parseDouble(count)+Double.parseDouble(_productList.get(j).getNum());
							_productList.get(j).setFlag(0);
							_productList.get(j).setNum(String.valueOf((int) sum));
							break;
						} else {
							_productList.get(j).setFlag(0);
							_productList.get(j).setNum(count);
							break;
						}
					}
				}
				// Stops at the first order for this shop, so at most one order is updated.
				break;
			}
		}
		// Empty cart: a new order for this shop is created, holding only this product.
		if (isexistShop == -1) {
			ArrayList<Product> productList = new ArrayList<Product>();
			product.setNum(count);
			product.setFlag(0);
			productList.add(product);
			Order order = new Order(data.getSid(), data.getShopname(),productList);
			order.setIsAdd(1);
			order.setUser_id(Common.user.getId());
			Common.orderList.add(order);
		} else if(isexistShop ==0 && isexistShoppingCar == -1) {
			ArrayList<Product> productList = new ArrayList<Product>();
			product.setNum(count);
			product.setFlag(0);
			productList.add(product);
			Order order = new Order(data.getSid(), data.getShopname(),productList);
			order.setIsAdd(1);
			order.setUser_id(Common.user.getId());
			Common.orderList.add(order);
		} else if (isexistShop == 1 && isexistShoppingCar == 0) {
			product.setNum(count);
			product.setFlag(0);
			_productList.add(product);
		}
	}
}
