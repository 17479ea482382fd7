/*
 * Drives the buyer's order screens from a shipped order's shop header to its detail and then its
 * logistics. It then creates an unpaid order and opens a logistics screen that has nothing to
 * show. Lists are opened and rows tapped through the OrderScreens helpers, and each started screen
 * is built with openNext.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.norlevik.m.ltp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 4 of issue 12: a shop header opens the order's details, which open its logistics. */
public class OrderDetailTest extends OrderScreens
{
	@Test
	public void theDetailListsTheProductsAndTheLogisticsShowCarrierAndTrackingNumber() throws Exception
	{
		QueryOrderActivity a = openOrders(11, R.id.type1, R.id.button4);
		// Order 505 is listed in the status tab opened above, and tapping its header starts the
		// detail screen.
		tapHeader(a, 505);
		OrderDetailActivity detail = openNext(a);
		ListView products = detail.listView;
		idleUntil(() -> products.getAdapter() != null);
		assertEquals(1, products.getAdapter().getCount());
		assertEquals("商家名称：北辰果业", text(detail, R.id.shop_name));
		assertEquals("订单总价：￥29.90", text(detail, R.id.order_price));
		detail.findViewById(R.id.view_logistics).performClick();
		ViewLogisticsActivity logistics = openNext(detail);
		idleUntil(() -> text(logistics, R.id.emscode).length() > 0);
		assertEquals("运单号：ST2000000505", text(logistics, R.id.emscode));
		assertEquals("物流公司申通快递", text(logistics, R.id.emsname));

		// an order not shipped yet: the reply's message shows, and no field reads null
		int unpaid = newBuyerOrder();
		a = openOrders(11, R.id.type1, R.id.button1);
		tapHeader(a, unpaid);
		OrderDetailActivity none = openNext(a);
		none.findViewById(R.id.view_logistics).performClick();
		ViewLogisticsActivity noLogistics = openNext(none);
		idleUntil(() -> "该订单暂无物流信息".equals(ShadowToast.getTextOfLatestToast()));
		// Joining the three fields makes one check: if any of them read "null", the joined text
		// would not be empty.
		assertEquals("", text(noLogistics, R.id.order_id) + text(noLogistics, R.id.emscode) + text(noLogistics, R.id.emsname));
		// Closes the order this test created with status 0, the same call the paging test makes
		// for each order it creates.
		server("act", "order_close", "order_id", String.valueOf(unpaid), "status", "0");
	}

	/**
	 * Casts the view to TextView, so an id that is missing or names another kind of view fails
	 * here rather than in the assertion.
	 */
	static String text(android.app.Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
