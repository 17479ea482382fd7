/*
 * Shows a paged list of shops that can be narrowed by area, by category or by sort order, and
 * opens a shop's detail screen when a row is tapped. Every request goes through HttpThread and
 * returns in doResponse, which records a list reply's id in reqId, parses the JSON into the shared
 * Common lists and posts a code to a handler. Code 0 on shopHandler builds the list on page 1 or
 * appends to it on later pages. Stopping a scroll at the footer posts code 1, which repeats the
 * request kind in reqId with page one higher. Choosing an area, category or sort resets page to 1,
 * shows the progress view and starts a fresh request.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.activity.SearchCenterActivity;
import com.norlevik.activity.ShopDetailActivity;
import com.norlevik.adapter.AreaAdapter;
import com.norlevik.adapter.PopularityAdapter;
import com.norlevik.adapter.ProductTypeAdapter;
import com.norlevik.adapter.ShopAdapter;
import com.norlevik.data.Area;
import com.norlevik.data.AreaGroup;
import com.norlevik.data.Popularity;
import com.norlevik.data.ProductType;
import com.norlevik.data.ProductTypeGroup;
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

/**
 * The fragment is its own listener for HTTP results, list scrolling and row clicks.
 */
public class ShopCenterFragment extends Fragment implements HttpListener,
		OnScrollListener, OnItemClickListener {

	/**
	 * Set from the application context in onCreate and used for inflating views, toasts and
	 * network checks.
	 */
	Context context;
	View mainView;
	ImageView home_search;
	LinearLayout headLine;
	View moreView;// 加载更多界面
	View provinceView;
	View shop_type_view;
	View home_search_layout;
	TextView loadText;// 加载数据文本
	ProgressBar progressBar;// 加载数据等待对话框
	private boolean isLastRow;// 用于测试listview是否滑到底部
	private boolean isLoading;// 下一页请求尚未返回
	ListView listView;

	PopupWindow mPopupWindow;
	PopupWindow popWindow;
	PopularityAdapter popularityAdapter;
	AreaAdapter areaAdapter;
	ShopAdapter adapter;
	private RelativeLayout advRelativeLayout;

	/**
	 * Rows the adapter shows. This list grows across pages, while Common.shopList holds only the
	 * latest reply.
	 */
	ArrayList<Shop> shopList = new ArrayList<Shop>();// 适配器数据列表
	Button areaBtn, typeBtn, popularityBtn;

	/**
	 * Caps how many shops from the first reply are copied into shopList by prepareData.
	 */
	private final int ItemCountofLoad = 10;
	/**
	 * A 1-based page number that every list request sends. shopHandler builds a new list when it
	 * is 1 and appends when it is higher.
	 */
	private int page = 1;
	/**
	 * The server's total from the reply's count field. The footer text and the load-more check
	 * compare against it.
	 */
	private int shopCount;
	/**
	 * Row count after the latest append. It is compared with shopCount to choose the footer text.
	 */
	int count;
	/**
	 * Id of the last list reply, set in doResponse and read by the load-more branch.
	 */
	int reqId;
	/**
	 * Kept so that later pages of an area-filtered list send the same area id.
	 */
	int city_id;
	/**
	 * Kept so that later pages of a category-filtered list send the same category id.
	 */
	int type_id;
	PopupWindow shop_type_pop;
	/**
	 * Scratch values reused for each parsed shop and reset to 0 before each item.
	 */
	double shopjindu = 0;
	double shopweidu = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept rather than the activity, so inflation and toasts here
		// do not hold the activity.
		context = this.getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.activity_shop_center, container,
				false);

		advRelativeLayout = (RelativeLayout) mainView
				.findViewById(R.id.topadvcontent);

		initLayout();
		initListener();
		// The progress view takes up headLine until the first response; the footer is removed so
		// page 1 can add it again without a duplicate. A tab shown again starts from page 1.
		page = 1;
		Common.setProgressDialog(context, headLine);
		listView.removeFooterView(moreView);
		if (Common.isNetworkConnected(context)) {
			requestShopList();
		} else {
			shopHandler.sendEmptyMessage(3);
		}

		// Checked again on its own: with no network the list shows the code 3 message, a toast
		// also appears, and the ad is skipped.
		if (Common.isNetworkConnected(context)) {
			// 在顶部添加广告
			Common.addad(this.getActivity(), advRelativeLayout);
		} else {
			Common.msgShow(context, "请打开网络！");
		}

		return mainView;
	}

	/**
	 * 初始化控件
	 */
	private void initLayout() {
		home_search = (ImageView) mainView.findViewById(R.id.home_search);
		headLine = (LinearLayout) mainView.findViewById(R.id.head_line);
		moreView = View.inflate(context, R.layout.load, null);
		loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
		progressBar = (ProgressBar) moreView.findViewById(R.id.progressBar2);
		listView = (ListView) mainView.findViewById(R.id.list_view);
		provinceView = View.inflate(context, R.layout.select_province_layout,
				null);
		home_search_layout = View.inflate(context, R.layout.home_search_layout,
				null);
		areaBtn = (Button) mainView.findViewById(R.id.area);
		typeBtn = (Button) mainView.findViewById(R.id.type);
		popularityBtn = (Button) mainView.findViewById(R.id.popularity);
		// The sort label follows Common.shopOrderby, which onStop resets to "1". Any other value
		// keeps the label from the layout.
		if (Common.shopOrderby.equals("1")) {
			popularityBtn.setText("最新添加");
		} else if (Common.shopOrderby.equals("2")) {
			popularityBtn.setText("人气最高");
		}
		shop_type_view = View.inflate(context, R.layout.expandable_list_view,
				null);
	}

	/**
	 * 控件的事件监听器
	 */
	private void initListener() {
		areaBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Areas are fetched once into Common.areaGroupList. On the first tap the reply
				// handler opens the popup, so nothing shows until the network answers.
				if (Common.areaGroupList.size() == 0) {
					if (Common.isNetworkConnected(context)) {
						requestAreaList();
					} else {
						shopHandler.sendEmptyMessage(-1);
					}
				} else {
					// The area and category popups both use shop_type_view as their content, and
					// each call sets its own adapter and child listener on it.
					provincePop(context, shop_type_view);
				}
			}
		});
		typeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the popup leaves page as it is; choosing an item in the popup resets it.
				if (Common.typeGroupList.size() == 0) {
					if (Common.isNetworkConnected(context)) {
						requestShopType();
					} else {
						shopHandler.sendEmptyMessage(-1);
					}
				} else {
					shopTypePop(context, shop_type_view);
				}

			}
		});
		popularityBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popularityPop(v);
			}
		});

		home_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, SearchCenterActivity.class);
				it.putExtra("index", 2);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * 初始化加载数据
	 */
	private void prepareData() {
		int size;

		// Copies at most ItemCountofLoad shops. A reply of 14 gives 10 rows, and a reply of 7
		// gives 7.
		if (Common.shopList.size() >= ItemCountofLoad) {
			size = ItemCountofLoad;
		} else {
			size = Common.shopList.size();
		}
		// Cleared first because a page-1 rebuild reuses the same list object.
		shopList.clear();
		for (int i = 0; i < size; i++) {
			Shop shop = Common.shopList.get(i);
			shopList.add(shop);
		}
	}

	/**
	 * 下拉更多加载数据
	 */
	private void loadMoreData() {
		count = adapter.getCount();
		int size = Common.shopList.size();
		// Appends every shop of the latest reply with no cap. After a first page of 10 and a
		// second reply of 10, the list holds 20 rows.
		for (int i = 0; i < size; i++) {
			Shop shop = Common.shopList.get(i);
			shopList.add(shop);
		}
		count = shopList.size();
	}

	/**
	 * Runs result codes on the thread that created the fragment. The codes are: -1 for an area or
	 * category fetch without network, 0 for a parsed list, 1 to fetch the next page, 2 for a
	 * server error, 3 for a list request without network, and 4 for text from doError.
	 */
	private Handler shopHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Common.msgShow(context, "网络连接故障！");
				break;
			case 0:
				// Clearing the flag lets the next stop at the bottom ask for another page.
				isLoading = false;
				// A total of 0 replaces the progress view with the empty message instead of
				// building the list.
				if (shopCount == 0) {
					requestError("暂无信息");
				} else {
					if (page == 1) {// 新数据处理
						headLine.removeAllViews();
						headLine.addView(listView);
						prepareData();
						count = shopList.size();
						adapter = new ShopAdapter(context, shopList);
						// The footer is added before setAdapter. The removeFooterView calls made
						// before each page-1 request stop it from being added twice.
						listView.addFooterView(moreView);
						listView.setAdapter(adapter);
						listView.setOnScrollListener(ShopCenterFragment.this);
						listView.setOnItemClickListener(ShopCenterFragment.this);
						// When one reply holds every shop, for example a total of 8 with 8 items,
						// the footer says so at once.
						if (shopCount == Common.shopList.size()) {
							progressBar.setVisibility(View.INVISIBLE);
							loadText.setText("所有的商家都在这里！");
						}
						adapter.notifiy();
					} else {// 下拉更多数据
						loadMoreData();
						adapter.notifiy();
						// Example: a total of 25 with pages of 10 gives 10, 20 and then 25 rows,
						// and only the third reply sets the finished text.
						if (count == shopCount) {
							progressBar.setVisibility(View.INVISIBLE);
							loadText.setText("所有商家都在这里！");
						} else {
							progressBar.setVisibility(View.VISIBLE);
							loadText.setText("数据加载中...");
						}
					}
				}
				break;
			case 1:
				// reqId holds the id of the last response, so "load more" repeats whichever list
				// request (all, city, type or order) produced the current list, one page further
				// on. While a page is on its way, further stops at the bottom ask for nothing.
				if (isLoading)
					break;
				isLoading = true;
				if (reqId == Constant.REQUEST_SHOP_WITH_CITY_ID) {
					page++;
					requestShopWithCityId(String.valueOf(city_id));
				} else if (reqId == Constant.REQUEST_SHOP_WITH_TYPE_ID) {
					page++;
					requestShopWithTypeId(String.valueOf(type_id));
				} else if (reqId == Constant.REQUEST_SHOP_LIST) {
					page++;
					requestShopList();
				} else if (reqId == Constant.REQUEST_SHOP_WITH_ORDERBY) {
					page++;
					requestShopWithOrderby(Common.shopOrderby);
				}
				break;
			case 2:
				requestError("网络请求失败!");
				break;
			case 3:
				requestError("网络连接故障！");
				break;
			case 4:
				Bundle b = msg.getData();
				String info = b.getString("error");
				requestError(info);
				break;

			}
		}
	};

	/**
	 * 网络请求失败，未加载到数据时的加载界面
	 * 
	 * @param msg
	 */
	private void requestError(String msg) {
		// Removes whatever headLine holds, whether the progress view or the list, so the message
		// fills the area.
		headLine.removeAllViews();
		View layout = LayoutInflater.from(context).inflate(
				R.layout.without_info, null);
		TextView text = (TextView) layout.findViewById(R.id.error);
		text.setText(msg);
		LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
		headLine.addView(layout, params);
	}

	/**
	 * 请求商家列表
	 */
	private void requestShopList() {
		// The request is built inside a posted runnable, so page is read when the runnable runs,
		// after the caller's current message has finished.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Request request = Request.requestShopList(page);
				new HttpThread(request, ShopCenterFragment.this);
			}
		});
	}

	/**
	 * 请求商家列表响应
	 * 
	 * @param response
	 */
	private void requestShopListResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// errorid is read as a string here. Any value other than "0" posts code 2.
			String errid = jsonObject.getString("errorid");
			String msg = jsonObject.getString("msg");

			if (errid.equals("0")) {
				// Common.shopList holds only this reply's page. The fragment's own shopList keeps
				// the rows gathered so far.
				Common.shopList.clear();
				// This is the server's total across all pages, not the length of list.
				shopCount = jsonObject.getInt("count");
				JSONArray shop_jsonArray = jsonObject.getJSONArray("list");
				int size = shop_jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = shop_jsonArray
							.getJSONObject(i);
					int sid = item.getInt("sid");
					String title = Common.getString(item, "title");
					String desc = Common.getString(item, "desc");
					String mobile = Common.getString(item, "mobile");
					String logo = Common.getString(item, "logo");
					String address = Common.getString(item, "address");
					String shopjindunaodao = Common
							.getString(item, "lat");
					String shopweidunaodao = Common
							.getString(item, "lng");
					// Coordinates are parsed only when both lat and lng are present; otherwise
					// shopjindu and shopweidu are 0.
					shopjindu = 0;
					shopweidu = 0;
					if (!(shopjindunaodao.equals("null") || shopweidunaodao
							.equals("null"))) {
						shopjindu = Double.parseDouble(shopjindunaodao);
						shopweidu = Double.parseDouble(shopweidunaodao);
					}
					Common.shopList.add(new Shop(sid, title, desc, mobile,
							logo, address, shopjindu, shopweidu));
				}

				shopHandler.sendEmptyMessage(0);
			} else {
				shopHandler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			// A reply that fails to parse only prints the stack trace. No handler code is sent, so
			// the view stays as it was.
			e.printStackTrace();
		}
	}

	/**
	 * 请求城市
	 */
	private void requestAreaList() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Request request = Request.requestAreaList();
				new HttpThread(request, ShopCenterFragment.this);
			}
		});
	}

	/**
	 * 请求城市响应
	 * 
	 * @param response
	 */
	private void requestProvinceCity(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Unlike the shop reply, errorid is read as an int here.
			int errid = json.getInt("errorid");
			if (errid == 0) {
				Common.areaGroupList.clear();
				JSONArray province_jsonArray = json.getJSONArray("list");
				int size = province_jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = province_jsonArray
							.getJSONObject(i);
					int id = item.getInt("id");
					String name = Common.getString(item, "name");
					JSONArray arry = item.getJSONArray("list");
					ArrayList<Area> areaList = new ArrayList<Area>();
					for (int j = 0; j < arry.length(); j++) {
						JSONObject obj = arry.getJSONObject(j);
						int aid = obj.getInt("id");
						String aName = Common.getString(obj, "name");
						areaList.add(new Area(aid, aName));
					}
					// Each group keeps its id, its name and a child list of areas, which
					// provincePop shows as expandable rows.
					Common.areaGroupList.add(new AreaGroup(id, name, areaList));
				}
				provinceHandle.sendEmptyMessage(6);
			} else {
				provinceHandle.sendEmptyMessage(-6);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives codes from the area reply: 6 opens the area popup, and -6 shows a failure toast.
	 */
	Handler provinceHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				provincePop(context, shop_type_view);
				break;
			case -6:
				Common.msgShow(context, "网络请求失败!");
				break;
			}
		}
	};

	/**
	 * 省份弹出框
	 * 
	 * @param context
	 * @param contentView
	 */
	public void provincePop(final Context context, View contentView) {
		// The window is created once and reused. Its adapter and child listener are replaced on
		// every call, so they always follow the current Common.areaGroupList.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		areaAdapter = new AreaAdapter(context, Common.areaGroupList);

		ExpandableListView listview = (ExpandableListView) contentView
				.findViewById(R.id.list_view);
		listview.setAdapter(areaAdapter);
		listview.setGroupIndicator(null);
		listview.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				String type_name = Common.areaGroupList.get(groupPosition)
						.getAreaList().get(childPosition).getName();
				final int cid = Common.areaGroupList.get(groupPosition)
						.getAreaList().get(childPosition).getId();
				areaBtn.setText(type_name);
				mPopupWindow.dismiss();
				page = 1;
				Common.setProgressDialog(context, headLine);
				listView.removeFooterView(moreView);

				if (Common.isNetworkConnected(context)) {
					// Any child of the first group requests the unfiltered list. Other groups
					// filter by the chosen area id, which is stored in city_id for later pages.
					if (groupPosition == 0) {
						requestShopList();
					} else {
						city_id = cid;
						requestShopWithCityId(String.valueOf(cid));
					}
				} else {
					shopHandler.sendEmptyMessage(3);
				}
				return false;
			}
		});
		// The transparent background set below is what lets an outside touch dismiss the popup on
		// older Android versions.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);

		mPopupWindow.setBackgroundDrawable(color);
		int[] location = new int[2];
		areaBtn.getLocationOnScreen(location);
		mPopupWindow.showAsDropDown(areaBtn);
		mPopupWindow.update();
	}

	/**
	 * 请求商家分类
	 */
	private void requestShopType() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Request request = Request.requestProductType();
				new HttpThread(request, ShopCenterFragment.this);
			}
		});
	}

	/**
	 * 请求商家分类响应
	 * 
	 * @param response
	 */
	private void requestProductType(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String errid = jsonObject.getString("errorid");
			String msg = jsonObject.getString("msg");

			if (errid.equals("0")) {
				Common.typeGroupList.clear();
				JSONArray product_jsonArray = jsonObject.getJSONArray("list");
				int size = product_jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = product_jsonArray
							.getJSONObject(i);
					int pid = item.getInt("pid");
					String title = Common.getString(item, "title");
					JSONArray array = item.getJSONArray("list");
					ArrayList<ProductType> typeList = new ArrayList<ProductType>();
					for (int j = 0; j < array.length(); j++) {
						JSONObject obj = array.getJSONObject(j);
						int id = obj.getInt("id");
						String name = Common.getString(obj, "title");
						typeList.add(new ProductType(id, name));
					}
					Common.typeGroupList.add(new ProductTypeGroup(pid, title,
							typeList));
				}

				shopTypeHandle.sendEmptyMessage(5);
			} else {
				shopTypeHandle.sendEmptyMessage(-5);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives codes from the category reply: 5 opens the category popup, and -5 shows a failure
	 * toast.
	 */
	Handler shopTypeHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				shopTypePop(context, shop_type_view);
				break;
			case -5:
				Common.msgShow(context, "网络请求失败！");
				break;
			}

		}
	};

	/**
	 * 商家分类弹出框
	 * 
	 * @param context
	 * @param contentView
	 */
	private void shopTypePop(final Context context, View contentView) {
		if (shop_type_pop == null) {
			shop_type_pop = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// This local adapter is separate from the adapter field that backs the shop list.
		ProductTypeAdapter adapter = new ProductTypeAdapter(context,
				Common.typeGroupList);

		ExpandableListView listview = (ExpandableListView) contentView
				.findViewById(R.id.list_view);
		listview.setAdapter(adapter);
		listview.setGroupIndicator(null);
		listview.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				String type_name = Common.typeGroupList.get(groupPosition)
						.getTypeList().get(childPosition).getTitle();

				// The child's getPid value is what gets sent as the category id.
				final int pid = Common.typeGroupList.get(groupPosition)
						.getTypeList().get(childPosition).getPid();
				typeBtn.setText(type_name);
				shop_type_pop.dismiss();
				page = 1;
				Common.setProgressDialog(context, headLine);
				listView.removeFooterView(moreView);

				if (Common.isNetworkConnected(context)) {
					// As with areas, the first group means all shops. Other groups store the id in
					// type_id so that later pages keep the filter.
					if (groupPosition == 0) {
						requestShopList();
					} else {
						type_id = pid;
						requestShopWithTypeId(String.valueOf(pid));
					}
				} else {
					shopHandler.sendEmptyMessage(3);
				}
				return false;
			}
		});

		shop_type_pop.setOutsideTouchable(true);
		shop_type_pop.setFocusable(true);
		shop_type_pop.setTouchable(true);
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);

		shop_type_pop.setBackgroundDrawable(color);
		int[] location = new int[2];
		typeBtn.getLocationOnScreen(location);
		shop_type_pop.showAsDropDown(typeBtn);
		shop_type_pop.update();
	}

	/**
	 * 通过商家分类id请求商家列表
	 * 
	 * @param type_id
	 */
	private void requestShopWithTypeId(final String type_id) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// The id is captured as a final string, but page is read only when the runnable
				// runs.
				Request request = Request.requestShopListWithTypeId(type_id,
						page);
				new HttpThread(request, ShopCenterFragment.this);
			}
		});
	}

	/**
	 * 通过城市id请求商家列表
	 * 
	 * @param city_id
	 */
	private void requestShopWithCityId(final String city_id) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Same pattern as the category request, with the area id captured and page read at
				// run time.
				Request request = Request.requestShopListWithCityId(city_id,
						page);
				new HttpThread(request, ShopCenterFragment.this);
			}
		});
	}

	/**
	 * 通过排序请求商家列表
	 * 
	 * @param orderby
	 */
	private void requestShopWithOrderby(final String orderby) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Sends only the sort order and page, with no area or category filter.
				Request request = Request.requestShopListWithOrderBy(orderby,
						page);
				new HttpThread(request, ShopCenterFragment.this);
			}
		});
	}

	public void popularityPop(View v) {
		if (popWindow == null) {
			// The sort popup is one third of Constant.SCREENWIDTH wide and is created once.
			popWindow = new PopupWindow(provinceView,
					Constant.SCREENWIDTH / 3,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Sort options are loaded into Common.shopPopularityList the first time they are needed.
		if (Common.shopPopularityList.size() == 0) {
			Common.loadShopPopularityItem(context);
		}
		popularityAdapter = new PopularityAdapter(context,
				Common.shopPopularityList);
		ListView listview = (ListView) provinceView.findViewById(R.id.list_view);
		listview.setAdapter(popularityAdapter);

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Popularity p = Common.shopPopularityList.get(position);

				// Common.shopOrderby keeps the chosen sort, so later pages with reqId 15 send the
				// same order.
				Common.shopOrderby = String.valueOf(p.getId());
				// The button shows the option's getOrderby text, while its id is what gets sent as
				// the order.
				popularityBtn.setText(p.getOrderby());
				popWindow.dismiss();
				page = 1;
				Common.setProgressDialog(context, headLine);
				listView.removeFooterView(moreView);

				if (Common.isNetworkConnected(context)) {
					requestShopWithOrderby(Common.shopOrderby);
				} else {
					shopHandler.sendEmptyMessage(3);
				}
			}
		});

		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setTouchable(true);
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		popWindow.setBackgroundDrawable(color);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popWindow.showAsDropDown(v);
		popWindow.update();
		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		// 点击底部的加载更多界面时不跳转
		if (index >= shopList.size()) {
			return;
		}
		// Positions map straight onto shopList because the list has no header view.
		Shop shop = shopList.get(index);
		Intent it = new Intent(context, ShopDetailActivity.class);
		it.putExtra("sid", shop.getId());
		startActivity(it);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 当滚动到最后一行
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			// Set only here. onScrollStateChanged clears it once the list comes to rest, so a
			// fling that ends at the bottom is handled once.
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Example: 20 rows of a 25 total asks for more, while 25 of 25 shows the finished
			// text.
			if (shopList.size() < shopCount) {

				moreView.setVisibility(View.VISIBLE);
				loadText.setText("数据加载中...");
				shopHandler.sendEmptyMessage(1);

			} else {
				progressBar.setVisibility(View.INVISIBLE);
				loadText.setText("所有的商家都在这里！");
			}
			isLastRow = false;
		}

	}

	@Override
	public void doResponse(int reqID, String response) {
		// The id of a list reply is recorded before dispatch because the "load more" path in
		// shopHandler branches on it; the area and category replies leave it.
		if (reqID != Constant.REQUEST_PRODUCT_TYPE && reqID != Constant.REQUEST_PROVINCE_CITY)
			reqId = reqID;
		// Area, category and sort replies all go through the same parser as the full list.
		if (reqID == Constant.REQUEST_SHOP_LIST) {
			requestShopListResponse(response);
		} else if (reqID == Constant.REQUEST_PROVINCE_CITY) {
			requestProvinceCity(response);
		} else if (reqID == Constant.REQUEST_PRODUCT_TYPE) {
			requestProductType(response);
		} else if (reqID == Constant.REQUEST_SHOP_WITH_CITY_ID) {
			requestShopListResponse(response);
		} else if (reqID == Constant.REQUEST_SHOP_WITH_TYPE_ID) {
			requestShopListResponse(response);
		} else if (reqID == Constant.REQUEST_SHOP_WITH_ORDERBY) {
			requestShopListResponse(response);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Resets the shared sort, so the next created view labels the button for order "1".
		Common.shopOrderby = "1";
	}

	@Override
	public void doError(String error) {
		// Wraps the error text under the key "error" as code 4, so shopHandler shows it in place
		// of the list.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error", error);
		msg.setData(bundle);
		msg.what = 4;
		shopHandler.sendMessage(msg);
	}
}
