package com.belravan.android.sdk.response;

import java.util.Hashtable;

/**
 * A ResponseListener is intended to be notified by a specific ResponseHandler when the latter
 * receives a response from a given transport.
 *
 */
public interface ResponseListener {

  /**
   * Called by the ResponseHandler object when it is responding.
   * @param handler A reference to the ResponseHandler.
   * @param result The result data.
   */
  void onResponse(ResponseHandler handler, Hashtable result);

}
