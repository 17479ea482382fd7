/*
 * Checks the 订单查询 list for the buyer (11) and the seller (12). It covers which orders each status
 * and view tab holds, the text of an order's header and last product row, and how paging appends
 * groups when an idle list reaches its end. Screens are opened through OrderScreens, and groups
 * are read straight from the adapter as QueryOrder objects.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norlevik.data.QueryOrder;
import com.norlevik.m.ltp.R;

import org.junit.Test;

/** Job 1 of issue 12: 订单查询, its buyer and seller views, status tabs, rows, totals and paging. */
public class OrderListTest extends OrderScreens
{
	@Test
	public void buyerAndSellerSeeTheOrdersOfEachTabWithProductsAndTotals() throws Exception
	{
		QueryOrderActivity a = openOrders(11, R.id.type1, R.id.button4);
		assertEquals("北辰果业", ((TextView) row(a, 504, false).findViewById(R.id.shop_name)).getText().toString());
		View last = row(a, 504, true);
		assertEquals("数量：3件", ((TextView) last.findViewById(R.id.shuliang)).getText().toString());
		assertEquals("总价：￥46.5", ((TextView) last.findViewById(R.id.total_price)).getText().toString());
		tap(a, R.id.button2);
		assertNotEquals(-1, group(a, 507));
		assertEquals(-1, group(a, 504));

		a = openOrders(12, R.id.type1, R.id.button1);
		assertNotEquals(-1, group(a, 508)); // the seller's own purchase
		tap(a, R.id.type2);
		// Order 508 disappears once the seller switches to the second view, so only the first view
		// lists it.
		assertEquals(-1, group(a, 508));
		// The first view tab is no longer chosen, and its text now reads in this colour.
		assertEquals(0xFF333333, ((TextView) a.findViewById(R.id.type1)).getCurrentTextColor());
		tap(a, R.id.button4);
		assertEquals("总价：￥46.5", ((TextView) row(a, 504, true).findViewById(R.id.total_price)).getText().toString());
	}

	@Test
	public void scrollingToTheEndAddsTheNextPageExpandedAndATabStartsAgainAtPageOne() throws Exception
	{
		// Eleven new orders, each closed at once with status 0, give the tab opened next more
		// groups than one page of ten.
		for (int i = 0; i < 11; i++)
			server("act", "order_close", "order_id", String.valueOf(newBuyerOrder()), "status", "0");
		QueryOrderActivity a = openOrders(11, R.id.type1, R.id.button4);
		ExpandableListView l = list(a);
		ExpandableListAdapter ad = l.getExpandableListAdapter();
		assertEquals(10, ad.getGroupCount());
		int first = ((QueryOrder) ad.getGroup(0)).getId();
		// Lays the list out so the tenth group's last row is on screen before the scroll listener
		// is told the list went idle.
		row(a, ((QueryOrder) ad.getGroup(9)).getId(), true); // the last row is shown
		((AbsListView.OnScrollListener) a).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> ad.getGroupCount() > 10);
		int size = ad.getGroupCount();
		// The first group is unchanged, so the next page was appended rather than put in place of
		// the first.
		assertEquals(first, ((QueryOrder) ad.getGroup(0)).getId());
		assertTrue(l.isGroupExpanded(size - 1));
		int lastId = ((QueryOrder) ad.getGroup(size - 1)).getId();
		tapHeader(a, lastId);
		assertEquals(lastId, shadowOf(a).getNextStartedActivity().getIntExtra("order_id", -1));

		// Tapping the current status tab again starts over at page one: the list holds ten groups
		// and sits back under the head line.
		tap(a, R.id.button4);
		assertEquals(10, l.getExpandableListAdapter().getGroupCount());
		assertSame(a.findViewById(R.id.head_line), l.getParent());
	}
}
