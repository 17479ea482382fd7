/*
 * Groups a main category's title with its ProductType list, the shape an expandable list needs:
 * one group row with several child rows.
 */
package com.norlevik.data;

import java.util.ArrayList;

/**
 * A main category with its sub-categories.
 */
public class ProductTypeGroup
{
	int pid;
	String title;
	ArrayList<ProductType> typeList;

	public ProductTypeGroup(int pid, String title, ArrayList<ProductType> typeList)
	{
		this.pid = pid;
		this.title = title;
		this.typeList = typeList;
	}
	public String getTitle() {
		return title;
	}
	public ArrayList<ProductType> getTypeList() {
		return typeList;
	}
}
