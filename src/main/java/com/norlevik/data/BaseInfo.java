/*
 * A mutable holder for one shop's base information: its name, its location as id and name pairs at
 * province, city and area level, hangye with its parent, contact fields, a description and
 * coordinates. It is built empty and filled through setters, so text fields read null until they
 * are set. The coordinates have setters but no getters here.
 */
package com.norlevik.data;

/**
 * A shop's base information: shown by the shop detail tabs, edited in shop management and sent
 * by Request.requestShopEdit. The ids stay 0 until they are set.
 */
public class BaseInfo
{
	int sid;
	String shopname;
	/**
	 * Each location level keeps an id and a name side by side, and each setter changes only one
	 * half of a pair, so a caller changing a level must set both to keep them matching.
	 */
	int province_id;
	String province_name;
	int city_id;
	String city_name;
	int area_id;
	String area_name;
	/**
	 * hangye_id pairs with hangye in the same way, and hangye_parent_id pairs with
	 * hangye_parent_name one level above.
	 */
	int hangye_id;
	String hangye;
	int hangye_parent_id;
	String hangye_parent_name;
	String fanwei;
	String grade;
	String address;
	/**
	 * add_time is stored exactly as the text it was given; nothing here parses it.
	 */
	String add_time;
	String lxr;
	String email;
	String mobile;
	String description;
	/**
	 * These are boxed Doubles, so an unset coordinate is null rather than 0.0, and unboxing it
	 * without a check throws.
	 */
	Double shopjindu;
	Double shopweidu;

	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public String getShopname() {
		return shopname;
	}
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
	public int getProvince_id() {
		return province_id;
	}
	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}
	public String getProvince_name() {
		return province_name;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public int getArea_id() {
		return area_id;
	}
	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}
	public String getArea_name() {
		return area_name;
	}
	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}
	public int getHangye_id() {
		return hangye_id;
	}
	public void setHangye_id(int hangye_id) {
		this.hangye_id = hangye_id;
	}
	public String getHangye() {
		return hangye;
	}
	public void setHangye(String hangye) {
		this.hangye = hangye;
	}
	public int getHangye_parent_id() {
		return hangye_parent_id;
	}
	public void setHangye_parent_id(int hangye_parent_id) {
		this.hangye_parent_id = hangye_parent_id;
	}
	public String getHangye_parent_name() {
		return hangye_parent_name;
	}
	public void setHangye_parent_name(String hangye_parent_name) {
		this.hangye_parent_name = hangye_parent_name;
	}
	public String getFanwei() {
		return fanwei;
	}
	public void setFanwei(String fanwei) {
		this.fanwei = fanwei;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getLxr() {
		return lxr;
	}
	public void setLxr(String lxr) {
		this.lxr = lxr;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setShopjindu(Double shopjindu) {
		this.shopjindu = shopjindu;
	}
	public void setShopweidu(Double shopweidu) {
		this.shopweidu = shopweidu;
	}
}
