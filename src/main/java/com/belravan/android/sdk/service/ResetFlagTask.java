/*
 * Runnable that clears the service's useServiceListener flag. It does nothing if the flag is
 * already false.
 */
package com.belravan.android.sdk.service;

class ResetFlagTask implements Runnable {

  final SdkApiImpl controller;

  ResetFlagTask(SdkApiImpl controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    if (controller.service.useServiceListener) {
      controller.service.useServiceListener = false;
    }
  }
}
