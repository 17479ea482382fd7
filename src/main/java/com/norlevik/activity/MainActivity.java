/*
 * Hosts the app's five bottom-tab sections and shows one fragment at a time in
 * R.id.realtabcontent. onCreate builds five indicator views, sets up the TabHost, registers
 * tabChangeListener and then adds tabs whose content is only DummyTabContent, so the real screens
 * come from the fragment manager. On each tab change the listener detaches every tagged fragment,
 * and one isTab method attaches or creates the chosen fragment in the shared transaction ft.
 * Common.tabIndex picks the tab on each start and is reset on stop. A second back press within two
 * seconds saves the user's order list and exits the app.
 */
package com.norlevik.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norlevik.application.MyApplication;
import com.norlevik.database.Database;
import com.norlevik.fragment.HomeFragment;
import com.norlevik.fragment.IndustryNewsFragment;
import com.norlevik.fragment.MemberCenterFragment;
import com.norlevik.fragment.ProductClassifyFragment;
import com.norlevik.fragment.ShopCenterFragment;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.DummyTabContent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends FragmentActivity {

    TabWidget tabWidget;
    /**
     * Static so the static handle below can reach it; it is only assigned in initTabView, so it
     * stays null until an instance's onCreate has run.
     */
    static TabHost tabHost;
    LinearLayout bottom_layout;
    RelativeLayout homeTab, productTab, shopTab, newsTab, memberTab;
    FragmentTransaction ft;
    HomeFragment homeFragment;
    ProductClassifyFragment productFragment, p;
    ShopCenterFragment shopFragment;
    IndustryNewsFragment industryFragment;
    MemberCenterFragment memberFragment;
    /**
     * Last selected tab as 1 to 5 for home, product, shop, news and member, and 0 until the first
     * change; it is read only when a tab id matches none of the five tags.
     */
    int CURRENT_TAB = 0;

    /**
     * Any message, whatever its what, selects index 1, which is the product tab because initTab
     * adds home first and product second. It needs tabHost to be assigned, so no message may
     * arrive before onCreate has run.
     */
    public static Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            tabHost.setCurrentTab(1);
        }
    };

    /* 1. 底部导航栏fragment切换 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        // Registers this activity with the same application object whose exit() the double back
        // press calls.
        MyApplication.getInstance().addActivity(this);
        // Order matters: initTabView assigns tabHost and builds the indicators, and setup() must
        // run before any addTab on a TabHost found with findViewById. The listener is set before
        // initTab, so adding the first tab, which makes it current, already attaches HomeFragment.
        initTabView();
        tabHost.setup();
        tabHost.setOnTabChangedListener(tabChangeListener);
        initTab();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Common.tabIndex lets another screen choose the tab shown when this activity comes back.
        // TabHost ignores an index outside 0 to 4, and selecting the tab that is already current
        // does not fire the listener again.
        tabHost.setCurrentTab(Common.tabIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the choice, so the next start shows home unless tabIndex is set again in between.
        Common.tabIndex = 0;
    }

    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            // Fragments are looked up by tag on every change rather than kept, so the fields match
            // what the fragment manager currently holds, including fragments it recreated itself.
            FragmentManager fm = getSupportFragmentManager();
            homeFragment = (HomeFragment) fm.findFragmentByTag("home");
            productFragment = (ProductClassifyFragment) fm
                    .findFragmentByTag("product");
            shopFragment = (ShopCenterFragment) fm
                    .findFragmentByTag("shop");
            industryFragment = (IndustryNewsFragment) fm
                    .findFragmentByTag("news");
            memberFragment = (MemberCenterFragment) fm.findFragmentByTag("member");
            // ft is a field because the isTab methods add to this same transaction; they must only
            // be called between this line and the commit below.
            ft = fm.beginTransaction();

            // step1: detach current fragment
            if (homeFragment != null)
                ft.detach(homeFragment);
            if (productFragment != null)
                ft.detach(productFragment);
            if (shopFragment != null)
                ft.detach(shopFragment);
            if (industryFragment != null)
                ft.detach(industryFragment);
            if (memberFragment != null)
                ft.detach(memberFragment);
            // step2: update current tab id
            if (tabId.equalsIgnoreCase("home")) {
                isTabHome();
                CURRENT_TAB = 1;
            } else if (tabId.equalsIgnoreCase("product")) {
                isTabProduct();
                CURRENT_TAB = 2;
            } else if (tabId.equalsIgnoreCase("shop")) {
                isTabShop();
                CURRENT_TAB = 3;
            } else if (tabId.equalsIgnoreCase("news")) {
                isTabIndustry();
                CURRENT_TAB = 4;
            } else if (tabId.equalsIgnoreCase("member")) {
                isTabMember();
                CURRENT_TAB = 5;
            } else {
                // Reached only for a tab id that matches none of the five tags. It reattaches the
                // tab last recorded in CURRENT_TAB; with CURRENT_TAB still 0, nothing is attached
                // and the detaches above leave the content area empty.
                switch (CURRENT_TAB) {
                    case 1:
                        isTabHome();
                        break;
                    case 2:
                        isTabProduct();
                        break;
                    case 3:
                        isTabShop();
                        break;
                    case 4:
                        isTabIndustry();
                        break;
                    case 5:
                        isTabMember();
                        break;
                }
            }

            // The detaches and the single attach or add are committed together, so after a known
            // tab id only the chosen tagged fragment remains attached.
            ft.commit();
        }
    };

    /* Home Tab is clicked */
    public void isTabHome() {

        // On the first visit the fragment is created and stored under its tag. Later visits
        // reattach the instance found in onTabChanged, which keeps the fragment object but
        // rebuilds its view. The other four isTab methods follow the same pattern with their own
        // tags.
        if (homeFragment == null)
            ft.add(R.id.realtabcontent, new HomeFragment(), "home");
        else
            ft.attach(homeFragment);
    }

    /* Product Tab is clicked */
    public void isTabProduct() {

        if (productFragment == null)
            ft.add(R.id.realtabcontent, new ProductClassifyFragment(), "product");
        else
            ft.attach(productFragment);
    }

    /* Shop Tab is clicked */
    public void isTabShop() {

        if (shopFragment == null)
            ft.add(R.id.realtabcontent, new ShopCenterFragment(), "shop");
        else
            ft.attach(shopFragment);
    }

    /* Industry Tab is clicked */
    public void isTabIndustry() {

        if (industryFragment == null)
            ft.add(R.id.realtabcontent, new IndustryNewsFragment(), "news");
        else
            ft.attach(industryFragment);
    }

    /* Member Tab is clicked */
    public void isTabMember() {

        if (memberFragment == null)
            ft.add(R.id.realtabcontent, new MemberCenterFragment(),
                    "member");
        else
            ft.attach(memberFragment);
    }

    public void initTabView() {
        /* 初始化导航栏布局 */
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);

        // Reaches the tab row by position, so it assumes the TabHost's first child is a
        // LinearLayout whose second child is the TabWidget. tw only supplies layout parameters for
        // inflation, because attachToRoot is false and the tabs are attached later by addTab.
        TabWidget tw = (TabWidget) ((LinearLayout) tabHost.getChildAt(0))
                .getChildAt(1);
        /* home tab */
        homeTab = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tw, false);
        // tab_indicator must keep the ImageView at child 0 and the TextView at child 1; this cast
        // and the ones in the blocks below fail otherwise.
        TextView tvTab1 = (TextView) homeTab.getChildAt(1);
        ImageView ivTab1 = (ImageView) homeTab.getChildAt(0);
        ivTab1.setBackgroundResource(R.drawable.selector_navigation_home);
        tvTab1.setText(R.string.home);
        /* product tab */
        productTab = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tw, false);
        TextView tvTab2 = (TextView) productTab.getChildAt(1);
        ImageView ivTab2 = (ImageView) productTab.getChildAt(0);
        ivTab2.setBackgroundResource(R.drawable.selector_navigation_product);
        tvTab2.setText(R.string.product_classify);
        /* shop tab */
        shopTab = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tw, false);
        TextView tvTab3 = (TextView) shopTab.getChildAt(1);
        ImageView ivTab3 = (ImageView) shopTab.getChildAt(0);
        ivTab3.setBackgroundResource(R.drawable.selector_navigation_shop);
        tvTab3.setText(R.string.shop_center);
        /* news tab */
        newsTab = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tw, false);
        TextView tvTab4 = (TextView) newsTab.getChildAt(1);
        ImageView ivTab4 = (ImageView) newsTab.getChildAt(0);
        ivTab4.setBackgroundResource(R.drawable.selector_navigation_news);
        tvTab4.setText(R.string.industry_news);
        /* member tab */
        memberTab = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tw, false);
        TextView tvTab5 = (TextView) memberTab.getChildAt(1);
        ImageView ivTab5 = (ImageView) memberTab.getChildAt(0);
        ivTab5.setBackgroundResource(R.drawable.selector_navigaion_member);
        tvTab5.setText(R.string.member_center);
    }

    /* Init Tabs */
    public void initTab() {
        /* home */
        TabHost.TabSpec tSpecHome = tabHost.newTabSpec("home");
        // Each spec's tag is both the id onTabChanged receives and the tag of its fragment. The
        // screen itself appears in R.id.realtabcontent, not in the DummyTabContent. Tabs are
        // indexed in the order they are added: home 0, product 1, shop 2, news 3 and member 4.
        tSpecHome.setIndicator(homeTab);
        tSpecHome.setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(tSpecHome);
        /* product */
        TabHost.TabSpec tSpecProduct = tabHost.newTabSpec("product");
        tSpecProduct.setIndicator(productTab);
        tSpecProduct.setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(tSpecProduct);
        /* shop */
        TabHost.TabSpec tSpecShop = tabHost.newTabSpec("shop");
        tSpecShop.setIndicator(shopTab);
        tSpecShop.setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(tSpecShop);
        /* news */
        TabHost.TabSpec tSpecNews = tabHost.newTabSpec("news");
        tSpecNews.setIndicator(newsTab);
        tSpecNews.setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(tSpecNews);
        /* member */
        TabHost.TabSpec tSpecMember = tabHost.newTabSpec("member");
        tSpecMember.setIndicator(memberTab);
        tSpecMember.setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(tSpecMember);
    }

    /**
     * waitTime is the window in milliseconds for the second back press. touchTime holds the time
     * of the last prompting press and starts at 0, so the first press always prompts.
     */
    long waitTime = 2000;
    long touchTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        long currentTime = System.currentTimeMillis();
        // Example: a back press at time T prompts and sets touchTime to T. Another press at T+1500
        // falls into the else branch and exits, while one at T+2500 prompts again. Every other key
        // also takes the else branch but only reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && (currentTime - touchTime) >= waitTime) {
            Common.msgShow(MainActivity.this, "再按一次退出"
                    + getResources().getString(R.string.app_name) + "平台");
            touchTime = currentTime;
            ret = true;
        }else{
            if(keyCode == KeyEvent.KEYCODE_BACK){
                Database db=new Database(MainActivity.this);
                // The order list is saved under the logged-in user's id only when someone is
                // logged in; the database is closed either way before exit.
                if(Common.user!=null){
                    db.saveOrder(Common.user.getId(), Common.orderList);
                }
                 db.close();
                 MyApplication.getInstance().exit();

            }
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
