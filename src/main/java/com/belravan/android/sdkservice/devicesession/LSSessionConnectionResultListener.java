package com.belravan.android.sdkservice.devicesession;

import android.os.IInterface;
import android.os.RemoteException;

import com.belravan.android.sdkservice.devicesession.device.LSDeviceConnection;

/**
 * Listens for the results of the following operations:
 * <ul>
 * <li>device session connection attempt
 * <li>device session initialization
 * <li>device session pause attempt
 * <li>device session resume attempt
 * <li>device session start
 * <li>device session stop
 * </ul>
 */
public interface LSSessionConnectionResultListener extends IInterface {
	/**
	 * Callback method for session connection attempts.
	 * 
	 * @param success
	 *            <code>true</code> if the connection was established, or
	 *            <code>false</code> otherwise
	 * @param connection
	 *            the new connection
	 * @param msg
	 *            optional message if connection failed
	 */
	public void onSessionConnectionResult(boolean success,
			LSDeviceConnection connection, String msg) throws RemoteException;
	
	public void onSessionInitialized(boolean success, LSDeviceSession session, String msg) 
			throws RemoteException;

	/**
	 * Callback method for sessions that have been stopped.
	 * 
	 * @param success
	 *            <code>true</code> if the stop request succeeded
	 * @param session
	 *            the target session
	 * @param msg
	 *            optional error message
	 */
	public void onSessionStopped(boolean success, LSDeviceSession session,
			String msg) throws RemoteException;
	
	public void onSessionStarted(boolean success, LSDeviceSession session, String msg) 
			throws RemoteException;
	
	public void onSessionPaused(boolean success, LSDeviceSession session, String msg) 
			throws RemoteException;
	
	public void onSessionResumed(boolean success, LSDeviceSession session, String msg) 
			throws RemoteException;

}
