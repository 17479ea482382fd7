package com.norlevik.data;

import java.io.Serializable;

/**
 * One product: a list row, the detail screen's extra "data", or a cart line inside an Order.
 * num is the quantity as text; flag 0 means the cart row is not in edit mode.
 */
public class Product implements Serializable
{
	private static final long serialVersionUID = 1L;
	int id;
	String title;
	String logo;
	String price;
	String cate;
	String num;
	int sell;
	int flag;

	/**
	 * List constructor: cate and num stay null and flag stays 0.
	 */
	public Product(int id, String title, String logo, String price, int sell)
	{
		this.id = id;
		this.title = title;
		this.logo = logo;
		this.price = price;
		this.sell = sell;
	}
	/**
	 * Cart constructor: id and sell stay 0 until set.
	 */
	public Product(String title, String logo, String price, String cate, String num)
	{
		this.title = title;
		this.logo = logo;
		this.price = price;
		this.cate = cate;
		this.num = num;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public String getLogo() {
		return logo;
	}
	public String getPrice() {
		return price;
	}
	public String getNum() {
		return num;
	}
	/**
	 * num is text, so it has to be parsed before any arithmetic; it is null for products made by
	 * the list constructor.
	 */
	public void setNum(String num) {
		this.num = num;
	}
	public int getSell() {
		return sell;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
}
