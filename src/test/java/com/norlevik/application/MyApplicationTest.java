/*
 * Checks that MyApplication.onCreate restores the saved user and cart from Database into
 * Common.user and Common.orderList. Each test writes through a Database, closes it, clears the
 * static state as a new start would, and calls onCreate again. logOut clears the same statics
 * after every test so no state reaches the next one.
 */
package com.norlevik.application;

import static org.junit.Assert.assertEquals;

import com.norlevik.data.Order;
import com.norlevik.data.Product;
import com.norlevik.data.User;
import com.norlevik.database.Database;
import com.norlevik.util.Common;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest
{
	@After
	public void logOut()
	{
		// Common's fields are static and shared by every test in the process.
		Common.user = null;
		Common.orderList.clear();
	}

	@Test
	public void savedUserAndCartComeBackAtStart()
	{
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Database db = new Database(app);
		db.saveUser(new User(7, "张三", "", "2030-01-01"));
		Product product = new Product(3, "龙井茶", "http://www.shop.example/p3.png", "3.5", 10);
		product.setNum("2");
		ArrayList<Product> products = new ArrayList<Product>();
		products.add(product);
		Order order = new Order(5, "茶庄", products);
		order.setUser_id(7);
		ArrayList<Order> cart = new ArrayList<Order>();
		cart.add(order);
		// The cart is saved under user id 7, the same id as the saved user, so onCreate can
		// restore both.
		db.saveOrder(7, cart);
		db.close();

		// the next start of the app
		Common.user = null;
		Common.orderList.clear();
		app.onCreate();

		assertEquals(7, Common.user.getId());
		assertEquals("张三", Common.user.getName());
		assertEquals(1, Common.orderList.size());
		Order back = Common.orderList.get(0);
		assertEquals(5, back.getShop_id());
		assertEquals("茶庄", back.getShop_name());
		Product p = back.getProductList().get(0);
		assertEquals(3, p.getId());
		assertEquals("龙井茶", p.getTitle());
		assertEquals("2", p.getNum());
		assertEquals("3.5", p.getPrice());
	}

	@Test
	public void theCartOfUserOneLeavesTheSavedUserAsItWas()
	{
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Database db = new Database(app);
		db.saveUser(new User(1, "李四", "", "2030-01-01"));
		ArrayList<Order> cart = new ArrayList<Order>();
		cart.add(new Order(5, "茶庄", new ArrayList<Product>()));
		// Saving the cart under user id 1 must leave the saved user's id and name unchanged.
		db.saveOrder(1, cart);
		db.close();

		Common.user = null;
		app.onCreate();
		assertEquals(1, Common.user.getId());
		assertEquals("李四", Common.user.getName());
		assertEquals(5, Common.orderList.get(0).getShop_id());
	}

	@Test
	public void ordersWithMissingFieldsAreSavedAndReadBack()
	{
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Database db = new Database(app);
		db.saveUser(new User(7, "张三", "", "2030-01-01"));
		ArrayList<Product> products = new ArrayList<Product>();
		// A product with a null image and an order with a null shop name check that missing fields
		// survive the save.
		products.add(new Product(3, "龙井茶", null, "3.5", 10));
		ArrayList<Order> cart = new ArrayList<Order>();
		cart.add(new Order(7, 4, "书店", "1", new Product(8, "字典", "", "20", 0)));
		cart.add(new Order(5, null, products));
		db.saveOrder(7, cart);
		db.close();

		Common.user = null;
		app.onCreate();
		assertEquals(2, Common.orderList.size());
		assertEquals(4, Common.orderList.get(0).getShop_id());
		// Example: the order saved with a null shop name comes back with an empty one.
		assertEquals("", Common.orderList.get(1).getShop_name());
		assertEquals("龙井茶", Common.orderList.get(1).getProductList().get(0).getTitle());
	}

	@Test
	public void anOrderReadFromItsBytesHasItsIdsAndShopName()
	{
		Order order = new Order(5, "茶庄", new ArrayList<Product>());
		order.setUser_id(7);
		// The byte constructor reads what toBytes wrote: user id, shop id and shop name survive
		// the round trip.
		Order back = new Order(order.toBytes());
		assertEquals(7, back.getUser_id());
		assertEquals(5, back.getShop_id());
		assertEquals("茶庄", back.getShop_name());
	}
}
