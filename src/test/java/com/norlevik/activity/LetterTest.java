/*
 * Tests the screens opened from the member tab and what BACK leads to. backToMain opens a screen
 * either by an entry view id or by a row of the tab's list, runs a Check on it, presses BACK and
 * restarts the main screen, returning the tab then shown. The letter test also follows a list row
 * to its detail page and checks the URL loaded there.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlevik.AppTest;
import com.norlevik.data.User;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LetterTest extends AppTest
{
	/** Opens a screen from the member tab, lets the check run on it, presses BACK; returns the tab shown again. */
	static int backToMain(int entry, int listRow, Check check) throws Exception
	{
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		View tab = LoginTest.memberTab(mc.get());
		// A negative listRow means the entry id is clicked; otherwise the tab's list row listRow
		// is clicked and entry is unused.
		if (listRow < 0)
			tab.findViewById(entry).performClick();
		else
			((ListView) tab.findViewById(R.id.list_view)).performItemClick(null, listRow, listRow);
		// Pausing and stopping the main screen stands for it being covered by the new screen, so
		// restart() later matches a return.
		mc.pause().stop();
		Activity screen = openNext(mc.get());
		check.on(screen);
		// onKeyDown is called directly, and the screen must be finishing afterwards.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(true, screen.isFinishing());
		mc.restart().resume(); // restart() starts it too
		return ((TabHost) mc.get().findViewById(android.R.id.tabhost)).getCurrentTab();
	}

	/**
	 * Unlike Consumer, on may throw checked exceptions, so the check can call idleUntil and
	 * openNext.
	 */
	interface Check
	{
		void on(Activity screen) throws Exception;
	}

	@Test
	public void theMembersLettersListAndARowOpensItsPage() throws Exception
	{
		Common.user = new User(11, "buyer01", "", "2030-01-01");
		// 4 is the member tab index.
		assertEquals(4, backToMain(R.id.letter, -1, screen -> {
			// the list takes the loading view's place when the reply has come
			idleUntil(() -> screen.findViewById(R.id.list_view) != null
					&& ((ListView) screen.findViewById(R.id.list_view)).getAdapter() != null);
			ListView list = (ListView) screen.findViewById(R.id.list_view);
			// The server returns two letters for user 11.
			assertEquals(2, list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("订单发货通知", ((TextView) row.findViewById(R.id.letter_title)).getText().toString());
			list.performItemClick(row, 0, 0);
			LetterDetailFragment detail = openNext(screen);
			WebView page = detail.webView; // out of the layout until the page has loaded
			// The detail page loads the URL for the first letter, whose id is 302.
			assertEquals(true, shadowOf(page).getLastLoadedUrl().endsWith("type=xin&id=302"));
		}));
	}

	@Test
	public void theBackKeyOfTheAddressesLandsOnTheMemberTab() throws Exception
	{
		Common.user = new User(11, "buyer01", "", "2030-01-01");
		// Row 2 of the member tab's list opens the address manager.
		assertEquals(4, backToMain(0, 2, screen -> assertEquals(AddressManagerActivity.class, screen.getClass())));
	}
}
