/*
 * Holds the logged-in user, of which only the logo can change, and turns the user into bytes for
 * storage.
 */
package com.norlevik.data;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The logged-in user. toBytes writes id, name, logo and end_time in the order Database.loadUser
 * reads them back.
 */
public class User
{
	int id;
	String name;
	String logo;
	String end_time;

	public User(int id, String name, String logo, String end_time)
	{
		this.id = id;
		this.name = name;
		this.logo = logo;
		this.end_time = end_time;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	/**
	 * Writes a 4-byte big-endian id followed by three length-prefixed modified-UTF-8 strings.
	 * writeUTF throws NullPointerException on a null string, so name, logo and end_time must all
	 * be set.
	 */
	public byte[] toBytes() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(id);
		dos.writeUTF(name);
		dos.writeUTF(logo);
		dos.writeUTF(end_time);
		dos.close();
		return baos.toByteArray();
	}
}
