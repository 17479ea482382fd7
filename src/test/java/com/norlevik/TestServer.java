/*
 * Test support: starts the stand-in mall server (stubs/com/norlevik/stub/MallServer.java, data in seed.json beside it) once per
 * JVM and points the JVM's HTTP proxy settings at it, so the app's own URLs reach it unchanged. Call TestServer.start() in a
 * test's @Before. Members: buyer01 / buyer123 (user 11), seller01 / seller123 (user 12, owns shop 12).
 */
package com.norlevik;

import com.norlevik.stub.MallServer;

import java.io.File;

public class TestServer
{
	public static void start()
	{
		// Robolectric loads this class once per sandbox, so the JVM-wide system properties say whether it already runs.
		synchronized (System.getProperties())
		{
			// mall.stub.port is set last, only once the server runs and the proxy points at it.
			if (System.getProperty("mall.stub.port") != null)
				return;
			try
			{
				// Port 0 lets the server take a free port. Without basedir, the path is relative
				// to the working directory.
				int port = MallServer.start(new File(System.getProperty("basedir", "."), "stubs/com/norlevik/stub/seed.json").getPath(), 0);
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(port));
				System.setProperty("http.nonProxyHosts", "");
				System.setProperty("mall.stub.port", String.valueOf(port));
			}
			catch (Exception e)
			{
				throw new IllegalStateException("mall stand-in did not start", e);
			}
		}
	}
}
