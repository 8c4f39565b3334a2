package com.belravan.android.sdk.response;

import java.util.Hashtable;

/**
 * A ResponseListener that a command hands to the ConnectionTracker with its request.
 */
public interface ResponseCallback extends ResponseListener {
	/**
	 * This is called with the handler that got the response and the data it holds.
	 */
	public void onResponse(ResponseHandler sender, Hashtable responseData);
}
