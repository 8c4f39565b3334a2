/*
 * Runnable that asks the pen for the archive status of the given guid and copy index. The pen is
 * cast to BleTransport, so it must be one when run.
 */
package com.belravan.android.sdk.service;

import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.PenCommandSender;
import com.belravan.android.sdk.response.PenLink;

class NamedCommandTask implements Runnable {
  final SdkApiImpl controller;
  final PenLink pen;
  final String guid;
  final int copyIndex;
  NamedCommandTask(SdkApiImpl controller, 
          PenLink pen, String guid, int copyIndex) {
    this.controller = controller;
    this.pen = pen;
    this.guid = guid;
    this.copyIndex = copyIndex;
  }
  @Override
  public void run() {
    new PenCommandSender().sendGetArchiveStatus((BleTransport) pen, guid, copyIndex);
  }
}
