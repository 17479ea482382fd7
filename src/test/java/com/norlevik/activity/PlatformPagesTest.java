/*
 * Opens two web pages, first online and then offline. One is the platform introduction from the
 * home tab, the other the info lookup at item 4 of the member menu. Online, each page must load
 * its URL and show the web view once the page finishes; offline, nothing loads and the head line
 * shows the connection error.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlevik.AppTest;
import com.norlevik.data.User;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlatformPagesTest extends AppTest
{
	@Test
	public void introduceAndInfoCheckLoadTheirPageOrShowTheErrorOffline() throws Exception
	{
		Common.user = new User(11, "buyer01", "", "2027-12-31"); // the member menu asks for a login
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The offline pass has to run second, because nothing in the loop undoes offline().
		for (boolean online : new boolean[] { true, false })
		{
			if (!online)
				offline();
			tabs.setCurrentTabByTag("home");
			// Idling the main looper lets the newly chosen tab build its fragment's view before
			// its button is clicked.
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(R.id.introduce).performClick(); // 平台介绍
			PlatformIntroduceActivity intro = openNext(main);
			assertPage(online, "http://www.portal.example/ind_1000/index.php?type=hangye&cli_id=640", intro.headLine, intro.webView);

			tabs.setCurrentTabByTag("member");
			shadowOf(Looper.getMainLooper()).idle();
			((ListView) main.findViewById(R.id.list_view)).performItemClick(null, 4, 0); // 平台信息查询
			InfoCheckActivity info = openNext(main);
			assertPage(online, "http://www.portal.example/cxpt/ind_1000/index.php?type=hangye&cli_id=640", info.headLine, info.webView);
		}
	}

	static void assertPage(boolean online, String url, LinearLayout headLine, WebView web)
	{
		if (online)
		{
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
			// Reporting the page as finished is what swaps the web view into the head line's first
			// slot.
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
			assertEquals(web, headLine.getChildAt(0));
		}
		else
		{
			assertNull(shadowOf(web).getLastLoadedUrl());
			assertEquals("网络连接故障", ((TextView) headLine.findViewById(R.id.error)).getText().toString());
		}
	}
}
