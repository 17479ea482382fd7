/*
 * Lists shop search results page by page, with a footer that reports whether more shops remain. A
 * search posts a request for the current page. doResponse records the reply id and, for a shop
 * search, parses the reply into the shared Common.shopList and sends message 0 to shopHandler,
 * which builds the list on page 1 or appends later pages. Stopping a scroll on the last row sends
 * message 1, which requests the next page once isLoading is clear. Errors replace the content area
 * with a message, while the offline state only shows a toast.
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

import com.norlevik.activity.ShopDetailActivity;
import com.norlevik.adapter.ShopAdapter;
import com.norlevik.data.Shop;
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

public class SearchShopFragment extends Fragment implements HttpListener,OnScrollListener,
OnItemClickListener{
	
	View rootView;
	View shop_type_view;
	LinearLayout headLine;
	View moreView;
	TextView loadText;
	ProgressBar progressBar;
	
	ListView listView;
	ShopAdapter adapter;
	
	/**
	 * Rows shown after the latest page; compared with shopCount to pick the footer text.
	 */
	int count;
	
	private boolean isLastRow;
	private boolean isLoading;// 下一页请求尚未返回
	/**
	 * Next page to fetch; read when the posted request runs and reset to 1 by doSearch.
	 */
	private int page = 1;
	private final int ItemCountofLoad = 10;
	/**
	 * Total matches from the latest reply's count field.
	 */
	private int shopCount;
	Context context;
	static String keyword;
	static SearchShopFragment fragment;
	/**
	 * Rows backing the adapter, built from the first page and extended by later ones.
	 */
	ArrayList<Shop> shopList = new ArrayList<Shop>();
	/**
	 * The id of the last reply; message 1 pages only after a shop search reply (25).
	 */
	int reqId;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_shop,container,false);
		
		initLayout();
		
		// When offline at creation, message -1 shows a toast and leaves the content area as
		// inflated.
		if(Common.isNetworkConnected(context)) {			
			Common.setProgressDialog(context,headLine);
			requestShopList(keyword);	
		}else {
			shopHandler.sendEmptyMessage(-1);
		}		

		return rootView;
	}
	
	/**
	 * Creates one instance on the first call and returns it from then on; each call only
	 * overwrites the static keyword that onCreateView reads.
	 */
	public static SearchShopFragment newInstance(String key) {
		if (fragment == null) {
			fragment = new SearchShopFragment();
		}
		
		keyword = key;
		
		return fragment;
	}
	
	private void initLayout() {
		headLine = (LinearLayout)rootView.findViewById(R.id.head_line);
		moreView = View.inflate(context, R.layout.load, null);
		loadText = (TextView)moreView.findViewById(R.id.loadmore_text);
		progressBar = (ProgressBar)moreView.findViewById(R.id.progressBar2);
		listView = (ListView) rootView.findViewById(R.id.list_view);
	}
	/**
	 * Searches key from page 1; paging at message 1 goes on with the same key.
	 */
	public void doSearch(String key) {
		if (Common.isNetworkConnected(context)) {
			keyword = key;
			page = 1;
			Common.setProgressDialog(context, headLine);
			requestShopList(key);			
		} else {
			shopHandler.sendEmptyMessage(-1);
		}
	}
	
	/**
	 * Takes at most ItemCountofLoad shops from the latest reply, replacing earlier rows: 15 shops
	 * give 10, and 6 give 6.
	 */
	private void prepareData() {
		int size = 0;
		if (Common.shopList.size() >= ItemCountofLoad) {
			size = ItemCountofLoad;
		} else {
			size = Common.shopList.size();
		}
		shopList.clear();
		for (int i = 0; i < size; i++) {
			Shop shop = Common.shopList.get(i);
			shopList.add(shop);
		}		
	}

	/**
	 * Adds the whole latest page after the current rows, and count ends as the row total: 10 plus
	 * 7 gives 17.
	 */
	private void loadMoreData() {
		count = adapter.getCount();
		int size = Common.shopList.size();
		for (int i = 0; i < size; i++) {
			Shop shop = Common.shopList.get(i);
			shopList.add(shop);
		}
		count = shopList.size();
	}
	
	/**
	 * Clears headLine, list included, and shows msg in the without_info layout at full size.
	 */
	private void requestError(String msg) {
		headLine.removeAllViews();
		View layout = LayoutInflater.from(context).inflate(R.layout.without_info, null);
		TextView text = (TextView)layout.findViewById(R.id.error);
		text.setText(msg);
		LayoutParams params = Common.getLinearAllFullParams();
		headLine.addView(layout,params);
	}
	
	private void requestShopListResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// errorid is read as a string and compared to "0", and any other value sends message
			// 3; a reply lacking msg, count or list fails parsing, prints the trace and sends no
			// message.
			String errid = jsonObject.getString("errorid");
			String msg = jsonObject.getString("msg");
			if (errid.equals("0")) {
				// Cleared for each reply, so the shared list holds one page at a time and both
				// build paths read it from the start.
				Common.shopList.clear();
				shopCount = jsonObject.getInt("count");
				JSONArray shop_jsonArray = jsonObject.getJSONArray("list");
				int size = shop_jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = shop_jsonArray.getJSONObject(i);
					int sid = item.getInt("sid");
					String title = Common.getString(item,"title");
					String desc = Common.getString(item,"desc");
					String mobile = Common.getString(item,"mobile");
					String logo = Common.getString(item,"logo");
					String address = Common.getString(item,"address");
					Common.shopList.add(new Shop(sid, title, desc, mobile, logo, address));
				}
				shopHandler.sendEmptyMessage(0);
				
			} else {
				shopHandler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The post defers the request to the calling thread's queue, so page is read when the runnable
	 * runs.
	 */
	private void requestShopList(final String key) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Request request = Request.requestSearchShop(key,page);
				new HttpThread(request, SearchShopFragment.this);
			}

		});
	}
	
	/**
	 * Created with the fragment, so its messages run on the looper of the constructing thread.
	 */
	private Handler shopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isLoading = false;
				// An empty result shows the no-info text and keeps the list out of headLine.
				if (shopCount == 0) {
					requestError("暂无信息");
					return;
				}
				// Example: shopCount 30 with 10 shops in the first reply gives 10 rows, and since
				// 30 is not 10, the spinner stays.
				if(page == 1) {
					headLine.removeAllViews();
					headLine.addView(listView);
					prepareData();
					count = shopList.size();
					adapter = new ShopAdapter(context,shopList);
					// Removing first avoids a doubled footer when a new search rebuilds page 1;
					// adding before setAdapter keeps the order older ListView versions need.
					listView.removeFooterView(moreView);
					listView.addFooterView(moreView);
					listView.setAdapter(adapter);
					listView.setOnScrollListener(SearchShopFragment.this);
					listView.setOnItemClickListener(SearchShopFragment.this);
					
					if(shopCount == Common.shopList.size()) {
						progressBar.setVisibility(View.INVISIBLE);
						loadText.setText("所有的商家都在这里！");
					}else{
						progressBar.setVisibility(View.VISIBLE);
						loadText.setText("数据加载中...");
					}
				}else {
					// Because Common.shopList holds only the new page, appending it whole adds
					// just that page.
					loadMoreData();
					adapter.notifyDataSetChanged();
					if(count == shopCount) {
						progressBar.setVisibility(View.INVISIBLE);
						loadText.setText("所有商家都在这里！");
					}else{
						progressBar.setVisibility(View.VISIBLE);
						loadText.setText("数据加载中...");
					}
				}
				break;
				case 1:
					// Loads the next page only when the last reply was a shop search (25), and
					// not while a page is on its way.
					if(reqId == Constant.REQUEST_SEARCH_SHOP && !isLoading) {
						isLoading = true;
						page = page + 1;
						requestShopList(keyword);
					}
					
					break;
				// Carries the text passed to doError.
				case 2:
					Bundle bundle = msg.getData();
					String error = bundle.getString("error");
					requestError(error);
					break;
				case 3:
					requestError("网络请求失败!");
					break;
				case -1:
					Common.msgShow(context, "网络连接故障！");
					break;
				}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the footer opens nothing.
		if (position >= shopList.size()) {
			return;
		}
		Shop shop = shopList.get(position);
		Intent it = new Intent(context, ShopDetailActivity.class);
		// Only the shop id travels to the detail screen, under sid.
		it.putExtra("sid", shop.getId());
		startActivity(it);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Flags that the final row or the footer is visible; an empty list never sets it.
		if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0)
			isLastRow = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs once per scroll to the end, since isLastRow is cleared below; the footer text
		// changes before message 1 is sent.
		if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (shopList.size() < shopCount) {
				moreView.setVisibility(View.VISIBLE);
				loadText.setText("数据加载中...");
				shopHandler.sendEmptyMessage(1);				
			}else{
				progressBar.setVisibility(View.INVISIBLE);
				loadText.setText("所有的商家都在这里！");
			}
			isLastRow = false;

		}
	}
	
	
	

	@Override
	public void doResponse(int reqId, String response) {
		// 25: shop search request
		this.reqId = reqId;
		// Replies with other ids are only recorded, which also keeps message 1 from paging.
		if (reqId == Constant.REQUEST_SEARCH_SHOP) {
			requestShopListResponse(response);
		}
	}

	@Override
	public void doError(String error) {
		Message msg = new Message();
		msg.what = 2;
		Bundle bundle = new Bundle();
		bundle.putString("error", error);
		msg.setData(bundle);
		shopHandler.sendMessage(msg);
	}





}
