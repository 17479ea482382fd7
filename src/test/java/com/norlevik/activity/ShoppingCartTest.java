/*
 * Fills the cart from a list row, a product detail and its property page, then edits the cart and
 * empties it. Common.orderList holds one Order per shop, in the order the shops were first added,
 * and each Order holds its product lines; num reads a line's quantity from it. row asks the cart
 * list's adapter for the view of a group or child, so each check sees the state after the latest
 * tap.
 */
package com.norlevik.activity;

import static com.norlevik.activity.ProductDetailTest.logIn;
import static com.norlevik.activity.ProductDetailTest.openDetail;
import static com.norlevik.activity.ProductDetailTest.toastAfter;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlevik.AppTest;
import com.norlevik.data.Order;
import com.norlevik.fragment.ProductTabTest;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShoppingCartTest extends AppTest
{
	/** The row the cart list shows for (group, child); the shop's own row when child < 0. */
	public static View row(ShoppingCartActivity cart, int group, int child) throws Exception
	{
		idleUntil(() -> true);
		ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.list_view);
		// A negative child selects the shop's header row; otherwise the packed child position is
		// used, and getFlatListPosition turns either into the adapter position.
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		// A null convertView makes the adapter build a fresh row rather than reuse one.
		return list.getAdapter().getView(list.getFlatListPosition(packed), null, list);
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Example: num(1, 0) is the quantity of the first product of the second shop in the cart.
	 */
	static String num(int shop, int line)
	{
		return Common.orderList.get(shop).getProductList().get(line).getNum();
	}

	@Test
	public void fillsTheCartByShopAndEditsIt() throws Exception
	{
		logIn();
		ShoppingCartActivity empty = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.empty_car.getVisibility());
		assertEquals(View.GONE, empty.full_car.getVisibility());
		// 去逛逛 goes to the product tab, which opens sorted dearest first here
		Common.orderby = "4";
		empty.go.performClick();
		MainActivity main = openNext(empty);
		assertEquals("product", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());

		// from a list row (114, shop 30), from the detail (2 x 101, shop 12), from its property page (+1)
		ListView list = (ListView) ProductTabTest.productTab(main).getView().findViewById(R.id.list_view);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("加入购物车成功", toastAfter(first.findViewById(R.id.shopping_car)));
		ProductDetailActivity detail = openDetail(101, "红富士苹果 5斤装", "29.90");
		// Product 101 goes in with quantity 2, and the add from its property page joins the same
		// line, so num(1, 0) reads 3 below.
		detail.num.setText("2");
		assertEquals("加入购物车成功！", toastAfter(detail.add_car));
		detail.detail.performClick();
		assertEquals("加入购物车成功！", toastAfter(((ProductPropertyActivity) openNext(detail)).add_car));
		detail = openDetail(102, "进口香蕉 3斤", "15.50");
		assertEquals("加入购物车成功！", toastAfter(detail.add_car));
		// Shop 30 is group 0 because its product was added first; shop 12 is group 1 with products
		// 101 and 102.
		assertEquals(2, Common.orderList.size());
		Order shop12 = Common.orderList.get(1);
		assertEquals(30, Common.orderList.get(0).getShop_id());
		assertEquals(12, shop12.getShop_id());
		assertEquals(2, shop12.getProductList().size());
		assertEquals(3.0, Double.parseDouble(num(1, 0)), 0);

		// the cart: shops as groups, each with its total; + and - change a quantity
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		assertEquals(View.VISIBLE, cart.full_car.getVisibility());
		assertEquals("北辰果业", text(row(cart, 1, -1), R.id.shop_name));
		assertEquals("3", text(row(cart, 1, 0), R.id.num));
		// The last child row of a shop carries that shop's item count and total.
		assertEquals("共2件商品", text(row(cart, 1, 1), R.id.total_count));
		// Example: 3 × 29.90 + 15.50 = 105.2.
		assertEquals("合计：￥105.2", text(row(cart, 1, 1), R.id.total_price));
		row(cart, 1, 1).findViewById(R.id.add_num).performClick();
		row(cart, 1, 0).findViewById(R.id.subtract_num).performClick();
		assertEquals(2.0, Double.parseDouble(num(1, 1)), 0);
		assertEquals("合计：￥90.8", text(row(cart, 1, 1), R.id.total_price));

		// paying with nobody logged in is refused
		Common.user = null;
		assertEquals("您当前尚未登录！", toastAfter(row(cart, 1, 1).findViewById(R.id.pay)));
		logIn();

		// manage: delete a product (its shop goes with it), then a whole shop; the empty view returns
		CheckBox manager = (CheckBox) cart.findViewById(R.id.operation);
		manager.performClick();
		assertEquals("完成", manager.getText().toString());
		// In manage mode each line shows its delete control; shop 30's only line is removed, and
		// its shop goes with it.
		View line = row(cart, 0, 0).findViewById(R.id.delete_product);
		assertEquals(View.VISIBLE, line.getVisibility());
		assertEquals(R.drawable.word_delete, image(line));
		assertEquals(R.drawable.word_delete, image(row(cart, 0, -1).findViewById(R.id.delete_shop)));
		line.performClick();
		assertEquals(1, Common.orderList.size());
		// Shop 12 has moved to group 0, and deleting it empties orderList so the empty view
		// returns.
		row(cart, 0, -1).findViewById(R.id.delete_shop).performClick();
		assertEquals(0, Common.orderList.size());
		assertEquals(View.VISIBLE, cart.empty_car.getVisibility());
		assertEquals(View.GONE, cart.full_car.getVisibility());
	}
}
