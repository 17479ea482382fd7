/*
 * Callback contract through which an HTTP request reports its reply body or error text.
 */
package com.norlevik.listener;

public interface HttpListener {

	/** http 响应*/
	public void doResponse(int reqId, String response);
	
	public void doError(String error);
}
