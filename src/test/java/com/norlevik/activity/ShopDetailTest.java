package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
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

/**
 * A shop's detail screen and its four tabs, checked against shops 25, 12 and 26.
 */
public class ShopDetailTest extends AppTest
{
	/** Opens shop 25 (龙井茶庄: 11 products, 11 news), as a row of the shop tab does. */
	static ActivityController<ShopDetailActivity> openShop()
	{
		return openShop(25);
	}

	static ActivityController<ShopDetailActivity> openShop(int sid)
	{
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("sid", sid);
		return Robolectric.buildActivity(ShopDetailActivity.class, it).setup();
	}

	/** Picks a category of the popup: the first tab then lists it. */
	static void filter(ShopDetailActivity shop, int group, int child) throws Exception
	{
		shop.type.performClick();
		idleUntil(() -> shop.product_type_pop != null && shop.product_type_pop.isShowing());
		ExpandableListView types = (ExpandableListView) shop.product_type_pop.getContentView().findViewById(R.id.list_view);
		// performItemClick takes a flat position, so the packed (group, child) position is turned
		// into one first.
		types.performItemClick(null, types.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** The list stops at its bottom twice before the next page has come. */
	static void bottomTwice(AbsListView.OnScrollListener tab, ListView list)
	{
		for (int i = 0; i < 2; i++)
		{
			// With the first visible row at 0 and as many rows visible as there are, the list sits
			// at its bottom.
			tab.onScroll(list, 0, list.getCount(), list.getCount());
			// Both stops come before any idling, so the second falls while the first page request
			// is still pending.
			tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/** The tab's list, null until it takes the loading view's place. */
	static ListView list(android.support.v4.app.Fragment tab)
	{
		// getView is null until the fragment's view has been created.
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
		// Two seconds of frames let the smooth scroll reach the footer and ask for the next page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		idleUntil(() -> products.getCount() == 11 + 1);
		assertEquals("所有产品都在这里！", text(first.productFragment.getView(), R.id.loadmore_text));
		// With 11 products shown, position 11 is the footer.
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
		// The wrapped adapter leaves the footer out, so exactly 10 means only the first page.
		idleUntil(() -> list(shop.productFragment) != null
				&& ((HeaderViewListAdapter) list(shop.productFragment).getAdapter()).getWrappedAdapter().getCount() == 10);

		// the category popup filters the first tab: 食品饮料 / 茶叶
		filter(shop, 4, 0);
		// The first tab's label takes the picked category's name.
		assertEquals("茶叶", shop.allProduct.getText().toString());
		idleUntil(() -> list(shop.productFragment) != null && list(shop.productFragment).getCount() == 10 + 1);

		// collect: only for a member, and the reply is shown (twice: collected, then no longer)
		shop.collect.performClick();
		assertEquals("您当前尚未登录!", ShadowToast.getTextOfLatestToast());
		// Any non-null user passes the login check for collecting.
		Common.user = new User(11, "buyer01", "", "2099-01-01");
		shop.collect.performClick();
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		shop.collect.performClick();
		// The second tap undoes the first, so shop 25 ends up not collected.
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
		// The summary is started with the same sid as the shop.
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
		// Shop 12 has 3 news, so its news tab must not show shop 25's 11.
		idleUntil(() -> list(next.newsFragment) != null && list(next.newsFragment).getCount() == 3 + 1);
	}

	@Test
	public void nextPagesFollowTheFilterComeOnceAndOfflineSaysSo() throws Exception
	{
		// shop 12 lists 茶叶 (11, all of shop 25): its second page is 茶叶's, asked once however often the list stops
		ShopDetailActivity shop = openShop(12).get();
		// Shop 12 alone has 4 products plus the footer.
		idleUntil(() -> list(shop.productFragment) != null && list(shop.productFragment).getCount() == 4 + 1);
		filter(shop, 4, 0);
		idleUntil(() -> list(shop.productFragment) != null && list(shop.productFragment).getCount() == 10 + 1);
		ListView products = list(shop.productFragment);
		bottomTwice(shop.productFragment, products);
		// Exactly one more page is added even though the list stopped twice: 11 plus the footer.
		idleUntil(() -> products.getCount() == 11 + 1);

		// the news tab asks for its second page once too
		ShopDetailActivity tea = openShop().get();
		tea.compayNews.performClick();
		idleUntil(() -> list(tea.newsFragment) != null && list(tea.newsFragment).getCount() == 10 + 1);
		ListView news = list(tea.newsFragment);
		bottomTwice(tea.newsFragment, news);
		idleUntil(() -> news.getCount() == 11 + 1);

		// offline, a category shows why nothing comes instead of loading for ever
		offline();
		filter(shop, 1, 0);
		idleUntil(() -> shop.productFragment.getView().findViewById(R.id.error) != null);
		// Offline shows its own message, which differs from the one shown when the server is out
		// of reach.
		assertEquals("网络连接故障！", text(shop.productFragment.getView(), R.id.error));
	}

	@Test
	public void aSecondShopScreenShowsItsOwnTabs() throws Exception
	{
		ShopDetailActivity first = openShop().get();
		idleUntil(() -> list(first.productFragment) != null && list(first.productFragment).getCount() == 10 + 1);

		// shop 26 (宁波海味: 1 product, no coordinates) opened over it: its own products, info and contacts
		ShopDetailActivity second = openShop(26).get();
		// Shop 26 has a single product, so 1 plus the footer.
		idleUntil(() -> second.findViewById(R.id.list_view) != null && ((ListView) second.findViewById(R.id.list_view)).getCount() == 1 + 1);
		second.baseInfo.performClick();
		idleUntil(() -> second.findViewById(R.id.name) != null);
		assertEquals("公司名称：宁波海味", text(second.getWindow().getDecorView(), R.id.name));
		second.contactWay.performClick();
		idleUntil(() -> second.contactFragment.getView() != null && second.contactFragment.getView().findViewById(R.id.tel) != null);
		assertEquals("联系电话：13900000026", text(second.contactFragment.getView(), R.id.tel));
	}

	@Test
	public void withTheServerOutOfReachTheTabsSaySo() throws Exception
	{
		outOfReach(() -> {
			ShopDetailActivity shop = openShop().get();
			// Both the product tab and the info tab must replace their content with the error
			// view.
			idleUntil(() -> shop.productFragment.getView().findViewById(R.id.error) != null
					&& shop.infoFragment.getView() != null && shop.infoFragment.getView().findViewById(R.id.error) != null);
			assertEquals("网络请求失败!", text(shop.productFragment.getView(), R.id.error));
			assertEquals("网络请求失败!", text(shop.infoFragment.getView(), R.id.error));
		});
	}
}
