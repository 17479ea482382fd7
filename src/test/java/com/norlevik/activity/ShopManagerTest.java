/*
 * Exercises the management screen for shop 12 as its seller. It covers the tab contents, editing
 * the base-info form and a failed submit while the server is out of reach. It also checks that the
 * screen is released after it is destroyed. The baseInfo and contacts helpers tap a tab and wait
 * until its fragment's view holds a known field, because tabs fill asynchronously; rows lets waits
 * compare list counts the same way. The edit test restores the range and address at its end,
 * because the other tests of shop 12 expect the original values.
 */
package com.norlevik.activity;

import static com.norlevik.activity.AddressesTest.pick;
import static com.norlevik.activity.AddressesTest.submit;
import static com.norlevik.activity.AddressesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norlevik.AppTest;
import com.norlevik.m.ltp.R;

import java.lang.ref.WeakReference;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 商铺管理: seller01 manages shop 12 (北辰果业). */
public class ShopManagerTest extends AppTest
{
	/** Opens the 基本信息 tab; returns its form once loaded. */
	static View baseInfo(ShopManagerActivity manager) throws Exception
	{
		manager.baseInfo.performClick();
		// Both checks are needed: the fragment may have no view yet, and the submit button only
		// exists once the form is in it.
		idleUntil(() -> manager.infoFragment.getView() != null && manager.infoFragment.getView().findViewById(R.id.submit) != null);
		return manager.infoFragment.getView();
	}

	/** Opens the 联系方式 tab; returns it once loaded. */
	static View contacts(ShopManagerActivity manager) throws Exception
	{
		manager.contactWay.performClick();
		idleUntil(() -> manager.contactFragment.getView() != null && manager.contactFragment.getView().findViewById(R.id.tel) != null);
		return manager.contactFragment.getView();
	}

	/** Rows (with the footer) of the tab's list once it shows, else -1. */
	static int rows(View tab)
	{
		ListView list = tab == null ? null : (ListView) tab.findViewById(R.id.list_view);
		// Gives -1 while there is no view, no list or no adapter, so a wait such as rows(...) == 4
		// + 1 (four products plus the footer) needs no null checks.
		return list == null || list.getAdapter() == null ? -1 : list.getCount();
	}

	@Test
	public void showsTheShopsProductsBaseInfoNewsAndContacts() throws Exception
	{
		ShopManagerActivity manager = AddressesTest.openMemberItem(12, "seller01", "商铺管理");
		idleUntil(() -> rows(manager.productFragment.getView()) == 4 + 1);
		// The expected value joins the nine fields with | in the order of the ids passed.
		assertEquals("北辰果业|北京|北京市|海淀区|北京市海淀区中关村大街1号|水果生鲜|新鲜水果|水果批发果篮礼盒|专营时令水果与进口水果，产地直供。",
				text(baseInfo(manager), R.id.name, R.id.province, R.id.city, R.id.town, R.id.address, R.id.fhangye, R.id.changye,
						R.id.operate, R.id.introduce));
		manager.compayNews.performClick();
		idleUntil(() -> rows(manager.newsFragment.getView()) == 3 + 1);
		assertEquals("公司地址：北京市海淀区中关村大街1号|联系人：陈先生|电子邮箱：seller01@shop.example|联系电话：13800000012",
				text(contacts(manager), R.id.address, R.id.contacts, R.id.email, R.id.tel));
	}

	@Test
	public void editsTheBaseInfoAndTheShopDetailShowsIt() throws Exception
	{
		ShopManagerActivity manager = AddressesTest.openMemberItem(12, "seller01", "商铺管理");
		assertEquals("公司地址：北京市海淀区中关村大街1号", text(contacts(manager), R.id.address));
		View form = baseInfo(manager);
		// a new province, city or main trade clears what lies below it, ids too: shop_edit is refused, not sent the old ids
		pick(form, R.id.province_search, 1);
		assertEquals("广东省||", text(form, R.id.province, R.id.city, R.id.town));
		assertEquals("请选择所在地区和所属行业", submit(form, R.id.submit));
		pick(form, R.id.province_search, 0);
		pick(form, R.id.city_search, 0);
		pick(form, R.id.town_search, 1);
		// Choosing city 0 again, with town 1 already chosen, still clears the town: the result
		// reads 北京|北京市| and the submit is refused again.
		pick(form, R.id.city_search, 0);
		assertEquals("北京|北京市|", text(form, R.id.province, R.id.city, R.id.town));
		assertEquals("请选择所在地区和所属行业", submit(form, R.id.submit));
		pick(form, R.id.town_search, 1);
		// A different main trade (index 2) empties the sub-trade in the same way.
		pick(form, R.id.fhangye_search, 2);
		assertEquals("服装鞋帽|", text(form, R.id.fhangye, R.id.changye));
		assertEquals("请选择所在地区和所属行业", submit(form, R.id.submit));
		pick(form, R.id.fhangye_search, 1);
		pick(form, R.id.changye_search, 0);
		((EditText) form.findViewById(R.id.operate)).setText("水果批发进口水果");
		((EditText) form.findViewById(R.id.address)).setText("北京市海淀区中关村大街2号");
		// Only with province, city, town, main trade and sub-trade all chosen does the edit go
		// through.
		assertEquals("修改成功", submit(form, R.id.submit));

		// A new shop detail screen for sid 12 must show the saved town, sub-trade and range.
		ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("sid", 12)).setup().get();
		shop.baseInfo.performClick();
		idleUntil(() -> shop.infoFragment.getView() != null && shop.infoFragment.getView().findViewById(R.id.range) != null);
		assertEquals("所在地区：海淀区|所属行业：新鲜水果|经营范围：水果批发进口水果",
				text(shop.infoFragment.getView(), R.id.area, R.id.industry, R.id.range));

		// opened again: the shop as it is now, and each town pick sets the town, also in the base-info tab built again
		ShopManagerActivity again = AddressesTest.openMemberItem(12, "seller01", "商铺管理");
		View second = baseInfo(again);
		// In a newly opened manager, town index 0 is set at once while the city stays.
		pick(second, R.id.town_search, 0);
		assertEquals("北京市|东城区", text(second, R.id.city, R.id.town));
		pick(second, R.id.city_search, 0);
		assertEquals("北京市|", text(second, R.id.city, R.id.town));
		assertEquals("公司地址：北京市海淀区中关村大街2号", text(contacts(again), R.id.address));
		// The contacts tab was just selected; the loop runs until the pager has destroyed the
		// base-info tab's view, so the next baseInfo call builds the form again.
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			again.findViewById(R.id.pager).computeScroll(); // a frame: the pager scrolls over, and drops the far tabs at the end
			return again.infoFragment.getView() == null;
		});
		View rebuilt = baseInfo(again);
		pick(rebuilt, R.id.town_search, 1);
		assertEquals("北京市|海淀区", text(rebuilt, R.id.city, R.id.town));

		// put the range and address back for the other tests of shop 12
		((EditText) rebuilt.findViewById(R.id.operate)).setText("水果批发果篮礼盒");
		((EditText) rebuilt.findViewById(R.id.address)).setText("北京市海淀区中关村大街1号");
		assertEquals("修改成功", submit(rebuilt, R.id.submit));
	}

	@Test
	public void withTheServerOutOfReachTheFormSaysSo() throws Exception
	{
		// Built directly with only the sid extra rather than through a member login.
		ShopManagerActivity manager = Robolectric.buildActivity(ShopManagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopManagerActivity.class).putExtra("sid", 12)).setup().get();
		View form = baseInfo(manager);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // frames: the form is laid out
		// Only the submit runs with the server out of reach; the form loaded earlier, so the error
		// comes from the edit request.
		outOfReach(() -> {
			form.findViewById(R.id.submit).performClick();
			idleUntil(() -> manager.infoFragment.getView().findViewById(R.id.error) != null);
		});
		assertEquals("网络请求失败!", text(manager.infoFragment.getView(), R.id.error));
	}

	@Test
	public void aClosedManagerScreenIsLetGo() throws Exception
	{
		ActivityController<ShopManagerActivity> opened = Robolectric.buildActivity(ShopManagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopManagerActivity.class).putExtra("sid", 12)).setup();
		baseInfo(opened.get());
		contacts(opened.get());
		// The weak reference is the only link the test keeps; clearing opened below drops the
		// controller's strong one.
		WeakReference<ShopManagerActivity> closed = new WeakReference<ShopManagerActivity>(opened.get());
		opened.pause().stop().destroy();
		opened = null;
		// Up to 50 rounds of collection, main-looper idling and 20 ms sleeps, about one second in
		// all, give pending messages time to run; the screen is released once the reference reads
		// null.
		for (int i = 0; i < 50 && closed.get() != null; i++)
		{
			System.gc();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull(closed.get());
	}
}
