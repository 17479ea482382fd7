package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevik.AppTest;
import com.norlevik.data.Product;
import com.norlevik.data.User;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ShopDetailTest extends AppTest
{
	/** Opens shop 25 (龙井茶庄: 11 products, 11 news), as a row of the shop tab does. */
	static ActivityController<ShopDetailActivity> openShop()
	{
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("sid", 25);
		return Robolectric.buildActivity(ShopDetailActivity.class, it).setup();
	}

	/** The tab's list, null until it takes the loading view's place. */
	static ListView list(android.support.v4.app.Fragment tab)
	{
		return tab.getView() == null ? null : (ListView) tab.getView().findViewById(R.id.list_view);
	}

	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheShopItsProductsInfoNewsAndContacts() throws Exception
	{
		ActivityController<ShopDetailActivity> opened = openShop();
		ShopDetailActivity first = opened.get();
		idleUntil(() -> first.shop_logo.getVisibility() == View.VISIBLE && first.shop_logo.getDrawable() != null);
		assertEquals(View.GONE, first.progress.getVisibility());
		assertNotEquals(R.drawable.portrait, image(first.shop_logo));

		// 全部商品: 10 rows, the 11th comes on scroll; the footer opens nothing, a row opens its detail
		idleUntil(() -> list(first.productFragment) != null && list(first.productFragment).getCount() == 10 + 1);
		ListView products = list(first.productFragment);
		products.smoothScrollToPosition(products.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		idleUntil(() -> products.getCount() == 11 + 1);
		assertEquals("所有产品都在这里！", text(first.productFragment.getView(), R.id.loadmore_text));
		products.performItemClick(null, 11, 0);
		assertNull(shadowOf(first).getNextStartedActivity());
		Product row = (Product) products.getItemAtPosition(0);
		products.performItemClick(null, 0, 0);
		ProductDetailActivity detail = openNext(first);
		assertEquals(row.getId(), detail.product.getId());
		assertEquals(View.GONE, detail.enter_shop.getVisibility()); // out of the screen while the progress view shows
		// back, and the shop opened again: its products start from their first page
		opened.pause().stop().destroy();
		ShopDetailActivity shop = openShop().get();
		idleUntil(() -> list(shop.productFragment) != null
				&& ((HeaderViewListAdapter) list(shop.productFragment).getAdapter()).getWrappedAdapter().getCount() == 10);

		// the category popup filters the first tab: 食品饮料 / 茶叶
		shop.type.performClick();
		idleUntil(() -> shop.product_type_pop != null && shop.product_type_pop.isShowing());
		ExpandableListView types = (ExpandableListView) shop.product_type_pop.getContentView().findViewById(R.id.list_view);
		types.performItemClick(null, types.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0)), 0);
		assertEquals("茶叶", shop.allProduct.getText().toString());
		idleUntil(() -> list(shop.productFragment) != null && list(shop.productFragment).getCount() == 10 + 1);

		// collect: only for a member, and the reply is shown (twice: collected, then no longer)
		shop.collect.performClick();
		assertEquals("您当前尚未登录!", ShadowToast.getTextOfLatestToast());
		Common.user = new User(11, "buyer01", "", "2099-01-01");
		shop.collect.performClick();
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		shop.collect.performClick();
		idleUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));

		// 基本信息, and its company summary
		shop.baseInfo.performClick();
		View info = shop.infoFragment.getView();
		idleUntil(() -> info.findViewById(R.id.name) != null);
		assertEquals("公司名称：龙井茶庄", text(info, R.id.name));
		assertEquals("经营范围：绿茶茶具", text(info, R.id.range));
		assertEquals("联系人：吴女士", text(info, R.id.contactor));
		info.findViewById(R.id.summary).performClick();
		Intent summary = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopIntroduceFragment.class.getName(), summary.getComponent().getClassName());
		assertEquals(25, summary.getIntExtra("sid", 0));

		// 公司新闻: 10 news, the 11th comes on scroll; a row opens its page
		shop.compayNews.performClick();
		// the list takes the loading view's place when the reply has come
		idleUntil(() -> list(shop.newsFragment) != null && list(shop.newsFragment).getCount() == 10 + 1);
		ListView news = list(shop.newsFragment);
		news.smoothScrollToPosition(news.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		idleUntil(() -> news.getCount() == 11 + 1);
		news.performItemClick(null, 0, 0);
		Intent page = shadowOf(shop).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(213, page.getIntExtra("nid", 0));

		// 联系方式
		shop.contactWay.performClick();
		idleUntil(() -> shop.contactFragment.getView() != null && shop.contactFragment.getView().findViewById(R.id.tel) != null);
		View contact = shop.contactFragment.getView();
		assertEquals("公司地址：杭州市西湖区龙井路18号", text(contact, R.id.address));
		assertEquals("联系电话：13900000025", text(contact, R.id.tel));

		// the next shop's news tab shows that shop's news
		ShopDetailActivity next = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("sid", 12)).setup().get();
		next.compayNews.performClick();
		idleUntil(() -> list(next.newsFragment) != null && list(next.newsFragment).getCount() == 3 + 1);
	}
}
