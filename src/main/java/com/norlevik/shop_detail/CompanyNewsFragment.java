/*
 * Shows one shop's news as a paged list that loads the next page when the user stops scrolling at
 * the bottom. requestNewsList builds a request from the static sid and the page counter and hands
 * it to an HttpThread. The response comes back through doResponse, is parsed into the shared
 * Common.newsList, and infoHandler is signalled. The handler then copies that page into newsList,
 * the list the adapter reads. The scroll callbacks send message 1 to ask for the next page, and
 * tapping a row opens that item in NewsDetailActivity.
 */
package com.norlevik.shop_detail;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlevik.activity.NewsDetailActivity;
import com.norlevik.adapter.NewsAdapter;
import com.norlevik.data.News;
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

public class CompanyNewsFragment extends Fragment implements HttpListener,
		OnScrollListener, OnItemClickListener {
	static CompanyNewsFragment fragment;
	LinearLayout headLine;
	ListView listView;
	/**
	 * Shop id that requestNewsList reads each time it builds a request, so any later newInstance
	 * call changes it for every instance.
	 */
	static int sid;
	Context context;
	ProgressBar progressBar;
	TextView loadText;
	View moreView;
	/**
	 * Number of items shown once the latest page has been added; case 0 compares it with newsCount
	 * to choose the footer text.
	 */
	private int count;
	private int newsCount;// 新闻总数
	NewsAdapter adapter;
	/**
	 * Page 1 shows at most this many items, while later pages append every item their response
	 * held.
	 */
	private final int ItemCountofLoad = 10;
	ArrayList<News> newsList = new ArrayList<News>();
	/**
	 * Set by onScroll once the last row, counting the footer, is visible; onScrollStateChanged
	 * uses it on the next idle state and then clears it.
	 */
	private boolean isLastRow;
	// True while a next page is requested, so a second stop at the bottom asks for no other page.
	private boolean isLoading;
	View rootView;
	/**
	 * Page number sent with each request, starting at 1; case 0 treats page 1 as the first display
	 * and any other page as an append.
	 */
	int page = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	/**
	 * Each shop gets a new instance, which loads that shop's news. The static sid is the most
	 * recent caller's shop.
	 */
	public static CompanyNewsFragment newInstance(int id) {
		fragment = new CompanyNewsFragment();
		sid = id;
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static field would otherwise keep this fragment's views and their activity.
		fragment = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and loaded only once per instance (one shop), and later calls reuse it.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_company_news,
					container, false);
			initLayout();
			if (Common.isNetworkConnected(context)) {
				Common.setProgressDialog(context, headLine);
				requestNewsList();
			} else {
				infoHandler.sendEmptyMessage(4);
			}
		}

		// When the fragment's view is created again, the kept rootView may still be attached to
		// its old container, and adding a view that already has a parent throws
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initLayout() {
		headLine = (LinearLayout) rootView.findViewById(R.id.head_line);// 主界面布局
		moreView = View.inflate(context, R.layout.load, null);
		loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
		progressBar = (ProgressBar) moreView.findViewById(R.id.progressBar2);
		listView = (ListView) rootView.findViewById(R.id.list_view);
	}

	/**
	 * All view changes go through this handler, on the thread whose Looper it was created with.
	 * Codes: 0 a page was parsed, 1 ask for the next page, 2 error text from doError, 3 the
	 * server's errorid was not "0", 4 no network at start, -1 a short notice that leaves the
	 * content as it is.
	 */
	private Handler infoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				isLoading = false;
				// A count of 0 in the response replaces the content with the no-information
				// message.
				if (newsCount == 0) {
					requestError("暂无信息");
				} else {
					if (page == 1) {
						// The first page swaps the progress view for the list. The footer is added
						// before setAdapter, which older platform versions require.
						headLine.removeAllViews();
						// 将主界面布局加入总布局
						headLine.addView(listView);
						prepareData();
						count = newsList.size();
						adapter = new NewsAdapter(context, newsList);
						listView.addFooterView(moreView);
						listView.setAdapter(adapter);
						listView.setOnScrollListener(CompanyNewsFragment.this);
						listView.setOnItemClickListener(CompanyNewsFragment.this);
						// If the first response already held every item (for example count 7 with
						// 7 items), the footer shows the end text at once.
						if (newsCount == Common.newsList.size()) {
							progressBar.setVisibility(View.INVISIBLE);
							loadText.setText("所有的新闻都在这里！");
						}
					} else {
						// With count 25 and 10 items per response, newsList grows 10 → 20 → 25,
						// and only at 25 does count equal newsCount.
						loadMoreData();
						adapter.notifyDataSetChanged();
						if (count == newsCount) {
							progressBar.setVisibility(View.INVISIBLE);
							loadText.setText("所有新闻都在这里！");
						} else {
							progressBar.setVisibility(View.VISIBLE);
							loadText.setText("数据加载中...");
						}
					}
				}
				break;

			// Sent from onScrollStateChanged. The page counter is advanced before the request so
			// that requestNewsList reads the new value; while one page is on its way, a second stop
			// at the bottom asks for nothing.
			case 1:
				// 滚动到底部时请求下一页
				if (isLoading)
					break;
				isLoading = true;
				page++;
				requestNewsList();
				break;
			case -1:
				Common.msgShow(context, "网络连接故障！");
				break;
			case 2:
				String error = msg.getData().getString("error");
				requestError(error);
				break;
			case 3:
				requestError("网络请求失败!");
				break;

			case 4:
				requestError("网络连接故障！");
			}

		}

	};
	
	private void requestNewsList() {
		// Posting defers building the request until the current message finishes; responses return
		// through doResponse or doError.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Request request = Request.requestNewsWithShopId(sid, page);
				new HttpThread(request, CompanyNewsFragment.this);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 底部加载视图不对应新闻
		if (position >= newsList.size()) {
			return;
		}

		int nid = newsList.get(position).getId();
		Intent it = new Intent(context, NewsDetailActivity.class);
		it.putExtra("nid", nid);
		startActivity(it);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acting only on the idle state after reaching the last row sends one request per stop,
		// not one per scroll frame.
		if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// For example, with 20 of 25 shown another page is asked for; with 25 of 25 only the
			// footer changes.
			if (newsList.size() < newsCount) {
				moreView.setVisibility(View.VISIBLE);
				// 请求下一页数据
				infoHandler.sendEmptyMessage(1);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				loadText.setText("所有的新闻都在这里！");
			}
			isLastRow = false;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, 10 items plus the footer make 11 rows, and first visible 5 with 6 visible
		// gives 11, so the last row is on screen.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			isLastRow = true;
		}
	}

	// 公用请求错误请提示语句
	private void requestError(String msg) {
		headLine.removeAllViews();
		View layout = LayoutInflater.from(context).inflate(
				R.layout.without_info, null);
		TextView text = (TextView) layout.findViewById(R.id.error);
		text.setText(msg);
		LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
		headLine.addView(layout, params);
	}

	private void prepareData() {
		int size = 0;
		// For example, 14 items in Common.newsList give 10, and 6 give 6. Clearing first keeps a
		// repeated page-1 display from duplicating items.
		if (Common.newsList.size() >= ItemCountofLoad) {
			size = ItemCountofLoad;
		} else {
			size = Common.newsList.size();
		}
		newsList.clear();
		for (int i = 0; i < size; i++) {
			News info = Common.newsList.get(i);
			newsList.add(info);
		}
	}

	private void loadMoreData() {
		// Appends the whole latest page, because requestNewsListResponse has just replaced
		// Common.newsList with that page only.
		count = adapter.getCount();
		int size = Common.newsList.size();
		for (int i = 0; i < size; i++) {
			News info = Common.newsList.get(i);
			newsList.add(info);
		}
		count = newsList.size(); // 计数重新设置
	}

	private void requestNewsListResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String errid = jsonObject.getString("errorid");
			jsonObject.getString("msg");
			if (errid.equals("0")) {
				// Common.newsList holds only the page just received, which prepareData or
				// loadMoreData then copies. On success message 0 follows, and a non-"0" errorid
				// sends 3.
				Common.newsList.clear();
				newsCount = jsonObject.getInt("count");
				JSONArray news_jsonArray = jsonObject.getJSONArray("list");
				int size = news_jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = news_jsonArray.getJSONObject(i);
					int id = item.getInt("id");
					String title = Common.getString(item, "title");
					String content = Common.getString(item, "content");
					String info_from = Common.getString(item, "laiyuan");
					int num = item.getInt("number");
					String add_time = Common.getString(item, "add_time");
					Common.newsList.add(new News(id, title, content, info_from,
							num, add_time, null));
				}
				infoHandler.sendEmptyMessage(0);
			} else {
				infoHandler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doResponse(int reqID, String response) {
		// Responses to other request ids are ignored.
		if (reqID == Constant.REQUEST_NEWS_WITH_SHOP_ID) {
			requestNewsListResponse(response);
		}
	}

	@Override
	public void doError(String error) {
		// Wraps the error text under the "error" key with code 2, so the text is shown through
		// infoHandler.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 2;
		bundle.putString("error", error);
		msg.setData(bundle);
		infoHandler.sendMessage(msg);
	}

}
