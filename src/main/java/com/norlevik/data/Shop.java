/*
 * An immutable shop row with contact details and optional coordinates; the longer constructor adds
 * the coordinates on top of what the shorter one sets.
 */
package com.norlevik.data;

/**
 * A shop of the shop lists. The coordinates stay 0 when the list gives none.
 */
public class Shop
{
	int id;
	String title;
	String desc;
	String mobile;
	String logo;
	String address;
	/**
	 * These are plain doubles, so a caller cannot tell an unset coordinate from a real 0.0 value.
	 */
	double shopjindu;
	double shopweidu;

	public Shop(int id, String title, String desc, String mobile, String logo, String address, double shopjindu, double shopweidu)
	{
		// Delegates the shared fields first so both constructors set them the same way, then adds
		// the coordinates.
		this(id, title, desc, mobile, logo, address);
		this.shopjindu = shopjindu;
		this.shopweidu = shopweidu;
	}
	public Shop(int id, String title, String desc, String mobile, String logo, String address)
	{
		this.id = id;
		this.title = title;
		this.desc = desc;
		this.mobile = mobile;
		this.logo = logo;
		this.address = address;
	}
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDesc() {
		return desc;
	}
	public String getMobile() {
		return mobile;
	}
	public String getLogo() {
		return logo;
	}
	public String getAddress() {
		return address;
	}
	public double getShopjindu() {
		return shopjindu;
	}
	public double getShopweidu() {
		return shopweidu;
	}
}
