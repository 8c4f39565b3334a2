/*
 * Declares the pen commands a session client can call across processes. Two kinds are mixed. The
 * void requests only start work. The methods that return a value (paper and notebook lookups, page
 * labels and numbers, the activation state) hand their answer straight back to the caller.
 */
package com.belravan.android.sdkservice.devicesession;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.RemoteException;

import com.belravan.android.sdkservice.data.PenProperty;
import com.belravan.android.sdkservice.lsdatastore.data.PaperBackground;

/**
 * The commands an SDK client sends through its LSDeviceSession, each under the session's app id.
 * Requests without a return value answer through the session's data listener.
 */
public interface ICommandTransport {
	void enableAutoPairingMode(boolean enable) throws RemoteException;

	void getAllPenInfo() throws RemoteException;

	void getBatteryInfo() throws RemoteException;

	void getDocumentInfo(String guid) throws RemoteException;

	void getDocumentList() throws RemoteException;

	PaperBackground getPaperBackground(long paperId) throws RemoteException;

	Bitmap getBackgroundImage(long backgroundId, Rect maxSize) throws RemoteException;

	int getNotebookCopyIndex(long notebookId) throws RemoteException;

	String getNotebookGuid(long notebookId) throws RemoteException;

	Bitmap getNotebookCover(String guid, int copyIndex, int scale) throws RemoteException;

	/**
	 * Takes the notebook id in place of the guid and copy index of the other overload.
	 */
	Bitmap getNotebookCover(long notebookId, int scale) throws RemoteException;

	String getPageLabel(long pageId) throws RemoteException;

	/**
	 * Boxed, so the answer may be null where an int could not be.
	 */
	Integer getPageNumber(long pageId) throws RemoteException;

	String getPageAfdLocation(long pageId) throws RemoteException;

	void getPageInfo(long pageId) throws RemoteException;

	int getPaperCopyIndex(long paperId) throws RemoteException;

	String getPaperGuid(long paperId) throws RemoteException;

	void getPenId() throws RemoteException;

	void getPenProperty(PenProperty property) throws RemoteException;

	void getPenTime() throws RemoteException;

	/**
	 * The three stroke queries select by time, by page, or by both.
	 */
	void queryStrokesAfterTimestamp(long timestamp) throws RemoteException;

	void queryStrokesOnPage(long pageId) throws RemoteException;

	void queryStrokesOnPageAfterTimestamp(long pageId, long timestamp) throws RemoteException;

	void audioRecordingStarted() throws RemoteException;

	void audioRecordingPaused() throws RemoteException;

	void audioRecordingStopped() throws RemoteException;

	void startFindingConnectedPen() throws RemoteException;

	void stopFindingConnectedPen() throws RemoteException;

	/**
	 * The only command that reports pen state directly, as an int code.
	 */
	int getPenActivationState() throws RemoteException;

	void getConnectedPenName() throws RemoteException;
}
