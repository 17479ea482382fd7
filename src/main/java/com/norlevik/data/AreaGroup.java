package com.norlevik.data;

import java.util.ArrayList;

/**
 * A province with its cities, as the area filters show them.
 */
public class AreaGroup
{
	int id;
	String name;
	ArrayList<Area> areaList;

	public AreaGroup(int id, String name, ArrayList<Area> areaList)
	{
		this.id = id;
		this.name = name;
		// Kept by reference, and getAreaList hands out the same list, so changes reach every
		// holder.
		this.areaList = areaList;
	}
	public String getName() {
		return name;
	}
	public ArrayList<Area> getAreaList() {
		return areaList;
	}
}
