package com.norlevik.data;

/**
 * A district, or a city under an AreaGroup in the area filters.
 */
public class Area
{
	int id;
	String name;

	/**
	 * Immutable; the lists show only the name.
	 */
	public Area(int id, String name)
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
