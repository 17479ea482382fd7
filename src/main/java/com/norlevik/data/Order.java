/*
 * Order holds an order's user id, shop id and name, a number, flag and isAdd markers, a single
 * product and a product list. toBytes writes the user id, shop id, shop name and product list as
 * one binary record through DataOutputStream. fromBytes and the byte-array constructor read back
 * only the leading fields. Database.saveOrder stores these records, and Database.loadOrderFromDb
 * parses the whole record itself.
 */
package com.norlevik.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable
{
	private static final long serialVersionUID = 1L;
	int user_id;
	
	int shop_id;
	String shopname;
	String number;
	
	int flag;
	
	int isAdd;
	
	Product product;
	
	public int getIsAdd() {
		return isAdd;
	}
	public void setIsAdd(int isAdd) {
		this.isAdd = isAdd;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public int getShop_id() {
		return shop_id;
	}
	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public ArrayList<Product> getProductList() {
		return productList;
	}
	public void setProductList(ArrayList<Product> productList) {
		this.productList = productList;
	}

	ArrayList<Product> productList;
	
	public int getUser_id()
	{
		return user_id;
	}
	public void setUser_id(int id)
	{
		this.user_id = id;
	}
	public String getShop_name()
	{
		return shopname;
	}
	public void setShop_name(String name)
	{
		this.shopname = name;
	}
	public Product getProduct() {
		return product;
	}
	public void setProduct(Product product) {
		this.product = product;
	}
	/**
	 * Sets the single product but leaves productList null, so toBytes writes a product count of
	 * zero for such an order.
	 */
	public Order(int user_id, int shop_id, String shop_name,String number,Product product)
	{
		this.user_id = user_id;
		this.shop_id = shop_id;
		this.shopname = shop_name;
		this.number = number;
		this.product = product;
	}
	/**
	 * user_id stays 0 until setUser_id is called, which is how Database.loadOrderFromDb fills it.
	 */
	public Order(int shop_id, String shop_name,ArrayList<Product> productList)
	{
		this.shop_id = shop_id;
		this.shopname = shop_name;
		this.productList = productList;
	}
	
	/**
	 * Fields outside the record, such as number, flag, isAdd and product, keep their Java defaults
	 * here.
	 */
	public Order(byte[] data)
	{
		fromBytes(data);
	}
	
	/**
	 * The record is the user_id int, the shop_id int, the shop name as UTF, a product count int,
	 * then per product an id int and four UTF strings: logo, title, num, price. With an empty shop
	 * name and no products this is 4 + 4 + 2 + 4 = 14 bytes. number, flag, isAdd and product are
	 * not written.
	 */
	public byte[] toBytes()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] b = null;
		// A null string is written as "" and a null productList as no products; any other
		// exception leaves b null and returns null.
		try {
			dos.writeInt(user_id);
			dos.writeInt(shop_id);
			dos.writeUTF(text(shopname));
			
			// The count is written before the products so a reader knows how many product entries
			// follow.
			final int len = productList == null ? 0 : productList.size();
			dos.writeInt(len);
			for(int i=0;i<len;i++)
			{
				dos.writeInt(productList.get(i).getId());
				dos.writeUTF(text(productList.get(i).getLogo()));
				dos.writeUTF(text(productList.get(i).getTitle()));
				dos.writeUTF(text(productList.get(i).getNum()));
				dos.writeUTF(text(productList.get(i).getPrice()));
			}
			// DataOutputStream passes each write straight to baos, so the array already holds
			// every field written above.
			b = baos.toByteArray();
		} catch(Exception e) {}
		return b;
	}
	
	/**
	 * writeUTF throws on null, so every string goes through here first.
	 */
	private static String text(String s)
	{
		return s == null ? "" : s;
	}
	
	/**
	 * Reads only the user id, the shop id and the shop name. It leaves productList and the other
	 * fields as they are.
	 */
	public void fromBytes(byte[] data)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
			user_id = dis.readInt();
			shop_id = dis.readInt();
			shopname = dis.readUTF();
		} catch(Exception e) {}
	}
}
