package com.norlevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.norlevik.AppTest;
import com.norlevik.activity.MainActivity;
import com.norlevik.activity.ProductDetailActivity;
import com.norlevik.data.Product;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductTabTest extends AppTest
{
	/** Opens the product tab of a new main screen and waits for its first page. */
	public static ProductClassifyFragment productTab(MainActivity main) throws Exception
	{
		// the home tab's first list comes first: both tabs parse into the shared Common.productList
		android.support.v4.app.Fragment homeTab = main.getSupportFragmentManager().findFragmentByTag("home");
		View home = homeTab == null ? null : homeTab.getView();
		if (home != null)
			idleUntil(() -> HomeTabTest.products(home) > 0);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// Robolectric's TabHost calls the listener even for the current tab, which would build the tab again
		if (!"product".equals(tabHost.getCurrentTabTag()))
			tabHost.setCurrentTabByTag("product");
		idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("product") != null);
		ProductClassifyFragment tab = (ProductClassifyFragment) main.getSupportFragmentManager().findFragmentByTag("product");
		// Both the first page and the list view must be present, since a choice swaps the list
		// out.
		idleUntil(() -> tab.productList.size() > 0 && tab.getView().findViewById(R.id.list_view) != null);
		return tab;
	}

	/** Scrolls the list to its last row and lets it come to rest. */
	static void scrollToBottom(ProductClassifyFragment tab)
	{
		ListView list = tab.listView;
		// Fed straight to the fragment: all rows visible, so the last one counts as seen, then the
		// idle state asks for the next page.
		tab.onScroll(list, 0, list.getCount(), list.getCount());
		tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static List<Integer> ids(ProductClassifyFragment tab)
	{
		List<Integer> ids = new ArrayList<Integer>();
		for (Product p : tab.productList)
			ids.add(p.getId());
		return ids;
	}

	static void pickChild(ExpandableListView list, int group, int child)
	{
		// A child has a flat position only while its group is expanded.
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	@Test
	public void listsSortsFiltersLoadsMoreAndOpensARow() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProductClassifyFragment tab = productTab(main);
		assertEquals(10, tab.productList.size());
		assertEquals("最新上架", tab.popularityBtn.getText().toString());

		// sort: dearest first, then the next page under that sort
		tab.popularityBtn.performClick();
		((ListView) tab.popWindow.getContentView().findViewById(R.id.list_view)).performItemClick(null, 3, 0);
		assertEquals("价格最高", tab.popularityBtn.getText().toString());
		// a choice shows the progress view in place of the list until the reply comes
		idleUntil(() -> tab.listView.getParent() != null);
		// Product 114 is the dearest.
		assertEquals(114, tab.productList.get(0).getId());
		scrollToBottom(tab);
		idleUntil(() -> tab.productList.size() > 10);
		// Prices fall across the page boundary too, which shows page 2 was asked for under the
		// same sort.
		for (int i = 1; i < tab.productList.size(); i++)
			assertTrue(Double.parseDouble(tab.productList.get(i - 1).getPrice()) >= Double.parseDouble(tab.productList.get(i).getPrice()));

		// a tap on the footer row opens nothing; a tap on a row opens its detail
		tab.listView.performItemClick(null, tab.productList.size(), 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		tab.listView.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(114, ((Product) detail.getSerializableExtra("data")).getId());

		// area: 广东省 / 广州市 (shop 20 has 105; shop 12, with 101, is in 北京)
		tab.areaBtn.performClick();
		idleUntil(() -> tab.mPopupWindow != null && tab.mPopupWindow.isShowing());
		// Group 2, child 0 is 广东省 / 广州市.
		pickChild((ExpandableListView) tab.mPopupWindow.getContentView().findViewById(R.id.list_view), 2, 0);
		assertEquals("广州市", tab.areaBtn.getText().toString());
		idleUntil(() -> tab.listView.getParent() != null);
		assertTrue(ids(tab).contains(105));
		assertFalse(ids(tab).contains(101));

		// type: 水果生鲜 / 新鲜水果 (101, not 105, a vegetable)
		tab.typeBtn.performClick();
		idleUntil(() -> tab.product_type_pop != null && tab.product_type_pop.isShowing());
		pickChild((ExpandableListView) tab.product_type_pop.getContentView().findViewById(R.id.list_view), 1, 0);
		assertEquals("新鲜水果", tab.typeBtn.getText().toString());
		idleUntil(() -> tab.listView.getParent() != null);
		assertTrue(ids(tab).contains(101));
		assertFalse(ids(tab).contains(105));
	}

	@Test
	public void aClosedPopupKeepsThePagingAndTheTabShownAgainStartsOnItsFirstPage() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProductClassifyFragment tab = productTab(main);
		tab.areaBtn.performClick();
		idleUntil(() -> tab.mPopupWindow != null && tab.mPopupWindow.isShowing());
		tab.mPopupWindow.dismiss();
		scrollToBottom(tab);
		// The next page still loads after a popup closed with no choice.
		idleUntil(() -> tab.productList.size() > 10);

		// The same fragment object is checked after the round trip, and it is back to one page of
		// 10.
		HomeTabTest.homeTab(main);
		productTab(main);
		idleUntil(() -> tab.listView.getParent() != null && tab.productList.size() == 10);
	}
}
