package com.norlevik.data;

/**
 * An image of the home screen; the type tells banner from pane.
 */
public class HomeImage
{
	String urlString;
	String typeString;

	/**
	 * Immutable; nothing checks that the type is one of banner or pane.
	 */
	public HomeImage(String urlString, String typeString)
	{
		this.urlString = urlString;
		this.typeString = typeString;
	}
	public String getUrlString() {
		return urlString;
	}
	public String getTypeString() {
		return typeString;
	}
}
