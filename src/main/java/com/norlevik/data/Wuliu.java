package com.norlevik.data;

import java.io.Serializable;

/**
 * A carrier: its name and its code; the ship screen reads it from extra "wuliu".
 */
public class Wuliu implements Serializable
{
	private static final long serialVersionUID = 1L;
	String name;
	String code;

	/**
	 * Immutable; the list shows name, and code travels with it.
	 */
	public Wuliu(String name, String code)
	{
		this.name = name;
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public String getCode() {
		return code;
	}
}
