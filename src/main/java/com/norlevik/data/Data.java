/*
 * A mutable product detail record, filled field by field after the no-argument constructor. It is
 * Serializable, so the whole record, including its array of image URLs, can ride in an Intent
 * extra.
 */
package com.norlevik.data;

import java.io.Serializable;

/**
 * The product detail record; the detail screen passes it to the property screen as extra "data".
 */
public class Data implements Serializable
{
	/**
	 * Pinned serialization version, so the record deserializes across builds while its fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	int id;
	int sid;
	String title;
	String shopname;
	String price;
	String address;
	String mobile;
	/**
	 * Holds several logo strings as the array given; getLogo hands back that same array, not a
	 * copy.
	 */
	String[] logo;

	public Data()
	{
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getShopname() {
		return shopname;
	}
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String[] getLogo() {
		return logo;
	}
	public void setLogo(String[] logo) {
		this.logo = logo;
	}
}
