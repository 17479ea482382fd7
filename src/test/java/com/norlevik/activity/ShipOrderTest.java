/*
 * Drives a seller through shipping paid order 502 from start to end. The seller goes from the
 * order list to the carrier list, then to the ship form. The form first refuses an empty tracking
 * number, then reports a failed request and hides its progress view while the server is out of
 * reach, and finally succeeds. It then opens the order list, where 502 shows under the shipped
 * filter.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norlevik.m.ltp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 3 of issue 12: the seller ships a paid order: carrier, tracking number, then the order is shipped. */
public class ShipOrderTest extends OrderScreens
{
	@Test
	public void sellerPicksACarrierEntersTheTrackingNumberAndTheOrderIsShipped() throws Exception
	{
		QueryOrderActivity a = openOrders(12, R.id.type2, R.id.button2);
		row(a, 502, true).findViewById(R.id.button1).performClick();
		WuliuListActivity carriers = openNext(a);
		ListView l = (ListView) carriers.findViewById(R.id.list_view);
		assertEquals(4, l.getCount());
		// Position 1 is the second of the four carriers; the last assertion checks that the
		// server's wuliu reply for order 502 names this pick.
		l.performItemClick(null, 1, 1);
		SendGoodsActivity send = openNext(carriers);
		send.findViewById(R.id.submit).performClick();
		assertEquals("快递单号不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.code)).setText("YZ502");
		outOfReach(() -> ProductDetailTest.toastAfter(send.findViewById(R.id.submit)));
		assertEquals("网络请求失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, send.findViewById(R.id.progress).getVisibility());
		// The code typed above is still in the field, so this second submit only differs in the
		// server being reachable.
		send.findViewById(R.id.submit).performClick();
		idleUntil(() -> "发货成功".equals(ShadowToast.getTextOfLatestToast()));
		QueryOrderActivity shipped = openNext(send);
		idleUntil(() -> list(shipped).getExpandableListAdapter() != null);
		tap(shipped, R.id.type2);
		tap(shipped, R.id.button3);
		assertNotEquals(-1, group(shipped, 502));
		assertEquals("邮政包裹", server("act", "wuliu", "order_id", "502").getString("emsname"));
	}
}
