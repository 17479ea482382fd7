package com.norlevik.data;

/**
 * A search history term.
 */
public class SearchList
{
	String name;

	/**
	 * Immutable; name is the term shown.
	 */
	public SearchList(String name)
	{
		this.name = name;
	}
	public String getName() {
		return name;
	}
}
