/*
 * Per-application record for a device session. It holds the app id and optional name, a byte array
 * exposed as the device id, the session callback and the two listener references, a pen property
 * and the opened and closing flags. The constructors chain: the three-argument form calls the
 * two-argument form, which calls the one-argument form. A new session starts in the Inactive
 * state.
 */
package com.belravan.android.sdk.service;

import com.belravan.android.sdk.service.contract.SdkServiceContract;
import com.belravan.android.sdkservice.data.PenProperty;
import com.belravan.android.sdkservice.devicesession.LSDeviceSessionState;
import com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionDataListener;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener;

import java.util.concurrent.LinkedBlockingQueue;

public class SessionData {

  private String className = SessionData.class.getName();
  private String appId;
  private String appName;
  /**
   * Returned by getDeviceId as the same array reference that was passed to the constructor. It
   * stays null when the one-argument constructor is used.
   */
  private byte [] data;
  private SdkServiceContract owner;

  private LSDeviceSessionState sessionState = LSDeviceSessionState.LSSessionState_Inactive;
  private boolean opened = false;
  private boolean closing = false;
  private LSDeviceSessionCallback deviceCallback;
  private LSSessionConnectionDataListener dataListener;
  private LSSessionConnectionResultListener connectionListener;
  /**
   * A LinkedBlockingQueue made with no capacity has a bound of Integer.MAX_VALUE. It is created
   * with each instance.
   */
  private LinkedBlockingQueue pendingQueue = new LinkedBlockingQueue();


  private PenProperty penProperty;


  /**
   * Only the app id is set. The name and the data stay null.
   */
  public SessionData(String appId) {
    this.appId = appId;
  }

  public SessionData(String appId, byte[] data) {
    this(appId);
    this.data = data;
  }

  /**
   * The app name comes first in the parameter list here, ahead of the app id.
   */
  public SessionData(String appName, String appId, byte[] data) {
    this(appId, data);
    this.appName = appName;
  }

  public String getAppId() {
    return appId;
  }

  public void setDeviceCallback(LSDeviceSessionCallback deviceCallback) {
    this.deviceCallback = deviceCallback;
  }

  public void setDataListener(LSSessionConnectionDataListener dataListener) {
    this.dataListener = dataListener;
  }

  public void setConnectionListener(LSSessionConnectionResultListener connectionListener) {
    this.connectionListener = connectionListener;
  }

  /**
   * Returns the stored array itself, not a copy, so any change made by a caller shows up in this
   * object.
   */
  public byte[] getDeviceId() {
    return data;
  }

  public LSDeviceSessionCallback getDeviceCallback() {
    return deviceCallback;
  }

  public LSSessionConnectionDataListener getDataListener() {
    return dataListener;
  }

  public LSSessionConnectionResultListener getConnectionListener() {
    return connectionListener;
  }

  public PenProperty getPenProperty() {
    return penProperty;
  }

  public void setPenProperty(PenProperty penProperty) {
    this.penProperty = penProperty;
  }

  public void setOpened(boolean opened) {
    this.opened = opened;
  }

  public void setClosing(boolean closing) {
    this.closing = closing;
  }

  public SdkServiceContract getOwner() {
    return owner;
  }
}
