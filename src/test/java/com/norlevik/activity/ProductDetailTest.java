/*
 * Exercises the product detail screen and its property page. It checks the fields and gallery
 * filled from the item details, the phone, share, collect and shop buttons, and the quantity and
 * login checks on buy and cart. It also checks that the gallery's worker thread ends when the
 * screen is destroyed. Details that never arrive, or that have no images, must neither act nor
 * crash. openDetail builds the screen from the same intent a list row sends and waits for the
 * loaded layout.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.norlevik.AppTest;
import com.norlevik.data.Order;
import com.norlevik.data.Product;
import com.norlevik.data.User;
import com.norlevik.util.Common;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProductDetailTest extends AppTest
{
	/** Opens a product's detail as a list row does, and waits until it shows. */
	public static ProductDetailActivity openDetail(int id, String title, String price) throws Exception
	{
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent(id, title, price)).setup().get();
		idleUntil(() -> detail.headLine.getChildAt(0) == detail.layout_content);
		return detail;
	}

	static Intent intent(int id, String title, String price)
	{
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		// Product takes the id, the title, an empty string, the price and 0, in that order; the
		// screen reads it from the "data" extra.
		it.putExtra("data", new Product(id, title, "", price, 0));
		return it.putExtra("isShow", 0);
	}

	/** The threads that now turn a detail screen's gallery. */
	static Set<Thread> galleryThreads()
	{
		Set<Thread> threads = new HashSet<Thread>();
		// Matches any thread whose stack has a run frame in a class nested in
		// ProductDetailActivity, whose names have a "$" after the outer name.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : e.getValue())
				if (f.getClassName().startsWith(ProductDetailActivity.class.getName() + "$") && f.getMethodName().equals("run"))
					threads.add(e.getKey());
		return threads;
	}

	/** The buyer, as the login screen leaves it. */
	public static void logIn()
	{
		Common.user = new User(11, "buyer01", "", "");
	}

	public static String toastAfter(View v) throws Exception
	{
		// Resetting first keeps an older toast from ending the wait at once, so the caller gets
		// the first toast shown after the click.
		ShadowToast.reset();
		v.performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void showsTheProductDialsSharesCollectsAndOpensShopAndDetails() throws Exception
	{
		ProductDetailActivity detail = openDetail(101, "红富士苹果 5斤装", "29.90");
		assertEquals("红富士苹果 5斤装", detail.product_name.getText().toString());
		assertEquals("价格:29.90", detail.product_price.getText().toString());
		assertEquals("北辰果业", detail.shop_name.getText().toString());
		assertTrue(detail.main_address.getText().length() > 0);
		// Product 101's details give the gallery two entries.
		assertEquals(2, detail.gallery.getAdapter().getCount());

		detail.tel.performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000012", dial.getDataString());
		detail.product_share.performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

		assertEquals("您当前尚未登录！", toastAfter(detail.product_collect));
		logIn();
		// two taps toggle the collection, whichever way it stood
		String first = toastAfter(detail.product_collect);
		assertEquals(first.equals("收藏成功") ? "已取消收藏" : "收藏成功", toastAfter(detail.product_collect));
		assertTrue(first.equals("收藏成功") || first.equals("已取消收藏"));

		detail.enter_shop.performClick();
		assertEquals(12, shadowOf(detail).getNextStartedActivity().getIntExtra("sid", 0));

		detail.detail.performClick();
		ProductPropertyActivity property = openNext(detail);
		WebView web = property.webView;
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("pid=101"));
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// The buy and cart bar shows only after the page has finished loading.
		assertEquals(View.VISIBLE, property.bottom_layout.getVisibility());
		property.buy_now.performClick();
		Intent buy = shadowOf(property).getNextStartedActivity();
		assertEquals(ShoppingAddressActivity.class.getName(), buy.getComponent().getClassName());
		// Buying from the property page hands the address screen an Order for shop 12 with
		// quantity "1".
		Order order = (Order) buy.getSerializableExtra("order");
		assertEquals(12, order.getShop_id());
		assertEquals("1", order.getProductList().get(0).getNum());
	}

	@Test
	public void refusesQuantityZeroOrEmptyAndBuyingWithNobodyLoggedIn() throws Exception
	{
		ProductDetailActivity detail = openDetail(102, "进口香蕉 3斤", "15.50");
		detail.num.setText("0");
		// Both zero and an empty box are refused before the login check, on either button.
		assertEquals("数量不能为0！", toastAfter(detail.buy_now));
		detail.num.setText("");
		assertEquals("数量不能为0！", toastAfter(detail.add_car));
		detail.num.setText("1");
		assertEquals("您当前尚未登录，不能购买！", toastAfter(detail.buy_now));
		assertEquals("您当前尚未登录，不能加入购物车！", toastAfter(detail.add_car));

		detail.detail.performClick();
		ProductPropertyActivity property = openNext(detail);
		assertEquals("您当前尚未登录，不能购买！", toastAfter(property.buy_now));
		assertEquals("您当前尚未登录，不能加入购物车！", toastAfter(property.add_car));
		// None of the refused taps adds to the order list or starts a screen.
		assertEquals(0, Common.orderList.size());
		assertNull(shadowOf(property).getNextStartedActivity());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void theGalleryStopsTurningWhenTheScreenCloses() throws Exception
	{
		Set<Thread> before = galleryThreads();
		ActivityController<ProductDetailActivity> opened = Robolectric.buildActivity(ProductDetailActivity.class, intent(101, "红富士苹果 5斤装", "29.90")).setup();
		// Waits for a gallery thread that was not running before this screen opened; only these
		// new threads are checked after the destroy.
		idleUntil(() -> !before.containsAll(galleryThreads()));
		Set<Thread> gallery = galleryThreads();
		gallery.removeAll(before);
		opened.pause().stop().destroy();
		for (Thread t : gallery)
		{
			// Each new thread must end within five seconds of the screen being destroyed.
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	public void buyAndCartWaitForTheDetailsAndDetailsWithoutImagesShow() throws Exception
	{
		// offline the details do not come: buy and cart do nothing yet
		offline();
		logIn();
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent(101, "红富士苹果 5斤装", "29.90")).setup().get();
		detail.buy_now.performClick();
		detail.add_car.performClick();
		// Offline the details never arrive, so both buttons do nothing.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(0, Common.orderList.size());

		// the details of a product without images: nothing crashes, and they show
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// A crash on a worker thread would not fail the test by itself, so the default handler
		// records it instead; the finally block puts the previous handler back.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
		try
		{
			// Feeds the screen's response handler the item_details reply with its logo array
			// emptied, as if that reply had arrived.
			detail.doResponse(27, server("act", "item_details", "id", "101").put("logo", new JSONArray()).toString());
			shadowOf(Looper.getMainLooper()).idle();
			// The pause gives any worker thread started from the reply time to fail before the
			// check.
			Thread.sleep(500);
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNull(crash.get());
		assertEquals("北辰果业", detail.shop_name.getText().toString());
	}
}
