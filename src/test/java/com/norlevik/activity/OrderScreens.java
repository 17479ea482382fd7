/*
 * Support for the order tests (issue 12): opens 订单查询 as a member on a view and status tab, finds an order's rows in the
 * list, and adds orders of its own to the stand-in server where a test needs more than the seed holds.
 */
package com.norlevik.activity;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.norlevik.AppTest;
import com.norlevik.data.QueryOrder;
import com.norlevik.m.ltp.R;



abstract class OrderScreens extends AppTest
{
	/** Opens 订单查询 from the member tab as member userId, then taps the view tab (R.id.type1/type2) and the status tab (R.id.button1-4). */
	static QueryOrderActivity openOrders(int userId, int typeTab, int statusTab) throws Exception
	{
		// User 11 logs in as buyer01, and any other id as seller01.
		QueryOrderActivity a = AddressesTest.openMemberItem(userId, userId == 11 ? "buyer01" : "seller01", "订单查询");
		// The first page must be in before a tab is tapped. Otherwise tap's "before" adapter is
		// null and the first page's arrival would end its wait.
		idleUntil(() -> list(a).getExpandableListAdapter() != null);
		// type1 and button1 are selected on opening, so only other tabs need a tap.
		if (typeTab == R.id.type2)
			tap(a, typeTab);
		if (statusTab != R.id.button1)
			tap(a, statusTab);
		return a;
	}

	/** Taps a tab and waits until its first page is shown (a new adapter, or the empty view). */
	static void tap(QueryOrderActivity a, int tab) throws Exception
	{
		ExpandableListAdapter before = list(a).getExpandableListAdapter();
		a.findViewById(tab).performClick();
		// A tab shows a new adapter, compared by identity, or the error view, so an empty tab also
		// ends the wait.
		idleUntil(() -> list(a).getExpandableListAdapter() != before || a.findViewById(R.id.error) != null);
	}

	static ExpandableListView list(QueryOrderActivity a)
	{
		return a.listview; // a tab takes it out of the screen while it loads
	}

	/** Group position of the order in the list, or -1. */
	static int group(QueryOrderActivity a, int orderId)
	{
		ExpandableListAdapter ad = list(a).getExpandableListAdapter();
		// Orders are matched by QueryOrder.getId, group by group.
		for (int g = 0; g < ad.getGroupCount(); g++)
			if (((QueryOrder) ad.getGroup(g)).getId() == orderId)
				return g;
		return -1;
	}

	/** The order's shop header (last false) or its last product row, which holds the totals and buttons, as laid out. */
	static View row(QueryOrderActivity a, int orderId, boolean last)
	{
		ExpandableListView l = list(a);
		int g = group(a, orderId);
		// The list creates row views only when laid out. It is 30000 px tall so a whole page fits,
		// and a row below that would give null.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 30000);
		long packed = last ? ExpandableListView.getPackedPositionForChild(g, l.getExpandableListAdapter().getChildrenCount(g) - 1)
				: ExpandableListView.getPackedPositionForGroup(g);
		// getChildAt counts from the first visible position, not from the top of the list.
		return l.getChildAt(l.getFlatListPosition(packed) - l.getFirstVisiblePosition());
	}

	/** Taps the order's shop header. */
	static void tapHeader(QueryOrderActivity a, int orderId)
	{
		View v = row(a, orderId, false);
		// Clicks at the row's flat position, with id 0, as a tap on the header would.
		list(a).performItemClick(v, list(a).getPositionForView(v), 0);
	}

	/** A new unpaid order of the buyer (user 11) for one of product 113 (shop 28); returns its id. */
	static int newBuyerOrder() throws Exception
	{
		// getInt throws if the reply has no order_id.
		return server("act", "xiadan", "user_id", "11", "address_id", "401", "info_json", "[{\"pid\":113,\"seller_id\":28,\"number\":\"1\"}]")
				.getInt("order_id");
	}
}
