/*
 * Holds one delivery address as values fixed in the constructor, and is Serializable so it can
 * travel between screens inside an Intent extra.
 */
package com.norlevik.data;

import java.io.Serializable;

/**
 * A delivery address of the user; screens pass it to each other as extra "address".
 */
public class Address implements Serializable
{
	/**
	 * Pinned so that serialized copies stay readable across builds for as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	int id;
	String name;
	String province;
	String city;
	String town;
	String detailAddress;
	String mobile;

	public Address(int id, String name, String province, String city, String town, String detailAddress, String mobile)
	{
		this.id = id;
		this.name = name;
		this.province = province;
		this.city = city;
		this.town = town;
		this.detailAddress = detailAddress;
		this.mobile = mobile;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getProvince() {
		return province;
	}
	public String getCity() {
		return city;
	}
	public String getTown() {
		return town;
	}
	public String getDetailAddress() {
		return detailAddress;
	}
	public String getMobile() {
		return mobile;
	}
}
