package com.norlevik.data;

/**
 * A province of the area pickers.
 */
public class Province
{
	int id;
	String name;

	/**
	 * Immutable: id and name are set only here.
	 */
	public Province(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
