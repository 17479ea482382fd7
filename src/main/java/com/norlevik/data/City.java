package com.norlevik.data;

/**
 * A city of the area pickers; its id is read with getCid.
 */
public class City
{
	int cid;
	String name;

	/**
	 * Immutable; the id is named cid and read with getCid.
	 */
	public City(int cid, String name)
	{
		this.cid = cid;
		this.name = name;
	}
	public int getCid() {
		return cid;
	}
	public String getName() {
		return name;
	}
}
