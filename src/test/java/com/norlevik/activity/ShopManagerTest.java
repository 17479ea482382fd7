package com.norlevik.activity;

import static com.norlevik.activity.AddressesTest.pick;
import static com.norlevik.activity.AddressesTest.submit;
import static com.norlevik.activity.AddressesTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norlevik.AppTest;
import com.norlevik.m.ltp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 商铺管理: seller01 manages shop 12 (北辰果业). */
public class ShopManagerTest extends AppTest
{
	/** Opens the 基本信息 tab; returns its form once loaded. */
	static View baseInfo(ShopManagerActivity manager) throws Exception
	{
		manager.baseInfo.performClick();
		idleUntil(() -> manager.infoFragment.getView() != null && manager.infoFragment.getView().findViewById(R.id.submit) != null);
		return manager.infoFragment.getView();
	}

	/** Rows (with the footer) of the tab's list once it shows, else -1. */
	static int rows(View tab)
	{
		ListView list = tab == null ? null : (ListView) tab.findViewById(R.id.list_view);
		return list == null || list.getAdapter() == null ? -1 : list.getCount();
	}

	@Test
	public void showsTheShopsProductsBaseInfoNewsAndContacts() throws Exception
	{
		ShopManagerActivity manager = AddressesTest.openMemberItem(12, "seller01", "商铺管理");
		idleUntil(() -> rows(manager.productFragment.getView()) == 4 + 1);
		assertEquals("北辰果业|北京|北京市|海淀区|北京市海淀区中关村大街1号|水果生鲜|新鲜水果|水果批发果篮礼盒|专营时令水果与进口水果，产地直供。",
				text(baseInfo(manager), R.id.name, R.id.province, R.id.city, R.id.town, R.id.address, R.id.fhangye, R.id.changye,
						R.id.operate, R.id.introduce));
		manager.compayNews.performClick();
		idleUntil(() -> rows(manager.newsFragment.getView()) == 3 + 1);
		manager.contactWay.performClick();
		idleUntil(() -> manager.contactFragment.getView() != null && manager.contactFragment.getView().findViewById(R.id.tel) != null);
		assertEquals("公司地址：北京市海淀区中关村大街1号|联系人：陈先生|电子邮箱：seller01@shop.example|联系电话：13800000012",
				text(manager.contactFragment.getView(), R.id.address, R.id.contacts, R.id.email, R.id.tel));
	}

	@Test
	public void editsTheBaseInfoAndTheShopDetailShowsIt() throws Exception
	{
		View form = baseInfo(AddressesTest.openMemberItem(12, "seller01", "商铺管理"));
		// a new province, city or main trade clears what lies below it, ids too: shop_edit is refused, not sent the old ids
		pick(form, R.id.province_search, 1);
		assertEquals("广东省||", text(form, R.id.province, R.id.city, R.id.town));
		assertEquals("请选择所在地区和所属行业", submit(form, R.id.submit));
		pick(form, R.id.province_search, 0);
		pick(form, R.id.city_search, 0);
		pick(form, R.id.town_search, 1);
		pick(form, R.id.city_search, 0);
		assertEquals("北京|北京市|", text(form, R.id.province, R.id.city, R.id.town));
		assertEquals("请选择所在地区和所属行业", submit(form, R.id.submit));
		pick(form, R.id.town_search, 1);
		pick(form, R.id.fhangye_search, 2);
		assertEquals("服装鞋帽|", text(form, R.id.fhangye, R.id.changye));
		assertEquals("请选择所在地区和所属行业", submit(form, R.id.submit));
		pick(form, R.id.fhangye_search, 1);
		pick(form, R.id.changye_search, 0);
		((EditText) form.findViewById(R.id.operate)).setText("水果批发进口水果");
		assertEquals("修改成功", submit(form, R.id.submit));

		ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("sid", 12)).setup().get();
		shop.baseInfo.performClick();
		idleUntil(() -> shop.infoFragment.getView() != null && shop.infoFragment.getView().findViewById(R.id.range) != null);
		assertEquals("所在地区：海淀区|所属行业：新鲜水果|经营范围：水果批发进口水果",
				text(shop.infoFragment.getView(), R.id.area, R.id.industry, R.id.range));

		// put the range back for the other tests of shop 12
		((EditText) form.findViewById(R.id.operate)).setText("水果批发果篮礼盒");
		assertEquals("修改成功", submit(form, R.id.submit));
	}
}
