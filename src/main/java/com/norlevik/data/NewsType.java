/*
 * An immutable pairing of a news category's id with its display name.
 */
package com.norlevik.data;

/**
 * A news category.
 */
public class NewsType
{
	int id;
	String name;

	public NewsType(int id, String name)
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
