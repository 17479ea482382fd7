/*
 * Describes one order in the order lists: shop name, status and price as text, an item count and
 * the order's products. Only sid can change after construction.
 */
package com.norlevik.data;

import java.util.ArrayList;

/**
 * An order of the order lists; status is the server's order_status as text.
 */
public class QueryOrder
{
	int id;
	/**
	 * sid is not a constructor argument, so it reads 0 until setSid is called.
	 */
	int sid;
	String shopName;
	String status;
	String price;
	int number;
	ArrayList<Product> productList;

	public QueryOrder(int order_id, String name, String order_status, String order_price, int order_number, ArrayList<Product> productList)
	{
		this.id = order_id;
		this.shopName = name;
		this.status = order_status;
		this.price = order_price;
		this.number = order_number;
		this.productList = productList;
	}
	public int getId() {
		return id;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public String getShopName() {
		return shopName;
	}
	public String getStatus() {
		return status;
	}
	public ArrayList<Product> getProductList() {
		return productList;
	}
}
