/*
 * Robolectric tests that drive the home tab of MainActivity and check what its banners, panes,
 * product list, cart buttons and choice popups do. `homeTab` switches to the tab and waits until
 * the fragment has a view and its list holds products. `products` counts product rows without
 * footers, and `assertOpens` checks the class of the next started activity. The tests read and set
 * static fields of `Common` (`orderby`, `homeImageslist`, `orderList`, `user`), so a value one
 * step writes is what the next step asserts.
 */
package com.norlevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlevik.AppTest;
import com.norlevik.activity.LeaveMessageActivity;
import com.norlevik.activity.MainActivity;
import com.norlevik.activity.PlatformIntroduceActivity;
import com.norlevik.activity.ProductDetailActivity;
import com.norlevik.activity.ShopDetailActivity;
import com.norlevik.activity.ShoppingCartActivity;
import com.norlevik.data.Product;
import com.norlevik.data.User;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.view.testScrollview;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeTabTest extends AppTest
{
	/** Shows the home tab and waits for its first products. */
	public static View homeTab(MainActivity main) throws Exception
	{
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// Robolectric's TabHost calls the listener even for the current tab, which would build the tab again
		if (!"home".equals(tabHost.getCurrentTabTag()))
			tabHost.setCurrentTabByTag("home");
		// The fragment's view is null until its transaction has run and its view is built, so the
		// looper is idled until it exists.
		idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("home").getView() != null);
		// Looked up again after the wait, because the lambda above cannot hand the view out.
		View home = main.getSupportFragmentManager().findFragmentByTag("home").getView();
		// Products arrive from a server reply after the view exists, so returning before this
		// would give a list with no rows.
		idleUntil(() -> products(home) > 0);
		return home;
	}

	/**
	 * Counts rows without footers: 0 when the list or its adapter is missing. With three products
	 * and one loading footer, `getCount` is 4 and this returns 3.
	 */
	static int products(View home)
	{
		ListView list = (ListView) home.findViewById(R.id.list_view);
		return list == null || list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
	}

	static void assertOpens(Activity from, Class<?> screen)
	{
		// `getNextStartedActivity` takes the intent off the queue, so each call checks one start.
		// With nothing started it returns null and the chained call throws `NullPointerException`.
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannersAndPanesComeFromTheServerAndEachPaneOpensItsPlace() throws Exception
	{
		// `setup()` takes the activity through create, start and resume, so the tab host and its
		// first tab exist.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		View start = homeTab(main);
		int[] panes = { R.id.pane1, R.id.pane2, R.id.pane3, R.id.pane4, R.id.pane5, R.id.pane6, R.id.pane7 };
		ViewPager banners = (ViewPager) start.findViewById(R.id.viewpager);
		// Pane and banner images load after the server's replies, so the test waits until every
		// pane and every banner page has a drawable.
		idleUntil(() -> {
			for (int id : panes)
				if (((ImageView) start.findViewById(id)).getDrawable() == null)
					return false;
			for (int i = 0; i < banners.getChildCount(); i++)
				if (((ImageView) banners.getChildAt(i)).getDrawable() == null)
					return false;
			return true;
		});
		assertEquals(10, Common.homeImageslist.size());

		// Each of these four panes switches to the product tab and writes a sort into
		// `Common.orderby`. For example, pane 2 must leave "1".
		int[] sorting = { R.id.pane1, R.id.pane2, R.id.pane6, R.id.pane7 };
		String[] orderby = { "2", "1", "4", "1" };
		for (int i = 0; i < 4; i++)
		{
			// Reset before each click, so the asserted value comes from this pane and not from the
			// one before.
			Common.orderby = "3";
			// `homeTab` is called again because the previous click left the product tab current.
			homeTab(main).findViewById(sorting[i]).performClick();
			assertEquals("product", host.getCurrentTabTag());
			assertEquals(orderby[i], Common.orderby);
		}
		homeTab(main).findViewById(R.id.pane4).performClick();
		assertEquals("news", host.getCurrentTabTag());

		View home = homeTab(main);
		home.findViewById(R.id.pane3).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		// Shop 12 must come in the "sid" extra. The default 0 fails the assert if the extra is
		// missing.
		assertEquals(12, shop.getIntExtra("sid", 0));
		// Each click below starts one activity, and the following `assertOpens` takes it off the
		// queue.
		home.findViewById(R.id.pane5).performClick();
		assertOpens(main, LeaveMessageActivity.class);
		home.findViewById(R.id.message).performClick();
		assertOpens(main, LeaveMessageActivity.class);
		home.findViewById(R.id.introduce).performClick();
		assertOpens(main, PlatformIntroduceActivity.class);
		home.findViewById(R.id.shopping_car).performClick();
		assertOpens(main, ShoppingCartActivity.class);
	}

	@Test
	public void productsLoadThreeAtATimeAndRowsOpenTheProductOrAskForLogin() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = homeTab(main);
		// The first page holds three products.
		assertEquals(3, products(home));
		ListView list = (ListView) home.findViewById(R.id.list_view);
		assertEquals("红富士苹果 5斤装", ((Product) list.getItemAtPosition(0)).getTitle());

		// the scroll view stops at its bottom: the next three come
		View scroll = home.findViewById(R.id.testScrollview);
		// Scrolls far past the end, so the view rests at its bottom.
		scroll.scrollTo(0, 100000);
		long now = SystemClock.uptimeMillis();
		// Lifting the finger is what starts the watch for the scroll to stop.
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// the stop is seen when the position holds for 100 ms, so the clock moves on while waiting
		idleUntil(() -> {
			// Each poll moves the clock 100 ms, so the position is seen holding and the stop
			// fires.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Six means exactly one more page of three arrived.
			return products(home) == 6;
		});
		assertEquals("有机西兰花 1斤", ((Product) list.getItemAtPosition(4)).getTitle());

		shadowOf(list).performItemClick(6); // the footer
		// A tap on the footer must start nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(list).performItemClick(4);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The tapped row's product, id 105 at position 4, goes to the detail screen as the
		// serializable "data" extra.
		assertEquals(105, ((Product) detail.getSerializableExtra("data")).getId());

		// With no user logged in, the cart button shows the login toast and adds nothing to
		// `Common.orderList`.
		list.getChildAt(0).findViewById(R.id.shopping_car).performClick();
		assertEquals("您当前尚未登录，不能加入购物车！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Common.orderList.size());
	}

	@Test
	public void aCartTapThatCannotReachTheServerSaysSoAndStopsTheSpinner() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View row = ((ListView) homeTab(main).findViewById(R.id.list_view)).getChildAt(0);
		// Also waits for the home image list, so the startup replies are in before the network is
		// cut.
		idleUntil(() -> Common.homeImageslist.size() > 0);
		// A logged-in user (id 11) makes the cart tap call the server instead of asking for login.
		Common.user = new User(11, "buyer01", "", "");
		outOfReach(() -> {
			row.findViewById(R.id.shopping_car).performClick();
			// The wait is inside the block, so the failed reply arrives while the server is still
			// out of reach.
			idleUntil(() -> row.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		});
		assertEquals("加入购物车失败：网络请求失败!", ShadowToast.getTextOfLatestToast());
		// The spinner ends `INVISIBLE`, not `GONE`.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.progress).getVisibility());
		assertEquals(0, Common.orderList.size());
	}

	@Test
	public void twoStopsAtTheBottomBeforeTheNextPageComesLoadItOnce() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = homeTab(main);
		View scroll = home.findViewById(R.id.testScrollview);
		scroll.scrollTo(0, 100000);
		// The private listener is read by reflection, so two stops can be delivered back to back
		// before any reply comes.
		testScrollview.OnScrollListener stops = ReflectionHelpers.getField(scroll, "onScrollListener");
		stops.onScrollStopped();
		stops.onScrollStopped();
		idleUntil(() -> products(home) >= 6);
		ListView list = (ListView) home.findViewById(R.id.list_view);
		assertEquals("有机西兰花 1斤", ((Product) list.getItemAtPosition(4)).getTitle());
		// A second load of the same page would make 9 rows. Exactly 6 shows the page was asked for
		// once.
		assertEquals(6, products(home));
	}

	@Test
	public void areaTypeAndSortButtonsListTheirChoices() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = homeTab(main);
		// The three arrays run in parallel: the button, the text view id inside a popup row, and
		// the expected row texts.
		int[] buttons = { R.id.area, R.id.type, R.id.popularity };
		int[] rowText = { R.id.province_name, R.id.product_type_name, R.id.popularity };
		String[][] choices = { { "北京", "广东省", "浙江省" }, { "全部", "水果生鲜", "服装鞋帽", "数码家电", "食品饮料" },
				{ "最新上架", "销量最高", "价格最低", "价格最高" } };
		for (int i = 0; i < 3; i++)
		{
			// The latest popup is remembered before the click, so the wait can tell when a new one
			// has appeared.
			PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			home.findViewById(buttons[i]).performClick();
			idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			Adapter rows = ((ListView) pop.getContentView().findViewById(R.id.list_view)).getAdapter();
			assertEquals(choices[i].length, rows.getCount());
			for (int j = 0; j < rows.getCount(); j++)
				assertEquals(choices[i][j], ((TextView) rows.getView(j, null, null).findViewById(rowText[i])).getText().toString());
			// Dismissed so the next button's popup is the only one showing.
			pop.dismiss();
		}
	}
}
