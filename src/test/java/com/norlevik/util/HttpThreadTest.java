/*
 * Tests `HttpThread` against a local JDK `HttpServer` and against a closed port. A `Request`
 * carries a request id, a URL and form pairs. The `Result` listener records either the reply with
 * its id or the error text, then releases a latch the test thread waits on for up to ten seconds.
 * The handler keeps the method and the body it received in `seen`, so the test can check the
 * posted form.
 */
package com.norlevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norlevik.listener.HttpListener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class HttpThreadTest
{
	static class Result implements HttpListener
	{
		/**
		 * One callback, reply or error, releases the waiting test.
		 */
		CountDownLatch done = new CountDownLatch(1);
		int reqId = -1;
		String response;
		String error;

		public void doResponse(int reqId, String response)
		{
			this.reqId = reqId;
			this.response = response;
			done.countDown();
		}

		public void doError(String error)
		{
			this.error = error;
			done.countDown();
		}
	}

	private static List<NameValuePair> pairs()
	{
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("act", "login"));
		pairs.add(new BasicNameValuePair("user_name", "张三"));
		// A null value must be posted as an empty field, "pwd=".
		pairs.add(new BasicNameValuePair("pwd", null));
		return pairs;
	}

	@Test
	public void postsTheFormAndHandsOnTheReply() throws Exception
	{
		final String[] seen = new String[2];
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			seen[0] = exchange.getRequestMethod();
			seen[1] = body.toString("UTF-8");
			byte[] reply = "{\"errorid\":\"0\",\"msg\":\"登录成功\"}".getBytes("UTF-8");
			// The exact length is sent as the content length before the body is written.
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream os = exchange.getResponseBody();
			os.write(reply);
			os.close();
		});
		server.start();
		try
		{
			Result result = new Result();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ios_index_1000.php?";
			// Only the constructor is called, and the test relies on it alone to send the request
			// and call back.
			new HttpThread(new Request(21, url, pairs()), result);
			// The result of `await` is ignored, so on a timeout the assertions below fail on unset
			// fields.
			result.done.await(10, TimeUnit.SECONDS);
			assertEquals("POST", seen[0]);
			// The form is URL-encoded as UTF-8, so each character of the name becomes three
			// percent-escaped bytes.
			assertEquals("act=login&user_name=%E5%BC%A0%E4%B8%89&pwd=", seen[1]);
			assertEquals(21, result.reqId);
			assertEquals("{\"errorid\":\"0\",\"msg\":\"登录成功\"}", result.response);
			assertNull(result.error);
		} finally
		{
			server.stop(0);
		}
	}

	@Test
	public void aTransportErrorGoesToDoError() throws Exception
	{
		// a port nobody listens on
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		Result result = new Result();
		new HttpThread(new Request(21, "http://127.0.0.1:" + port + "/ios_index_1000.php?", pairs()), result);
		result.done.await(10, TimeUnit.SECONDS);
		assertEquals("网络请求失败!", result.error);
		assertNull(result.response);
	}
}
