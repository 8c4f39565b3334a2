package com.belravan.android.sdk.response;

import java.util.Hashtable;

public interface ResponseCallback {
	public void onResponse(ResponseHandler sender, Hashtable responseData);
}
