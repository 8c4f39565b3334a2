/*
 * Declares a Binder callback interface that reports the outcome of six device-session operations,
 * each as a success flag, an optional payload object and an optional message. Stub is the
 * receiving side: a subclass supplies the six callbacks, and onTransact unpacks each incoming
 * transaction and dispatches it to the matching one. Proxy is the sending side: it packs each call
 * into a Parcel and passes it to the remote binder with transact. Every call uses the same wire
 * layout: interface token, int success flag, int presence marker, the payload parcelable if the
 * marker is non-zero, then the message string. Proxy writes and Stub reads that layout with the
 * same transaction codes, so the field order and the codes must change together on both sides.
 */
package com.belravan.android.sdkservice.devicesession;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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
	
	/**
	 * Reports the result of session initialization; on the receiving side the session is null
	 * whenever the sender passed null.
	 */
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
	
	/**
	 * Reports the result of a session start request, using the same success, session and message
	 * layout as the other session callbacks.
	 */
	public void onSessionStarted(boolean success, LSDeviceSession session, String msg) 
			throws RemoteException;
	
	/**
	 * Reports the result of a session pause attempt.
	 */
	public void onSessionPaused(boolean success, LSDeviceSession session, String msg) 
			throws RemoteException;
	
	/**
	 * Reports the result of a session resume attempt.
	 */
	public void onSessionResumed(boolean success, LSDeviceSession session, String msg) 
			throws RemoteException;

	/**
	 * Receiving-side base class; it is itself the Binder, so an instance can be handed to another
	 * process and its callbacks run when transactions arrive.
	 */
	public static abstract class Stub extends Binder implements LSSessionConnectionResultListener {

		/**
		 * Interface token that Proxy writes first and each onTransact case checks with
		 * enforceInterface, so both sides must use exactly this string.
		 */
		private static final String DESCRIPTOR = "com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener";
		/**
		 * Codes start at FIRST_CALL_TRANSACTION and follow this listing, not the declaration order
		 * above; for example, stopped is FIRST_CALL_TRANSACTION + 5, and any peer in another
		 * process must use the same numbers.
		 */
		static final int TRANSACTION_onSessionConnectionResult = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onSessionInitialized = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onSessionPaused = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onSessionResumed = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_onSessionStarted = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_onSessionStopped = IBinder.FIRST_CALL_TRANSACTION + 5;

		public Stub()
		{
			// Registering this object lets queryLocalInterface return it within the same process,
			// which is what allows asInterface to skip the proxy.
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * A null binder gives null; a binder whose local interface is this listener is returned as
		 * is, so calls are direct method calls; any other binder is wrapped in a new Proxy.
		 */
		public static LSSessionConnectionResultListener asInterface(IBinder binder)
		{
			LSSessionConnectionResultListener listener;
			if (binder == null) {
				listener = null;
			} else {
				IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
				if (iface!=null && iface instanceof LSSessionConnectionResultListener) {
					listener = (LSSessionConnectionResultListener)iface;
				} else {
					listener = new Proxy(binder);
				}
			}

			return listener;
		}

		public IBinder asBinder()
		{
			return this;
		}

		/**
		 * Each case reads fields in exactly the order the matching Proxy method wrote them, calls
		 * the callback, writes an empty no-exception reply and returns true.
		 */
		public boolean onTransact(int code, Parcel parcelIn, Parcel parcelOut, int flags) throws RemoteException
		{
			boolean retval = false;
			switch(code) {
				case TRANSACTION_onSessionConnectionResult: {
					parcelIn.enforceInterface(DESCRIPTOR);
					// Any non-zero int counts as success, matching the 1 or 0 the proxy writes.
					boolean success = parcelIn.readInt()!=0;
					LSDeviceConnection deviceconnection;
					// The presence marker tells whether a parcelable follows; 0 means the sender
					// passed null, so nothing else is read for it.
					if (parcelIn.readInt()!=0) {
						deviceconnection = LSDeviceConnection.CREATOR.createFromParcel(parcelIn);
					} else {
						deviceconnection = null;
					}

					// The message is read last because the proxy writes it after the optional
					// connection.
					String msg = parcelIn.readString();
					onSessionConnectionResult(success, deviceconnection, msg);
					// This writes the reply header that the proxy's readException expects to find.
					parcelOut.writeNoException();
					retval = true;
				}
				break;

				case TRANSACTION_onSessionInitialized: {
					parcelIn.enforceInterface(DESCRIPTOR);
					boolean success = parcelIn.readInt()!=0;
					LSDeviceSession devicesession;
					if (parcelIn.readInt()!=0) {
						devicesession = LSDeviceSession.CREATOR.createFromParcel(parcelIn);
					} else {
						devicesession = null;
					}

					String msg = parcelIn.readString();
					onSessionInitialized(success, devicesession, msg);
					parcelOut.writeNoException();
					retval = true;
				}
				break;

				case TRANSACTION_onSessionPaused: {
					parcelIn.enforceInterface(DESCRIPTOR);
					boolean success = parcelIn.readInt()!=0;
					LSDeviceSession devicesession;
					if (parcelIn.readInt()!=0) {
						devicesession = LSDeviceSession.CREATOR.createFromParcel(parcelIn);
					} else {
						devicesession = null;
					}

					String msg = parcelIn.readString();
					onSessionPaused(success, devicesession, msg);
					parcelOut.writeNoException();
					retval = true;
				}
				break;

				case TRANSACTION_onSessionResumed: {
					parcelIn.enforceInterface(DESCRIPTOR);
					boolean success = parcelIn.readInt()!=0;
					LSDeviceSession devicesession;
					if (parcelIn.readInt()!=0) {
						devicesession = LSDeviceSession.CREATOR.createFromParcel(parcelIn);
					} else {
						devicesession = null;
					}
					String msg = parcelIn.readString();
					onSessionResumed(success, devicesession, msg);
					parcelOut.writeNoException();
					retval = true;
				}
				break;


				case TRANSACTION_onSessionStarted: {
					parcelIn.enforceInterface(DESCRIPTOR);
					boolean success = parcelIn.readInt()!=0;
					LSDeviceSession devicesession;
					if (parcelIn.readInt()!=0) {
						devicesession = LSDeviceSession.CREATOR.createFromParcel(parcelIn);
					} else {
						devicesession = null;
					}
					String msg = parcelIn.readString();
					onSessionStarted(success, devicesession, msg);
					parcelOut.writeNoException();
					retval = true;
				}
				break;


				case TRANSACTION_onSessionStopped: {
					parcelIn.enforceInterface(DESCRIPTOR);
					boolean success = parcelIn.readInt()!=0;
					LSDeviceSession devicesession;
					if (parcelIn.readInt()!=0) {
						devicesession = LSDeviceSession.CREATOR.createFromParcel(parcelIn);
					} else {
						devicesession = null;
					}
					String msg = parcelIn.readString();
					onSessionStopped(success, devicesession, msg);
					parcelOut.writeNoException();
					retval = true;
				}
				break;


				// Answers the standard descriptor query so a caller can learn which interface this
				// binder implements.
				case INTERFACE_TRANSACTION:
					parcelOut.writeString(DESCRIPTOR);
					retval = true;
					break;


				// Codes not listed here go to Binder's own handling.
				default:
					retval = super.onTransact(code, parcelIn, parcelOut, flags);
					break;

			}
			return retval;
		 }

		/**
		 * Sending-side implementation that wraps a remote binder; each call passes flags 0, so it
		 * is synchronous and returns only after the remote side has replied.
		 */
		static class Proxy implements LSSessionConnectionResultListener {
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			public void onSessionConnectionResult(boolean success, LSDeviceConnection connection, String msg) throws RemoteException
			{
				// Both parcels come from the shared pool and are recycled in the finally block
				// even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// For example, success true, a null connection and message "m" are written as
					// token, 1, 0, "m".
					_data.writeInt(success ? 1 : 0);
					if (connection!=null) {
						_data.writeInt(1);
						connection.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeString(msg);
					mRemote.transact(TRANSACTION_onSessionConnectionResult, _data, _reply, 0);
					// This rethrows on the calling side any exception the remote side recorded in
					// the reply instead of the no-exception header.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Sends the initialization result with the same layout and order as
			 * onSessionConnectionResult, but with a session payload.
			 */
			public void onSessionInitialized(boolean success, LSDeviceSession session, String msg) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(success ? 1 : 0);
					if (session!=null) {
						_data.writeInt(1);
						session.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeString(msg);
					mRemote.transact(TRANSACTION_onSessionInitialized, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void onSessionPaused(boolean success, LSDeviceSession session, String msg) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(success ? 1 : 0);
					if (session!=null) {
						_data.writeInt(1);
						session.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeString(msg);
					mRemote.transact(TRANSACTION_onSessionPaused, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void onSessionResumed(boolean success, LSDeviceSession session, String msg) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(success ? 1 : 0);
					if (session!=null) {
						_data.writeInt(1);
						session.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeString(msg);
					mRemote.transact(TRANSACTION_onSessionResumed, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void onSessionStarted(boolean success, LSDeviceSession session, String msg) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(success ? 1 : 0);
					if (session!=null) {
						_data.writeInt(1);
						session.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeString(msg);
					mRemote.transact(TRANSACTION_onSessionStarted, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Sends the stop result; the session is flattened through its own writeToParcel with
			 * flags 0.
			 */
			public void onSessionStopped(boolean success, LSDeviceSession session, String msg) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(success ? 1 : 0);
					if (session!=null) {
						_data.writeInt(1);
						session.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeString(msg);
					mRemote.transact(TRANSACTION_onSessionStopped, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
