/*
 * Tests the buyer's actions on orders in the order query: closing an unpaid order, confirming
 * receipt of a shipped one, and paying. Each test opens the orders of user 11 on a tab, uses a
 * row's buttons, and waits until the order leaves the tab, with group returning -1 once it is no
 * longer listed. newBuyerOrder creates fresh orders so a test does not use up shared data, and
 * paying toggles PayTask.setPaid back in finally.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.norlevik.m.ltp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2 of issue 12: the buyer closes, pays and confirms receipt of orders from 订单查询. */
public class OrderActionsTest extends OrderScreens
{
	@Test
	public void closingAnUnpaidOrderTakesItOffTheTab() throws Exception
	{
		QueryOrderActivity a = openOrders(11, R.id.type1, R.id.button1);
		// Order 506 is listed on the tab before it is closed.
		assertNotEquals(-1, group(a, 506));
		row(a, 506, true).findViewById(R.id.button1).performClick();
		idleUntil(() -> group(a, 506) == -1);
		assertEquals("关闭交易成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoOrdersClosedOneAfterTheOtherBothLeaveTheTab() throws Exception
	{
		// Two fresh unpaid orders; lower is created first.
		int lower = newBuyerOrder(), upper = newBuyerOrder();
		QueryOrderActivity a = openOrders(11, R.id.type1, R.id.button1);
		// The second row is fetched before the first close, so its button is clicked after the
		// list has reloaded.
		View second = row(a, lower, true);
		row(a, upper, true).findViewById(R.id.button1).performClick();
		// the first reply is in before the second tap
		awaitReply();
		second.findViewById(R.id.button1).performClick();
		idleUntil(() -> group(a, upper) == -1 && group(a, lower) == -1);
		for (int id : new int[] { upper, lower })
			assertEquals("4", server("act", "order_details", "order_id", String.valueOf(id)).getString("order_status"));
	}

	@Test
	public void confirmingReceiptOfAShippedOrderTakesItOffTheTab() throws Exception
	{
		QueryOrderActivity a = openOrders(11, R.id.type1, R.id.button3);
		// On the button3 tab, a row's button1 confirms receipt.
		row(a, 503, true).findViewById(R.id.button1).performClick();
		idleUntil(() -> group(a, 503) == -1);
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payingAnUnpaidOrderFailsUnpaidAndAfterAPaidReplyShowsTheOrder() throws Exception
	{
		int id = newBuyerOrder();
		QueryOrderActivity a = openOrders(11, R.id.type1, R.id.button1);
		row(a, id, true).findViewById(R.id.button2).performClick();
		PayFragment pay = openNext(a);
		pay.findViewById(R.id.pay).performClick();
		// With PayTask unpaid, the first pay tap fails.
		idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		PayTask.setPaid(true);
		try
		{
			pay.findViewById(R.id.pay).performClick();
			idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		}
		finally
		{
			PayTask.setPaid(false);
		}
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the intent queued, so openNext can still take it.
		idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(id, ((OrderDetailActivity) openNext(pay)).id);
		// The server records the payment a little later, so the test waits for status "1".
		idleUntil(() -> server("act", "order_details", "order_id", String.valueOf(id)).getString("order_status").equals("1"));
	}
}
