/*
 * Tests that the logged-in user and the cart survive a restart: after a login, the first home
 * product goes into the cart, BACK twice exits, and the application's onCreate runs again on
 * cleared memory. Checking the restored shop out of the cart empties it, and a second restart must
 * then bring back no cart. exitAndStartAgain clears Common.user and Common.orderList before
 * onCreate, so anything present afterwards came from saved data.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.norlevik.AppTest;
import com.norlevik.application.MyApplication;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ExitAndRestoreTest extends AppTest
{
	static Fragment tab(MainActivity main, String tag) throws Exception
	{
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// The tab switch adds its fragment through a transaction, so the test waits until that
		// fragment has a view.
		idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void aSecondBackSavesTheCartAndTheNextStartBringsUserAndCartBack() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, "member").getView().findViewById(R.id.user_login).performClick();
		LoginActivity login = openNext(main);
		((EditText) login.findViewById(R.id.login_name)).setText("buyer01");
		((EditText) login.findViewById(R.id.pass_word)).setText("buyer123");
		login.findViewById(R.id.login).performClick();
		idleUntil(login::isFinishing);

		// the first product of the home tab goes into the cart
		Fragment home = tab(main, "home");
		idleUntil(() -> home.getView().findViewById(R.id.list_view) != null
				&& ((ListView) home.getView().findViewById(R.id.list_view)).getChildCount() > 0);
		((ListView) home.getView().findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.shopping_car).performClick();
		// Adding to the cart waits on a server reply before the shop appears in Common.orderList.
		idleUntil(() -> Common.orderList.size() == 1);
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());

		exitAndStartAgain(main);
		// After the restart, user 11 and the one shop with product 101 at count "1" must come back
		// from saved data.
		assertEquals(11, Common.user.getId());
		assertEquals(1, Common.orderList.size());
		assertEquals(12, Common.orderList.get(0).getShop_id());
		assertEquals(101, Common.orderList.get(0).getProductList().get(0).getId());
		assertEquals("1", Common.orderList.get(0).getProductList().get(0).getNum());

		// the restored shop, checked out from the cart, leaves it
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		// getNextStartedActivity removes each intent it returns, so the loop empties the queue and
		// pickAddressAndSubmit's openNext then gets the address list.
		while (shadowOf(cart).getNextStartedActivity() != null)
			; // the screens started before (the login's main screen) stay unopened
		ShoppingCartTest.row(cart, 0, 0).findViewById(R.id.pay).performClick();
		// The one product in the cart totals 29.9.
		CheckoutTest.pickAddressAndSubmit(cart, "29.9");
		assertEquals(0, Common.orderList.size());

		// the emptied cart is saved as empty: the next start brings no cart back
		exitAndStartAgain(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals(11, Common.user.getId());
		assertEquals(0, Common.orderList.size());
	}

	/** BACK twice on the main screen, then the app starts again from what it saved. */
	static void exitAndStartAgain(MainActivity main)
	{
		// The first BACK only shows the press-again toast and leaves the screen open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出" + main.getString(R.string.app_name) + "平台", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// Memory is cleared so that onCreate can only bring user and cart back from what was
		// saved.
		Common.user = null;
		Common.orderList.clear();
		((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
	}
}
