/*
 * Drives checkout end to end against the server: a shop is added to the cart or bought at once, an
 * address is picked, the order is checked and submitted, and the pay screen answers. pickAddress
 * and pickAddressAndSubmit chain the screens the same way each time: openNext on the address list,
 * a click on its first row, openNext to the check screen, then a click on pay and a wait for the
 * intent it starts, from which the pay screen is built. PayTask.setPaid switches the pay answer
 * for every later test, so a test that sets it true resets it in finally. Common.orderList holds
 * the cart's shops and is shared by all screens.
 */
package com.norlevik.activity;

import static com.norlevik.activity.ProductDetailTest.logIn;
import static com.norlevik.activity.ProductDetailTest.openDetail;
import static com.norlevik.activity.ProductDetailTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.norlevik.AppTest;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends AppTest
{
	/** The order's status as the stand-in server keeps it (0 unpaid, 1 paid). */
	static String status(String orderId) throws Exception
	{
		return server("act", "order_details", "order_id", orderId).getString("order_status");
	}

	/** From the screen that opened the address list: picks the first address; returns the order's check screen. */
	static CheckPayInfo pickAddress(Activity from, String total) throws Exception
	{
		ShoppingAddressActivity addresses = openNext(from);
		// The address list is filled from a server reply, so clicking row 0 before the adapter is
		// set would hit an empty list.
		idleUntil(() -> addresses.list.getAdapter() != null);
		addresses.list.performItemClick(null, 0, 0);
		CheckPayInfo check = openNext(addresses);
		// The check screen must show the shop of the chosen products and the total passed in,
		// written as a double such as "256.0".
		assertEquals("商家名称:  北辰果业", check.shop_name.getText().toString());
		assertEquals("￥" + total, check.priceView.getText().toString());
		return check;
	}

	/** As pickAddress, then submits the order; returns the pay screen. */
	static PayFragment pickAddressAndSubmit(Activity from, String total) throws Exception
	{
		CheckPayInfo check = pickAddress(from, total);
		check.pay.performClick();
		// A one-element array lets the lambda store the intent it finds, since a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(check).getNextStartedActivity()) != null);
		// The pay screen is built from the captured intent so that it gets the order extras the
		// check screen put there.
		return Robolectric.buildActivity(PayFragment.class, next[0]).setup().get();
	}

	@Test
	public void paysAShopFromTheCartAndAnUnpaidAnswerKeepsTheOrderUnpaid() throws Exception
	{
		logIn();
		ProductDetailActivity detail = openDetail(103, "精品果篮", "128.00");
		detail.num.setText("2");
		toastAfter(detail.add_car);
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		ShoppingCartTest.row(cart, 0, 0).findViewById(com.norlevik.m.ltp.R.id.pay).performClick();
		// Two baskets at 128.00 each give 2 × 128.00 = 256.0 on the check screen.
		PayFragment pay = pickAddressAndSubmit(cart, "256.0");
		// Submitting takes the shop out of the cart, so the cart ends empty.
		assertEquals(0, Common.orderList.size());
		assertEquals("0", status(pay.order_id));

		// With PayTask left unpaid, the pay tap shows the failure toast and the server still
		// reports status "0".
		assertEquals("支付失败", toastAfter(pay.pay));
		assertEquals("0", status(pay.order_id));
		// The order info sent to pay carries the server's order id as out_trade_no.
		assertTrue(pay.getOrderInfo("精品果篮", "商品描述", "256.0").contains("out_trade_no=\"" + pay.order_id + "\""));

		// BACK asks first, and the screen stays until the answer
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both DOWN and UP are sent, as a real BACK press would send them; afterwards the screen
		// must still be open and a dialog showing.
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(pay.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** A finger's tap, which a disabled view ignores. */
	static void tap(View v)
	{
		// Down and up share one time stamp. dispatchTouchEvent, unlike performClick, goes through
		// the view's touch handling, so a disabled button drops the tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void aSubmitThatFailsTellsWhyAndKeepsTheShopInTheCart() throws Exception
	{
		logIn();
		ProductDetailActivity detail = openDetail(103, "精品果篮", "128.00");
		detail.num.setText("1");
		toastAfter(detail.add_car);
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		// Lowering the single basket's count gives the check screen a total of "0.0".
		ShoppingCartTest.row(cart, 0, 0).findViewById(R.id.subtract_num).performClick();
		ShoppingCartTest.row(cart, 0, 0).findViewById(R.id.pay).performClick();
		CheckPayInfo check = pickAddress(cart, "0.0");
		// The first submit fails on the network, and the progress view is hidden again afterwards.
		outOfReach(() -> toastAfter(check.pay));
		assertEquals("网络请求失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, check.progress.getVisibility());
		// Clearing the toast makes the wait below end only on the new toast, not the leftover
		// network one.
		ShadowToast.reset();
		// A tap instead of performClick proves the button was enabled again after the failure.
		tap(check.pay);
		idleUntil(() -> "商品信息有误".equals(ShadowToast.getTextOfLatestToast()));
		// A failed submit leaves the shop in the cart.
		assertEquals(1, Common.orderList.size());
	}

	@Test
	public void aSecondTapWhileTheOrderIsSentPlacesNoSecondOrder() throws Exception
	{
		logIn();
		ProductDetailActivity detail = openDetail(104, "新疆哈密瓜", "39.00");
		detail.num.setText("1");
		detail.buy_now.performClick();
		CheckPayInfo check = pickAddress(detail, "39.0");
		// The count of unpaid orders of user 11 before the taps; exactly one more must follow.
		int before = server("act", "order_list", "user_id", "11", "type", "1", "status", "0").getInt("count");
		tap(check.pay);
		// The second tap comes while the first request is still in flight.
		tap(check.pay);
		idleUntil(() -> shadowOf(check).getNextStartedActivity() != null);
		assertEquals(before + 1, server("act", "order_list", "user_id", "11", "type", "1", "status", "0").getInt("count"));
	}

	@Test
	public void buysNowPaysAndShowsThePaidOrder() throws Exception
	{
		logIn();
		ProductDetailActivity detail = openDetail(104, "新疆哈密瓜", "39.00");
		// Three melons at 39.00 each give 3 × 39.00 = 117.0.
		detail.num.setText("3");
		detail.buy_now.performClick();
		PayFragment pay = pickAddressAndSubmit(detail, "117.0");
		// From here on PayTask answers paid; finally switches it back so other tests see the
		// unpaid answer.
		PayTask.setPaid(true);
		try
		{
			assertEquals("支付成功", toastAfter(pay.pay));
			AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog's positive button opens OrderDetailActivity with the order id as an int
			// extra.
			done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent[] order = new Intent[1];
			idleUntil(() -> (order[0] = shadowOf(pay).getNextStartedActivity()) != null);
			assertEquals(OrderDetailActivity.class.getName(), order[0].getComponent().getClassName());
			assertEquals(Integer.parseInt(pay.order_id), order[0].getIntExtra("order_id", 0));
			// The server takes a moment to record the payment, so the test waits for status "1".
			idleUntil(() -> "1".equals(status(pay.order_id)));
		}
		finally
		{
			PayTask.setPaid(false);
		}
	}
}
