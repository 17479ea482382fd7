/*
 * Shows a user's product and shop collections as two swipeable lists with a sliding cursor under
 * the tab labels, fetching each list from the server one page at a time. A request goes out
 * through HttpThread; doResponse routes the JSON reply by request id to a parser. The parser
 * refills Common.productCollectList or Common.shopCollectList with only the latest page and posts
 * a message to the matching Handler, which builds or extends that tab's list. Stopping at the
 * bottom of a list posts message 1, which advances that tab's page number and requests again. The
 * product list loads after the view is created, and the shop list loads each time its tab is
 * selected. initImageView must run before initViewPager, because the page-change listener reads
 * offset and bmpW when it is built.
 */
package com.norlevik.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlevik.adapter.MainPagerAdapter;
import com.norlevik.adapter.ProductionCollectAdapter;
import com.norlevik.adapter.ShopCollectAdapter;
import com.norlevik.data.ProductCollect;
import com.norlevik.data.ShopCollect;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts two collection tabs in a ViewPager: page 0 holds product collections and page 1 holds shop
 * collections. Each tab pages its data from the server through its own Handler and "load more"
 * footer view.
 */
public class CollectionFragment extends Fragment implements HttpListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	private List<View> listViews; // Tab页面列表
	private ViewPager mPager; // 页卡内容
	private ImageView cursor;// 动画图片
	private TextView production_mark, shop_mark; // 切换项
	/**
	 * Width in pixels of the collection_line drawable, used with offset to place and slide the
	 * cursor.
	 */
	private int bmpW;// 动画图片宽度
	/**
	 * Left margin that centres the cursor under one half of the screen; set once in initImageView.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Selected page, 0 for products and 1 for shops; onScrollStateChanged reads it to pick which
	 * list's paging to drive.
	 */
	private int currIndex = 0;// 当前页卡编号
	private TextView back_text;
	Context context;
	View rootView,productionView, shopView, moreView, productMoreView;
	ImageView back;
	ListView shop_list_view, product_list_view;
	TextView loadText, productLoadText;
	LinearLayout production_headLine, shop_headLine;
	ProgressBar progressBar, productProgressBar;
	/**
	 * shopCollectCount and productCount hold the server-reported totals. productShownCount mirrors
	 * count for the product tab.
	 */
	private int shopCollectCount,productCount,productShownCount;
	/**
	 * Number of shop items now in shopList; compared with shopCollectCount to choose the footer
	 * text.
	 */
	private int count;
	private ArrayList<ShopCollect> shopList = new ArrayList<ShopCollect>();
	private ArrayList<ProductCollect> productList = new ArrayList<ProductCollect>();
	ShopCollectAdapter shopAdapter;
	ProductionCollectAdapter productAdapter;
	/**
	 * Set by onScroll when the last row is visible and cleared after the idle check; both lists
	 * share this one flag.
	 */
	private boolean isLastRow;
	private boolean isShopLoading, isProductLoading;// 下一页请求尚未返回
	/**
	 * Upper bound on how many parsed items prepareData and prepareProductData copy into a freshly
	 * built list.
	 */
	private final int ItemCountofLoad = 10;
	/**
	 * page is for shops and productPage is for products. Each restarts at 1 in requestShop or
	 * requestProduct.
	 */
	private int page = 1,productPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载应用程序级变量
		this.context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 引入布局文件
		rootView = inflater.inflate(R.layout.activity_collection, container,
				false);
		// 初始化参数
		initImageView();
		// 设置布局
		initLayout();
		// 初始化ViewPager页卡，设置滑动监听
		initViewPager();
		// 向服务器请求产品收藏数据
		new Handler().post(new Runnable(){
			@Override
			public void run() {
				requestProduct();
			}
		});
		return rootView;
	}

	private void initImageView() {
		back = (ImageView) rootView.findViewById(R.id.back);

		cursor = (ImageView) rootView.findViewById(R.id.cursor);
		// 得到图片的宽度
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.collection_line).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenW = dm.widthPixels;
		// Example: screenW 720 and bmpW 200 give offset (360 - 200) / 2 = 80, so the cursor starts
		// 80 pixels in from the left edge.
		offset = (screenW / 2 - bmpW) / 2;
		// 设置动画初始位置
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);

	}

	
	private void initLayout() {
		production_mark = (TextView) rootView.findViewById(R.id.product_collect);
		shop_mark = (TextView) rootView.findViewById(R.id.shop_collect);
		
		production_mark.setOnClickListener(new MyOnClickListener(0));
		shop_mark.setOnClickListener(new MyOnClickListener(1));
		
		// 加载更多
		moreView = View.inflate(context, R.layout.load, null);
		loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
		progressBar = (ProgressBar) moreView.findViewById(R.id.progressBar2);
		productMoreView = View.inflate(context, R.layout.load, null);
		productLoadText = (TextView) productMoreView.findViewById(R.id.loadmore_text);
		productProgressBar = (ProgressBar) productMoreView.findViewById(R.id.progressBar2);
		//添加页卡视图
		productionView = View.inflate(context, R.layout.list_layout, null);
		shopView = View.inflate(context, R.layout.list_layout, null);
		
		production_headLine = (LinearLayout) productionView.findViewById(R.id.head_line);
		shop_headLine = (LinearLayout) shopView.findViewById(R.id.head_line);
		shop_list_view = (ListView) shopView.findViewById(R.id.list_view);
		product_list_view = (ListView) productionView.findViewById(R.id.list_view);
	}

	private void initViewPager() {
		// 点击返回按钮 - 返回上一界面
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.popBackStack();
			}
		});
		mPager = (ViewPager) rootView.findViewById(R.id.vPager);

		listViews = new ArrayList<View>();// 页面列表
		// The order of listViews fixes the page indices used throughout: 0 for products, 1 for
		// shops.
		listViews.add(productionView);
		listViews.add(shopView);
		mPager.setAdapter(new MainPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Switches the pager to a fixed page when a tab label is tapped; the page-change listener then
	 * moves the cursor and, for shops, loads data.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		/**
		 * These values are computed once, when initViewPager builds the listener. Example: offset
		 * 80 and bmpW 200 give one = 360, half of a 720-pixel screen, which is the distance
		 * between the two cursor positions.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		int two = one * 2;// 页卡1 -> 页卡3 偏移量


		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				// The selected tab's label turns black, and the other tab's label gets the
				// 0xfff35494 colour.
				production_mark.setTextColor(Color.BLACK);
				shop_mark.setTextColor(0xfff35494);
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				production_mark.setTextColor(0xfff35494);
				shop_mark.setTextColor(Color.BLACK);
				// Selecting page 1 always restarts the shop list from its first page.
				requestShop();
				break;			
			}
			// currIndex is updated here so that later scroll events drive the paging of the newly
			// shown list.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}
	
	
	/**
	 * A Handler made with no arguments is bound to the looper of the thread that builds the
	 * fragment. The parsers hand UI work to it through these codes: -1 no network, 0 a page was
	 * parsed, 1 request the next page, 2 an error text under the bundle key error, 3 the server
	 * returned a nonzero errorid.
	 */
	Handler shopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1: // 无网络连接，或者网络连接故障
				Common.msgShow(context, "网络连接故障！");
				break;
			case 0: // 数据加载成功
				// Clearing the flag here lets the next stop at the bottom of the list ask for
				// another page.
				isShopLoading = false;
				// A total of zero replaces the list area with a no-information message, and no
				// adapter is built.
				if(shopCollectCount == 0){
					Common.requestError(context, shop_headLine, "暂无信息");
					break;
				}
				// Page 1 means a fresh load started by requestShop, so the progress view in
				// shop_headLine is swapped for the list, and a new adapter is built over the first
				// page.
				if(page == 1){
					shop_headLine.removeAllViews();   
					shop_headLine.addView(shop_list_view);
					prepareData();
					count = shopList.size();
					shopAdapter = new ShopCollectAdapter(context, shopList);
					
					// The footer is added before setAdapter, which ListView requires on older
					// platform versions. requestShop removes it first, so a reload does not stack
					// a second footer.
					shop_list_view.addFooterView(moreView);
					shop_list_view.setAdapter(shopAdapter);
					shop_list_view.setOnScrollListener(CollectionFragment.this);
					shop_list_view.setOnItemClickListener(CollectionFragment.this);
					// When the first reply already holds the whole total, for example 7 of 7, the
					// footer shows the end text at once.
					if(shopCollectCount == Common.shopCollectList.size()){
						progressBar.setVisibility(View.INVISIBLE);
						loadText.setText("所有的商家都在这里！");
					}
				}else{
					// Later pages are appended to shopList, and the adapter is told to redraw.
					loadMoreData();
					
					shopAdapter.notifyDataSetChanged();
					// Example: a total of 23 arriving in pages of 10 gives counts 10, 20 and 23;
					// only at 23 does the footer switch to the end text.
					if (count == shopCollectCount) {
						progressBar.setVisibility(View.INVISIBLE);
						loadText.setText("所有商家都在这里！");
					} else {
						progressBar.setVisibility(View.VISIBLE);
						loadText.setText("数据加载中...");
					}
				}
				break;
			case 1: // 加载下一页
				// The page number is advanced before the request is built, so the request asks for
				// the next page. While a page is on its way, further stops ask for nothing.
				if (isShopLoading)
					break;
				isShopLoading = true;
				page++;
				requestShopCollect();
				
				break;
			case 2: //信息请求错误
				Bundle b = msg.getData();
				String error = b.getString("error");
				Common.requestError(context, shop_headLine, error);
				break;
			case 3:
				Common.requestError(context, shop_headLine, "网络请求失败!");
				break;
			}
		}
	};
	
	/**
	 * Same message codes as shopHandler, applied to the product tab with productPage, productCount
	 * and productShownCount.
	 */
	Handler productHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1: // 无网络连接，或者网络连接故障
				Common.msgShow(context, "网络连接故障！");
				break;
			case 0: // 数据加载成功
				isProductLoading = false;
				if(productCount == 0){
					Common.requestError(context, production_headLine, "暂无信息");
					break;
				}
				if(productPage == 1){
					production_headLine.removeAllViews();   
					production_headLine.addView(product_list_view);
					prepareProductData();
					productShownCount = productList.size();
					productAdapter = new ProductionCollectAdapter(context, productList);
					
					product_list_view.addFooterView(productMoreView);
					product_list_view.setAdapter(productAdapter);
					product_list_view.setOnScrollListener(CollectionFragment.this);
					product_list_view.setOnItemClickListener(CollectionFragment.this);
					if(productCount == Common.productCollectList.size()){
						productProgressBar.setVisibility(View.INVISIBLE);
						productLoadText.setText("所有的产品都在这里！");
					}
				}else{
					loadProductMoreData();
					
					productAdapter.notifyDataSetChanged();
					if (productShownCount == productCount) {
						productProgressBar.setVisibility(View.INVISIBLE);
						productLoadText.setText("所有产品都在这里！");
					} else {
						productProgressBar.setVisibility(View.VISIBLE);
						productLoadText.setText("数据加载中...");
					}
				}
				break;
			case 1:
				if (isProductLoading)
					break;
				isProductLoading = true;
				productPage ++;
				requestProductCollect();
				
				break;
			case 2: //信息请求错误
				Bundle b = msg.getData();
				String error = b.getString("error");
				Common.requestError(context, production_headLine, error);
				break;
			case 3:
				Common.requestError(context, production_headLine, "网络请求失败!");
				break;
			}
		}
	};
	
	/**
	 * Sends the logged-in user's id with the current page number; this fragment is passed as the
	 * listener whose doResponse receives the reply.
	 */
	private void requestShopCollect(){
		
		Request request = Request.requestShopCollect(String.valueOf(Common.user.getId()),page);

		// 创建HttpThread对象进行网络请求
		new HttpThread(request, this);
	}
	
	private void requestProductCollect(){
		
		Request request = Request.requestProductCollect(String.valueOf(Common.user.getId()),productPage);

		// 创建HttpThread对象进行网络请求
		new HttpThread(request, this);
	}
	
	/**
	 * Resetting page to 1 makes the next code 0 rebuild the list rather than append to it. A
	 * progress view replaces the list area until the reply arrives, and with no network, code -1
	 * is sent and no request is made.
	 */
	private void requestShop(){
		page = 1;
		
		Common.setProgressDialog(context, shop_headLine);
		shop_list_view.removeFooterView(moreView);
		if (Common.isNetworkConnected(context)) {
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					requestShopCollect();
				}
			});
		} else {
			shopHandler.sendEmptyMessage(-1);
		}
	}
	
	private void requestProduct(){
		productPage = 1;
		
		Common.setProgressDialog(context, production_headLine);
		product_list_view.removeFooterView(productMoreView);
		if (Common.isNetworkConnected(context)) {
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					requestProductCollect();
				}
			});
		} else {
			productHandler.sendEmptyMessage(-1);
		}
	}
	/**
	 * Copies at most ItemCountofLoad items from the latest parsed page into a cleared shopList.
	 * Example: 14 parsed items give 10 copied, and 6 give 6.
	 */
	private void prepareData(){
		int size;
		if(Common.shopCollectList.size() >= ItemCountofLoad){
			size = ItemCountofLoad;
		}else{
			size = Common.shopCollectList.size();
		}
		shopList.clear();
		for(int i = 0; i < size; ++i){
			ShopCollect shop = Common.shopCollectList.get(i);
			shopList.add(shop);
		}
			
	}
	
	private void prepareProductData(){
		int size;
		if(Common.productCollectList.size() >= ItemCountofLoad){
			size = ItemCountofLoad;
		}else{
			size = Common.productCollectList.size();
		}
		productList.clear();
		for(int i = 0; i < size; ++i){
			ProductCollect product = Common.productCollectList.get(i);
			productList.add(product);
		}	
	}
	
	/**
	 * Appends every item of the latest parsed page, with no cap, then sets count to the new size
	 * of shopList.
	 */
	private void loadMoreData(){
		
		count = shopAdapter.getCount();
		
		int size = Common.shopCollectList.size();
		
		for (int i = 0; i < size; i++) {
			ShopCollect shop = Common.shopCollectList.get(i);
			shopList.add(shop);
		}
		count = shopList.size();
	}
	
	private void loadProductMoreData(){
		
		productShownCount = productAdapter.getCount();
		
		int size = Common.productCollectList.size();
		
		for (int i = 0; i < size; i++) {
			ProductCollect product = Common.productCollectList.get(i);
			productList.add(product);
		}
		productShownCount = productList.size();
	}
	
	/**
	 * Handles a shop reply. On errorid "0" it replaces the shared list with the list entries,
	 * stores the server total from count, and sends code 0; any other errorid sends code 3. A
	 * JSONException, such as a missing errorid, msg, count or list, is only printed, and no
	 * message is sent.
	 */
	private void requestShopListResponse(String response){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			String errid = jsonObject.getString("errorid");
			jsonObject.getString("msg");
			if(errid.equals("0")){
				// Clearing keeps only this page in the shared list, so loadMoreData can append it
				// whole without repeating earlier pages.
				Common.shopCollectList.clear();
				
				shopCollectCount = jsonObject.getInt("count");
				JSONArray shop_jsonArray = jsonObject.getJSONArray("list");
				int size = shop_jsonArray.length();
				for(int i = 0; i < size; ++i){
					JSONObject item = shop_jsonArray.getJSONObject(i);
					int sid = item.getInt("sid");
					String shop_name = Common.getString(item, "shop_name");
					String user_name = Common.getString(item, "user_name");
					String count = Common.getString(item, "count");
					String logo = Common.getString(item, "logo");
					// The constructor takes sid, shop_name, user_name, count and logo in that
					// order.
					Common.shopCollectList.add(new ShopCollect(sid,shop_name,user_name,count,logo));
				}
				shopHandler.sendEmptyMessage(0);
			}else{
				shopHandler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Mirrors requestShopListResponse for products, reading pid, title, logo, price and count, and
	 * reporting through productHandler.
	 */
	private void requestProductListResponse(String response){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			String errid = jsonObject.getString("errorid");
			jsonObject.getString("msg");
			if(errid.equals("0")){
				Common.productCollectList.clear();
				
				productCount = jsonObject.getInt("count");
				JSONArray product_jsonArray = jsonObject.getJSONArray("list");
				int size = product_jsonArray.length();
				for(int i = 0; i < size; ++i){
					JSONObject item = product_jsonArray.getJSONObject(i);
					int pid = item.getInt("pid");
					String title = Common.getString(item, "title");
					String logo = Common.getString(item, "logo");
					String price = Common.getString(item, "price");
					String count = Common.getString(item, "count");
					// The values are passed as title, price, count, logo, an order that differs
					// from the order in which they were read.
					Common.productCollectList.add(new ProductCollect(pid,title,price,count,logo));
				}
				productHandler.sendEmptyMessage(0);
			}else{
				productHandler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Replies whose request id matches neither constant are ignored.
	 */
	@Override
	public void doResponse(int reqID, String response) {
		// 18: 商家收藏列表, 17: 产品收藏列表
		if(reqID == Constant.REQUEST_SHOP_COLLECT){
			requestShopListResponse(response);
		}else if(reqID == Constant.REQUEST_PRODUCT_COLLECT){
			requestProductListResponse(response);
		}
	}

	@Override
	public void doError(String error) {

	}

	/**
	 * totalItemCount includes the footer, so the flag is set once the footer is on screen.
	 * Example: first 5, visible 6, total 11.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount>0){
            isLastRow = true;
        }
	}

	/**
	 * Acts only once scrolling stops with the last row shown. If fewer items are shown than the
	 * server total, it asks that tab's handler for the next page; otherwise the footer shows the
	 * end text. isLastRow is then reset, so the same stop does not trigger a second request.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(currIndex == 1){
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (shopList.size() < shopCollectCount) {
					moreView.setVisibility(View.VISIBLE);
					loadText.setText("数据加载中...");
					shopHandler.sendEmptyMessage(1);
				} else {
					progressBar.setVisibility(View.INVISIBLE);
					loadText.setText("所有的商家都在这里！");
				}
				isLastRow = false;
			}
		}else if(currIndex == 0){
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (productList.size() < productCount) {
					productMoreView.setVisibility(View.VISIBLE);
					productLoadText.setText("数据加载中...");
					productHandler.sendEmptyMessage(1);
				} else {
					productProgressBar.setVisibility(View.INVISIBLE);
					productLoadText.setText("所有的产品都在这里！");
				}
				isLastRow = false;
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

}
