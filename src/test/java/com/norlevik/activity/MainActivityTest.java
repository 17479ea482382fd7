package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlevik.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest
{
	@Test
	public void startsWithFiveTabsAndTheHomeTab() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		String[] tags = { "home", "product", "shop", "news", "member" };
		String[] labels = { "首页", "产品分类", "商家中心", "行业方案", "会员中心" };
		for (int i = 0; i < 5; i++)
		{
			// Robolectric keeps the tabs' indicators in its TabHost shadow, not in the TabWidget
			RelativeLayout indicator = (RelativeLayout) shadowOf(shadowOf(tabHost).getSpecByTag(tags[i])).getIndicatorAsView();
			assertEquals(labels[i], ((TextView) indicator.getChildAt(1)).getText().toString());
		}
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home"));
	}
}
