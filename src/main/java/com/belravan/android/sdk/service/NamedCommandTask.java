package com.belravan.android.sdk.service;

import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.PenCommandSender;
import com.belravan.android.sdk.response.PenLink;

class NamedCommandTask implements Runnable {
  final SdkApiImpl controller;
  final PenLink pen;
  final String name;
  final int code;
  NamedCommandTask(SdkApiImpl controller, 
          PenLink pen, String name, int duration) {
    this.controller = controller;
    this.pen = pen;
    this.name = name;
    this.code = duration;
  }
  @Override
  public void run() {
    new PenCommandSender().sendGetArchiveStatus((BleTransport) pen, name, code);
  }
}
