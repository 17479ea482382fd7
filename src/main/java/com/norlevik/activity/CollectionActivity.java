/*
 * Shows the collected products and collected shops of the user in Common.user as two pages of a
 * ViewPager, each page a ListView filled from paged server requests. onCreate builds the views and
 * then posts the first product request; the shop list is requested again each time its page is
 * selected. Requests run on HttpThread with this activity as listener, and doResponse routes the
 * JSON by request ID to a parser. The parser fills the shared Common list and signals the matching
 * Handler, which builds the list on page 1 or appends to it on later pages. Scrolling to the
 * bottom sends message 1 to fetch the next page.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.adapter.MainPagerAdapter;
import com.norlevik.adapter.ProductionCollectAdapter;
import com.norlevik.adapter.ShopCollectAdapter;
import com.norlevik.application.MyApplication;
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
 * 我的收藏界面
 * 
 */
public class CollectionActivity extends Activity implements HttpListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener
{
	/**
	 * 查看收藏的商家列表
	 */
	ListView shop_list_view;
	/**
	 * 查看收藏的产品列表
	 */
	ListView product_list_view;
	/**
	 * 产品收藏页面
	 */
	View productionView;
	/**
	 * 商家收藏页面
	 */
	View shopView;
	/**
	 * 初始化时显示的数据条数
	 */
	private final int ItemCountofLoad = 10;
	/**
	 * Rows the shop adapter shows. prepareData rebuilds it from Common.shopCollectList on page 1,
	 * and loadMoreData appends to it on each later page.
	 */
	private ArrayList<ShopCollect> shopList = new ArrayList<ShopCollect>();
	private ArrayList<ProductCollect> productList = new ArrayList<ProductCollect>();
	/**
	 * 加载更多数据的布局
	 */
	View moreView, productMoreView;
	/**
	 * 加载更多数据显示的进度条
	 */
	ProgressBar progressBar, productProgressBar;
	/**
	 * 显示加载更多数据的文字
	 */
	TextView loadText, productLoadText;
	/**
	 * 是否滚动到底部
	 */
	private boolean isLastRow;

	/**
	 * 返回按钮
	 */
	private ImageView back;
	private ViewPager mPager;// 页卡内容
	private List<View> listViews;// Tab页面列表
	private ImageView cursor;// 动画图片
	TextView production_mark, shop_mark;
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private Context context = this;

	/** 产品收藏列表的头部 */
	LinearLayout production_headLine;
	/** 商家收藏列表的头部 */
	LinearLayout shop_headLine;

	/** 产品收藏列表适配器 */
	ProductionCollectAdapter productAdapter;
	/** 商家收藏列表适配器 */
	ShopCollectAdapter shopAdapter;
	/** 广告栏外部布局 */
	private RelativeLayout advRelativeLayout;
	/** 商家收藏列表数据个数 */
	private int shopCollectCount;
	/**
	 * Rows held after the last shop load; the handler compares it with shopCollectCount to choose
	 * the footer text.
	 */
	private int loadedShopCount;
	/**
	 * Server page number for the next shop request. initRequestShop resets it to 1, message 1
	 * increments it, and the handler reads it to choose between building the list and appending to
	 * it.
	 */
	private int shopPage = 1;

	/** 产品收藏列表数据个数 */
	private int productCount;
	/**
	 * Product counterpart of loadedShopCount, compared with productCount.
	 */
	private int loadedProductCount;
	/**
	 * Product page number, reset by requestProductList and incremented by productHandler message
	 * 1.
	 */
	private int productPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_collection);
		MyApplication.getInstance().addActivity(this);
		advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);

		// The ad banner is added only when a network is present; without one a toast appears, and
		// the pages are still built.
		if (Common.isNetworkConnected(context))
		{
			Common.addad(this, advRelativeLayout);
		}
		else
		{
			Common.msgShow(context, "请打开网络！");
		}
		// The order matters. initImageView finds back and cursor, and initLayout inflates
		// productionView and shopView; initViewPager uses all four.
		initImageView();
		initLayout();
		initViewPager();
		// Posting the product request lets onCreate finish laying out the pager before the header is
		// replaced with the progress view.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				requestProductList();
			}
		});
	}

	/**
	 * 初始化动画
	 */
	private void initImageView()
	{
		back = (ImageView) findViewById(R.id.back);
		cursor = (ImageView) findViewById(R.id.cursor);
		// The bitmap is decoded only to measure the cursor image width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.collection_line).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor under the first of two tabs. For example, on a 720 px screen with a
		// 120 px image, offset = (360 - 120) / 2 = 120.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		// Moves the cursor image to its start under the product tab.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void initLayout()
	{
		production_mark = (TextView) findViewById(R.id.product_collect);
		shop_mark = (TextView) findViewById(R.id.shop_collect);
		// Indexes 0 and 1 match the order of pages added to listViews: products first, shops
		// second.
		production_mark.setOnClickListener(new MyOnClickListener(0));
		shop_mark.setOnClickListener(new MyOnClickListener(1));

		/** 加载更多布局 */
		moreView = View.inflate(this, R.layout.load, null);
		loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
		progressBar = (ProgressBar) moreView.findViewById(R.id.progressBar2);
		// Each list gets its own footer inflated from the same layout, because one View cannot be
		// attached to two parents.
		productMoreView = View.inflate(this, R.layout.load, null);
		productLoadText = (TextView) productMoreView.findViewById(R.id.loadmore_text);
		productProgressBar = (ProgressBar) productMoreView.findViewById(R.id.progressBar2);
		/** 创建ViewPager的页面 */
		LayoutInflater mInflater = getLayoutInflater();
		// Both pages use list_layout. head_line holds the loading or error state until a handler
		// clears it and puts the ListView back in.
		productionView = mInflater.inflate(R.layout.list_layout, null);
		shopView = mInflater.inflate(R.layout.list_layout, null);

		production_headLine = (LinearLayout) productionView.findViewById(R.id.head_line);
		shop_headLine = (LinearLayout) shopView.findViewById(R.id.head_line);
		shop_list_view = (ListView) shopView.findViewById(R.id.list_view);
		product_list_view = (ListView) productionView.findViewById(R.id.list_view);

	}

	private void initViewPager()
	{
		/** 返回按钮监听事件 */
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same steps as the back key handling in onKeyDown.
				Common.tabIndex = 4;
				finish();
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
		});

		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		listViews.add(productionView);
		listViews.add(shopView);

		// Page 0 is products and page 1 is shops; currIndex, MyOnClickListener and
		// onScrollStateChanged all rely on this order.
		mPager.setAdapter(new MainPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		// The listener is attached after page 0 is selected, so the first product load comes from
		// the post in onCreate and not from onPageSelected.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * 请求数据
	 */
	private void requestShopCollect()
	{
		// Posting defers the request until the current message finishes. When message 1 triggers
		// it, shopPage has already been incremented.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				// The request carries the user id and the current page. The reply reaches
				// doResponse under REQUEST_SHOP_COLLECT.
				Request request = Request.requestShopCollect(String.valueOf(Common.user.getId()), shopPage);
				new HttpThread(request, CollectionActivity.this);
			}
		});
	}

	/**
	 * 请求数据
	 */
	private void requestProductCollect()
	{
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				Request request = Request.requestProductCollect(String.valueOf(Common.user.getId()), productPage);
				new HttpThread(request, CollectionActivity.this);
			}
		});
	}

	/**
	 * 初始化请求店铺解析数据
	 */
	private void initRequestShop()
	{
		shopPage = 1;
		// Puts the loading state into shop_headLine. On success, handler message 0 clears that
		// layout and adds the list back.
		Common.setProgressDialog(CollectionActivity.this, shop_headLine);
		// The footer is removed first because the first-page handler adds it again;
		// removing it keeps the list from getting two footers.
		shop_list_view.removeFooterView(moreView);
		if (Common.isNetworkConnected(CollectionActivity.this))
		{
			requestShopCollect();
		}
		else
		{
			// Message -1 only shows a toast, so the header keeps whatever setProgressDialog placed
			// in it.
			shopHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * 请求数据
	 */
	private void requestProductList()
	{
		// Resetting to 1 makes productHandler take the build path instead of appending.
		productPage = 1;
		Common.setProgressDialog(CollectionActivity.this, production_headLine);
		product_list_view.removeFooterView(productMoreView);
		if (Common.isNetworkConnected(CollectionActivity.this))
		{
			requestProductCollect();
		}
		else
		{
			productHandler.sendEmptyMessage(-1);
		}

	}

	/**
	 * 商家初始化加载数据
	 */
	private void prepareData()
	{
		int size = 0;
		// Takes at most ItemCountofLoad rows from the latest page. A page of 15 rows copies the
		// first 10; a page of 4 copies all 4.
		if (Common.shopCollectList.size() >= ItemCountofLoad)
		{
			size = ItemCountofLoad;
		}
		else
		{
			size = Common.shopCollectList.size();
		}
		shopList.clear();
		for (int i = 0; i < size; i++)
		{
			ShopCollect shop = Common.shopCollectList.get(i);
			shopList.add(shop);
		}

	}

	/**
	 * 产品初始化加载数据
	 */
	private void prepareProductData()
	{
		int size = 0;
		if (Common.productCollectList.size() >= ItemCountofLoad)
		{
			size = ItemCountofLoad;
		}
		else
		{
			size = Common.productCollectList.size();
		}
		productList.clear();
		for (int i = 0; i < size; i++)
		{
			ProductCollect product = Common.productCollectList.get(i);
			productList.add(product);
		}

	}

	/**
	 * 商家加载更多数据
	 */
	private void loadMoreData()
	{
		// This value is overwritten below; after the loop, loadedShopCount is always the total number of
		// shops held in shopList.
		loadedShopCount = shopAdapter.getCount();
		// Appends every row of the latest page, which the parser left alone in
		// Common.shopCollectList.
		int size = Common.shopCollectList.size();
		for (int i = 0; i < size; i++)
		{
			ShopCollect shop = Common.shopCollectList.get(i);
			shopList.add(shop);
		}
		loadedShopCount = shopList.size();

	}

	/**
	 * 产品加载更多数据
	 */
	private void loadProductMoreData()
	{
		// This value is overwritten below; loadedProductCount ends up as the full size of productList.
		loadedProductCount = productAdapter.getCount();
		int size = Common.productCollectList.size();
		for (int i = 0; i < size; i++)
		{
			ProductCollect product = Common.productCollectList.get(i);
			productList.add(product);
		}
		loadedProductCount = productList.size();
	}

	/**
	 * 请求商家收藏列表数据的解析
	 * 
	 * @param result
	 */
	private void requestShopListResponse(String result)
	{
		try
		{
			// Expects errorid, msg, count and a list of objects. A missing key throws
			// JSONException, which is only printed; no handler message is sent then.
			JSONObject jsonObject = new JSONObject(result);

			String errid = jsonObject.getString("errorid");
			jsonObject.getString("msg");
			// Only errorid "0" counts as success; any other value sends message 3, which shows the
			// request-failed text.
			if (errid.equals("0"))
			{
				// Cleared first so the shared list holds only this page; prepareData and
				// loadMoreData read it as the newest page.
				Common.shopCollectList.clear();
				// count is the server total across all pages. The handler and onScrollStateChanged
				// use it for their end-of-list checks.
				shopCollectCount = jsonObject.getInt("count");

				JSONArray shop_jsonArray = jsonObject.getJSONArray("list");
				int size = shop_jsonArray.length();
				for (int i = 0; i < size; i++)
				{
					JSONObject item = shop_jsonArray.getJSONObject(i);
					int sid = item.getInt("sid");
					String shop_name = Common.getString(item, "shop_name");
					String user_name = Common.getString(item, "user_name");
					String count = Common.getString(item, "count");
					String logo = Common.getString(item, "logo");
					// Constructor arguments are sid, shop name, user name, count, logo.
					Common.shopCollectList.add(new ShopCollect(sid, shop_name, user_name, count, logo));
				}

				shopHandler.sendEmptyMessage(0);

			}
			else
			{
				shopHandler.sendEmptyMessage(3);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 请求产品列表数据的解析
	 * 
	 * @param result
	 */
	private void requestProductListResponse(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);

			String errid = jsonObject.getString("errorid");
			jsonObject.getString("msg");
			if (errid.equals("0"))
			{
				Common.productCollectList.clear();
				// Total product count across pages, used like shopCollectCount.
				productCount = jsonObject.getInt("count");
				JSONArray product_jsonArray = jsonObject.getJSONArray("list");
				int size = product_jsonArray.length();
				for (int i = 0; i < size; i++)
				{
					JSONObject item = product_jsonArray.getJSONObject(i);
					int pid = item.getInt("pid");
					String title = Common.getString(item, "title");
					String logo = Common.getString(item, "logo");
					String price = Common.getString(item, "price");
					String count = Common.getString(item, "count");
					// Arguments go in the order pid, title, price, count, logo, which differs from
					// the order the fields are read.
					Common.productCollectList.add(new ProductCollect(pid, title, price, count, logo));
				}
				productHandler.sendEmptyMessage(0);
			}
			else
			{
				productHandler.sendEmptyMessage(3);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/** 刷新商家列表的Handler */
	private Handler shopHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Codes: 0 means a parsed page, 1 means fetch the next page, 2 shows the bundle's
			// "error" string, 3 means a non-zero errorid, and -1 means no network.
			switch (msg.what)
			{
			case 0:
				if (shopCollectCount == 0)// 如果没有数据
				{
					Common.requestError(CollectionActivity.this, shop_headLine, "暂无信息");
				}
				else
				{

					// The build path swaps the loading header for the list and creates a new
					// adapter over shopList.
					if (shopPage == 1)// 如果是初始化时加载数据
					{
						shop_headLine.removeAllViews();
						shop_headLine.addView(shop_list_view);
						prepareData();
						loadedShopCount = shopList.size();
						shopAdapter = new ShopCollectAdapter(CollectionActivity.this, shopList);
						// The footer is added before setAdapter, which older ListView versions
						// require.
						shop_list_view.addFooterView(moreView);
						shop_list_view.setAdapter(shopAdapter);
						shop_list_view.setOnScrollListener(CollectionActivity.this);
						shop_list_view.setOnItemClickListener(CollectionActivity.this);

						// If the count is 8 and the page returns 8, the footer shows the
						// all-loaded text at once. If the count is 25 and the page returns 10, the
						// footer keeps its loading state.
						if (shopCollectCount == Common.shopCollectList.size())// 如果加载的数据和实际的数据一样
						{
							progressBar.setVisibility(View.INVISIBLE);
							loadText.setText("所有的商家都在这里！");
						}
					}
					else
					{
						loadMoreData();
						shopAdapter.notifyDataSetChanged();
						// loadedShopCount is the size of the accumulated shopList after appending, so this
						// matches only when every page together adds up to the server total.
						if (loadedShopCount == shopCollectCount)
						{
							progressBar.setVisibility(View.INVISIBLE);
							loadText.setText("所有商家都在这里！");
						}
						else
						{
							progressBar.setVisibility(View.VISIBLE);
							loadText.setText("数据加载中...");
						}
					}
				}

				break;

			case 1:
				// The page advances before the request is posted, so the request asks for the next
				// page.
				shopPage++;
				requestShopCollect();
				break;
			case 2:
				String error = msg.getData().getString("error");
				Common.requestError(CollectionActivity.this, shop_headLine, error);
				break;
			case 3:
				Common.requestError(CollectionActivity.this, shop_headLine, "网络请求失败!");
				break;
			case -1:
				Common.msgShow(CollectionActivity.this, "网络连接故障！");
				break;

			default:
				break;
			}
		}

	};

	/** 刷新产品列表的Handler */
	private Handler productHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				if (productCount == 0)// 如果没有数据
				{
					Common.requestError(CollectionActivity.this, production_headLine, "暂无信息");
				}
				else
				{
					// Same build-or-append choice as the shop handler, keyed on productPage.
					if (productPage == 1)// 如果是初始化时加载数据
					{
						production_headLine.removeAllViews();
						production_headLine.addView(product_list_view);
						prepareProductData();
						loadedProductCount = productList.size();
						productAdapter = new ProductionCollectAdapter(CollectionActivity.this, productList);
						product_list_view.addFooterView(productMoreView);
						product_list_view.setAdapter(productAdapter);
						product_list_view.setOnScrollListener(CollectionActivity.this);
						product_list_view.setOnItemClickListener(CollectionActivity.this);

						// Compares the server total with the size of the first page, not with the
						// rows copied into productList.
						if (productCount == Common.productCollectList.size())// 如果加载的数据和实际的数据一样
						{
							productProgressBar.setVisibility(View.INVISIBLE);
							productLoadText.setText("所有的产品都在这里！");
						}
					}
					else
					{
						loadProductMoreData();
						productAdapter.notifyDataSetChanged();
						// loadProductMoreData sets loadedProductCount to the accumulated
						// productList size before this check.
						if (loadedProductCount == productCount)
						{
							productProgressBar.setVisibility(View.INVISIBLE);
							productLoadText.setText("所有产品都在这里！");
						}
						else
						{
							productProgressBar.setVisibility(View.VISIBLE);
							productLoadText.setText("数据加载中...");
						}

					}
				}

				break;

			case 1:
				productPage++;
				requestProductCollect();
				break;

			case 2:
				String error = msg.getData().getString("error");
				Common.requestError(CollectionActivity.this, production_headLine, error);
				break;
			case 3:
				Common.requestError(CollectionActivity.this, production_headLine, "网络请求失败!");
				break;
			case -1:
				Common.msgShow(CollectionActivity.this, "网络连接故障！");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void doError(String error)
	{
	}

	/**
	 * 请求数据之后进行的操作-处理获取的数据，显示在屏幕上
	 * 
	 * @param reqID
	 *            请求ID，用来判断是哪个网络请求
	 * @param result
	 */
	@Override
	public void doResponse(int reqID, String result)
	{
		// reqID tells which request this reply answers. Replies with any other ID are ignored.
		switch (reqID)
		{
		case Constant.REQUEST_SHOP_COLLECT:// 商家收藏
			requestShopListResponse(result);
			break;
		case Constant.REQUEST_PRODUCT_COLLECT:// 产品收藏
			requestProductListResponse(result);
			break;
		default:
			break;
		}
	}

	/**
	 * 按钮单击事件的内部类
	 */
	public class MyOnClickListener implements View.OnClickListener
	{
		private int index = 0;// 索引，用于判断是第几个button被点击

		public MyOnClickListener(int i)
		{
			index = i;// 传递是第几个button
		}

		@Override
		public void onClick(View v)
		{
			mPager.setCurrentItem(index);// 响应button点击事件
		}
	}

	/**
	 * 页卡切换监听器
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		/**
		 * The distance between the cursor positions of adjacent tabs. With offset 120 and bmpW
		 * 120, one = 360, half of a 720 px screen.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int arg0)
		{
			Animation animation = null;// 平移动画
			switch (arg0)// 判断选中的是第几个页卡
			{
			case 0:// 如果为第一个
				if (currIndex == 1)// 如果之前的currIndex == 1
				{
					animation = new TranslateAnimation(one, 0, 0, 0);// 从第二个Page移回第一个Page
				}
				else if (currIndex == 2)
				{
					animation = new TranslateAnimation(two, 0, 0, 0);// 从第三个Page移回第一个Page
				}

				// The selected tab's label gets 0xff000000 and the other label gets 0xfff35494;
				// case 1 swaps them.
				production_mark.setTextColor(0xff000000);
				shop_mark.setTextColor(0xfff35494);
				break;
			case 1:
				if (currIndex == 0)
				{
					animation = new TranslateAnimation(offset, one, 0, 0);// 从第一个Page移到第二个Page
				}
				else if (currIndex == 2)
				{
					animation = new TranslateAnimation(two, one, 0, 0);// 从第三个Page移到第二个Page
				}

				production_mark.setTextColor(0xfff35494);
				shop_mark.setTextColor(0xff000000);

				// Every switch to the shop tab resets shopPage to 1 and reloads from the first
				// page, rebuilding the shop list and its adapter each time.
				initRequestShop();
				break;
			default:
				break;
			}
			// Updated only after the switch, because each branch reads the previous page index to
			// choose the animation's start point.
			currIndex = arg0;// 将arg0赋给currIndex
			// Fill-after keeps the cursor at its end position, since the animation does not move
			// the view itself.
			animation.setFillAfter(true);// 动画终止时停留在最后一帧
			animation.setDuration(300);// 设置动画持续时间为300ms
			cursor.startAnimation(animation);// 启动动画
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// totalItemCount includes the footer. For example, with 10 rows the total is 11, and first
		// 5 plus 6 visible equals 11. A single flag serves both lists and is cleared only in
		// onScrollStateChanged.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0)
		{
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// currIndex picks which list's counters and footer to use, following the page order set in
		// initViewPager.
		if (currIndex == 1)
		{
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				// A further page is requested only while fewer shops are held than the server's
				// count.
				if (shopList.size() < shopCollectCount)
				{
					moreView.setVisibility(View.VISIBLE);
					loadText.setText("数据加载中...");
					// Message 1 increments shopPage and then sends the request, so the page number
					// advances before the request goes out.
					shopHandler.sendEmptyMessage(1);
				}
				else
				{
					progressBar.setVisibility(View.INVISIBLE);
					loadText.setText("所有的商家都在这里！");
				}
				isLastRow = false;
			}
		}
		else if (currIndex == 0)
		{
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				// Product counterpart: it compares productList with productCount and sends
				// productHandler message 1.
				if (productList.size() < productCount)
				{
					productMoreView.setVisibility(View.VISIBLE);
					productLoadText.setText("数据加载中...");
					productHandler.sendEmptyMessage(1);
				}
				else
				{
					productProgressBar.setVisibility(View.INVISIBLE);
					productLoadText.setText("所有的产品都在这里！");
				}
				isLastRow = false;
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key runs the same steps as the back button, then still passes the event to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Common.tabIndex = 4;
			finish();
			overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
