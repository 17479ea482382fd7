package com.norlevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.norlevik.AppTest;
import com.norlevik.activity.MainActivity;
import com.norlevik.activity.NewsDetailActivity;
import com.norlevik.data.News;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Constant;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class NewsTabTest extends AppTest
{
	@Test
	public void listsPagesFiltersByTypeAndOpensANewsPage() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("news");
		shadowOf(Looper.getMainLooper()).idle();
		IndustryNewsFragment tab = (IndustryNewsFragment) main.getSupportFragmentManager().findFragmentByTag("news");
		ListView list = tab.listView; // out of the screen while the progress view shows
		// Each page holds 10 news, plus the footer row.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 1);

		// look at the types without choosing one, then scroll on: page 2 of all 28 news
		tab.news_type.performClick();
		idleUntil(() -> popup() != null && popup().isShowing());
		popup().dismiss();
		scrollToEnd(list);
		idleUntil(() -> list.getAdapter().getCount() == 20 + 1);

		// 行业动态 (type 1) has 11 news: its page 2 adds the 11th, not the unfiltered page 2
		tab.news_type.performClick();
		((ListView) popup().getContentView().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
		assertEquals("行业动态", tab.news_type.getText().toString());
		// Choosing a type starts again from page 1.
		idleUntil(() -> list.getAdapter().getCount() == 10 + 1);
		scrollToEnd(list);
		idleUntil(() -> list.getAdapter().getCount() == 11 + 1);
		// Another second of idling shows that no further page is asked for after the last one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(11 + 1, list.getAdapter().getCount());
		assertEquals("所有新闻都在这里！", tab.loadText.getText().toString());

		// the type chosen again: its first page has more to come, so the footer loads again
		tab.news_type.performClick();
		((ListView) popup().getContentView().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
		// A footer count of 1 shows the footer was put back after "all news" removed its loading
		// state.
		idleUntil(() -> list.getFooterViewsCount() == 1 && list.getAdapter().getCount() == 10 + 1);
		assertEquals("数据加载中...", tab.loadText.getText().toString());
		assertEquals(View.VISIBLE, tab.progressBar.getVisibility());

		News first = (News) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		NewsDetailActivity detail = openNext(main);
		WebView page = ReflectionHelpers.getField(detail, "webView"); // out of the screen while the progress view shows
		assertEquals(Constant.news_detail_url + first.getId(), shadowOf(page).getLastLoadedUrl());
	}

	static PopupWindow popup()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * The smooth scroll runs on the main looper. Two seconds let it finish and start the next
	 * page.
	 */
	static void scrollToEnd(ListView list)
	{
		list.smoothScrollToPosition(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
