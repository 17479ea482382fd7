/*
 * Checks that `Common.add` and `Common.mul` give exact decimal results, and that
 * `Common.getString` returns "" for a missing key and "null" for a JSON null.
 */
package com.norlevik.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class CommonTest
{
	@Test
	public void addAndMulAreExact() throws Exception
	{
		// CheckPayInfo's example: 2 × 3.5 plus 1 × 4
		assertEquals(11.0, Common.add(Common.mul(2, 3.5), Common.mul(1, 4)), 0.0);
		// Plain double addition gives 0.30000000000000004 here, so the zero delta demands an exact
		// decimal sum.
		assertEquals(0.3, Common.add(0.1, 0.2), 0.0);
		assertEquals(3.3, Common.mul(3, 1.1), 0.0);
	}

	@Test
	public void getStringOnMissingKeyAndJsonNull() throws Exception
	{
		JSONObject json = new JSONObject("{\"title\":\"茶\",\"lat\":null,\"num\":3}");
		assertEquals("茶", Common.getString(json, "title"));
		assertEquals("3", Common.getString(json, "num"));
		assertEquals("", Common.getString(json, "logo"));
		assertEquals("null", Common.getString(json, "lat"));
	}
}
