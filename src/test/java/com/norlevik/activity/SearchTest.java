/*
 * Covers the search center. Every main tab's search button opens it, and an empty box lists all
 * products and shops. A word filters the product or shop page, dragging a list to its end loads
 * the next page, a row opens its product or shop, and the footer opens nothing. Searched words are
 * kept newest first in shared preferences and shown in a popup under the box.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlevik.AppTest;
import com.norlevik.data.Product;
import com.norlevik.m.ltp.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class SearchTest extends AppTest
{
	/** The rows of a result page's list, 0 while the list is not shown. */
	static int rows(Fragment page)
	{
		ListView list = (ListView) page.getView().findViewById(R.id.list_view);
		// The footer is not counted, so a list of ten products with its loading footer gives 10.
		return list == null || list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
	}

	/** Drags the list up to its end and lets go without a fling, as a finger would. */
	static void dragToEnd(ListView list)
	{
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y - 100 * i, 0));
		// The finger lifts three seconds after the last move at the same spot, so the velocity is
		// zero and no fling starts.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y - 4000, 0));
		// Two seconds of idle time let the scroll settle and any page load begin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void search(SearchCenterActivity sca, String word)
	{
		((EditText) sca.findViewById(R.id.search_text)).setText(word);
		sca.findViewById(R.id.search).performClick();
	}

	@Test
	public void aTypedWordListsProductsAndShopsPageByPageAndIsRemembered() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent open = null;
		// Each of the four tabs has its own search button; only the intent from the last one,
		// home, is kept to build the screen.
		for (String tag : new String[] { "product", "shop", "news", "home" })
		{
			host.setCurrentTabByTag(tag);
			idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
			main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.home_search).performClick();
			open = shadowOf(main).getNextStartedActivity();
			assertEquals(SearchCenterActivity.class.getName(), open.getComponent().getClassName());
		}
		SearchCenterActivity sca = Robolectric.buildActivity(SearchCenterActivity.class, open).setup().get();
		idleUntil(() -> sca.productFragment.getView() != null && sca.shopFragment.getView() != null);
		Fragment productPage = sca.productFragment, shopPage = sca.shopFragment;

		// the box starts empty: every product and shop is listed; searching an empty box does nothing
		idleUntil(() -> rows(productPage) == 10 && rows(shopPage) == 10);
		ListView products = (ListView) productPage.getView().findViewById(R.id.list_view);
		ListView shops = (ListView) shopPage.getView().findViewById(R.id.list_view);
		// An empty word changes nothing: the same ListView is still the head line's first child.
		search(sca, "");
		assertSame(products, ((LinearLayout) productPage.getView().findViewById(R.id.head_line)).getChildAt(0));

		// products: ten first, the rest when the list is dragged to its end
		search(sca, "。");
		idleUntil(() -> rows(productPage) == 10);
		dragToEnd(products);
		idleUntil(() -> rows(productPage) > 10);
		// The eleventh row is the first row of page two.
		assertEquals("东海虾干 500g", ((Product) products.getItemAtPosition(10)).getTitle());
		search(sca, "苹果");
		idleUntil(() -> rows(productPage) == 1);
		assertEquals(1, products.getFooterViewsCount());
		// Position 1 is the footer, and tapping it starts nothing.
		shadowOf(products).performItemClick(1); // the footer
		assertNull(shadowOf(sca).getNextStartedActivity());
		shadowOf(products).performItemClick(0);
		assertEquals(101, ((Product) shadowOf(sca).getNextStartedActivity().getSerializableExtra("data")).getId());

		// the words are shown under the box, newest first
		EditText box = (EditText) sca.findViewById(R.id.search_text);
		box.clearFocus();
		// Focus returning to the box shows the history popup.
		box.requestFocus();
		PopupWindow history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListAdapter words = ((ListView) history.getContentView().findViewById(R.id.list_view)).getAdapter();
		assertEquals(2, words.getCount());
		assertEquals("苹果", ((TextView) words.getView(0, null, null).findViewById(R.id.search_name)).getText().toString());
		assertEquals("。", ((TextView) words.getView(1, null, null).findViewById(R.id.search_name)).getText().toString());
		history.dismiss();
		// The stored history is each word followed by a comma, newest first.
		assertEquals("苹果,。,", sca.getSharedPreferences("search", Context.MODE_PRIVATE).getString("history", ""));
		// a word inside a stored one is stored too; a first page with more to come shows the spinner, not the end text
		search(sca, "果");
		idleUntil(() -> rows(productPage) == 2);
		search(sca, "。");
		idleUntil(() -> rows(productPage) == 10);
		// loadText and progressBar are private and read through reflection; a full first page
		// shows the loading text and a visible spinner.
		assertEquals("数据加载中...", ReflectionHelpers.<TextView>getField(productPage, "loadText").getText().toString());
		assertEquals(View.VISIBLE, ReflectionHelpers.<View>getField(productPage, "progressBar").getVisibility());
		// 果 is stored even though it lies inside 苹果, and searching 。 again neither stores it twice
		// nor moves it ahead of 果.
		assertEquals("果,苹果,。,", sca.getSharedPreferences("search", Context.MODE_PRIVATE).getString("history", ""));

		// shops, on the second page
		sca.findViewById(R.id.shop).performClick();
		search(sca, "水果");
		idleUntil(() -> rows(shopPage) == 2);
		search(sca, "。");
		idleUntil(() -> rows(shopPage) == 10);
		assertEquals("数据加载中...", ReflectionHelpers.<TextView>getField(shopPage, "loadText").getText().toString());
		assertEquals(1, shops.getFooterViewsCount());
		dragToEnd(shops);
		idleUntil(() -> rows(shopPage) > 10);
		// The footer sits at the position equal to the row count, and tapping it starts nothing.
		shadowOf(shops).performItemClick(rows(shopPage)); // the footer
		assertNull(shadowOf(sca).getNextStartedActivity());
		shadowOf(shops).performItemClick(10);
		// The eleventh shop opens shop 29.
		assertEquals(29, shadowOf(sca).getNextStartedActivity().getIntExtra("sid", 0));
	}
}
