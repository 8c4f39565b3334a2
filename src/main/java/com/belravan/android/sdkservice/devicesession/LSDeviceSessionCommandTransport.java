/*
 * Forwards command requests to the session's sdkApi object, passing the session's appId on most
 * calls. Every public method is synchronized on this transport, so commands from different threads
 * reach the SDK one at a time. The transport keeps no state of its own and reads sdkApi and appId
 * from the session at each call. When sdkApi is null the command is not sent: missingSdkObject
 * logs the calling method's name, and value-returning methods give a default of null for objects
 * or -1 for ints. A RemoteException from the SDK propagates to the caller, except in
 * enableAutoPairingMode, which catches it.
 */
package com.belravan.android.sdkservice.devicesession;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.RemoteException;
import android.util.Log;

import com.belravan.android.sdkservice.data.PenProperty;
import com.belravan.android.sdkservice.lsdatastore.data.PaperBackground;

class LSDeviceSessionCommandTransport implements ICommandTransport
{
  /**
   * The session whose sdkApi, appId and enableAutoPairing fields every method reads; because they
   * are read per call, a sdkApi set or cleared on the session takes effect on the next command.
   */
  final LSDeviceSession deviceSession;

  LSDeviceSessionCommandTransport(LSDeviceSession session)
  {
    this.deviceSession = session;
  }

  @Override
  public synchronized void enableAutoPairingMode(boolean enable)
  {
    // The flag is stored on the session before the sdkApi check, so the requested mode is kept
    // even when sdkApi is null and the command cannot be sent.
    this.deviceSession.enableAutoPairing = enable;
    if (this.deviceSession.sdkApi != null) {
      try
      {
        this.deviceSession.sdkApi.enableAutoPairingMode(this.deviceSession.appId, enable);
      }
      catch (RemoteException e)
      {
        // A RemoteException here is printed rather than thrown, so callers of this method never
        // see a failed remote call.
        e.printStackTrace();
      }
    }
    else {
      missingSdkObject();
    }
  }

  @Override
  public synchronized void getAllPenInfo() throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.getAllPenInfo(this.deviceSession.appId);
    else
      missingSdkObject();
  }

  @Override
  public synchronized void getBatteryInfo() throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.getBatteryInfo(this.deviceSession.appId);
    else
      missingSdkObject();
  }

  @Override
  public synchronized void getDocumentInfo(String guid)
    throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.getDocumentInfo(this.deviceSession.appId, guid);
    else
      missingSdkObject();
  }

  @Override
  public synchronized void getDocumentList() throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.getDocumentList(this.deviceSession.appId);
    else
      missingSdkObject();
  }

  @Override
  public synchronized PaperBackground getPaperBackground(long paperId) throws RemoteException
  {
    // null is returned both when sdkApi is missing and when the SDK itself returns null, so a
    // caller cannot tell the two cases apart from the result alone.
    PaperBackground result = null;
    if (this.deviceSession.sdkApi != null)
      result = this.deviceSession.sdkApi.getPaperBackground(this.deviceSession.appId, paperId);
    else {
      missingSdkObject();
    }

    return result;
  }

  @Override
  public synchronized Bitmap getBackgroundImage(long backgroundId, Rect maxSize) throws RemoteException
  {
    Bitmap image = null;
    if (this.deviceSession.sdkApi != null)
      image = this.deviceSession.sdkApi.getBackgroundImage(this.deviceSession.appId, backgroundId, maxSize);
    else {
      missingSdkObject();
    }

    return image;
  }

  @Override
  public synchronized int getNotebookCopyIndex(long notebookId) throws RemoteException
  {
    // -1 is the result when sdkApi is null; any other value comes straight from the SDK.
    int copyIndex = -1;
    if (this.deviceSession.sdkApi != null)
      copyIndex = this.deviceSession.sdkApi.getNotebookCopyIndex(notebookId);
    else {
      missingSdkObject();
    }

    return copyIndex;
  }

  @Override
  public synchronized String getNotebookGuid(long notebookId) throws RemoteException
  {
    String guid = null;
    if (this.deviceSession.sdkApi != null)
      guid = this.deviceSession.sdkApi.getNotebookGuid(notebookId);
    else {
      missingSdkObject();
    }

    return guid;
  }

  @Override
  public synchronized Bitmap getNotebookCover(String guid, int copyIndex, int scale) throws RemoteException
  {
    Bitmap image = null;
    if (this.deviceSession.sdkApi != null)
      image = this.deviceSession.sdkApi.getNotebookCoverImage(this.deviceSession.appId, guid, copyIndex, scale);
    else {
      missingSdkObject();
    }

    return image;
  }

  @Override
  public synchronized Bitmap getNotebookCover(long notebookId, int scale) throws RemoteException
  {
    Bitmap image = null;
    if (this.deviceSession.sdkApi != null)
    {
      // Resolves the id to a guid and copy index, then calls the SDK as the other overload does.
      // Both helpers are synchronized on this same object, and Java monitors are reentrant, so the
      // thread already holding the lock does not block. A null guid or -1 index from these lookups
      // is passed on unchanged.
      String guid = getNotebookGuid(notebookId);
      int copyIndex = getNotebookCopyIndex(notebookId);

      image = this.deviceSession.sdkApi.getNotebookCoverImage(this.deviceSession.appId, guid, copyIndex, scale);
    }
    else {
      missingSdkObject();
    }

    return image;
  }

  @Override
  public synchronized String getPageLabel(long pageId) throws RemoteException
  {
    String label = null;
    if (this.deviceSession.sdkApi != null)
      label = this.deviceSession.sdkApi.getPageLabel(pageId);
    else {
      missingSdkObject();
    }

    return label;
  }

  @Override
  public synchronized Integer getPageNumber(long pageId) throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
    {
      // The page number is derived from the label: a label of "12" gives 12, while "ii" makes the
      // parse throw and yields null. A null or empty label skips parsing.
      String pageLabel = this.deviceSession.sdkApi.getPageLabel(pageId);
      if ((pageLabel != null) && (pageLabel.length() > 0)) {
        Integer result = null;
        try {
          // Parsing follows Integer.parseInt rules, so a leading sign is allowed but surrounding
          // spaces, as in " 12", fail and give null.
          result = new Integer(pageLabel);
        }
        catch (NumberFormatException e)
        {
          // Non-numeric page labels have no page number.
        }

        return result;
      }
    }
    else {
      missingSdkObject();
    }

    // Reached when sdkApi is null or when the label is null or empty.
    return null;
  }

  @Override
  public synchronized String getPageAfdLocation(long pageId) throws RemoteException
  {
    String location = null;
    if (this.deviceSession.sdkApi != null)
      location = this.deviceSession.sdkApi.getPageAfdLocation(pageId);
    else {
      missingSdkObject();
    }

    return location;
  }

  @Override
  public synchronized void getPageInfo(long pageId) throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.getPageInfo(this.deviceSession.appId, pageId);
    else
      missingSdkObject();
  }

  @Override
  public synchronized int getPaperCopyIndex(long paperId) throws RemoteException
  {
    int copyIndex = -1;
    if (this.deviceSession.sdkApi != null)
      copyIndex = this.deviceSession.sdkApi.getPaperCopyIndex(this.deviceSession.appId, paperId);
    else {
      missingSdkObject();
    }

    return copyIndex;
  }

  @Override
  public synchronized String getPaperGuid(long paperId) throws RemoteException
  {
    String guid = null;
    if (this.deviceSession.sdkApi != null)
      guid = this.deviceSession.sdkApi.getPaperGuid(this.deviceSession.appId, paperId);
    else {
      missingSdkObject();
    }

    return guid;
  }

  @Override
  public synchronized void getPenId() throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.getPenId(this.deviceSession.appId);
    else
      missingSdkObject();
  }

  @Override
  public synchronized void getPenProperty(PenProperty property) throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.getPenProperty(this.deviceSession.appId, property.getName());
    else
      missingSdkObject();
  }

  @Override
  public synchronized void getPenTime() throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.getPenTime(this.deviceSession.appId);
    else
      missingSdkObject();
  }

  @Override
  public synchronized void queryStrokesAfterTimestamp(long timestamp) throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.queryStrokesAfterTimestamp(this.deviceSession.appId, timestamp);
    else
      missingSdkObject();
  }

  @Override
  public synchronized void queryStrokesOnPage(long pageId) throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.queryStrokesOnPage(this.deviceSession.appId, pageId);
    else
      missingSdkObject();
  }

  @Override
  public synchronized void queryStrokesOnPageAfterTimestamp(long pageId, long timestamp) throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.queryStrokesOnPageAfterTimestamp(this.deviceSession.appId, pageId, timestamp);
    else
      missingSdkObject();
  }

  @Override
  public synchronized void audioRecordingStarted() throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.audioRecordingStarted(this.deviceSession.appId);
    else
      missingSdkObject();
  }

  @Override
  public synchronized void audioRecordingPaused() throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.audioRecordingPaused(this.deviceSession.appId);
    else
      missingSdkObject();
  }

  @Override
  public synchronized void audioRecordingStopped() throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.audioRecordingStopped(this.deviceSession.appId);
    else
      missingSdkObject();
  }

  @Override
  public synchronized void startFindingConnectedPen() throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.startFindingConnectedPen(this.deviceSession.appId);
    else
      missingSdkObject();
  }

  @Override
  public synchronized void stopFindingConnectedPen() throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.stopFindingConnectedPen(this.deviceSession.appId);
    else
      missingSdkObject();
  }

  @Override
  public synchronized int getPenActivationState() throws RemoteException
  {
    // -1 is returned when sdkApi is null; otherwise the SDK's state value is returned as is.
    int state = -1;
    if (this.deviceSession.sdkApi != null)
      state = this.deviceSession.sdkApi.getPenActivationState(this.deviceSession.appId);
    else {
      missingSdkObject();
    }

    return state;
  }

  @Override
  public synchronized void getConnectedPenName() throws RemoteException
  {
    if (this.deviceSession.sdkApi != null)
      this.deviceSession.sdkApi.getConnectedPenName(this.deviceSession.appId);
    else
      missingSdkObject();
  }

  /**
   * Only logs and never throws, so the calling method goes on to return its default. The frame
   * index assumes this is called directly from a public transport method; calling it through
   * another helper would log the wrong method name.
   */
  private void missingSdkObject()
  {
    // Stack frame 3 is the transport method that could not reach the SDK.
    String sdkMethodName = Thread.currentThread().getStackTrace()[3].getMethodName();
    Log.e(LSDeviceSession.TAG, sdkMethodName + "() - The SdkApi object was 'null'. Unable to issue command.");
  }

  private void calledSdkMethod()
  {
  }

  private void calledSdkMethod(String msg_params)
  {
  }
}
