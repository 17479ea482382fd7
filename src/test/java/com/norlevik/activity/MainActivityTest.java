/*
 * Checks the main screen's five tabs: each has its label, each shows its own fragment type inside
 * realtabcontent, and every other fragment is detached meanwhile. At start no update dialog
 * appears and no other screen opens. Offline, the home tab shows its own network error.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlevik.AppTest;
import com.norlevik.fragment.HomeFragment;
import com.norlevik.fragment.IndustryNewsFragment;
import com.norlevik.fragment.MemberCenterFragment;
import com.norlevik.fragment.ProductClassifyFragment;
import com.norlevik.fragment.ShopCenterFragment;
import com.norlevik.m.ltp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest
{
	@Test
	public void startsWithFiveTabsAndEachTabShowsItsFragment() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		String[] tags = { "home", "product", "shop", "news", "member" };
		String[] labels = { "首页", "产品分类", "商家中心", "行业方案", "会员中心" };
		Class<?>[] fragments = { HomeFragment.class, ProductClassifyFragment.class, ShopCenterFragment.class,
				IndustryNewsFragment.class, MemberCenterFragment.class };
		// the update check finds no update: nothing is offered, nothing else opens
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(main).getNextStartedActivity());
		FragmentManager fm = main.getSupportFragmentManager();
		// Going from the member tab down to home switches away from the starting tab first and
		// reaches home last.
		for (int i = 4; i >= 0; i--)
		{
			// Robolectric keeps the tabs' indicators in its TabHost shadow, not in the TabWidget
			RelativeLayout indicator = (RelativeLayout) shadowOf(shadowOf(tabHost).getSpecByTag(tags[i])).getIndicatorAsView();
			// The label is the second child of each tab's indicator layout.
			assertEquals(labels[i], ((TextView) indicator.getChildAt(1)).getText().toString());
			tabHost.setCurrentTabByTag(tags[i]);
			// Lets the fragment transaction of the tab change run before the fragment is looked
			// up.
			idleUntil(() -> true);
			Fragment shown = fm.findFragmentByTag(tags[i]);
			assertSame(fragments[i], shown.getClass());
			// The shown fragment's view sits directly in realtabcontent.
			assertSame(main.findViewById(R.id.realtabcontent), shown.getView().getParent());
			for (String other : tags)
				if (!other.equals(tags[i]) && fm.findFragmentByTag(other) != null)
					assertTrue(other, fm.findFragmentByTag(other).isDetached());
		}
	}

	@Test
	public void offlineStartShowsTheHomeTabsOwnMessage() throws Exception
	{
		offline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> true);
		TextView error = (TextView) main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.error);
		assertEquals("网络连接故障！", error.getText().toString());
	}
}
