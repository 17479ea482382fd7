/*
 * An immutable collected-shop entry holding the shop id, the shop and user names, a count and a
 * logo.
 */
package com.norlevik.data;

/**
 * A shop in the user's collection; count is shown as text.
 */
public class ShopCollect
{
	/**
	 * sid is set by the constructor and has no getter here.
	 */
	int sid;
	String shop_name;
	String user_name;
	String count;
	String logo;

	public ShopCollect(int sid, String shop_name, String user_name, String count, String logo)
	{
		this.sid = sid;
		this.shop_name = shop_name;
		this.user_name = user_name;
		this.count = count;
		this.logo = logo;
	}
	public String getShop_name() {
		return shop_name;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getCount() {
		return count;
	}
	public String getLogo() {
		return logo;
	}
}
