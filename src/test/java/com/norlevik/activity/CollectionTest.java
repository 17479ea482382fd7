/*
 * Tests the collection screen and fragment, which list a member's collected products and shops a
 * page at a time. collector registers a new member, collects products 101-114 and every shop in
 * SHOPS, and sets Common.user directly. Each collect call toggles, so each test calls toggleAll
 * again in finally to leave the server as it was. The first load shows 10 rows. Scrolling to the
 * end loads the rest, 14 products or 12 shops, and the footer text then says that everything is
 * shown. The shop list stays unloaded until its page is opened.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.norlevik.AppTest;
import com.norlevik.data.ProductCollect;
import com.norlevik.data.User;
import com.norlevik.fragment.CollectionFragment;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class CollectionTest extends AppTest
{
	/**
	 * Twelve ids, which is why the shop list ends at 12 rows after paging.
	 */
	static final int[] SHOPS = { 12, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };

	/** Collects (or, called again, uncollects) products 101-114 and the twelve shops. */
	static void toggleAll(int uid) throws Exception
	{
		// 14 products: the first page shows 10 and scrolling loads the remaining 4.
		for (int pid = 101; pid <= 114; pid++)
			server("act", "pCollect", "user_id", "" + uid, "pid", "" + pid);
		for (int sid : SHOPS)
			server("act", "sCollect", "user_id", "" + uid, "sid", "" + sid);
	}

	/** Scrolls the list to its end as the system reports it to the screen. */
	static void scrollToEnd(ListView list)
	{
		AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
		int n = list.getAdapter().getCount();
		// First visible row n - 5 with 5 rows visible out of n puts the last row on screen; with n
		// = 10 that is rows 5 to 9.
		l.onScroll(list, n - 5, 5, n);
		// The idle state follows the position, in the order the system reports a fling that has
		// stopped.
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A new member who has collected every product and shop, logged in; returns the member's id. */
	static int collector() throws Exception
	{
		String[] m = RegisterTest.newMember();
		// The registration reply gives the new id and the end_time the User needs.
		JSONObject u = server("act", "reg", "username", m[0], "password", "c1", "mobile", m[1], "hangye", "11");
		int uid = u.getInt("user_id");
		toggleAll(uid);
		// The member is logged in by setting Common.user, without going through the login screen.
		Common.user = new User(uid, m[0], "", u.getString("end_time"));
		return uid;
	}

	@Test
	public void productsAndShopsPageAndTheLabelsSwitchPages() throws Exception
	{
		int uid = collector();
		try
		{
			ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
			LoginTest.memberTab(mc.get()).findViewById(R.id.collect).performClick();
			// The main screen is paused and stopped as when a new screen covers it, so that
			// restart() later matches a real return.
			mc.pause().stop();
			CollectionActivity col = openNext(mc.get());
			// the labels open in the colours that page 0 gets back after a switch
			int[] labels = { col.production_mark.getCurrentTextColor(), col.shop_mark.getCurrentTextColor() };

			idleUntil(() -> col.productAdapter != null);
			assertEquals(10, col.productAdapter.getCount());
			assertEquals("变频空调 1.5匹", ((ProductCollect) col.productAdapter.getItem(0)).getTitle());
			// Only the product page has loaded; the shop adapter is created when its page is first
			// shown.
			assertNull(col.shopAdapter);
			scrollToEnd(col.product_list_view);
			idleUntil(() -> col.productAdapter.getCount() == 14);
			assertEquals("所有产品都在这里！", col.productLoadText.getText().toString());
			assertNull(col.shopAdapter);

			col.findViewById(R.id.shop_collect).performClick();
			idleUntil(() -> col.shopAdapter != null);
			assertEquals(10, col.shopAdapter.getCount());
			scrollToEnd(col.shop_list_view);
			idleUntil(() -> col.shopAdapter.getCount() == 12);
			assertEquals("所有商家都在这里！", col.loadText.getText().toString());
			// Paging the shop list must not add a second footer to the product list.
			assertEquals(1, shadowOf(col.product_list_view).getFooterViews().size());
			assertEquals(col.productMoreView, shadowOf(col.product_list_view).getFooterViews().get(0));
			assertEquals(col.moreView, shadowOf(col.shop_list_view).getFooterViews().get(0));
			col.findViewById(R.id.product_collect).performClick();
			// The product label takes the pager back to page 0.
			assertEquals(0, ((android.support.v4.view.ViewPager) col.findViewById(R.id.vPager)).getCurrentItem());
			assertArrayEquals(labels, new int[] { col.production_mark.getCurrentTextColor(), col.shop_mark.getCurrentTextColor() });

			col.findViewById(R.id.back).performClick();
			mc.restart().resume(); // restart() starts it too
			// Index 4 is the member tab, the one the collection screen was opened from.
			assertEquals(4, ((TabHost) mc.get().findViewById(android.R.id.tabhost)).getCurrentTab());
		}
		finally
		{
			toggleAll(uid);
		}
	}

	@Test
	public void theFragmentListsProductsOnItsFirstPageAndShopsOnItsSecondEachWithItsFooter() throws Exception
	{
		int uid = collector();
		try
		{
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			CollectionFragment f = new CollectionFragment();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
			// page 0, shown first under the product label, lists the products
			idleUntil(() -> ReflectionHelpers.getField(f, "productAdapter") != null);
			assertEquals(10, ReflectionHelpers.<Adapter>getField(f, "productAdapter").getCount());
			assertNull(ReflectionHelpers.getField(f, "shopAdapter"));

			// page 1 lists the shops; both lists are laid out, each with its own footer
			f.getView().findViewById(R.id.shop_collect).performClick();
			idleUntil(() -> ReflectionHelpers.getField(f, "shopAdapter") != null);
			assertEquals(10, ReflectionHelpers.<Adapter>getField(f, "shopAdapter").getCount());
			// A second of main-looper time lets the lists' delayed layout run before their footers
			// are checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			ListView products = ReflectionHelpers.getField(f, "product_list_view"), shops = ReflectionHelpers.getField(f, "shop_list_view");
			assertEquals(1, shadowOf(products).getFooterViews().size());
			// Each list has its own footer view, not one view shared by both.
			assertNotSame(shadowOf(products).getFooterViews().get(0), shadowOf(shops).getFooterViews().get(0));
		}
		finally
		{
			toggleAll(uid);
		}
	}
}
