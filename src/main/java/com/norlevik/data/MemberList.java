package com.norlevik.data;

/**
 * An entry of the member centre menu.
 */
public class MemberList
{
	String name;

	/**
	 * Immutable; name is the text of the entry.
	 */
	public MemberList(String name)
	{
		this.name = name;
	}
	public String getName() {
		return name;
	}
}
