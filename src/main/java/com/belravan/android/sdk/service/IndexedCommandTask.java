/*
 * Runnable that sends an archive-page request for the given guid and copy index. The pen is cast
 * to BleTransport, so a PenLink of any other kind throws ClassCastException when run.
 */
package com.belravan.android.sdk.service;

import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.PenCommandSender;
import com.belravan.android.sdk.response.PenLink;

class IndexedCommandTask implements Runnable {
  final SdkApiImpl controller;
  final PenLink pen;
  final String guid;
  final int copyIndex;

  IndexedCommandTask(SdkApiImpl controller, 
          PenLink pen, String guid, int copyIndex) {
    this.controller = controller;
    this.pen = pen;
    this.guid = guid;
    this.copyIndex = copyIndex;
  }
  @Override
  public void run() {
    new PenCommandSender().sendArchivePage((BleTransport) pen, guid, copyIndex);
  }
}
