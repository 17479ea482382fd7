/*
 * Runs the home tab: an auto-advancing image carousel, seven ad panes sized to the screen,
 * shortcut buttons, three filter popups and a product list that loads page by page from the
 * server. Each request is built by Request and sent through HttpThread with this fragment as
 * listener. Replies come back in doResponse, whose parsers fill static lists in Common and then
 * post a message to one of the Handlers, which updates the views. Handler message 1 raises page
 * and requests it; message 0 shows the first page or appends the latest page until productCount
 * products are shown. onCreateView must run its setup steps in order, because the listeners and
 * the carousel use views and lists built by the earlier steps, and onActivityCreated later wires
 * most ad panes to the activity's TabHost.
 */
package com.norlevik.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevik.activity.CaptureActivity;
import com.norlevik.activity.LeaveMessageActivity;
import com.norlevik.activity.MainActivity;
import com.norlevik.activity.PlatformIntroduceActivity;
import com.norlevik.activity.ProductDetailActivity;
import com.norlevik.activity.SearchCenterActivity;
import com.norlevik.activity.ShopDetailActivity;
import com.norlevik.activity.ShoppingCartActivity;
import com.norlevik.adapter.HomeProductAdapter;
import com.norlevik.adapter.HomeProductTypeAdapter;
import com.norlevik.adapter.PopularityAdapter;
import com.norlevik.adapter.ProvinceAdapter;
import com.norlevik.adapter.testViewpageradapter;
import com.norlevik.application.MyApplication;
import com.norlevik.barcode_result.ScanResultFragment;
import com.norlevik.data.HomeImage;
import com.norlevik.data.Product;
import com.norlevik.data.ProductType;
import com.norlevik.data.Province;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;
import com.norlevik.view.testScrollview;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description： 首页面
 * 
 */
public class HomeFragment extends Fragment implements OnScrollListener,
		HttpListener {
	private static boolean isalive = true;
	
	//@广告控件
	private RelativeLayout advRelativeLayout;
	
	Context context;                          //上下文
	View mainView;                            //首页面
	LinearLayout headLine;					
	ListView listView;						//List交易商品
	View moreView;							//列表底部加载更多视图
	TextView loadText;                      //加载中文字提示
	ProgressBar progressBar;                //加载圆形进度条
	LinearLayout.LayoutParams params;
	/**
	 * Handler message 0 treats page 1 as the first load, which builds the list, and any other
	 * value as an append.
	 */
	private int page = 1;                   //提交给服务器的页码

	/**
	 * Products actually shown. It holds the first page as trimmed by prepareData, then each later
	 * page appended whole by loadMoreData; Common.productList only ever holds the most recent
	 * response.
	 */
	ArrayList<Product> productList = new ArrayList<Product>();  //首页面交易产品列表
	HomeProductAdapter adapter;         
	/**
	 * Number of products shown after the latest append; message 0 compares it with productCount to
	 * decide whether the list is complete.
	 */
	int count;
	int count_drawble;
	/**
	 * Cap on how many products of the first page are shown; see prepareData.
	 */
	private int ItemCountofLoad = 3;
	private int lastTime;
	private int nowTime;

	View provinceView;
	View home_search_layout;
	PopupWindow mPopupWindow;
	ProvinceAdapter provinceAdapter;
	PopupWindow popWindow;
	PopupWindow typePopu;
	PopularityAdapter popularityAdapter;
	HomeProductTypeAdapter typeAdapter;
	Button areaBtn;                           //区域筛选按钮
	Button typeBtn;                           //类别筛选按钮
	Button popularityBtn;                     //人气筛选按钮
	/**
	 * Total the server reports in the "count" field of each product reply; a value of 0 makes
	 * message 0 show the no-information view instead of a list.
	 */
	private int productCount;
	ProductClassifyFragment f = new ProductClassifyFragment();
	/**
	 * Set by onScroll once the last row is visible, then read and reset by onScrollStateChanged
	 * when scrolling goes idle.
	 */
	private boolean isLastRow;
	/**
	 * Set by message 1 and cleared only by message 0; messages 2 and 3 leave it as it is.
	 */
	private boolean isLoading;                //下一页请求尚未返回
	/**
	 * Written by ScrollTask on the executor thread and by onPageSelected after a swipe, so the
	 * auto-advance carries on from whatever page the user last chose.
	 */
	private int currentItem = 0;															// 滚动图片的当前索引
	private List<ImageView> testImageViews;													// 滚动图片控件
	DisplayImageOptions options = MyApplication.getOptions();								//获取图片加载配置

	/**
	 * Created in onStart and shut down in onStop, so the carousel only turns while the fragment is
	 * started.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private boolean isUpLive = false;
	
	//@商品广告图片控件
	ImageView pane1;					
	ImageView pane2;
	ImageView pane3;
	ImageView pane4;
	ImageView pane5;
	ImageView pane6;
	ImageView pane7;
	ViewPager testViewPager;
	private List<View> dots;
	private int cur_index;
	ImageView[] imgView;
	private testScrollview testScrollview;
	RelativeLayout search;
	
	TextView introduce;             //平台介绍
	TextView shopping_car;			//购物车
	TextView message;				//留言
	TextView barcode_scan;			//扫一扫
	ImageView home_search;          //首页搜索
	
	/**
	 * Up to three carousel image addresses, filled by homeimgHandler from images whose type is
	 * below 4; slots stay null until then. Its length also fixes how many blank carousel views
	 * onCreateView builds when online.
	 */
	String[] urlStrings = new String[3];													// 滚动图片地址
	/**
	 * Shop id opened by pane3, kept as text and parsed on click; an image of type "6" replaces it
	 * with its "cid" value.
	 */
	String ssid = "1"; // 店铺id
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The application context, not the activity, is kept and is what the views, intents and
		// toasts here are built with.
		super.onCreate(savedInstanceState);
		//设置上下文
		this.context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//首页视图容器：activity_home.xml,必须false.
		mainView = inflater.inflate(R.layout.activity_home, container, false);
		
		// Container that Common.addad fills with an advert at the end of onCreateView.
		advRelativeLayout = (RelativeLayout) mainView.findViewById(R.id.topadvcontent);
		
		//从第一页开始
		page = 1;
		
		// Carousel pages, built before initViewPager hands this list to the pager adapter.
		testImageViews = new ArrayList<ImageView>();
		
		//网络连接正常且URL地址不为空,就给testImageViews添加图片

		if (Common.isNetworkConnected(context) && urlStrings != null) {
			// Online case: blank views, one per urlStrings slot, whose images homeimgHandler loads
			// later. urlStrings is set at declaration, so only connectivity picks the branch.
			for (int i = 0; i < urlStrings.length; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				testImageViews.add(imageView);
			}
		} else {
		
			// Offline case: the bundled drawables in Constant.home_adver_imgArray fill the
			// carousel.
			for (int i = 0; i < Constant.home_adver_imgArray.length; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setImageResource(Constant.home_adver_imgArray[i]);
				testImageViews.add(imageView);
			}
		}
		// 获取图片地址
		if (Common.isNetworkConnected(context)) {
			// The reply arrives in doResponse and ends in homeimgHandler, which fills the carousel
			// and the seven panes.
			requestHomeImages();
		} else {
			Common.msgShow(context, "网络异常");
		}

		//@布局
		initLayout();
		// 初始化滚动图片
		initViewPager();
		//初始化首页面上的控件事件
		initListener();
		// The progress view replaces headLine's contents until message 0 swaps in the list, or an
		// error view appears.
		if (Common.isNetworkConnected(context)) {
			//向远程服务器请求产品信息
			//设置正在加载状态
			setProgressDialog();
			requestProductList();
		} else {
			// With no network, message 4 puts the connection-fault view in headLine where the list
			// would be.
			handler.sendEmptyMessage(4);
		}
		
		//获取广告并加载展示
		if(Common.isNetworkConnected(context))
			Common.addad(getActivity(),advRelativeLayout);
		
		else Common.msgShow(context, "请打开网络！");
		return mainView;
	}
	/**
	 * The first switch comes after one second, then one every four seconds. A fresh executor is
	 * made on each start because a shut-down executor cannot be scheduled again.
	 */
	@Override
	public void onStart() {
		// 当Activity显示出来后，每四秒切换一次图片显示
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop() {
		// 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Registers the scroll-view listener that drives later pages. When scrolling stops at the
	 * bottom and fewer products are shown than productCount, it shows the footer and sends message
	 * 1, which requests the next page. Message 0 calls it whenever the list is still incomplete.
	 */
	private void huadong() {
		testScrollview.setOnScrollListener(new testScrollview.OnScrollListener() {
			@Override
			public void onScrollChanged(int x, int y, int oldX, int oldY) {
				Log.d("@", "x:" + oldX + "->" + x + ", y:" + oldY + "->" + y);
			}

			@Override
			public void onScrollStopped() {
				// isAtBottom alone is not enough; once every product is shown nothing more is
				// requested.
				if (testScrollview.isAtBottom()
						&& productList.size() < productCount) {
					moreView.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(1);
					Toast.makeText(context, "加载中", 100).show();
				}
			}

			@Override
			public void onScrolling() {
				Log.d("@", "scrolling...");
			}
		});
	}

	
	//@布局，布局各控件的位置
	private void initLayout() {
		// home page layout
		testScrollview = (testScrollview) mainView
				.findViewById(R.id.testScrollview);
		// Looks up the header buttons, list, filter buttons and ad panes; initListener and
		// initViewPager depend on these fields, so this must run first.
		introduce = (TextView) mainView.findViewById(R.id.introduce);
		shopping_car = (TextView) mainView.findViewById(R.id.shopping_car);
		barcode_scan = (TextView) mainView.findViewById(R.id.barcode_scan);
		message = (TextView) mainView.findViewById(R.id.message);
		home_search = (ImageView) mainView.findViewById(R.id.home_search);

		headLine = (LinearLayout) mainView.findViewById(R.id.head_line);
		
		//加载
		moreView = View.inflate(context, R.layout.load, null);
		// moreView is the list footer; its progress bar and text switch between the loading and
		// all-loaded states.
		loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
		progressBar = (ProgressBar) moreView.findViewById(R.id.progressBar2);
		
		listView = (ListView) mainView.findViewById(R.id.list_view);
		
		// One inflated layout shared as content by all three filter popups; each popup puts its
		// own adapter on its list_view when shown.
		provinceView = View.inflate(context, R.layout.select_province_layout,
				null);
		// 搜索栏布局
		home_search_layout = View.inflate(context, R.layout.home_search_layout,
				null);

		// 区域筛选，产品分类，人气排序
		areaBtn = (Button) mainView.findViewById(R.id.area);
		typeBtn = (Button) mainView.findViewById(R.id.type);
		popularityBtn = (Button) mainView.findViewById(R.id.popularity);

		// 网格中商品广告图片
		pane1 = (ImageView) mainView.findViewById(R.id.pane1);
		//屏幕获取
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pane sizes are fractions of a 1080-pixel-wide reference, scaled to the real screen width
		// with integer division. On a 720-pixel screen pane1 and pane2 get 720*520/1080 = 346 by
		// 720*300/1080 = 200.
		int w1 = dm.widthPixels * 520 / 1080;
		int h1 = dm.widthPixels * 300 / 1080;
		//设置TalbleRow 的宽高
		TableRow.LayoutParams param1 = new TableRow.LayoutParams(w1, h1);
		//设置图片视图的宽高
		pane1.setLayoutParams(param1);

		// pane2 shares pane1's params object, so both always have the same size.
		pane2 = (ImageView) mainView.findViewById(R.id.pane2);
		pane2.setLayoutParams(param1);

		pane3 = (ImageView) mainView.findViewById(R.id.pane3);
		int w3 = dm.widthPixels * 520 / 1080;
		// pane3 is square: 520/1080 of the width both ways, e.g. 346 by 346 on a 720-pixel screen.
		int h3 = dm.widthPixels * 520 / 1080;
		TableRow.LayoutParams param3 = new TableRow.LayoutParams(w3, h3);
		pane3.setLayoutParams(param3);

		pane4 = (ImageView) mainView.findViewById(R.id.pane4);
		int w4 = dm.widthPixels * 520 / 1080;
		int h4 = dm.widthPixels * 254 / 1080;
		// pane4 and pane5 share these LinearLayout params, including their margins.
		LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(w4, h4);
		param4.setMargins(5, 5, 5, 10);
		pane4.setLayoutParams(param4);

		pane5 = (ImageView) mainView.findViewById(R.id.pane5);
		pane5.setLayoutParams(param4);

		pane6 = (ImageView) mainView.findViewById(R.id.pane6);
		// pane6 and pane7 span 1052/1080 of the width and differ only in height.
		int w6 = dm.widthPixels * 1052 / 1080;
		int h6 = dm.widthPixels * 243 / 1080;
		LinearLayout.LayoutParams param6 = new LinearLayout.LayoutParams(w6, h6);
		param6.setMargins(5, 20, 10, 10);
		pane6.setLayoutParams(param6);

		pane7 = (ImageView) mainView.findViewById(R.id.pane7);
		int w7 = dm.widthPixels * 1052 / 1080;
		int h7 = dm.widthPixels * 452 / 1080;
		LinearLayout.LayoutParams param7 = new LinearLayout.LayoutParams(w7, h7);
		pane7.setLayoutParams(param7);
	}

	// @事件，自定义一个项目涉及到的所有控件的事件

	private void initListener() {

		// The province list is fetched once and cached in Common.provinceList. Later clicks open
		// the popup at once, while the first click opens it from provinceHandle after the reply.
		areaBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (Common.isNetworkConnected(context)) {
					if (Common.provinceList.size() == 0) {
						requestProvinceList();
					} else {
						provincePop(arg0);
					}
				} else {
					// Message -1 only shows a toast and leaves the list view as it is.
					handler.sendEmptyMessage(-1);
				}

			}
		});

		typeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Common.isNetworkConnected(context)) {
					// Same caching as the area button, with Common.productTypeList and
					// productTypeHandle.
					if (Common.productTypeList.size() == 0) {
						requestProductType();
					} else {
						productTypePop(arg0);
					}
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		});

		popularityBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// There is no network check here, since popularityPop builds its items locally.
				popularityPop(arg0);
			}
		});

		// 搜索模块
		home_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the search screen with index 0.
				Intent it = new Intent(context, SearchCenterActivity.class);
				it.putExtra("index", 0);
				startActivity(it);
				getActivity().overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// 摄像头扫码

		barcode_scan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();    
				intent.setClass(context, CaptureActivity.class);  
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				// Request code 1; onActivityResult checks only the result code, not this code.
				startActivityForResult(intent,1);
			}
		});

		// 购物车
		shopping_car.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, ShoppingCartActivity.class);
				startActivity(it);
				getActivity().overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// 留言板
		message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, LeaveMessageActivity.class);
				startActivity(it);
				getActivity().overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		introduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, PlatformIntroduceActivity.class);
				startActivity(it);
				getActivity().overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// pane5's click is set here, while the other panes get theirs in onActivityCreated.
		pane5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, LeaveMessageActivity.class);
				startActivity(it);
				getActivity().overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * 显示加载进度布局
	 */

	private void setProgressDialog() {
		// headLine is the one slot that holds the progress view, the product list or an error
		// view, so each of them first clears it.
		headLine.removeAllViews();
		
		RelativeLayout rLayout = (RelativeLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.load_progressbar, null);
		headLine.addView(rLayout);
	}
	
	
    //添加dot，和viewpager的显示位置和大小
	private void initViewPager() {
		/**
		 * 三个小圆点
		 */

		dots = new ArrayList<View>();
		// Exactly three dots; onPageSelected indexes this list by page position, so the carousel
		// must not have more than three pages.
		dots.add(mainView.findViewById(R.id.v_dot0));
		dots.add(mainView.findViewById(R.id.v_dot1));
		dots.add(mainView.findViewById(R.id.v_dot2));
		testViewPager = (ViewPager) mainView.findViewById(R.id.viewpager);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int w = dm.widthPixels;
		// The pager is full width with a 503/1080 aspect ratio; a 1080-pixel screen gives 1080 by
		// 503, a 720-pixel one 720 by 335.
		int h = dm.widthPixels * 503 / 1080;
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(w, h);

		testViewPager.setLayoutParams(param);
		// The adapter shows the views in testImageViews, so homeimgHandler can load images into
		// them after the pager is set up.
		testViewPager.setAdapter(new testViewpageradapter(context,
				testImageViews));
		testViewPager.setOnPageChangeListener(new MyPageChangeListener());// 添加监听器
	}

	
	private void requestProductList() {
		// Posting defers building the request to a later turn of the calling thread's looper, so
		// page is read when the Runnable runs, after message 1 has raised it.
		new Handler().post(new Runnable() {
			public void run() {
				Request request = Request.requestHomeProduct("0", page);
				// The reply for Constant.REQUEST_HOME_PRODUCT comes back through doResponse, and
				// failures through doError.
				new HttpThread(request, HomeFragment.this);
			}
		});
	}
	
    //从服务器拉取广告图片信息
	private void requestHomeImages() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Request request = Request.requestHomeImages();
				new HttpThread(request, HomeFragment.this);
			}
		});
	}

	private void requestProductList(final int city_id, final int type_id,
			final String orderby) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Request request = Request.requestProduct(city_id, type_id,
						orderby, page);
				new HttpThread(request, HomeFragment.this);
			}
		});
	}

	private void requestProvinceList() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Request request = Request.requestHomeProvince();
				new HttpThread(request, HomeFragment.this);
			}
		});
	}

	private void requestProductType() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Request request = Request.requestHomeProductType();
				new HttpThread(request, HomeFragment.this);
			}
		});
	}

	/**
	 * Sends each reply to its parser by request id; replies with any other id are ignored.
	 */
	@Override
	public void doResponse(int reqID, String response) {
		if (reqID == Constant.REQUEST_HOME_PRODUCT) {
			requestHomeProduct(response);
		} else if (reqID == Constant.REQUEST_HOME_PROVINCE) {
			requestHomeProvince(response);
		} else if (reqID == Constant.REQUEST_HOME_PRODUCT_TYPE) {
			requestProductType(response);
		} else if (reqID == Constant.REQUEST_HOME_IMAGES) {
			requestHomeImages(response);
		}
	}

	private void requestHomeProduct(String response) {
		JSONObject json, item;
		try {
			json = new JSONObject(response);
			// A nonzero errorid is reported as message 3 and leaves the shared lists untouched.
			int errid = json.getInt("errorid");
			if (errid == 0) {
				// 加载
				Common.productList.clear();
				// productCount is refreshed on every page, so the completeness checks in message 0
				// use the latest total.
				productCount = json.getInt("count");
				JSONArray product_jsonArray = json.getJSONArray("list");
				int size = product_jsonArray.length();
				for (int i = 0; i < size; i++) {
					item = product_jsonArray.getJSONObject(i);
					int id = item.getInt("id");
					String title = Common.getString(item, "title");
					String logo = Common.getString(item, "logo");
					String price = Common.getString(item, "price");
					int sell = item.getInt("sell");
					Common.productList.add(new Product(id, title, logo, price,
							sell));
				}
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// JSON数据解析地区列表
	private void requestHomeProvince(String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0) {
				// The cached list is rebuilt on every successful reply, so a second fetch cannot
				// duplicate entries.
				Common.provinceList.clear();
				JSONArray province_jsonArray = json.getJSONArray("list");
				int size = province_jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = province_jsonArray.getJSONObject(i);
					int id = item.getInt("id");
					String name = Common.getString(item, "name");
					Province province = new Province(id, name);
					Common.provinceList.add(province);
				}
				// Message 0 opens the popup anchored on areaBtn; message 1 shows a no-information
				// toast.
				provinceHandle.sendEmptyMessage(0);
			} else {
				provinceHandle.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// JSON数据解析首页图片
	private void requestHomeImages(String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0) {
				// Only the image list is kept here; homeimgHandler decides which view each image
				// goes to.
				Common.homeImageslist.clear();
				JSONArray img_jsonarray = json.getJSONArray("img");
				int size = img_jsonarray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = img_jsonarray.getJSONObject(i);
					String urlString = Common.getString(item, "img");
					String typeString = Common.getString(item, "type");
					// Only an image of type "6" carries the shop id for pane3; if several match,
					// the last one wins.
					if (typeString.equals("6")) {
						ssid = Common.getString(item, "cid");
					}

					HomeImage homeImage = new HomeImage(urlString, typeString);
					Common.homeImageslist.add(homeImage);
				}
				homeimgHandler.sendEmptyMessage(0);

			} else {
				homeimgHandler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// JSON数据解析产品类别列表
	private void requestProductType(String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0) {
				// Rebuilt on every successful reply, like the province list; each entry keeps the
				// "pid" and "title" values.
				Common.productTypeList.clear();
				JSONArray product_jsonArray = json.getJSONArray("list");
				int size = product_jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = product_jsonArray.getJSONObject(i);
					int pid = item.getInt("pid");
					String title = Common.getString(item, "title");
					ProductType type = new ProductType(pid, title);
					Common.productTypeList.add(type);
				}
				// Message 0 opens the type popup anchored on typeBtn.
				productTypeHandle.sendEmptyMessage(0);
			} else {
				productTypeHandle.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The error text travels in the message Bundle under "error", and message 2 shows it in
	 * headLine through requestError.
	 */
	@Override
	public void doError(String error) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error", error);
		msg.setData(bundle);
		msg.what = 2;
		handler.sendMessage(msg);
	}

	// 滚动事件
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Marks that the last row is on screen. With first 5, visible 3 and total 8 it is set; the
		// totalItemCount check keeps an empty list from counting.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount
				&& totalItemCount > 0) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Common.msgShow(context, "执行了");
		// More is loaded only when the list is at its end and has come to rest, not on every
		// scroll frame.
		if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
			// With 3 of 10 shown, it shows the footer and sends message 1; with 10 of 10 it turns
			// the footer into the all-loaded notice.
			if (productList.size() < productCount) {
				moreView.setVisibility(View.VISIBLE);
				Common.msgShow(context, "加载第二次去了");
				handler.sendEmptyMessage(1);

			} else {
				progressBar.setVisibility(View.INVISIBLE);
				loadText.setText("所有产品都在这里！");
			}
			// Reset so that the next load needs another scroll to the end.
			isLastRow = false;
		}
	}

	/**
	 * Replaces whatever headLine holds with the no-information layout showing msg, at full size.
	 */
	private void requestError(String msg) {
		headLine.removeAllViews();
		View layout = LayoutInflater.from(context).inflate(
				R.layout.without_info, null);
		TextView text = (TextView) layout.findViewById(R.id.error);
		text.setText(msg);
		LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
		headLine.addView(layout, params);
	}

	/**
	 * Expects an Integer page index in msg.obj: that dot gets dotoff, the rest doton, and
	 * cur_index records the index. It does nothing while imgView is unset.
	 */
	public Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (imgView == null) {
				return;
			}
			int size = imgView.length;
			for (int i = 0; i < size; i++) {
				if (i == (Integer) msg.obj) {
					imgView[(Integer) msg.obj]
							.setImageResource(R.drawable.dotoff);
					cur_index = (Integer) msg.obj;
				} else {
					imgView[i].setImageResource(R.drawable.doton);
				}
			}
		}
	};

	/**
	 * 处理第一次加载进来的数据
	 */
	private void prepareData() {
		// Shows at most ItemCountofLoad products of the first page: a page of 10 gives 3, a page
		// of 2 gives 2. productList is cleared first, so a repeated first load does not duplicate
		// rows.
		int size;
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
	 * 处理加载更多的数据
	 */
	private void loadMoreData() {
		// Appends the whole latest page. With 3 shown and a page of 3 returned, count becomes 6,
		// which message 0 then compares with productCount.
		count = adapter.getCount();
		int size = Common.productList.size();
		for (int i = 0; i < size; i++) {
			Product product = Common.productList.get(i);
			productList.add(product);
		}
		count = productList.size();
	}

	/**
	 * 更新图像
	 */
	private Handler testhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			testViewPager.setCurrentItem(currentItem);
		}

	};

	/**
	 * 开启线程刷新界面
	 * 
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			// Steps the page cyclically: with 3 views the order is 0, 1, 2, 0. testImageViews must
			// not be empty, or the modulo divides by zero.
			synchronized (testViewPager) {
				System.out.println("currentItem" + currentItem);
				currentItem = (currentItem + 1) % testImageViews.size();
				testhandler.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * 监听图片页面
	 * 
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		/**
		 * Starts at 0 to match the pager's first page, so the first selection clears the right
		 * dot.
		 */
		private int oldPosition = 0;

		public void onPageScrollStateChanged(int position) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			// Keeps currentItem in step with manual swipes, so the next timed step goes on from
			// the page the user chose.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}

	/**
	 * Messages: 0 shows a received product page, 1 asks for the next page, 2 shows an error text
	 * from doError, 3 a nonzero errorid, 4 no network at start, and -1 only shows a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isLoading = false;
				// A total of 0 shows the no-information view and builds no list.
				if (productCount == 0) {
					requestError("暂无信息");
					break;
				}
				// First page: the progress view gives way to the list, and the adapter, footer and
				// listeners are set up once.
				if (page == 1) {
					headLine.removeAllViews();
					headLine.addView(listView);
					prepareData();
					count = productList.size();
					adapter = new HomeProductAdapter(context, productList);
					// The footer is added before setAdapter, as older ListView versions require.
					listView.addFooterView(moreView);
					listView.setAdapter(adapter);
					// If the first page already holds every product, the footer shows the
					// all-loaded notice and no scroll listener for more pages is registered.
					if (productCount == productList.size()) {
						progressBar.setVisibility(View.INVISIBLE);
						Common.msgShow(context, "图片全部加载完成！");
						loadText.setText("所有产品都在这里！");
					} else {
						huadong();
					}
					Common.setListViewHeightBasedOnChildren(listView);
					listView.setOnScrollListener(HomeFragment.this);
					// Product taps open the detail screen; the footer row is filtered out in
					// itemlistener.
					listView.setOnItemClickListener(itemlistener);
					adapter.notifiy();
				} else {
					// Later pages: append, resize the list and refresh the adapter, then show
					// either the all-loaded notice or the loading footer again.
					loadMoreData();
					Common.setListViewHeightBasedOnChildren(listView);
					adapter.notifiy();
					if (count == productCount) {
						progressBar.setVisibility(View.INVISIBLE);
						Common.msgShow(context, "所有数据加载完成！");
						loadText.setText("所有产品都在这里！");
					} else {
						huadong();
						progressBar.setVisibility(View.VISIBLE);
						loadText.setText("数据加载中...");
					}
				}

				break;
			case 1:
				// page is advanced before the request, so requestProductList sends the next page
				// number. Message 1 is sent both from the list scroll callback and from the scroll
				// view's stop callback; while a page is on its way, further stops ask for nothing.
				if (isLoading)
					break;
				isLoading = true;
				page++;
				requestProductList();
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
				break;
			case -1:
				Common.msgShow(context, "网络连接故障！");
				break;
			}
		}
	};

	/**
	 * The footer is the row after the last product, so with 3 products a tap on position 3 is
	 * ignored rather than reading past the list.
	 */
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (position >= productList.size()) {
				return;
			}
			Product product = productList.get(position);
			Intent it = new Intent(context, ProductDetailActivity.class);
			// The Product is sent whole as the "data" extra, with "isShow" set to 0.
			it.putExtra("data", product);
			it.putExtra("isShow", 0);
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	/**
	 * Message 0 shows the province popup under areaBtn; anything else shows a toast.
	 */
	Handler provinceHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				provincePop(areaBtn);
			} else {
				Common.msgShow(context, "暂无信息!");
			}
		}
	};
	Handler productTypeHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				productTypePop(typeBtn);
			} else {
				Common.msgShow(context, "暂无信息!");
			}
		}
	};

	/**
	 * Sends each image to a view by its numeric type: types below 4 fill up to three carousel
	 * slots in order, and types 4 to 10 go to pane1 through pane7. A type that is not a number
	 * makes Integer.parseInt throw.
	 */
	Handler homeimgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				int t = 0;
				for (int i = 0; i < Common.homeImageslist.size(); i++) {

					// With types 1, 2, 4, 3, 1 the carousel gets the first, second and fourth
					// images; the last is skipped because t has reached 3, and the third goes to
					// pane1.
					if (Integer
							.parseInt(Common.homeImageslist.get(i).getTypeString()) < 4
							&& t < 3) {
						urlStrings[t] = "http://www.shop.example/platform/admin-ad/"
								+ Common.homeImageslist.get(i).getUrlString();
						t++;
					}
					if (Integer
							.parseInt(Common.homeImageslist.get(i).getTypeString()) == 4) {
						ImageLoader.getInstance()
								.displayImage(
										"http://www.shop.example/platform/admin-ad/"
												+ Common.homeImageslist.get(i)
														.getUrlString(), pane1,
										options);
					}
					if (Integer
							.parseInt(Common.homeImageslist.get(i).getTypeString()) == 5) {
						ImageLoader.getInstance()
								.displayImage(
										"http://www.shop.example/platform/admin-ad/"
												+ Common.homeImageslist.get(i)
														.getUrlString(), pane2,
										options);
					}
					if (Integer
							.parseInt(Common.homeImageslist.get(i).getTypeString()) == 6) {
						ImageLoader.getInstance()
								.displayImage(
										"http://www.shop.example/platform/admin-ad/"
												+ Common.homeImageslist.get(i)
														.getUrlString(), pane3,
										options);
					}
					if (Integer
							.parseInt(Common.homeImageslist.get(i).getTypeString()) == 7) {
						ImageLoader.getInstance()
								.displayImage(
										"http://www.shop.example/platform/admin-ad/"
												+ Common.homeImageslist.get(i)
														.getUrlString(), pane4,
										options);
					}
					if (Integer
							.parseInt(Common.homeImageslist.get(i).getTypeString()) == 8) {
						ImageLoader.getInstance()
								.displayImage(
										"http://www.shop.example/platform/admin-ad/"
												+ Common.homeImageslist.get(i)
														.getUrlString(), pane5,
										options);
					}
					if (Integer
							.parseInt(Common.homeImageslist.get(i).getTypeString()) == 9) {
						ImageLoader.getInstance()
								.displayImage(
										"http://www.shop.example/platform/admin-ad/"
												+ Common.homeImageslist.get(i)
														.getUrlString(), pane6,
										options);
					}
					if (Integer
							.parseInt(Common.homeImageslist.get(i).getTypeString()) == 10) {
						ImageLoader.getInstance()
								.displayImage(
										"http://www.shop.example/platform/admin-ad/"
												+ Common.homeImageslist.get(i)
														.getUrlString(), pane7,
										options);
					}
					// This runs inside the item loop, so each pass loads every carousel view again
					// from the current urlStrings; the final pass uses every address collected.
					if (urlStrings != null) {
						for (int j = 0; j < testImageViews.size(); j++) {
							ImageLoader.getInstance().displayImage(
									urlStrings[j], testImageViews.get(j),options);
						}
					}
				}

			} else {
				Common.msgShow(context, "图片获取失败");
			}
		}
	};

	/**
	 * 地区列表筛选
	 */
	public void provincePop(View v) {

		// Created once and reused; its width is a third of Constant.SCREENWIDTH.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(provinceView,
					Constant.SCREENWIDTH / 3, LayoutParams.WRAP_CONTENT);
		}

		// A new adapter is built from the current Common.provinceList on each show, so a refreshed
		// list appears.
		provinceAdapter = new ProvinceAdapter(context, Common.provinceList);
		ListView listview = (ListView) provinceView
				.findViewById(R.id.list_view);
		listview.setAdapter(provinceAdapter);

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		// Together with setOutsideTouchable, a background drawable lets a tap outside close the
		// popup.
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(color);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Shown just below the anchor, which is the button that was tapped or areaBtn after a
		// fetch.
		mPopupWindow.showAsDropDown(v);
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}

		});

	}
   
	//显示产品类别页面
	public void productTypePop(View v) {
		// Shares provinceView with the other two popups; showing it puts the type adapter on the
		// shared list.
		if (typePopu == null) {
			typePopu = new PopupWindow(provinceView, Constant.SCREENWIDTH / 3,
					LayoutParams.WRAP_CONTENT);
		}

		typeAdapter = new HomeProductTypeAdapter(context,
				Common.productTypeList);
		ListView listview = (ListView) provinceView
				.findViewById(R.id.list_view);
		listview.setAdapter(typeAdapter);

		typePopu.setOutsideTouchable(true);
		typePopu.setFocusable(true);
		typePopu.setTouchable(true);
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		typePopu.setBackgroundDrawable(color);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		typePopu.showAsDropDown(v);
		typePopu.update();
		typePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}

		});
	}

	//人气筛选
	public void popularityPop(View v) {

		if (popWindow == null) {
			popWindow = new PopupWindow(provinceView, Constant.SCREENWIDTH / 3,
					LayoutParams.WRAP_CONTENT);
		}
		// Popularity items come from Common.loadPopularityItem rather than the server, and only
		// while the list is empty.
		if (Common.popularityList.size() == 0) {
			Common.loadPopularityItem(context);
		}
		popularityAdapter = new PopularityAdapter(context, Common.popularityList);
		ListView listview = (ListView) provinceView
				.findViewById(R.id.list_view);
		listview.setAdapter(popularityAdapter);

		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setTouchable(true);
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		popWindow.setBackgroundDrawable(color);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popWindow.showAsDropDown(v);
		popWindow.update();
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}

		});
	}
	/**
	* 首先判断是否扫码成功
	*/
	@Override  
	public void onActivityResult(int requestCode,int resultCode, Intent data) {  
			super.onActivityResult(requestCode, resultCode, data);  
			// Only a successful scan is handled; the decoded text is read from the "result" extra
			// and passed on as the "result" argument.
			if (resultCode == getActivity().RESULT_OK) {  
				String scanResult= data.getExtras().getString("result");  
				Bitmap bitmap =  data.getParcelableExtra("bitmap");
				
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ScanResultFragment resultFragment = new ScanResultFragment();
				Bundle bundle = new Bundle();
				bundle.putString("result",scanResult);
				resultFragment.setArguments(bundle);
				// The result fragment is added into the tab content container over this one, and
				// the back-stack entry lets Back remove it.
				ft.add(R.id.realtabcontent, resultFragment);
				ft.addToBackStack(null);
				ft.commit();
				ft.setCustomAnimations(android.R.animator.fade_in,
						android.R.animator.fade_out);
				
			}  
	}    

	
	@Override
	public void onPause() {
		super.onPause();
		// Common.productList is emptied whenever this fragment pauses.
		Common.productList.clear();
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must be a MainActivity containing a TabHost, or this cast fails.
		final TabHost host = (TabHost) ((MainActivity) getActivity())
				.findViewById(android.R.id.tabhost);

		pane1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Common.orderby is set before switching, as the sort order for the "product" tab:
				// pane1 uses "2", pane2 and pane7 use "1", pane6 uses "4".
				Common.orderby = "2";
				host.setCurrentTabByTag("product");
			}
		});

		pane2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.orderby = "1";
				host.setCurrentTabByTag("product");
			}
		});

		pane3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShopDetailActivity.class);
				// ssid is parsed on click, so the shop id from the latest type "6" image is used,
				// or the default "1".
				intent.putExtra("sid", Integer.parseInt(ssid));
				startActivity(intent);

			}
		});

		pane4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// pane4 switches to the "news" tab and leaves Common.orderby as it is.
				host.setCurrentTabByTag("news");
			}
		});

		pane6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.orderby = "4";
				host.setCurrentTabByTag("product");
			}
		});

		pane7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.orderby = "1";
				host.setCurrentTabByTag("product");
			}
		});
	}
}
