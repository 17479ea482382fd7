package com.norlevik.data;

/**
 * A sort choice: id is the orderby code sent to the server, orderby the label shown.
 */
public class Popularity
{
	int id;
	String orderby;

	/**
	 * Immutable; the id is not checked against the codes the server knows.
	 */
	public Popularity(int id, String orderby)
	{
		this.id = id;
		this.orderby = orderby;
	}
	public int getId() {
		return id;
	}
	public String getOrderby() {
		return orderby;
	}
}
