/*
 * Shows a shop's detail screen as four swipeable tab pages: products, base info, news and contact,
 * each fragment built from the "sid" extra. Tapping a tab label moves the ViewPager to that page.
 * Each page change slides a cursor image under the chosen label and sets the label colours.
 * initImageView computes the cursor geometry (offset, bmpW) that the page-change listener reads
 * once when it is constructed, so it has to run before initViewPager. When the network is up, an
 * ad is added to the top layout; otherwise a message is shown.
 */
package com.norlevik.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.adapter.MyFragmentPagerAdapter;
import com.norlevik.m.ltp.R;
import com.norlevik.shop_detail.AllProductFragment;
import com.norlevik.shop_detail.CompanyNewsFragment;
import com.norlevik.shop_manager.BaseInfoFragment;
import com.norlevik.shop_manager.ContactWayFragment;
import com.norlevik.util.Common;

import java.util.ArrayList;

public class ShopManagerActivity extends FragmentActivity {

	ImageView back;
	TextView allProduct,baseInfo,compayNews,contactWay;
	
	private ImageView cursor;
	/**
	 * Left margin in pixels that centres the cursor bitmap inside one quarter of the screen width.
	 */
	private int offset = 0;
	/**
	 * Page the cursor currently sits under; it is the start point of the next slide animation.
	 */
	private int currIndex = 0;
	private int bmpW;
	
	int sid;
	
	private ViewPager mPager;//页卡内容
    private ArrayList<Fragment> fragmentList;// Tab页面列表
	
	AllProductFragment productFragment;
	BaseInfoFragment infoFragment;
	CompanyNewsFragment newsFragment;
	ContactWayFragment contactFragment;
	
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_shop_manager);
		
		context = this;
		// -1 when the intent carries no "sid"; the value is passed unchanged to all four
		// fragments.
		sid = getIntent().getIntExtra("sid", -1);
		
		// Must precede initViewPager: it looks up the tab labels that initViewPager attaches
		// listeners to, and it sets offset and bmpW, which the page listener captures.
		initImageView();
		
		initViewPager();
		
		initListener();
		
		advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
		if (Common.isNetworkConnected(context)) {
			Common.addad(this, advRelativeLayout);
		} else {
			Common.msgShow(context, "请打开网络！");
		}
	}
	
	private void initImageView() {
		back = (ImageView)findViewById(R.id.back);
		allProduct = (TextView)findViewById(R.id.all_product);
		baseInfo = (TextView)findViewById(R.id.base_info);
		compayNews = (TextView)findViewById(R.id.company_news);
		contactWay = (TextView)findViewById(R.id.contact_way);
		cursor = (ImageView) findViewById(R.id.cursor);
        
		// The drawable is decoded only to measure its width in pixels.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.collection_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Integer arithmetic, e.g. screen 1080 and bitmap 200 gives (270 - 200) / 2 = 35; a bitmap
        // wider than a quarter screen makes this negative.
        offset = (screenW / 4 - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);
	}
	
	private void initListener() {
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ShopManagerActivity.this.finish();
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
			
		});
	}
	
	public void initViewPager() {
		mPager = (ViewPager)findViewById(R.id.pager);
		fragmentList = new ArrayList<Fragment>();
        
        productFragment = AllProductFragment.newInstance(sid);
        infoFragment = BaseInfoFragment.newInstance(sid);
        newsFragment= CompanyNewsFragment.newInstance(sid);
        contactFragment= ContactWayFragment.newInstance(sid);
        // Insertion order fixes the page indexes 0 to 3 that the click listeners and the colour
        // switch rely on.
        fragmentList.add(productFragment);
        fragmentList.add(infoFragment);
        fragmentList.add(newsFragment);
        fragmentList.add(contactFragment);

        allProduct.setOnClickListener(new MyOnClickListener(0));
        baseInfo.setOnClickListener(new MyOnClickListener(1));
        compayNews.setOnClickListener(new MyOnClickListener(2));
        contactWay.setOnClickListener(new MyOnClickListener(3));
		
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPager.setCurrentItem(0);
	}

	/**
	 * Binds a tab label to a fixed page index; a click only moves the pager, and the cursor and
	 * colours follow through onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        public MyOnClickListener(int position){
                index = position;
        }
        @Override
        public void onClick(View v) {
        	mPager.setCurrentItem(index);
        }
   };
   
   public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	   
       /**
        * Distance between cursor positions of adjacent tabs, fixed when the listener is created;
        * with offset 35 and bmpW 200 it is 35 * 2 + 200 = 270.
        */
       private int one = offset * 2 + bmpW;

       @Override
       public void onPageScrolled(int arg0, float arg1, int arg2) {
       }

       @Override
       public void onPageScrollStateChanged(int arg0) {
    	   
       }

       @Override
       public void onPageSelected(int arg0) {
    	   // Animates from the old tab to the new one, e.g. page 0 to 2 moves from 0 to 540 with
    	   // one = 270; the start uses currIndex before it is overwritten below.
    	   Animation animation = new TranslateAnimation(currIndex * one, one * arg0, 0, 0);
    	   currIndex = arg0;
    	   // Keeps the cursor drawn at the end point; the view itself is not moved, so the next
    	   // start position comes from currIndex rather than from the view.
    	   animation.setFillAfter(true);
    	   animation.setDuration(200);
    	   cursor.startAnimation(animation);
     	   
    	   // The selected label gets 0xFFF35494 and the other three get opaque black.
    	   switch (arg0) {
	       		case 0:
	       			allProduct.setTextColor(0xFFF35494);
	       			baseInfo.setTextColor(0xFF000000);
	       			compayNews.setTextColor(0xFF000000);
	       			contactWay.setTextColor(0xFF000000);
	       			break;
	       		case 1:
	       			allProduct.setTextColor(0xFF000000);
	       			baseInfo.setTextColor(0xFFF35494);
	       			compayNews.setTextColor(0xFF000000);
	       			contactWay.setTextColor(0xFF000000);
	       			break;
	       		case 2:
	       			allProduct.setTextColor(0xFF000000);
	       			baseInfo.setTextColor(0xFF000000);
	       			compayNews.setTextColor(0xFFF35494);
	       			contactWay.setTextColor(0xFF000000);
	       			break;
	       		case 3:
	       			allProduct.setTextColor(0xFF000000);
	       			baseInfo.setTextColor(0xFF000000);
	       			compayNews.setTextColor(0xFF000000);
	       			contactWay.setTextColor(0xFFF35494);
	       			break;
    	   }
       }
   }
   
	/**
	 * Ad container looked up in onCreate.
	 */
	private RelativeLayout advRelativeLayout;
	
}
