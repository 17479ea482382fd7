/*
 * An immutable collected-product entry; price and count are kept as text, ready to show.
 */
package com.norlevik.data;

/**
 * A product in the user's collection.
 */
public class ProductCollect
{
	/**
	 * pid is set only through the constructor and is never changed afterwards.
	 */
	int pid;
	String title;
	String price;
	String count;
	String logo;

	public ProductCollect(int pid, String title, String price, String count, String logo)
	{
		this.pid = pid;
		this.title = title;
		this.price = price;
		this.count = count;
		this.logo = logo;
	}
	public String getTitle() {
		return title;
	}
	public String getPrice() {
		return price;
	}
	public String getCount() {
		return count;
	}
	public String getLogo() {
		return logo;
	}
}
