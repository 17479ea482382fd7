package com.norlevik.data;

/**
 * A news item of the news lists. img is always given as null by the callers.
 */
public class News
{
	int id;
	String title;
	String content;
	String info_from;
	/**
	 * num is a count; add_time is kept as the text given.
	 */
	int num;
	String add_time;
	String img;

	/**
	 * Four Strings in a row, so a swapped title, content or info_from still compiles.
	 */
	public News(int id, String title, String content, String info_from, int num, String add_time, String img)
	{
		this.id = id;
		this.title = title;
		this.content = content;
		this.info_from = info_from;
		this.num = num;
		this.add_time = add_time;
		this.img = img;
	}
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getInfo_from() {
		return info_from;
	}
	public int getNum() {
		return num;
	}
	public String getAdd_time() {
		return add_time;
	}
}
