/*
 * Shows a paged product list that can be filtered by area or product type, or re-sorted, through
 * three drop-down popups. Each request is posted on a new Handler and run by an HttpThread that
 * reports back to doResponse or doError. doResponse parses the JSON into lists held in Common,
 * then posts codes to three Handlers that open popups or update the list. The id of the last list
 * reply is kept in reqId, so reaching the bottom repeats the same kind of request with page raised
 * by one. Common.productList holds only the latest reply, while productList gathers every page the
 * adapter shows.
 */
package com.norlevik.fragment;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.LayoutParams;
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

import com.norlevik.activity.ProductDetailActivity;
import com.norlevik.activity.SearchCenterActivity;
import com.norlevik.adapter.AreaAdapter;
import com.norlevik.adapter.PopularityAdapter;
import com.norlevik.adapter.ProductAdapter;
import com.norlevik.adapter.ProductTypeAdapter;
import com.norlevik.data.Area;
import com.norlevik.data.AreaGroup;
import com.norlevik.data.Popularity;
import com.norlevik.data.Product;
import com.norlevik.data.ProductType;
import com.norlevik.data.ProductTypeGroup;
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
 * 描述:产品分类
 */
@SuppressLint("ValidFragment")
public class ProductClassifyFragment extends Fragment implements OnScrollListener,
		HttpListener {

	/**
	 * Created only when a page-1 reply succeeds; later pages notify this same adapter.
	 */
	ProductAdapter adapter;
	ListView listView;
	Context context;
	ProgressBar progressBar;
	TextView loadText;
	View moreView;
	ImageView home_search;
	LinearLayout headLine;
	View home_search_layout;
	View rootView;
	private RelativeLayout advRelativeLayout;

	PopupWindow mPopupWindow;
	View provinceView;
	/**
	 * Number of products shown so far; when it equals productCount, the footer reports that
	 * everything is loaded.
	 */
	int count;

	AreaAdapter areaAdapter;
	PopupWindow product_type_pop;
	View product_type_view;

	PopularityAdapter popularityAdapter;
	PopupWindow popWindow;

	Button areaBtn;
	Button typeBtn;
	Button popularityBtn;
	/**
	 * Id of the last list request that got a reply; the next-page branch of productListHandler
	 * uses it to pick which request to repeat.
	 */
	int reqId;

	/**
	 * Rows backing the adapter, built up across pages; item clicks index into it by position.
	 */
	ArrayList<Product> productList = new ArrayList<Product>();
	/**
	 * Set by onScroll when the last row, the footer, is visible, and cleared by
	 * onScrollStateChanged once acted on.
	 */
	private boolean isLastRow;
	private boolean isLoading;// 下一页请求尚未返回

	/**
	 * Total product count from the "count" field of the last successful list reply; 0 shows the
	 * "no information" view instead of the list.
	 */
	private int productCount;

	/**
	 * The most rows prepareData copies from a page-1 reply.
	 */
	private final int ItemCountofLoad = 10;
	/**
	 * Page number sent with every list request; each filter or sort choice sets it back to 1.
	 */
	private int page = 1;
	/**
	 * The area id and type id last chosen in the popups, reused when the next page is requested; 0
	 * until one is chosen.
	 */
	int city_id = 0;
	int type_id = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must come before initLayout and initListener, which look up every view in rootView.
		rootView = inflater.inflate(R.layout.activity_product_classify,
				container, false);
		advRelativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.topadvcontent);
		initLayout();
		initListener();
		// A tab shown again starts from page 1.
		page = 1;
		// With a connection, headLine shows progress and the first page is asked for with the
		// current sort order; without one, code 3 puts an error view in headLine.
		if (Common.isNetworkConnected(context)) {
			Common.setProgressDialog(context, headLine);
			requestProductList(city_id, type_id, Common.orderby);
		} else {
			productListHandler.sendEmptyMessage(3);
		}
		if (Common.isNetworkConnected(context)) {
			Common.addad(getActivity(), advRelativeLayout);
		} else {
			Common.msgShow(context, "请打开网络！");
		}
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		// initLayout reads this value to label the sort button the next time the view is built.
		Common.orderby = "1";// 默认最新产品
	}

	/**
	 * 初始化页面 布局
	 */
	private void initLayout() {
		home_search = (ImageView) rootView.findViewById(R.id.home_search);
		headLine = (LinearLayout) rootView.findViewById(R.id.head_line);
		// Footer row holding the progress bar and status text; it is added under the list when
		// page 1 arrives.
		moreView = View.inflate(context, R.layout.load, null);
		loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
		progressBar = (ProgressBar) moreView.findViewById(R.id.progressBar2);
		listView = (ListView) rootView.findViewById(R.id.list_view);

		// Content of the sort popup; popularityPop finds its list_view.
		provinceView = View.inflate(context, R.layout.select_province_layout,
				null);
		home_search_layout = View.inflate(context,
				R.layout.home_search_layout, null);
		areaBtn = (Button) rootView.findViewById(R.id.area);
		typeBtn = (Button) rootView.findViewById(R.id.type);
		popularityBtn = (Button) rootView.findViewById(R.id.popularity);
		// Any other orderby value keeps the label set in the layout.
		if (Common.orderby.equals("1")) {
			popularityBtn.setText("最新上架");
		} else if (Common.orderby.equals("2")) {
			popularityBtn.setText("销量最高");
		} else if (Common.orderby.equals("3")) {
			popularityBtn.setText("价格最低");
		} else if (Common.orderby.equals("4")) {
			popularityBtn.setText("价格最高");
		}
		// One view serves as the content of both the area popup and the type popup; each opening
		// rebinds its adapter and child-click listener.
		product_type_view = View.inflate(context,
				R.layout.expandable_list_view, null);
	}

	 
	
	private void initListener() {

		areaBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Areas are fetched once into Common.areaGroupList; an empty list triggers a
				// request, and its reply (code 6) opens the popup.
				if (Common.areaGroupList.size() == 0) {
					if (Common.isNetworkConnected(context)) {
						requestAreaList();
					} else {
						provinceHandle.sendEmptyMessage(-1);
					}
				} else {
					provincePop(context, product_type_view);
				}
			}
		});

		typeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the popup leaves page as it is; choosing an item in the popup resets it.
				if (Common.typeGroupList.size() == 0) {
					if (Common.isNetworkConnected(context)) {
						requestProductType();
					} else {
						productTypeHandle
								.sendEmptyMessage(-1);
					}
				} else {
					productTypePop(context, product_type_view);
				}
			}
		});

		// The sort options are local (loaded by Common.loadPopularityItem), so this needs no
		// request before opening.
		popularityBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popularityPop(v);
			}
		});

		home_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// index 1 is passed to the search screen as an extra.
				Intent it = new Intent(context, SearchCenterActivity.class);
				it.putExtra("index", 1);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);// Activity跳转动画
			}
		});
	}

	private void requestProductList(final int city_id, final int type_id,
			final String orderby) {
		// The runnable runs later on the looper of the calling thread, so page is read when it
		// runs, not when it is posted; the arguments hide the city_id and type_id fields.
		new Handler().post(new Runnable() {
			public void run() {
				Request request = Request.requestProduct(city_id, type_id,
						orderby, page);
				new HttpThread(request, ProductClassifyFragment.this);
			}
		});
	}

	private void requestAreaList() {
		new Handler().post(new Runnable() {
			public void run() {
				Request request = Request.requestAreaList();
				new HttpThread(request, ProductClassifyFragment.this);
			}
		});
	}

	private void requestProductType() {
		new Handler().post(new Runnable() {
			public void run() {
				Request request = Request.requestProductType();
				new HttpThread(request, ProductClassifyFragment.this);
			}
		});
	}

	/**
	 * Filters by area only; the sort order and type are not sent.
	 */
	private void requestProductWithCityId(final String city_id) {
		new Handler().post(new Runnable() {
			public void run() {
				Request request = Request
						.requestProductWithCityId(city_id, page);
				new HttpThread(request, ProductClassifyFragment.this);
			}
		});
	}

	/**
	 * Filters by type only; the sort order and area are not sent.
	 */
	private void requestProductWithTypeId(final String type_id) {
		new Handler().post(new Runnable() {
			public void run() {
				Request request = Request.requestProductWithTypeId(type_id,
						page);
				new HttpThread(request, ProductClassifyFragment.this);
			}
		});
	}

	/**
	 * Sends only the sort order and the page, without area or type.
	 */
	private void requestProductWithOrderby(final String orderby) {
		new Handler().post(new Runnable() {
			public void run() {
				Request request = Request.requestProductWithOrderby(orderby,
						page);
				new HttpThread(request, ProductClassifyFragment.this);
			}
		});
	}

	@Override
	public void doResponse(int reqID, String response) {
		// Only list replies are remembered: paging repeats the last list request.
		if (reqID != Constant.REQUEST_PRODUCT_TYPE && reqID != Constant.REQUEST_PROVINCE_CITY)
			this.reqId = reqID;
		// All four list request ids share one parser, so a filtered page and an unfiltered page
		// update the screen the same way.
		if (reqID == Constant.REQUEST_PRODUCT_LIST) {
			requestProductResponse(response);
		} else if (reqID == Constant.REQUEST_PROVINCE_CITY) {
			requestProvinceCity(response);
		} else if (reqID == Constant.REQUEST_PRODUCT_TYPE) {
			requestProductType(response);
		} else if (reqID == Constant.REQUEST_PRODUCT_WITH_CITY_ID) {// 根据地区获取产品列表
			requestProductResponse(response);
		} else if (reqID == Constant.REQUEST_PRODUCT_WITH_TYPE_ID) {// 根据类型获取产品列表
			requestProductResponse(response);
		} else if (reqID == Constant.REQUEST_PRODUCT_WITH_ORDERBY) {// 根据排序获取产品列表
			requestProductResponse(response);
		}
	}

	/**
	 * For a reply such as errorid 0, count 25 and a list of 10 items, Common.productList is
	 * replaced by those 10 products, productCount becomes 25, and code 0 is posted; a non-zero
	 * errorid posts 2, and a JSONException posts nothing.
	 */
	private void requestProductResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0) {
				Common.productList.clear();
				productCount = json.getInt("count");
				JSONArray product_jsonArray = json
						.getJSONArray("list");
				int size = product_jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = product_jsonArray.getJSONObject(i);
					int id = item.getInt("id");
					String title = Common.getString(item,
							"title");
					String logo = Common.getString(item,
							"logo");
					String price = Common.getString(item,
							"price");
					int sell = item.getInt("sell");
					Product product = new Product(id, title, logo, price, sell);
					Common.productList.add(product);
				}
				productListHandler.sendEmptyMessage(0);

			} else {
				productListHandler.sendEmptyMessage(2);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entry becomes an AreaGroup holding the Area items from its nested "list"; success posts
	 * 6 to provinceHandle and failure posts -6.
	 */
	private void requestProvinceCity(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0) {
				Common.areaGroupList.clear();
				JSONArray province_jsonArray = json
						.getJSONArray("list");
				int size = province_jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = province_jsonArray.getJSONObject(i);
					int id = item.getInt("id");
					String name = Common.getString(item,
							"name");
					JSONArray arry = item
							.getJSONArray("list");
					ArrayList<Area> areaList = new ArrayList<Area>();
					for (int j = 0; j < arry.length(); j++) {
						JSONObject obj = arry.getJSONObject(j);
						int aid = obj.getInt("id");
						String aName = Common.getString(obj,
								"name");
						Area at = new Area(aid, aName);
						areaList.add(at);
					}
					AreaGroup gt = new AreaGroup(id, name, areaList);
					Common.areaGroupList.add(gt);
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
	 * Here errorid is read as a string and compared with "0"; each group takes its id from "pid",
	 * and each child takes its name from "title".
	 */
	private void requestProductType(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String errid = jsonObject.getString("errorid");
			String msg = jsonObject.getString("msg");
			if (errid.equals("0")) {
				Common.typeGroupList.clear();
				JSONArray product_jsonArray = jsonObject
						.getJSONArray("list");
				int size = product_jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = product_jsonArray.getJSONObject(i);
					int pid = item.getInt("pid");
					String title = Common.getString(item,
							"title");
					JSONArray arry = item
							.getJSONArray("list");
					ArrayList<ProductType> typeList = new ArrayList<ProductType>();
					for (int j = 0; j < arry.length(); j++) {
						JSONObject obj = arry.getJSONObject(j);
						int id = obj.getInt("id");
						String name = Common.getString(obj,
								"title");
						ProductType at = new ProductType(id, name);
						typeList.add(at);
					}
					ProductTypeGroup gt = new ProductTypeGroup(pid, title,
							typeList);
					Common.typeGroupList.add(gt);
				}
				productTypeHandle.sendEmptyMessage(5);
			} else {
				productTypeHandle.sendEmptyMessage(-5);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示错误提示
	 */
	private void requestError(String msg) {
		// Replaces whatever headLine holds, the list or the progress view, with an error message;
		// only a page-1 success puts the list back.
		headLine.removeAllViews();
		View layout = LayoutInflater.from(context).inflate(
				R.layout.without_info, null);
		TextView text = (TextView) layout.findViewById(R.id.error);
		text.setText(msg);
		LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
		headLine.addView(layout, params);
	}

	/**
	 * Codes: 5 opens the type popup after the types arrive, -5 means the server returned none, and
	 * -1 means there is no connection.
	 */
	@SuppressLint("HandlerLeak")
	Handler productTypeHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				productTypePop(context, product_type_view);
				break;
			case -5:
				Common.msgShow(context, "暂无信息！");
				break;
			case -1:
				Common.msgShow(context, "网络连接故障！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same scheme for areas: 6 opens the popup, -6 means none came back, and -1 means there is no
	 * connection.
	 */
	Handler provinceHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 6:
				provincePop(context, product_type_view);
				break;
			case -6:
				Common.msgShow(context, "暂无信息!");
				break;
			case -1:
				Common.msgShow(context, "网络连接故障！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Codes: 0 means a list reply arrived, 1 asks for the next page, 2 means the server reported
	 * an error, 3 means there is no connection, 4 carries the doError text, and -1 shows a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler productListHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:// 网络错误
				Common.msgShow(context, "网络连接故障！");
				break;
			case 0:// 请求成功
				// isLoading is cleared only here, on a list reply that parsed successfully.
				isLoading = false;
				if (productCount == 0) {
					requestError("暂无信息");
				} else {
					// Page 1 rebuilds the screen: headLine gets the list back, a new adapter is
					// made over productList, and the footer, scroll listener and click listener
					// are attached.
					if (page == 1) {
						headLine.removeAllViews();
						headLine.addView(listView);
						prepareData();
						count = productList.size();
						adapter = new ProductAdapter(context, productList);
						listView.addFooterView(moreView);
						listView.setAdapter(adapter);
						listView.setOnScrollListener(ProductClassifyFragment.this);
						listView.setOnItemClickListener(productListener);
						// The whole reply already covers the total; for example, count 8 with 8
						// items returned means there is nothing more to fetch.
						if (productCount == Common.productList.size()) {
							progressBar.setVisibility(View.INVISIBLE);
							loadText.setText("所有的产品都在这里！");
						}
						adapter.notifiy();
					} else {
						// For example, with productCount 25 and pages of 10, page 2 brings count
						// to 20 and keeps the loading text, while page 3 brings it to 25 and shows
						// the final text.
						loadMoreData();
						adapter.notifiy();
						if (count == productCount) {
							progressBar.setVisibility(View.INVISIBLE);
							loadText.setText("所有产品都在这里！");
						} else {
							progressBar.setVisibility(View.VISIBLE);
							loadText.setText("数据加载中...");
						}
					}
				}
				break;
			case 2:
				requestError("网络请求失败!");
				break;
			case 3:
				requestError("网络连接故障！");
				break;
			case 4:
				String info = msg.getData().getString("error");
				requestError(info);
				break;
			case 1:// 加载下一页
				// While a page is on its way, further stops at the bottom ask for nothing.
				if (isLoading)
					break;
				isLoading = true;
				// page is raised before the request is posted, which is why the request reads it
				// when it runs; a plain list request is repeated with area and type 0, not with
				// the stored ids.
				if (reqId == Constant.REQUEST_PRODUCT_WITH_CITY_ID) {
					page++;
					requestProductWithCityId(String.valueOf(city_id));
				} else if (reqId == Constant.REQUEST_PRODUCT_WITH_TYPE_ID) {
					page++;
					requestProductWithTypeId(String.valueOf(type_id));
				} else if (reqId == Constant.REQUEST_PRODUCT_LIST) {
					page++;
					requestProductList(0, 0, Common.orderby);
				} else if (reqId == Constant.REQUEST_PRODUCT_WITH_ORDERBY) {
					page++;
					requestProductWithOrderby(Common.orderby);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 取第一页数据
	 */
	private void prepareData() {
		// Copies at most ItemCountofLoad rows of the latest reply into a cleared productList; for
		// example, a reply of 14 shows 10.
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
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// Appends the entire latest reply with no cap, then takes count from productList; the
		// first assignment from the adapter is overwritten.
		count = adapter.getCount();
		int size = Common.productList.size();
		for (int i = 0; i < size; i++) {
			Product product = Common.productList.get(i);
			productList.add(product);
		}
		count = productList.size();
	}

	/**
	 * The PopupWindow is created once, but the adapter and listener are rebuilt on every call so
	 * they reflect the current Common.areaGroupList.
	 */
	public void provincePop(final Context context, View contentView) {
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(contentView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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
				// Reads the chosen area's name for the button label and its id for the request.
				String type_name = Common.areaGroupList.get(groupPosition)
						.getAreaList().get(childPosition).getName();
				int cid = Common.areaGroupList.get(groupPosition).getAreaList()
						.get(childPosition).getId();
				areaBtn.setText(type_name);
				mPopupWindow.dismiss();
				page = 1;
				Common.setProgressDialog(context, headLine);
				// The footer is taken off before the new page 1 arrives, because that branch adds
				// it again.
				listView.removeFooterView(moreView);
				if (Common.isNetworkConnected(context)) {
					// The first group returns the unfiltered list, newest first; any other group
					// filters by that area and keeps its id in city_id for paging.
					if (groupPosition == 0) {
						Common.orderby="1";
						requestProductList(0, 0, Common.orderby);
					} else {
						city_id = cid;
						requestProductWithCityId(String.valueOf(cid));
					}

				} else {
					// Offline, the user gets both a toast and an error view in headLine.
					productTypeHandle.sendEmptyMessage(-1);
					productListHandler.sendEmptyMessage(3);
				}
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});

		// Focusable with outside touch and a background set, so a tap outside the popup closes it.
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
	 * 产品类型
	 * 
	 * @param context
	 * @param contentView
	 */
	private void productTypePop(final Context context, View contentView) {

		// Same pattern as the area popup; the local adapter below hides the list adapter field,
		// which is left as it was.
		if (product_type_pop == null) {
			product_type_pop = new PopupWindow(contentView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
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
				// The value from getPid becomes type_id and is sent as the type filter.
				int pid = Common.typeGroupList.get(groupPosition).getTypeList()
						.get(childPosition).getPid();
				typeBtn.setText(type_name);
				product_type_pop.dismiss();
				page = 1;
				Common.setProgressDialog(context, headLine);
				listView.removeFooterView(moreView);
				if (Common.isNetworkConnected(context)) {
					// As with areas, the first group shows the unfiltered list, newest first, and
					// the others filter by the chosen type.
					if (groupPosition == 0) {
						Common.orderby="1";
						requestProductList(0, 0, Common.orderby);
					} else {
						type_id = pid;
						requestProductWithTypeId(String.valueOf(pid));
					}
				} else {
					productTypeHandle.sendEmptyMessage(-1);
					productListHandler.sendEmptyMessage(3);
				}
				return false;
			}
		});

		product_type_pop.setOutsideTouchable(true);
		product_type_pop.setFocusable(true);
		product_type_pop.setTouchable(true);
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		product_type_pop.setBackgroundDrawable(color);

		int[] location = new int[2];
		typeBtn.getLocationOnScreen(location);
		product_type_pop.showAsDropDown(typeBtn);
		product_type_pop.update();
	}

	/**
	 * 排序方式
	 * @param v
	 */
	public void popularityPop(View v) { 
		if (popWindow == null) { 
			// The sort popup is one third of Constant.SCREENWIDTH wide.
			popWindow = new PopupWindow(provinceView, Constant.SCREENWIDTH/3, LayoutParams.WRAP_CONTENT);
		} 
		// Sort options are loaded into Common only the first time they are needed.
		if(Common.popularityList.size()==0){
			Common.loadPopularityItem(context);
		}
		popularityAdapter = new PopularityAdapter(context, Common.popularityList);
		ListView listview = (ListView) provinceView.findViewById(R.id.list_view);
		listview.setAdapter(popularityAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) { 
				// The chosen option's id becomes the global sort order, and its getOrderby text
				// labels the button; the request sends only the order, so any area or type filter
				// is dropped.
				Popularity p = Common.popularityList.get(position);
				Common.orderby = String.valueOf(p.getId());
				popularityBtn.setText(p.getOrderby());
				popWindow.dismiss();
				page = 1;
				Common.setProgressDialog(context, headLine);
				listView.removeFooterView(moreView);
				if (Common.isNetworkConnected(context)) {
					requestProductWithOrderby(Common.orderby);
				} else {
					productTypeHandle.sendEmptyMessage(-1);
					productListHandler.sendEmptyMessage(3);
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
 
	
	/**
	 * Positions at or past productList.size() belong to the footer row, which has no product, so
	 * the method returns without acting.
	 */
	OnItemClickListener productListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position >= productList.size()) {
				return;
			}
			Product product = productList.get(position);
			Intent it = new Intent(context, ProductDetailActivity.class);
			// The product itself goes in the "data" extra, with isShow 0, for the detail screen.
			it.putExtra("data", product);
			it.putExtra("isShow", 0);
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);// Activity跳转动画
		}
	};

	/**
	 * 请求数据异常
	 * 
	 */
	@Override
	public void doError(String error) {
		// Puts the error text under key "error" and posts code 4, so headLine shows the text on
		// the Handler's thread.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error", error);
		msg.setData(bundle);
		msg.what = 4;
		productListHandler.sendMessage(msg);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The shared latest-reply list is emptied; the next list reply fills it again.
		Common.productList.clear();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With the footer counted in totalItemCount, this is true once the footer scrolls into
		// view.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops with the last row seen; another page is asked for only
		// while fewer products are shown than the server's total.
		if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (productList.size() < productCount) {
				moreView.setVisibility(View.VISIBLE);
				productListHandler.sendEmptyMessage(1);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				loadText.setText("所有产品都在这里！");
			}
			isLastRow = false;
		}
	}

}
