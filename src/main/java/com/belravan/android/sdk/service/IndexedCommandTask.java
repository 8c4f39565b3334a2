package com.belravan.android.sdk.service;

import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.PenCommandSender;
import com.belravan.android.sdk.response.PenLink;

class IndexedCommandTask implements Runnable {
  final SdkApiImpl controller;
  final PenLink pen;
  final String name;
  final int code;

  IndexedCommandTask(SdkApiImpl controller, 
          PenLink pen, String space, int index) {
    this.controller = controller;
    this.pen = pen;
    this.name = space;
    this.code = index;
  }
  @Override
  public void run() {
    new PenCommandSender().sendArchivePage((BleTransport) pen, name, code);
  }
}
