/*
 * Runnable that asks the controller's service to build a DocumentInfo from the request parameters
 * and delivers it to the session's data listener. A RemoteException from the listener is printed
 * and then dropped. When no listener was given, the failure is logged with the request key.
 */
package com.belravan.android.sdk.service;

import android.os.RemoteException;
import android.util.Log;

import com.belravan.android.sdkservice.data.DocumentInfo;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionDataListener;

import java.util.Hashtable;

class DocumentInfoTask implements Runnable {
  final SdkApiImpl controller;
  final Hashtable parameters;
  final LSSessionConnectionDataListener listener;
  final String requestKey;
  
  DocumentInfoTask(SdkApiImpl controller, Hashtable parameters, 
          LSSessionConnectionDataListener listener, String key) {
    this.controller = controller;
    this.parameters = parameters;
    this.listener = listener;
    this.requestKey = key;
  }

  @Override
  public void run() {
    // The info is built before the listener check, so it is built even when there is no listener.
    DocumentInfo di = controller.service.buildDocumentInfo(parameters);

    if (listener != null) {
      try {
        listener.onDocumentInfo(di);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    else {
      Log.e(controller.tag, "getPageInfo() - UNABLE to obtain data listener for - " +
              requestKey + ". Getting Page Info failed");
    }
  }
}
