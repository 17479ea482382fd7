package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlevik.AppTest;
import com.norlevik.data.User;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 地址管理 from the member tab: list, add, edit and delete. Changes are made on the seller's own new addresses. */
public class AddressesTest extends AppTest
{
	/** Logs the member in and opens the item of the member tab's list, as the member would. */
	static <T extends Activity> T openMemberItem(int id, String name, String item) throws Exception
	{
		// Sets the logged-in member straight into Common, with no login request.
		Common.user = new User(id, name, "", "2027-12-31");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("member");
		// The member fragment comes in through the looper after the tab change, so wait until it
		// has a view.
		idleUntil(() -> {
			Fragment member = main.getSupportFragmentManager().findFragmentByTag("member");
			return member != null && member.getView() != null;
		});
		ListView items = (ListView) main.getSupportFragmentManager().findFragmentByTag("member").getView().findViewById(R.id.list_view);
		// Clicks the row whose name matches. The names are the ones Common.loadMemberItem adds.
		for (int i = 0; i < Common.memberList.size(); i++)
			if (Common.memberList.get(i).getName().equals(item))
				items.performItemClick(null, i, i);
		// Fails unless the click started a screen.
		return openNext(main);
	}

	/** Opens 地址管理 and waits for the list. */
	static AddressManagerActivity openAddresses(int id, String name) throws Exception
	{
		AddressManagerActivity manager = openMemberItem(id, name, "地址管理");
		// the loading view holds head_line until the list comes back in it
		idleUntil(() -> list(manager) != null && list(manager).getAdapter() != null);
		return manager;
	}

	static ListView list(Activity a)
	{
		return (ListView) a.findViewById(R.id.list_view);
	}

	/** The row at i, as the list's adapter shows it. */
	static View row(Activity a, int i)
	{
		// A fresh view from the adapter for position i, not the view the list shows.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	static String text(View v, int... ids)
	{
		String s = "";
		for (int id : ids)
			s += (s.isEmpty() ? "" : "|") + ((TextView) v.findViewById(id)).getText();
		return s;
	}

	static String rowText(Activity a, int i)
	{
		return text(row(a, i), R.id.name, R.id.mobile, R.id.main_address, R.id.detail_address);
	}

	/** Opens a picker (its row or search button in root) and chooses the entry at pos. */
	static void pick(View root, int id, int pos) throws Exception
	{
		// Waits for the picker's popup to show, then clicks pos, which serves as both position and
		// id.
		root.findViewById(id).performClick();
		idleUntil(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) p.getContentView().findViewById(R.id.list_view)).performItemClick(null, pos, pos);
	}

	/** Clicks the submit button in root and returns the toast it brings. */
	static String submit(View root, int id) throws Exception
	{
		// The reset keeps a toast from an earlier step from counting.
		ShadowToast.reset();
		root.findViewById(id).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static String submit(Activity form) throws Exception
	{
		return submit(form.getWindow().getDecorView(), R.id.add_address);
	}

	static void fill(Activity form, String street, String name, String mobile)
	{
		((EditText) form.findViewById(R.id.detail_address)).setText(street);
		((EditText) form.findViewById(R.id.accepter)).setText(name);
		((EditText) form.findViewById(R.id.mobile)).setText(mobile);
	}

	/** The form closed with a result: hand it to the list screen, which reloads; wait until row i shows the text. */
	static void returnTo(AddressManagerActivity manager, Activity form, int i, String row) throws Exception
	{
		// The form must have finished. Its result code and data are then handed back as the system
		// would for startActivityForResult.
		idleUntil(form::isFinishing);
		// The form's own intent is the request intent that receiveResult matches against the
		// started screens.
		shadowOf(manager).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		idleUntil(() -> list(manager).getAdapter().getCount() > i && rowText(manager, i).equals(row));
	}

	/** Adds 浙江省杭州市西湖区 <street> for <name> through the form; returns the list screen with it as the last row. */
	static AddressManagerActivity withNewAddress(String street, String name) throws Exception
	{
		// Always the seller (user 12), so the buyer's seeded addresses stay as they are.
		AddressManagerActivity manager = openAddresses(12, "seller01");
		int rows = list(manager).getAdapter().getCount();
		manager.findViewById(R.id.add_address).performClick();
		AddAddressActivity add = openNext(manager);
		// Province 2, then the first city and the first town: 浙江省杭州市西湖区 in the seed data.
		for (int[] choice : new int[][] { { R.id.select_province, 2 }, { R.id.select_city, 0 }, { R.id.select_town, 0 } })
			pick(add.getWindow().getDecorView(), choice[0], choice[1]);
		fill(add, street, name, "13900000000");
		assertEquals("地址添加成功!", submit(add));
		// The new address is expected as the last row, at index rows.
		returnTo(manager, add, rows, name + "|13900000000|浙江省杭州市西湖区|" + street);
		return manager;
	}

	@Test
	public void listShowsTheMembersAddresses() throws Exception
	{
		AddressManagerActivity manager = openAddresses(11, "buyer01");
		// The buyer's two seeded addresses, in the server's order.
		assertEquals("张三|13800000011|北京北京市海淀区|学院路5号楼201", rowText(manager, 0));
		assertEquals("张三|13800000011|广东省深圳市南山区|科技园北区2栋", rowText(manager, 1));
		assertEquals(View.VISIBLE, manager.findViewById(R.id.add_address).getVisibility());
		assertEquals(R.drawable.word_add_address, image(manager.findViewById(R.id.add_address)));
	}

	@Test
	public void addsAnAddressPickedProvinceCityTownWithNameAndStreetInPlace() throws Exception
	{
		AddressManagerActivity manager = openAddresses(12, "seller01");
		int rows = list(manager).getAdapter().getCount();
		manager.findViewById(R.id.add_address).performClick();
		AddAddressActivity add = openNext(manager);
		View form = add.getWindow().getDecorView();
		fill(add, "中山路8号", "王五", "13900000001");
		// With province, city and town not yet picked, the form refuses to submit.
		assertEquals("请完善提交信息!", submit(add));
		pick(form, R.id.select_province, 0);
		pick(form, R.id.select_city, 0);
		pick(form, R.id.select_town, 1);
		// a new province drops the city and town of the old one; a new city drops its town
		pick(form, R.id.select_province, 2);
		assertEquals("浙江省||", text(form, R.id.province, R.id.city, R.id.town));
		assertEquals("请完善提交信息!", submit(add));
		pick(form, R.id.select_city, 0);
		pick(form, R.id.select_town, 0);
		// Town 0 was just picked, and choosing city 1 clears it again.
		pick(form, R.id.select_city, 1);
		assertEquals("宁波市|", text(form, R.id.city, R.id.town));
		pick(form, R.id.select_town, 0);
		assertEquals("地址添加成功!", submit(add));
		returnTo(manager, add, rows, "王五|13900000001|浙江省宁波市海曙区|中山路8号");
	}

	@Test
	public void editsAnAddressPrefilledWithTheIdsOfAddressInfo() throws Exception
	{
		AddressManagerActivity manager = withNewAddress("文三路1号", "赵六");
		int last = list(manager).getAdapter().getCount() - 1;
		row(manager, last).findViewById(R.id.edit_address).performClick();
		EditAddressActivity edit = openNext(manager);
		View form = edit.getWindow().getDecorView();
		assertEquals("浙江省|杭州市|西湖区|文三路1号|赵六|13900000000",
				text(form, R.id.province, R.id.city, R.id.town, R.id.detail_address, R.id.accepter, R.id.mobile));
		// The prefilled ids come in by a reply, so the picks wait until town_id is set.
		idleUntil(() -> edit.town_id != 0);
		// the cities offered are those of the province id given by address_info; a new city drops the town
		pick(form, R.id.select_city, 1);
		assertEquals("宁波市|", text(form, R.id.city, R.id.town));
		((EditText) edit.findViewById(R.id.accepter)).setText("赵七");
		// A changed city with no town is refused on edit too.
		assertEquals("请完善提交信息!", submit(edit));
		pick(form, R.id.select_town, 0);
		assertEquals("修改成功!", submit(edit));
		returnTo(manager, edit, last, "赵七|13900000000|浙江省宁波市海曙区|文三路1号");
	}

	@Test
	public void deletesAnAddress() throws Exception
	{
		AddressManagerActivity manager = withNewAddress("西溪路9号", "孙八");
		int rows = list(manager).getAdapter().getCount();
		ShadowToast.reset();
		row(manager, rows - 1).findViewById(R.id.delete_address).performClick();
		idleUntil(() -> list(manager).getAdapter().getCount() == rows - 1);
		// This toast ends in a full-width "！", unlike the ASCII "!" of the other toasts.
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// Opening the list again reloads it from the server, so the delete is checked there and
		// not only in the adapter.
		AddressManagerActivity again = openAddresses(12, "seller01");
		for (int i = 0; i < list(again).getAdapter().getCount(); i++)
			assertFalse(rowText(again, i).endsWith("西溪路9号"));
	}

	@Test
	public void twoDeletesTappedBeforeTheFirstReplyRemoveTheirOwnRows() throws Exception
	{
		withNewAddress("南山路1号", "周一");
		withNewAddress("南山路2号", "周二");
		AddressManagerActivity manager = withNewAddress("南山路3号", "周三");
		int rows = list(manager).getAdapter().getCount();
		// This view is taken before any delete. After the first delete its old position holds 周三,
		// so its button must still delete 周二.
		View second = row(manager, rows - 2);
		ShadowToast.reset();
		row(manager, rows - 3).findViewById(R.id.delete_address).performClick();
		// the first reply is in before the second tap
		awaitReply();
		second.findViewById(R.id.delete_address).performClick();
		// Two toasts, one for each delete, and the count drops by two.
		idleUntil(() -> list(manager).getAdapter().getCount() == rows - 2 && ShadowToast.shownToastCount() == 2);
		// 周三 has moved up two places, so neither delete took its row.
		assertEquals("周三|13900000000|浙江省杭州市西湖区|南山路3号", rowText(manager, rows - 3));
	}
}
