package com.norlevik.util;

import com.norlevik.listener.HttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * Sends one Request on its own thread, which the constructor starts: a POST of the request's pairs,
 * form-encoded in UTF-8, to its url. The listener is called on this thread, with doResponse(reqID,
 * body) for a reply or doError(message) when the request fails.
 */
public class HttpThread extends Thread
{
	private Request request;
	private HttpListener listener;

	public HttpThread(Request request, HttpListener listener)
	{
		this.request = request;
		this.listener = listener;
		// The fields are set before start(), so run() sees them. Creating the object sends the
		// request, and calling start() again would throw.
		start();
	}

	@Override
	public void run()
	{
		HttpURLConnection conn = null;
		String body;
		try
		{
			StringBuilder sb = new StringBuilder();
			if (request.nameValuePairs != null)
			{
				for (NameValuePair pair : request.nameValuePairs)
				{
					if (sb.length() > 0)
					{
						sb.append('&');
					}
					sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					// A null value is sent as "name=" with nothing after it.
					if (pair.getValue() != null)
					{
						sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
			// With no pairs the body is empty, but the POST is still sent.
			byte[] form = sb.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(request.url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(form);
			os.close();
			// Any status but 200 counts as an error, including other 2xx codes, and the body is
			// not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				listener.doError("网络请求失败!");
				return;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1)
			{
				baos.write(buf, 0, n);
			}
			is.close();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			body = baos.toString("UTF-8");
		} catch (IOException e)
		{
			e.printStackTrace();
			listener.doError("网络请求失败!");
			return;
		} finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		// This runs after finally, so the connection is already closed when the listener sees the
		// body. It never runs after doError.
		listener.doResponse(request.reqID, body);
	}
}
