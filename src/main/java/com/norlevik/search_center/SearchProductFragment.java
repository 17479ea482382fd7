/*
 * Shows product search results as a paged list with a status footer. A search posts a request for
 * the current page. The reply reaches doResponse, is parsed into the shared Common.productList and
 * is handed to productListHandler as message 0, which builds the list on page 1 or appends later
 * pages. Stopping a scroll on the last row sends message 1, which raises page and requests again,
 * and isLoading blocks a second request until a reply lands. Failures and the offline state
 * replace the content area with a message view, and newInstance hands out one shared instance
 * whose static keyword feeds onCreateView.
 */
package com.norlevik.search_center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlevik.activity.ProductDetailActivity;
import com.norlevik.adapter.ProductAdapter;
import com.norlevik.data.Product;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductFragment extends Fragment implements OnScrollListener,
HttpListener,OnItemClickListener {
	
	
	View rootView;
	ListView listView;
	LinearLayout headLine;
	View moreView;
	/**
	 * Set by onScroll when the last row, footer included, is on screen; cleared by the next idle
	 * stop that reads it.
	 */
	private boolean isLastRow;
	private boolean isLoading;// 下一页请求尚未返回
	TextView loadText;
	ProgressBar progressBar;
	/**
	 * Rows the adapter shows; filled from Common.productList and only grows until page 1 is built
	 * again.
	 */
	ArrayList<Product> productList = new ArrayList<Product>();
	ProductAdapter adapter;
	Context context;
	/**
	 * Total match count from the latest reply's count field, compared with the shown rows to
	 * decide whether more pages exist.
	 */
	int productCount;
	/**
	 * Number of rows shown after the latest page was applied.
	 */
	int count;
	/**
	 * Cap on the rows taken from the first page's reply.
	 */
	private final int ItemCountofLoad = 10;
	/**
	 * Page to request next; it is read when the posted request runs, so it must be set before
	 * requestProductList's runnable executes.
	 */
	private int page = 1;
	
	/**
	 * Static so newInstance can set it before onCreateView reads it; shared by every instance.
	 */
	static String keyword;
	private static SearchProductFragment fragment;
	static int sid;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}
	
	/**
	 * Builds the instance on the first call and returns that same one afterwards; each call only
	 * replaces keyword, which the next onCreateView uses.
	 */
	public static SearchProductFragment newInstance(String key) {
		if(fragment == null) {
			fragment = new SearchProductFragment();
		}	
		 
		 keyword = key;
		 
		 return fragment;
	}
	
	/**
	 * Searches with key from page 1; paging at message 1 goes on with the same key.
	 */
	public void doSearch(String key) {
		if (Common.isNetworkConnected(context)) {
			keyword = key;
			page = 1;
			Common.setProgressDialog(context,headLine);
			requestProductList(key);			
		} else {
			productListHandler.sendEmptyMessage(4);
		}
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_product,container,false);
		
		initLayout();
		
		// When offline at creation, message 4 puts a connection error into the content area
		// instead of the list.
		if(Common.isNetworkConnected(context)) {			
			Common.setProgressDialog(context,headLine);
			requestProductList(keyword);
		}else {
			productListHandler.sendEmptyMessage(4);
		}	

		return rootView;
	}
	
	private void initLayout() {
		headLine = (LinearLayout)rootView.findViewById(R.id.head_line);
		moreView = View.inflate(context, R.layout.load, null);
		loadText = (TextView)moreView.findViewById(R.id.loadmore_text);
		progressBar = (ProgressBar)moreView.findViewById(R.id.progressBar2);
		listView = (ListView) rootView.findViewById(R.id.list_view);
	}
	
	
	/**
	 * Posting to a Handler of the calling thread defers the request until that thread's queue runs
	 * it, so page is read then, not at call time.
	 */
	private void requestProductList(final String keyword) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Request request = Request.requestSearchProduct(keyword,page); 
				new HttpThread(request, SearchProductFragment.this);
			}

		});
	}
	
	@Override
	public void doResponse(int reqId, String response) {

		// 26: product search request
		if (reqId == Constant.REQUEST_SEARCH_PRODUCT) {
			requestProductResponse(response);
		} 
	}

	private void requestProductResponse(String response){

		try {
			JSONObject json = new JSONObject(response);
			// An errorid other than zero sends message 3; a reply that does not parse sends no
			// message, leaving the screen and isLoading as they were.
			int errid = json.getInt("errorid");
			if (errid == 0) {
				// The shared list holds only the latest page; it is cleared before each parse, so
				// both page 1 and later pages read it from index 0.
				Common.productList.clear();
				productCount = json.getInt("count");
				JSONArray product_jsonArray = json.getJSONArray("list");
				int size = product_jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = product_jsonArray.getJSONObject(i);
					int id = item.getInt("id");
					String title = Common.getString(item, "title");
					String logo = Common.getString(item, "logo");
					String price = Common.getString(item, "price");
					int sell = item.getInt("sell");
					Common.productList.add(new Product(id,title,logo,price,sell));
				}
				productListHandler.sendEmptyMessage(0);

			} else {
				productListHandler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Built in the field initializer, so it runs messages on the looper of the thread that
	 * constructed the fragment; every screen change from replies goes through here.
	 */
	private Handler productListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isLoading = false;
				// A zero total shows the empty text, skips the list and leaves isLoading cleared.
				if (productCount == 0) {
					requestError("暂无信息");
					return;
				}
				// Page 1 builds a fresh adapter and later pages append. Example: count 25 with 10
				// items in the reply gives 10 rows, and since 25 is not 10, the footer keeps its
				// spinner.
				if(page == 1) {
					headLine.removeAllViews();
					headLine.addView(listView);
					prepareData();
					count = productList.size();
					adapter = new ProductAdapter(context,productList);
					// Removing first keeps a repeated page-1 build, such as a new search, from
					// adding a second footer; the footer goes in before setAdapter, the order
					// older ListView versions require.
					listView.removeFooterView(moreView);
					listView.addFooterView(moreView);
					listView.setAdapter(adapter);
					listView.setOnScrollListener(SearchProductFragment.this);
					listView.setOnItemClickListener(SearchProductFragment.this);
					if(productCount == Common.productList.size()) {
						progressBar.setVisibility(View.INVISIBLE);
						loadText.setText("所有的产品都在这里！");
					}else{
						progressBar.setVisibility(View.VISIBLE);
						loadText.setText("数据加载中...");
					}
				}else {
					// The new page replaced Common.productList, so appending all of it adds
					// exactly that page, and count becomes the full row total for the test below.
					loadMoreData();
					adapter.notifyDataSetChanged();
					if(count == productCount) {
						progressBar.setVisibility(View.INVISIBLE);
						loadText.setText("所有产品都在这里！");
					}else{
						progressBar.setVisibility(View.VISIBLE);
						loadText.setText("数据加载中...");
					}
				}
				break;
			// Sent from onScrollStateChanged when more rows may exist. It advances the page and
			// then requests it; while a page is on its way, further stops ask for nothing.
			case 1:				
				if (isLoading)
					break;
				isLoading = true;
				page = page + 1;
				requestProductList(keyword);
				break;
			// Error text from doError arrives in the message's bundle under error.
			case 2:
				Bundle bundle = msg.getData();
				String error = bundle.getString("error");
				requestError(error);
				break;
			case 3:
				requestError("网络请求失败!");
				break;
			case 4:
				requestError("网络连接故障!");
				break;
			// Shows a toast only; the content area stays as it is.
			case -1:
				Common.msgShow(context, "网络连接故障！");
				break;
			}
		}

	};
	
	/**
	 * Copies up to ItemCountofLoad items from the reply into productList, replacing what it held:
	 * 12 items give 10 rows, and 4 give 4.
	 */
	private void prepareData() {
		int size = 0;
		if (Common.productList.size() >= ItemCountofLoad) {
			size = ItemCountofLoad;
		} else {
			size = Common.productList.size();
		}
		productList.clear();
		for (int i = 0; i < size; i++) {
			Product product = Common.productList.get(i);
			productList.add(product);
		}		
	}

	/**
	 * Appends every item of the latest page after the existing rows and sets count to the new
	 * total: 10 shown plus a page of 10 gives 20.
	 */
	private void loadMoreData() {
		count = adapter.getCount();
		int size = Common.productList.size();
		for (int i = 0; i < size; i++) {
			Product product = Common.productList.get(i);
			productList.add(product);
		}
		count = productList.size();
	}
	
	/**
	 * Replaces everything in the content area, the list included, with the without_info layout
	 * showing msg.
	 */
	private void requestError(String msg) {
		headLine.removeAllViews();
		View layout = LayoutInflater.from(context).inflate(R.layout.without_info, null);
		TextView text = (TextView)layout.findViewById(R.id.error);
		text.setText(msg);
		LayoutParams params = Common.getLinearAllFullParams();
		headLine.addView(layout,params); 
	}
	
	/**
	 * Hands the error to the handler as message 2, so the view change happens on the handler's
	 * thread.
	 */
	@Override
	public void doError(String error) {
		Message msg = new Message();
		msg.what = 2;
		Bundle bundle = new Bundle();
		bundle.putString("error", error);
		msg.setData(bundle);
		productListHandler.sendMessage(msg);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts once per scroll that reached the last row; isLastRow is cleared afterwards, so only
		// a new scroll to the end asks again.
		if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (productList.size() < productCount) {
				moreView.setVisibility(View.VISIBLE);
				productListHandler.sendEmptyMessage(1);				
			}else{
				progressBar.setVisibility(View.INVISIBLE);
				loadText.setText("所有产品都在这里！");
			}
			isLastRow = false;

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last visible position reaches the item count, footer included; an empty
		// list never sets it.
		if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0)
			isLastRow = true;		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// position counts from the list's first row. The footer follows the products, so product
		// rows map straight to productList; a tap on the footer opens nothing.
		if (position >= productList.size()) {
			return;
		}
		Product product = productList.get(position);
		Intent it = new Intent(context, ProductDetailActivity.class);
		it.putExtra("data", product);
		it.putExtra("isShow", 0);
		startActivity(it);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
	}

}
