/*
 * An immutable letter with id, title, content and add_time; content is stored but has no getter
 * here.
 */
package com.norlevik.data;

/**
 * A station letter (a reply to the user).
 */
public class StationLetter
{
	int id;
	String title;
	String content;
	String add_time;

	public StationLetter(int id, String title, String content, String add_time)
	{
		this.id = id;
		this.title = title;
		this.content = content;
		this.add_time = add_time;
	}
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getAdd_time() {
		return add_time;
	}
}
