package com.norlevik.data;

/**
 * A product category; pid holds the id the caller gives.
 */
public class ProductType
{
	int pid;
	String title;

	/**
	 * Immutable; the adapters show only the title.
	 */
	public ProductType(int pid, String title)
	{
		this.pid = pid;
		this.title = title;
	}
	public int getPid() {
		return pid;
	}
	public String getTitle() {
		return title;
	}
}
