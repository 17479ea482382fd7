package com.norlevik.data;

/**
 * A main trade (top category) of the shop editor.
 */
public class CProductType
{
	int id;
	String title;

	/**
	 * Immutable: both fields are set only here.
	 */
	public CProductType(int id, String title)
	{
		this.id = id;
		this.title = title;
	}
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
}
