/*
 * Shows a paged list of news in headLine that can be filtered by a news type picked from a
 * drop-down popup, with a search button and an ad banner. Each request is posted to a Handler and
 * passed to HttpThread with this fragment as listener. doResponse routes each reply by request id
 * to a JSON parser, which fills the shared Common lists and then messages infoHandler or
 * newsTypeHandle to update the views. Stopping a scroll at the footer raises message 1, which asks
 * for the next page of whichever list, plain or typed, answered last. The fragment's own newsList
 * backs the adapter and grows page by page, while Common.newsList holds only the latest page.
 */
package com.norlevik.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.activity.NewsDetailActivity;
import com.norlevik.activity.SearchCenterActivity;
import com.norlevik.adapter.NewsAdapter;
import com.norlevik.adapter.NewsTypeAdapter;
import com.norlevik.data.News;
import com.norlevik.data.NewsType;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import java.util.ArrayList;

import org.json.JSONException;

/*
 * 行业方案
 */

public class IndustryNewsFragment extends Fragment implements HttpListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/**
	 * Application context, set in onCreate and used for inflating, toasts, intents and the network
	 * checks.
	 */
	Context context;
	View mainView;
	private RelativeLayout advRelativeLayout;
	ImageView home_search;
	LinearLayout headLine;
	TextView news_type;
	/**
	 * Items shown by the adapter; a page-1 reply replaces its contents and each later page is
	 * appended.
	 */
	ArrayList<News> newsList = new ArrayList<News>();
	NewsAdapter adapter;
	ListView listView;
	NewsTypeAdapter newsTypeAdapter;
	View moreView;
	TextView loadText;
	ProgressBar progressBar;
	/**
	 * Upper bound on how many items prepareData copies from the first page.
	 */
	private final int ItemCountofLoad = 10;
	/**
	 * Total item count the server reports for the current list, read from the count field of each
	 * list reply and compared with the shown size to decide whether more pages exist.
	 */
	private int newsCount;
	/**
	 * Number of items shown after the last load, compared with newsCount to pick the footer text.
	 */
	private int count;
	/**
	 * Set by onScroll when the last row, footer included, is on screen, and cleared only in
	 * onScrollStateChanged.
	 */
	private boolean isLastRow;
	private boolean isLoading;// 下一页请求尚未返回
	PopupWindow newsTypePop;
	View news_type_view;
	ListView type_list;
	/**
	 * Id of the type last picked in the popup, reused by load-more for the typed list.
	 */
	int type_id;
	int page = 1;// 当前加载页数
	/**
	 * Request id of the latest list reply, either the plain or the typed list.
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
		// The view is built and the first request sent only once; later calls reuse the cached
		// view and keep the list state.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.activity_industry_news,
					container, false);
			advRelativeLayout = (RelativeLayout) mainView.findViewById(R.id.topadvcontent);
			initLayout();
			initListener();
			if (Common.isNetworkConnected(context)) {
				Common.setProgressDialog(context, headLine);
				requestNewsList();
			} else {
				infoHandler.sendEmptyMessage(3);
			}
			if (Common.isNetworkConnected(context)) {
				Common.addad(getActivity(), advRelativeLayout);
			} else {
				Common.msgShow(context, "请打开网络！");
			}
		}
		// A reused view may still be attached to an earlier container, and a view that has a
		// parent cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}

	private void initLayout() {
		home_search = (ImageView)mainView.findViewById(R.id.home_search);
		headLine = (LinearLayout) mainView.findViewById(R.id.head_line);
		// The footer and the popup content are inflated on their own, outside mainView.
		moreView = View.inflate(context, R.layout.load, null);
		loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
		progressBar =(ProgressBar) moreView.findViewById(R.id.progressBar2);// 得到该View里的组件
		listView = (ListView) mainView.findViewById(R.id.list_view);

		news_type_view = View.inflate(context, R.layout.news_type_view, null);
		type_list = (ListView) news_type_view.findViewById(R.id.list_view);
		news_type = (TextView) mainView.findViewById(R.id.news_type);
	}

	private void initListener() {
		//搜索方案
		home_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,SearchCenterActivity.class);
				it.putExtra("index", 3);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// 选择新闻类型监听事件
		news_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types are fetched only while the shared list is empty; once it is filled, a tap
				// opens the popup without any request.
				if (Common.newsTypeList.size() == 0) {
					if (Common.isNetworkConnected(context)) {
						requestNewsType();
					} else {
						infoHandler.sendEmptyMessage(-1);
					}
				} else {
					newsTypePop(v);
				}
			}
		});
	}

	/**
	 * 获取新闻列表信息
	 */
	private void requestNewsList() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// page is read when the runnable runs, not when it is posted, so an increment made
				// just before posting is included.
				Request request = Request.requestNewsList(page);
				new HttpThread(request,IndustryNewsFragment.this);
			}
		});
	}

	/**
	 * 按类型获取新闻列表信息
	 * 
	 * @param type_id
	 */
	private void requestNewsWithType(final int type_id) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Request request = Request.requestNewsWithType(type_id,page);
				new HttpThread(request,IndustryNewsFragment.this);
			}
		});
	}

	private void requestNewsType() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Request request = Request.requestNewsType();
				new HttpThread(request,IndustryNewsFragment.this);
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 10 items plus the footer give a totalItemCount of 11; with 5 as the first
		// visible position and 6 visible rows, 5 + 6 equals 11, so the last row is reached.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acting on the idle state rather than in onScroll asks for at most one page per stop
		// instead of one per scroll callback.
		if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// newsList holds every item shown so far, so fewer than newsCount means the server has
			// more.
			if (newsList.size() < newsCount) {
				moreView.setVisibility(View.VISIBLE);
				infoHandler.sendEmptyMessage(1);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				loadText.setText("所有的新闻都在这里！");
			}
			isLastRow = false;
		}
	}

	/**
	 * 新闻类型请求结果处理
	 */
	Handler newsTypeHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 弹出窗
				newsTypePop(news_type);
			} else {
				Common.msgShow(context, "暂无信息!");
			}
		}
	};

	/**
	 * Parses the type list: errorid 0 rebuilds Common.newsTypeList and opens the popup through
	 * newsTypeHandle, and any other value shows a notice. On a JSONException the trace is printed
	 * and no message is sent.
	 */
	private void requestNewsType(String response) {
		try {
			org.json.JSONObject json = new org.json.JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0) {
				// The list is cleared only after a success code, so a failed reply keeps the
				// earlier types.
				Common.newsTypeList.clear();
				org.json.JSONArray news_jsonArray = json
						.getJSONArray("list");

				int size = news_jsonArray.length();
				for (int i = 0; i < size; i++) {
					org.json.JSONObject item = news_jsonArray
							.getJSONObject(i);
					int nid = item.getInt("nid");
					String title = Common.getString(item, "title");

					NewsType type = new NewsType(nid, title);
					Common.newsTypeList.add(type);
				}
				newsTypeHandle.sendEmptyMessage(0);
			} else {
				newsTypeHandle.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestError(String msg) {
		// Replaces whatever headLine holds, list or progress view, with the no-info layout; the
		// list returns only when a page-1 reply rebuilds headLine.
		headLine.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.without_info, null);
		TextView text = (TextView) layout.findViewById(R.id.error);
		text.setText(msg);
		LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
		headLine.addView(layout, params);
	}

	/**
	 * 数据预处理
	 */
	private void prepareData() {
		int size = 0;
		// Example: a page of 25 items gives 10, a page of 4 gives 4.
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

	/**
	 * 下拉加载
	 */
	private void loadMoreData() {
		// Appends the whole latest page; count ends as the new total shown, for example 10 + 10 =
		// 20.
		count = adapter.getCount();
		int size = Common.newsList.size();
		for (int i = 0; i < size; i++) {
			News info = Common.newsList.get(i);
			newsList.add(info);
		}
		count = newsList.size();
	}

	/**
	 * 新闻列表数据
	 * 
	 * @param response
	 */
	private void requestNewsListResponse(String response) {
		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject(response);
			// errorid is read as a string here and compared with "0"; any other value sends
			// message 2, the request-failure view.
			String errid = jsonObject.getString("errorid");
			String msg = jsonObject.getString("msg");

			if (errid.equals("0")) {
				// After this step Common.newsList holds only the page in this reply.
				Common.newsList.clear();
				newsCount = jsonObject.getInt("count");
				org.json.JSONArray news_jsonArray = jsonObject
						.getJSONArray("list");

				int size = news_jsonArray.length();
				for (int i = 0; i < size; i++) {
					org.json.JSONObject item = news_jsonArray
							.getJSONObject(i);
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
				infoHandler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出新闻类型
	 */
	public void newsTypePop(View v) {
		// The popup is created once, 150 pixels wide, while the adapter and item listener are
		// rebuilt on every opening so they reflect the current type list.
		if (newsTypePop == null) {
			newsTypePop = new PopupWindow(news_type_view, 150,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 填充数据到弹出窗
		newsTypeAdapter = new NewsTypeAdapter(context, Common.newsTypeList);
		ListView listview = (ListView) news_type_view
				.findViewById(R.id.list_view);
		listview.setAdapter(newsTypeAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				NewsType n = Common.newsTypeList.get(position);
				type_id = n.getId();
				news_type.setText(n.getName());
				newsTypePop.dismiss();
				// Switching type starts again at page 1; the footer is removed because the page-1
				// branch of message 0 adds it again, so it is not added twice.
				page = 1;
				Common.setProgressDialog(context, headLine);
				listView.removeFooterView(moreView);
				// With no connection no request is sent and the error view replaces the progress view.
				if (Common.isNetworkConnected(context)) {
					requestNewsWithType(n.getId());
				} else {
					infoHandler.sendEmptyMessage(3);
				}
			}
		});
		newsTypePop.setOutsideTouchable(true);// 设置外部可点击
		newsTypePop.setFocusable(true);
		newsTypePop.setTouchable(true);
		// A background drawable lets the popup close on outside touches, and a transparent one
		// keeps the layout's own look.
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		newsTypePop.setBackgroundDrawable(color);

		int[] location = new int[2];
		// 将位置信息放到location中
		v.getLocationOnScreen(location);
		// 在v按钮的下面出现
		newsTypePop.showAsDropDown(v);
		newsTypePop.update();
		newsTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}

	@Override
	public void doResponse(int reqID, String response) {
		// The last list response id is remembered because load-more (message 1) chooses between the
		// plain list and the typed list by this value.
		if (reqID == Constant.REQUEST_NEWS_LIST || reqID == Constant.REQUEST_NEWS_WITH_TYPE_ID) {
			reqId = reqID;
			requestNewsListResponse(response);
		} else if (reqID == Constant.REQUEST_NEWS_TYPE) {
			requestNewsType(response);
		}
	}

	@Override
	public void doError(String error) {
		// The text travels in the message's Bundle under "error", where case 4 reads it back.
		Message msg = new Message();
		msg.what = 4;
		Bundle bundle = new Bundle();
		bundle.putString("error", error);
		msg.setData(bundle);
		infoHandler.sendMessage(msg);
	}

	/*
	 * 消息处理
	 */
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Any list reply ends a pending load-more, so the next stop at the bottom may
				// request again.
				isLoading = false;
				// A reported total of zero shows the no-info view instead of the list, on any
				// page.
				if (newsCount == 0) {
					requestError("暂无信息");
					return;
				}
				// Page 1 rebuilds from scratch: headLine gets the list back, newsList is refilled,
				// and a new adapter, footer and listeners are set.
				if (page == 1) {
					headLine.removeAllViews();
					headLine.addView(listView);
					prepareData();
					count = newsList.size();
					adapter = new NewsAdapter(context, newsList);
					listView.addFooterView(moreView);
					listView.setAdapter(adapter);
					listView.setOnScrollListener(IndustryNewsFragment.this);
					listView.setOnItemClickListener(IndustryNewsFragment.this);
					// Compares the total with this first page's size; for example, a count of 25
					// with 10 items keeps the loading text, while a count of 8 with 8 items shows
					// the end text.
					if (newsCount == Common.newsList.size()) {
						progressBar.setVisibility(View.INVISIBLE);
						loadText.setText("所有的新闻都在这里！");
					} else {
						progressBar.setVisibility(View.VISIBLE);
						loadText.setText("数据加载中...");
					}
				} else {
					loadMoreData();
					adapter.notifyDataSetChanged();
					// count is the total accumulated so far; 20 of 25 keeps the loading text, 25
					// of 25 shows the end text.
					if (count == newsCount) {
						progressBar.setVisibility(View.INVISIBLE);
						loadText.setText("所有新闻都在这里！");
					} else {
						progressBar.setVisibility(View.VISIBLE);
						loadText.setText("数据加载中...");
					}
				}
				break;
			case 2:
				requestError("网络请求失败!");
				break;
			case 3:
				requestError("网络连接故障!");
				break;
			case 4:
				Bundle b = msg.getData();
				String info = b.getString("error");
				requestError(info);
				break;
			case 1:
				// While a page is on its way, further stops at the bottom ask for nothing.
				if (isLoading)
					break;
				isLoading = true;
				// The next page follows the list that answered last, so once a type is picked,
				// paging stays within that type.
				if (reqId == Constant.REQUEST_NEWS_LIST) {
					page++;
					requestNewsList();
				} else if (reqId == Constant.REQUEST_NEWS_WITH_TYPE_ID) {
					page++;
					requestNewsWithType(type_id);
				}
				break;
			case -1:
				Common.msgShow(context,"网络连接故障！");
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// 点击底部加载视图时不跳转
		if (index < 0 || index >= newsList.size()) {
			return;
		}
		// Positions map straight onto newsList because only a footer, no header, is added; the
		// detail screen receives the item's id under "nid".
		int nid = newsList.get(index).getId();
		Intent it = new Intent(context, NewsDetailActivity.class);
		it.putExtra("nid", nid);
		startActivity(it);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
