/*
 * Runs a search screen with two swipeable result pages, products and shops, held in a ViewPager,
 * and keeps a search history in private shared preferences. onCreate must build the views before
 * the pager, because the page-change listener reads the cursor offset and image width that
 * initLayout computes. When the search field gains focus, a popup lists the stored history, and
 * picking an entry only fills the field. The search button stores the term, moves to the page last
 * chosen by a tab tap or a swipe, and passes the term to that page's fragment.
 */
package com.norlevik.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.adapter.MyFragmentPagerAdapter;
import com.norlevik.adapter.SearchListAdapter;
import com.norlevik.data.SearchList;
import com.norlevik.m.ltp.R;
import com.norlevik.search_center.SearchProductFragment;
import com.norlevik.search_center.SearchShopFragment;
import com.norlevik.util.Common;

import java.util.ArrayList;

public class SearchCenterActivity extends FragmentActivity {

	ImageView back;
	EditText search_text;
	TextView product, shop;
	private ImageView cursor, search;
	Context context;
	View autoView;
	ListView list;
	PopupWindow window;
	LinearLayout top_search;
	ArrayList<SearchList> searchList;
	private RelativeLayout advRelativeLayout;

	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentList;// Tab页面列表
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度

	SearchProductFragment productFragment;
	SearchShopFragment shopFragment;

	int select_index;
	String keyword = "漏斗";
	SearchCenterActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_search_center);
		context = this;
		// Replaces the initial keyword with the intent extra; initViewPager then creates both
		// fragments with this value.
		keyword = getIntent().getStringExtra("keyword");
		instance = this;
		initLayout();
		// Must follow initLayout, because the page listener built here reads offset and bmpW when
		// it is constructed.
		initViewPager();
		initListener();
		advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
		if (Common.isNetworkConnected(context))
			Common.addad(this, advRelativeLayout);
		else
			Common.msgShow(context, "请打开网络！");
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchCenterActivity.this.finish();
				overridePendingTransition(R.anim.new_push_left_in,
						R.anim.new_push_left_out);
			}
		});

		search_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The popup is rebuilt on every focus gain, so terms saved since the last one
				// appear.
				if (hasFocus) {
					initAutoView(top_search);
				}
			}
		});
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String append = search_text.getText().toString().trim();
				// A blank field ends the click here, so nothing is saved or searched.
				if (!append.equals(""))
					saveHistory(append);
				else
					return;

				// select_index changes only in onPageSelected and starts at 0, so this re-shows
				// the current page, and the term goes to the fragment that matches it.
				mPager.setCurrentItem(select_index);
				String key = search_text.getText().toString().trim();
				if (!key.equals("")) {
					if (select_index == 0)
						productFragment.doSearch(key);
					else if (select_index == 1)
						shopFragment.doSearch(key);
				}

			}
		});
	}

	private void initLayout() {
		back = (ImageView) findViewById(R.id.back);
		top_search = (LinearLayout) findViewById(R.id.top_search);
		search_text = (EditText) findViewById(R.id.search_text);
		product = (TextView) findViewById(R.id.product);
		shop = (TextView) findViewById(R.id.shop);
		cursor = (ImageView) findViewById(R.id.cursor);
		search = (ImageView) findViewById(R.id.search);
		autoView = View.inflate(context, R.layout.auto_search_view, null);
		list = (ListView) autoView.findViewById(R.id.list_view);

		/** 初始化动画 */
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.collection_line).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor image under the first of two equal tabs; for a 720 px screen and a
		// 200 px image, offset is (360 - 200) / 2 = 80.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**************************************************
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.pager);
		fragmentList = new ArrayList<Fragment>();
		productFragment = SearchProductFragment.newInstance(keyword);
		shopFragment = SearchShopFragment.newInstance(keyword);
		fragmentList.add(productFragment);
		fragmentList.add(shopFragment);
		product.setOnClickListener(new MyOnClickListener(0));
		shop.setOnClickListener(new MyOnClickListener(1));

		// 给ViewPager设置适配器
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);// 设置当前显示标签页为第一页
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
	}

	private void initAutoView(View v) {
		// The popup is created once, at the width top_search has on the first focus, and is reused
		// afterwards.
		if (window == null)
			window = new PopupWindow(autoView, top_search.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		searchList = loadHistory();
		SearchListAdapter adpter = new SearchListAdapter(context, searchList);
		list.setAdapter(adpter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing an entry only copies it into the field; the search still waits for the
				// search button.
				window.dismiss();
				String title = searchList.get(position).getName();
				search_text.setText(title);
			}
		});
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setTouchable(true);
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		window.setBackgroundDrawable(color);

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		window.showAsDropDown(v);
		window.update();

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	/** 保存历史搜索记录 */
	private void saveHistory(String record) {
		SharedPreferences sp = context.getSharedPreferences("search",
				Context.MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		// History is one comma-joined string with a trailing comma, newest first, such as "b,a,".
		// The whole term, between commas, is matched so the same term is not stored twice. A term
		// that itself contains a comma becomes several entries when loaded.
		if (!("," + longhistory).contains("," + record + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, record + ",");
			sp.edit().putString("history", sb.toString()).commit();
		}
	}

	/** 读取历史搜索记录 */
	private ArrayList<SearchList> loadHistory() {
		SharedPreferences sp = context.getSharedPreferences("search",
				Context.MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		// String.split drops trailing empty strings, so the stored trailing comma adds no entry;
		// an empty history still yields one empty-string element.
		String[] hisArrays = longhistory.split(",");
		return Common.arrayToList(hisArrays);
	}

	/**************************************************
	 * Tab点击监听事件
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**************************************************
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between the cursor's resting points: with offset 80 and width 200 it is 80 * 2
		 * + 200 = 360, half of a 720 px screen. It is read at construction, so offset and bmpW
		 * must already be set.
		 */
		private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageSelected(int arg0) {
			select_index = arg0;
			// Moves from the old tab's position to the new one, measured from the matrix start;
			// fillAfter keeps the cursor at the end point, and currIndex is updated afterwards so
			// the next move starts from here.
			Animation animation = new TranslateAnimation(one * currIndex,
					one * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursor.startAnimation(animation);

			// Colours the selected tab's label and turns the other black; only pages 0 and 1
			// exist.
			switch (arg0) {
			case 0:
				product.setTextColor(0xfff35494);
				shop.setTextColor(0xff000000);
				break;
			case 1:
				product.setTextColor(0xff000000);
				shop.setTextColor(0xfff35494);
				break;
			}
		}
	}

}
