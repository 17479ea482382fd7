/*
 * Robolectric tests of the shop tab (`ShopCenterFragment`) on MainActivity: paging, sorting, area
 * and type filters, opening a shop, dialling, and a shop with no coordinates. `shopTab` switches
 * to the tab and waits until the list sits in `headLine` and holds shops. `ids` turns the shown
 * shop ids into a string such as "[23, 24, 25]". `pickChild` chooses one entry in the two-level
 * area and type popups. The first page has ten shops and the second adds two, which makes the
 * counts 10 and 12 seen below.
 */
package com.norlevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlevik.AppTest;
import com.norlevik.activity.MainActivity;
import com.norlevik.activity.ShopDetailActivity;
import com.norlevik.activity.ShopLocation;
import com.norlevik.adapter.ShopAdapter;
import com.norlevik.data.Shop;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShopTabTest extends AppTest
{
	/** Opens the shop tab of the main screen and waits for its first page. */
	public static ShopCenterFragment shopTab(MainActivity main) throws Exception
	{
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("shop");
		// The fragment is added by a transaction, so the looper is idled until it can be found by
		// its tag.
		idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("shop") != null);
		ShopCenterFragment tab = (ShopCenterFragment) main.getSupportFragmentManager().findFragmentByTag("shop");
		// While a reply is awaited the progress view takes the list's place, so a list placed in
		// `headLine` means a page has been shown.
		idleUntil(() -> tab.listView.getParent() == tab.headLine && tab.shopList.size() > 0);
		return tab;
	}

	static void scrollToEnd(ListView list)
	{
		list.smoothScrollToPosition(list.getCount() - 1);
		// `smoothScrollToPosition` animates on the main looper, so two seconds of its clock are
		// run to let the scroll reach the last row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static String ids(ShopCenterFragment tab)
	{
		int[] ids = new int[tab.shopList.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = tab.shopList.get(i).getId();
		// Gives a form such as "[23, 28]" that one `assertEquals` can compare whole.
		return Arrays.toString(ids);
	}

	static void pickChild(ExpandableListView list, int group, int child)
	{
		// The group is expanded first, so its child has a flat position the list can click.
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	@Test
	public void listsSortsFiltersLoadsMoreOpensAShopAndDials() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShopCenterFragment tab = shopTab(main);
		assertEquals(10, tab.shopList.size());
		assertEquals("最新添加", tab.popularityBtn.getText().toString());

		// a row opens its shop, its phone area dials, a tap on the footer opens nothing
		Shop first = tab.shopList.get(0);
		// Position 10 is the footer after the ten rows, and a tap on it must start nothing.
		tab.listView.performItemClick(null, 10, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		tab.listView.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getId(), detail.getIntExtra("sid", 0));
		// The phone view of the first row dials "tel:" plus the shop's mobile number; this start
		// is read from the application's shadow.
		tab.listView.getChildAt(0).findViewById(R.id.shop_tel).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("tel:" + first.getMobile(), dial.getDataString());

		// the area popup, closed without a choice, leaves the paging as it was
		tab.areaBtn.performClick();
		idleUntil(() -> tab.mPopupWindow != null && tab.mPopupWindow.isShowing());
		tab.mPopupWindow.dismiss();
		scrollToEnd(tab.listView);
		// Twelve means the second page added its two shops after the popup closed unused.
		idleUntil(() -> tab.shopList.size() == 12);

		// sort by popularity: the next page keeps that sort, and the product tab keeps its own
		tab.popularityBtn.performClick();
		((ListView) tab.popWindow.getContentView().findViewById(R.id.list_view)).performItemClick(null, 1, 0);
		assertEquals("人气最高", tab.popularityBtn.getText().toString());
		// The choice reloads from page 1 under the new sort, with shop 25 first.
		idleUntil(() -> tab.shopList.size() == 10 && tab.shopList.get(0).getId() == 25);
		scrollToEnd(tab.listView);
		idleUntil(() -> tab.shopList.size() == 12);
		// The second page keeps that sort, so shop 29 ends the list.
		assertEquals(29, tab.shopList.get(11).getId());
		// The shop sort is also held in the static `Common.orderby`, which the product tab must
		// not show as its own.
		assertEquals("1", Common.orderby);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTabByTag("product");
		idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("product") != null);
		assertEquals("最新上架", ((ProductClassifyFragment) main.getSupportFragmentManager().findFragmentByTag("product"))
				.popularityBtn.getText().toString());
		// back on the shop tab (leaving it reset the sort) the list starts again from page 1
		shopTab(main);
		// Leaving the shop tab reset its sort, so its label is back to the default.
		assertEquals("最新添加", tab.popularityBtn.getText().toString());
		idleUntil(() -> tab.shopList.size() == 10 && tab.listView.getParent() == tab.headLine);

		// area: 浙江省 / 杭州 (shops 23, 24, 25)
		tab.areaBtn.performClick();
		idleUntil(() -> tab.mPopupWindow != null && tab.mPopupWindow.isShowing());
		pickChild((ExpandableListView) tab.mPopupWindow.getContentView().findViewById(R.id.list_view), 3, 0);
		// Group 3, child 0 of the area popup leaves three shops.
		idleUntil(() -> tab.shopList.size() == 3);
		assertEquals("[23, 24, 25]", ids(tab));

		// type: 数码家电 / 手机 (shops 23, 28)
		tab.typeBtn.performClick();
		idleUntil(() -> tab.shop_type_pop != null && tab.shop_type_pop.isShowing());
		// The type filter applies on top of the area choice and leaves two shops.
		pickChild((ExpandableListView) tab.shop_type_pop.getContentView().findViewById(R.id.list_view), 3, 0);
		idleUntil(() -> tab.shopList.size() == 2);
		assertEquals("[23, 28]", ids(tab));
	}

	@Test
	public void theTypePopupClosedWhileTheNextPageComesKeepsThePaging() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShopCenterFragment tab = shopTab(main);
		String first = ids(tab);
		// Reports the last of 11 rows (ten shops and the footer) as visible, and the following
		// idle state asks for page 2.
		tab.onScroll(tab.listView, 0, 11, 11);
		tab.onScrollStateChanged(tab.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle(); // page 2 is asked for
		tab.typeBtn.performClick();
		idleUntil(() -> tab.shop_type_pop != null && tab.shop_type_pop.isShowing());
		tab.shop_type_pop.dismiss();
		idleUntil(() -> tab.shopList.size() == 12);
		// Page 2 is added after page 1, so the old string minus its closing bracket must start the
		// new one. For example, "[1, 2]" gives "[1, 2", which "[1, 2, 3]" also starts with.
		assertEquals(first.substring(0, first.length() - 1), ids(tab).substring(0, first.length() - 1));
	}

	@Test
	public void aChoiceMadeOfflineShowsTheConnectionError() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShopCenterFragment tab = shopTab(main);
		tab.areaBtn.performClick();
		idleUntil(() -> tab.mPopupWindow != null && tab.mPopupWindow.isShowing());
		// Cut only after the popup opened, so the request the choice makes is the one that fails.
		offline();
		pickChild((ExpandableListView) tab.mPopupWindow.getContentView().findViewById(R.id.list_view), 3, 0);
		// The error view is placed inside `headLine`, where the list would have been.
		idleUntil(() -> tab.headLine.findViewById(R.id.error) != null);
		assertEquals("网络连接故障！", ((TextView) tab.headLine.findViewById(R.id.error)).getText().toString());
	}

	@Test
	public void aShopWithoutCoordinatesHasNoneOnItsMap() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShopCenterFragment tab = shopTab(main);
		ShopAdapter before = tab.adapter;
		// Fetches page 1 under sort "3" from the server, then changes the second shop before it is
		// handed to the fragment.
		JSONObject reply = server("act", "shop_list", "page", "1", "orderby", "3");
		reply.getJSONArray("list").getJSONObject(1).put("lat", JSONObject.NULL).put("lng", JSONObject.NULL);
		// Passes the edited reply straight to the fragment's response handler under request id 8,
		// without a network call.
		tab.doResponse(8, reply.toString());
		// The first page is already shown, so a new adapter is the sign that the edited reply was
		// used.
		idleUntil(() -> tab.adapter != before && tab.listView.getChildCount() > 1);
		tab.listView.getChildAt(1).findViewById(R.id.shop_address).performClick();
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShopLocation.class.getName(), map.getComponent().getClassName());
		// The defaults are -1, so a 0 means the map intent carried the coordinates as 0 for a shop
		// with null ones.
		assertEquals(0, map.getDoubleExtra("shopjindu", -1), 0);
		assertEquals(0, map.getDoubleExtra("shopweidu", -1), 0);
	}
}
