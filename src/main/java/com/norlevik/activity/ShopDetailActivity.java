/*
 * Shows one seller's detail screen: a ViewPager of four tab fragments for the seller id from the
 * launching intent, a sliding cursor and title colours that follow the selected page, a category
 * popup and a follow action. Network work goes through HttpThread with this activity as the
 * listener, and doResponse routes each reply by request id to a parser. Each parser passes its
 * result to a Handler created on the main thread, which updates the views. The category list lives
 * in the shared Common.typeGroupList, so it is fetched only while empty and reused afterwards.
 * onCreate must run initImageView before initListener and initViewPager, because both use the
 * views and cursor geometry it sets up.
 */
package com.norlevik.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.BNaviEngineManager;
import com.norlevik.adapter.MyFragmentPagerAdapter;
import com.norlevik.adapter.ShopDetail_ProductTypeAdapter;
import com.norlevik.application.MyApplication;
import com.norlevik.data.ProductType;
import com.norlevik.data.ProductTypeGroup;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.shop_detail.AllProductFragment;
import com.norlevik.shop_detail.BaseInfoFragment;
import com.norlevik.shop_detail.CompanyNewsFragment;
import com.norlevik.shop_detail.ContactWayFragment;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.ImageLoader;
import com.norlevik.util.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity extends FragmentActivity implements HttpListener {
    /**
     * Started in onCreate and stopped in onDestroy; its callback writes each new fix into Common's
     * shared location fields.
     */
    private LocationClient mLocationClient = null;
    private boolean mIsEngineInitSuccess = false;
    TextView currentAddress;
    TextView type;
    /**
     * Created on the first popup request and then reused, so its width is fixed from the category
     * button's width at that moment.
     */
    PopupWindow product_type_pop;
    /**
     * Inflated once in initImageView and used as the popup's content; its expandable list gets a
     * fresh adapter each time the popup opens.
     */
    View product_type_view;
    TextView collect;
    private ViewPager mPager;// 页卡内容
    private RelativeLayout advRelativeLayout;
    ImageView back;//返回
    TextView allProduct;//全部商品
    AllProductFragment productFragment;
    ProgressBar progress;
    ImageView shop_logo;
    TextView baseInfo;//基本信息
    BaseInfoFragment infoFragment;
    TextView compayNews;//公司新闻
    CompanyNewsFragment newsFragment;
    TextView contactWay;//联系方式
    ContactWayFragment contactFragment;
    ImageView imageRefresh;
    private ImageView cursor;// 动画图片
    /**
     * Left margin that centres the cursor bitmap within one quarter of the screen width; set in
     * initImageView.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * Page the cursor currently sits under; onPageSelected reads it as the animation start and
     * then replaces it.
     */
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 动画图片宽度
    private ArrayList<Fragment> fragmentList;
    Context context;
    /**
     * Read from the "sid" intent extra, 0 when absent, and passed to every tab fragment and every
     * shop request.
     */
    int sid;//卖家id

    /**
     * context is set before initImageView because View.inflate there needs it. The base-info
     * request is posted to a Handler, so it runs on a later pass of the main message queue after
     * onCreate returns. The advertisement is added only when the network is connected; otherwise a
     * prompt asks the user to turn it on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shop_detail);

        MyApplication.getInstance().addActivity(this);
        context = this;
        sid = getIntent().getIntExtra("sid", 0);
        initImageView();
        initListener();
        initViewPager();
        // The current location fills Common for ShopLocation and the contact tab's navigation.
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                Common.localLatitude = location.getLatitude();
                Common.localLongitude = location.getLongitude();
                Common.localAddress = location.getAddrStr();
            }
        });
        mLocationClient.start();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                requestShopBaseInfo(sid);
            }
        });
        advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
        if (Common.isNetworkConnected(context)) {
            Common.addad(ShopDetailActivity.this, advRelativeLayout);
        } else {
            Common.msgShow(context, "请打开网络！");
        }
    }

    /**
     * 得到SD卡根目录.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

        public void engineInitSuccess() {
            mIsEngineInitSuccess = true;

        }

        public void engineInitStart() {
        }

        public void engineInitFail() {
        }
    };

    /**
     * Dereferences Common.user, so the click handler checks for a logged-in user before posting
     * this. The reply is handled in doResponse under REQUEST_SHOP_SCOLLECT.
     */
    private void requestShopCollect() {
        Request request = Request.requestCollectShop(Common.user.getId(), sid);
        new HttpThread(request, this);
    }

    /**
     * 关注处理结果
     */
    Handler shopHandler = new Handler() {
        // Shows the server's message text as it is; msg.what carries the error id, but success and
        // failure are displayed the same way.
        @Override
        public void handleMessage(Message msg) {
            Common.msgShow(context, String.valueOf(msg.obj));
        }
    };

    /**
     * The reply is parsed by requestDetailResponse, which fills the logo area at the top of the
     * screen.
     */
    private void requestShopBaseInfo(int pid) {
        Request request = Request.requestShopBaseInfo(sid);
        new HttpThread(request, this);
    }

    /**
     * Must run after initImageView, because the buttons it attaches listeners to are looked up
     * there.
     */
    private void initListener() {
        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
            }
        });
        //分类
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty shared list means the categories were never loaded or the last parse
                // failed; with no network the tap does nothing. Once the list is filled, the popup
                // opens straight away without a new request.
                if (Common.typeGroupList.size() == 0) {
                    if (Common.isNetworkConnected(context)) {
                        requestProductType();//获取商品分类
                    }
                } else {
                    productTypePop(context, product_type_view);
                }
            }
        });
        //关注
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following needs a logged-in user; otherwise only a notice is shown.
                if (Common.user == null) {
                    Common.msgShow(context, "您当前尚未登录!");
                } else {
                    // Posted rather than called directly, so the request starts on a later pass of
                    // the main thread's message queue.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            requestShopCollect();
                        }
                    });
                }
            }
        });
    }

    //初始化ImageView
    private void initImageView() {
        // Besides finding views, this computes the cursor geometry that MyOnPageChangeListener
        // captures, so it must run before initViewPager.
        back = (ImageView) findViewById(R.id.back);
        product_type_view = View.inflate(context, R.layout.shop_detail_product_classify, null);
        progress = (ProgressBar) findViewById(R.id.progress);
        shop_logo = (ImageView) findViewById(R.id.shop_logo);

        allProduct = (TextView) findViewById(R.id.all_product);
        baseInfo = (TextView) findViewById(R.id.base_info);
        compayNews = (TextView) findViewById(R.id.company_news);
        contactWay = (TextView) findViewById(R.id.contact_way);
        type = (TextView) findViewById(R.id.type);
        collect = (TextView) findViewById(R.id.collect);
        cursor = (ImageView) findViewById(R.id.cursor);
        // The bitmap is decoded only to read its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.collection_line).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Example: a screen width of 1080 and a bitmap width of 150 give (270 − 150) / 2 = 60,
        // centring the cursor in the first quarter. A bitmap wider than a quarter of the screen
        // makes this negative.
        offset = (screenW / 4 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * Page order 0 to 3 is all products, base info, news, contact; each tab title is bound to its
     * page index. The page listener is created last, after initImageView has set offset and bmpW,
     * because it reads them when constructed.
     */
    public void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.pager);
        fragmentList = new ArrayList<Fragment>();
        productFragment = AllProductFragment.newInstance(sid);
        infoFragment = BaseInfoFragment.newInstance(sid);
        newsFragment = CompanyNewsFragment.newInstance(sid);
        contactFragment = ContactWayFragment.newInstance(sid);
        fragmentList.add(productFragment);
        fragmentList.add(infoFragment);
        fragmentList.add(newsFragment);
        fragmentList.add(contactFragment);
        allProduct.setOnClickListener(new MyOnClickListener(0));
        baseInfo.setOnClickListener(new MyOnClickListener(1));
        compayNews.setOnClickListener(new MyOnClickListener(2));
        contactWay.setOnClickListener(new MyOnClickListener(3));
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index this tab title selects; the click only moves the pager, and the pager's
         * listener then moves the cursor and recolours the titles.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance between the cursor positions of neighbouring tabs, one quarter of the screen.
         * With offset 60 and bitmap width 150 it is 270, so going from page 0 to page 2 animates
         * the cursor from 0 to 540 pixels.
         */
        private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageSelected(int arg0) {
            // The translation starts at the previous page's position, so currIndex may be replaced
            // only after the animation is built.
            Animation animation = new TranslateAnimation(currIndex * one, arg0 * one, 0, 0);
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(200);
            cursor.startAnimation(animation);
            // Only the selected page's title gets the highlight colour; the other three are reset
            // to black.
            switch (arg0) {
                case 0:
                    allProduct.setTextColor(Color.rgb(243, 84, 148));
                    baseInfo.setTextColor(Color.rgb(0, 0, 0));
                    compayNews.setTextColor(Color.rgb(0, 0, 0));
                    contactWay.setTextColor(Color.rgb(0, 0, 0));
                    break;
                case 1:
                    allProduct.setTextColor(Color.rgb(0, 0, 0));
                    baseInfo.setTextColor(Color.rgb(243, 84, 148));
                    compayNews.setTextColor(Color.rgb(0, 0, 0));
                    contactWay.setTextColor(Color.rgb(0, 0, 0));
                    break;
                case 2:
                    allProduct.setTextColor(Color.rgb(0, 0, 0));
                    baseInfo.setTextColor(Color.rgb(0, 0, 0));
                    compayNews.setTextColor(Color.rgb(243, 84, 148));
                    contactWay.setTextColor(Color.rgb(0, 0, 0));

                    break;
                case 3:
                    allProduct.setTextColor(Color.rgb(0, 0, 0));
                    baseInfo.setTextColor(Color.rgb(0, 0, 0));
                    compayNews.setTextColor(Color.rgb(0, 0, 0));
                    contactWay.setTextColor(Color.rgb(243, 84, 148));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 请求商品分类信息。
     */
    private void requestProductType() {
        // The reply is handled by requestProductTypeResponse, which fills Common.typeGroupList and
        // then opens the popup through productTypeHandle.
        Request request = Request.requestProductType();
        new HttpThread(request, this);
    }

    // 商品分类Handle处理
    Handler productTypeHandle = new Handler() {
        // Only code 5 (categories parsed) opens the popup; the -5 code sent on a server error
        // matches no case and has no effect.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 商品分类成功时
                case 5: {
                    productTypePop(context, product_type_view);
                    break;
                }
            }
        }
    };

    /**
     * Opens the category popup below the category button. Each call builds a new adapter over the
     * current shared list and registers the listeners again, so the popup always reflects the
     * latest categories.
     */
    private void productTypePop(Context context, View contentView) {
        if (product_type_pop == null) {
            product_type_pop = new PopupWindow(contentView,
                    type.getWidth() + 50, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ShopDetail_ProductTypeAdapter adapter = new ShopDetail_ProductTypeAdapter(
                context, Common.typeGroupList);
        ExpandableListView listview = (ExpandableListView) contentView
                .findViewById(R.id.list_view);
        listview.setAdapter(adapter);
        listview.setGroupIndicator(null);
        // Every group is expanded up front, and the group click listener below consumes clicks so
        // the groups cannot be collapsed.
        for (int i = 0; i < Common.typeGroupList.size(); i++) {
            listview.expandGroup(i);
        }
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Picking a subcategory switches to the all-products page, puts the subcategory
                // title in place of that tab's label and has the fragment reload for the chosen
                // id. The flag is true only for subcategories under the first group.
                mPager.setCurrentItem(0);
                String type_name = Common.typeGroupList.get(groupPosition)
                        .getTypeList().get(childPosition).getTitle();
                int type_id = Common.typeGroupList.get(groupPosition)
                        .getTypeList().get(childPosition).getPid();
                allProduct.setText(type_name);
                product_type_pop.dismiss();
                if (groupPosition == 0) {
                    productFragment.doRequest(true,type_id);
                } else {
                    productFragment.doRequest(false,type_id);
                }
                return false;
            }
        });
        // Outside-touchable and focusable with a background drawable set, so a tap outside the
        // popup closes it.
        product_type_pop.setOutsideTouchable(true);
        product_type_pop.setFocusable(true);
        product_type_pop.setTouchable(true);
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        product_type_pop.setBackgroundDrawable(color);
        int[] location = new int[2];
        type.getLocationOnScreen(location); // 获取位置坐标
        product_type_pop.showAsDropDown(type);
        product_type_pop.update();
    }

    /**
     * 解析商家基本信息，并发送消息处理。
     */
    private void requestDetailResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing "errorid" (or shop name or logo) throws; the failure message then stops the
            // progress bar and shows the placeholder logo.
            int errid = json.getInt("errorid");
            String info = Common.getString(json, "msg");
            Message msg = new Message();
            Bundle bundler = new Bundle();
            bundler.putString("msg", info);
            // On success the shop name and logo go into the bundle as message 0; a non-zero error
            // id sends -1, which the handler treats like an unreadable reply.
            if (errid == 0) {
                String title = json.getString("shopname");
                String logo = json.getString("logo");
                msg.what = 0;
                bundler.putString("title", title);
                bundler.putString("logo", logo);
                msg.setData(bundler);
                handler.sendMessage(msg);
            } else {
                msg.what = -1;
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * This receives 0 with the shop title and logo, or -1 on a server error or an unreadable
     * reply. Both cases hide the progress bar and show the logo view, using the portrait drawable
     * when no logo URL is available.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    String title = msg.getData().getString("title");
                    String logo = msg.getData().getString("logo");
                    ImageLoader imageLoader = new ImageLoader(context);
                    // An empty logo string selects the placeholder drawable; any other value is
                    // loaded by ImageLoader into the view.
                    if (!logo.equals("")) {
                        progress.setVisibility(View.GONE);
                        shop_logo.setVisibility(View.VISIBLE);
                        imageLoader.DisplayImage(logo, shop_logo);
                    } else {
                        progress.setVisibility(View.GONE);
                        shop_logo.setVisibility(View.VISIBLE);
                        shop_logo.setImageResource(R.drawable.portrait);
                    }
                    break;
                }
                case -1: {
                    progress.setVisibility(View.GONE);
                    shop_logo.setVisibility(View.VISIBLE);
                    shop_logo.setImageResource(R.drawable.portrait);
                    break;
                }
            }
        }
    };

    //解析关注店铺网络请求结果
    private void requestCollectResponse(String response) {
        // msg.what receives the server's error id and msg.obj its message text. A malformed reply
        // is only logged, so the user sees nothing.
        try {
            JSONObject json = new JSONObject(response);
            int errid = json.getInt("errorid");
            String info = json.getString("msg");
            Message msg = new Message();
            msg.what = errid;
            msg.obj = info;
            shopHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理各个网络请求结果
     * 5：获取商品分类
     * 29：关注店铺
     * 24：商家介绍信息
     */
    @Override
    public void doResponse(int reqID, String response) {
        // Replies for any other request id are ignored.
        if (reqID == Constant.REQUEST_PRODUCT_TYPE) {
            requestProductTypeResponse(response);
        } else if (reqID == Constant.REQUEST_SHOP_SCOLLECT) {//关注店铺
            requestCollectResponse(response);
        } else if (reqID == Constant.REQUEST_SHOP_BASE_INFO) {//商家介绍信息
            requestDetailResponse(response);
        }
    }

    private void requestProductTypeResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // errorid is read as text, and only the exact string "0" counts as success.
            String errid = jsonObject.getString("errorid");
            jsonObject.getString("msg");
            // 请求商品的分类成功
            if (errid.equals("0")) {
                // The shared list is cleared before parsing. A JSON error partway through empties
                // it again, so the next tap requests the categories anew; no message is sent.
                Common.typeGroupList.clear();
                // 获取商品的大分类
                JSONArray product_jsonArray = jsonObject.getJSONArray("list");
                // Expected shape: "list" holds groups, each with "pid", "title" and its own "list"
                // of subcategories that have "id" and "title".
                int size = product_jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject item = product_jsonArray.getJSONObject(i);
                    int pid = item.getInt("pid");
                    String title = Common.getString(item, "title");
                    JSONArray arry = item.getJSONArray("list");
                    ArrayList<ProductType> typeList = new ArrayList<ProductType>();
                    // 获取商品的二级分类
                    for (int j = 0; j < arry.length(); j++) {
                        JSONObject obj = arry.getJSONObject(j);
                        int id = obj.getInt("id");
                        String name = Common.getString(obj, "title");
                        typeList.add(new ProductType(id, name));
                    }
                    Common.typeGroupList.add(new ProductTypeGroup(pid, title,
                            typeList));
                }
                // Sent only after every group has parsed, so the popup never opens on a partly
                // filled list.
                productTypeHandle.sendEmptyMessage(5);
            } else {
                productTypeHandle.sendEmptyMessage(-5);//失败
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Common.typeGroupList.clear();
        }
    }

    /**
     * Request errors are not acted on here.
     */
    @Override
    public void doError(String error) {
    }

    /**
     * 设置返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same slide animation as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Location updates are stopped only when the client was started, and the reference is then
     * dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

}
