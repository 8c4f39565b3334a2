package com.belravan.android.sdkservice.devicesession;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.belravan.android.sdkservice.Utils;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceConnection;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.android.sdkservice.transport.LSTransport;

/**
 * Callbacks of a device session: pens observed, connected, opened and lost, pairing, and firmware update.
 * The service calls them on the client that started the session; the session and connection it passes may be null.
 */
public interface LSDeviceSessionCallback extends IInterface {
	/**
	 * Any session or transport may arrive null: each is sent as a 0 flag and rebuilt as null on
	 * the other side.
	 */
	public void onStateChanged(LSDeviceSession session, LSTransport transport, boolean isDeviceController) throws RemoteException;

	/**
	 * The boolean result travels back to the service in the reply parcel. The options string may
	 * be null.
	 */
	public boolean onPresentingModalAlert(LSDeviceSession session, String options) throws RemoteException;

	public void onDeviceObserved(LSDeviceSession session, LSDeviceRecord record, LSTransport transport) throws RemoteException;

	public void onUpdatedDeviceRecordsDeviceSession(LSDeviceSession session, LSDeviceRecord deviceRecord, LSDeviceConnection connection) throws RemoteException;

	/**
	 * The client's answer returns to the service as 1 or 0 in the reply. The void callbacks reply
	 * with no data.
	 */
	public boolean onAttemptedConnection(LSDeviceSession session, LSDeviceRecord record, LSTransport transport) throws RemoteException;

	public boolean onConnectedDevice(LSDeviceSession session, LSDeviceConnection connection) throws RemoteException;

	public boolean onConnectedDeviceEvent(LSDeviceSession session, LSDeviceRecord deviceRecord, LSDeviceConnection connection) throws RemoteException;

	public void onOpenedDevice(LSDeviceSession session, LSDeviceConnection connection) throws RemoteException;

	public void onOpenedDeviceEvent(LSDeviceSession session, LSDeviceRecord deviceRecord, LSDeviceConnection connection) throws RemoteException;

	public void onDisconnectedDevice(LSDeviceSession session, LSDeviceConnection connection) throws RemoteException;

	public void onClosedDevice(LSDeviceSession session, LSDeviceConnection connection) throws RemoteException;

	public void onScanningStopped(LSDeviceSession session, LSDeviceConnection connection) throws RemoteException;

	public void onDeviceAutoPaired(LSDeviceSession session, LSDeviceRecord deviceRecord) throws RemoteException;

	public void onPairingTableFull(LSDeviceSession session, LSDeviceRecord deviceRecord) throws RemoteException;

	/**
	 * Wire order is oldVersion, newVersion, then isRequired. onFirmwareUpdateStart puts the flag
	 * first instead.
	 */
	public void onFirmwareVersionUpdate(String oldVersion, String newVersion, boolean isRequired) throws RemoteException;

	/**
	 * isRequired comes first here, both in the signature and on the wire.
	 */
	public void onFirmwareUpdateStart(boolean isRequired, String oldVersion, String newVersion) throws RemoteException;

	/**
	 * Counters and progress are passed through as given. Neither side checks their range.
	 */
	public void onFirmwareUpdateUpdate(int currentFile, int totalFiles, float progress) throws RemoteException;

	public void onFirmwareUpdateComplete() throws RemoteException;

	public void onFirmwareInstallStart() throws RemoteException;

	public void onFirmwareInstallComplete() throws RemoteException;

	public void onFirmwareUpdateDisconnect() throws RemoteException;

	public void onFirmwareUpdateFailed(String message) throws RemoteException;

	/**
	 * Device Session CallBack Stub
	 */
	public static abstract class Stub extends Binder implements LSDeviceSessionCallback {

		/**
		 * Interface token. enforceInterface rejects a call whose token differs, and asInterface
		 * uses it to find a same-process stub, so both processes must use the same string.
		 */
		private static final String DESCRIPTOR = "com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback";

		/**
		 * Codes 1 to 0x16 are the wire contract with the other process, and renumbering one breaks
		 * any peer built with the old table. 1 is the first code Binder leaves for user calls.
		 */
		static final int TRANSACTION_onAttemptedConnection = 0x5;
		static final int TRANSACTION_onClosedDevice = 0xb;
		static final int TRANSACTION_onConnectedDevice = 0x6;
		static final int TRANSACTION_onConnectedDeviceEvent = 0x7;
		static final int TRANSACTION_onDeviceAutoPaired = 0xd;
		static final int TRANSACTION_onDeviceObserved = 0x3;
		static final int TRANSACTION_onDisconnectedDevice = 0xa;
		static final int TRANSACTION_onFirmwareInstallComplete = 0x14;
		static final int TRANSACTION_onFirmwareInstallStart = 0x13;
		static final int TRANSACTION_onFirmwareUpdateComplete = 0x12;
		static final int TRANSACTION_onFirmwareUpdateDisconnect = 0x15;
		static final int TRANSACTION_onFirmwareUpdateFailed = 0x16;
		static final int TRANSACTION_onFirmwareUpdateStart = 0x10;
		static final int TRANSACTION_onFirmwareUpdateUpdate = 0x11;
		static final int TRANSACTION_onFirmwareVersionUpdate = 0xf;
		static final int TRANSACTION_onOpenedDevice = 0x8;
		static final int TRANSACTION_onOpenedDeviceEvent = 0x9;
		static final int TRANSACTION_onPairingTableFull = 0xe;
		static final int TRANSACTION_onPresentingModalAlert = 0x2;
		static final int TRANSACTION_onScanningStopped = 0xc;
		static final int TRANSACTION_onStateChanged = 0x1;
		static final int TRANSACTION_onUpdatedDeviceRecordsDeviceSession = 0x4;

		/**
		 * CTOR
		 */
		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface return this object, so
			// in-process callers skip parceling.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Generic stub retrieval
		 */
		public static LSDeviceSessionCallback asInterface(IBinder binder) {
			LSDeviceSessionCallback callback;
			// A null binder gives a null callback, not a Proxy.
			if (binder == null)
				return null;

			// A stub in this process is called directly. A binder from another process gets a
			// Proxy that parcels each call.
			IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iinterface != null && (iinterface instanceof LSDeviceSessionCallback))
				callback = (LSDeviceSessionCallback) iinterface;
			else
				callback = new Proxy(binder);

			return callback;
		}

		/**
		 * Generic binder retrieval
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Unmarshall the parcel to perform the appropriate callback
		 */
		@Override
		public boolean onTransact(int code, Parcel parcelIn, Parcel parcelOut, int flags) throws RemoteException {

			// Stays true for every code handled here. Only the default branch can return false.
			boolean result = true;

			// Each case must read arguments in the exact order its Proxy method wrote them, or
			// every later field is misread.
			switch (code) {

				case TRANSACTION_onStateChanged:
					parcelIn.enforceInterface(DESCRIPTOR);
					// Each parcelable is preceded by an int flag, with 0 meaning null. Java
					// evaluates arguments left to right, so the flags and bodies are read in turn:
					// session, transport, then the boolean.
					onStateChanged(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSTransport.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() != 0);
					// Void callbacks reply with only the no-exception header.
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onPresentingModalAlert:
					parcelIn.enforceInterface(DESCRIPTOR);
					LSDeviceSession session = parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn);
					String contents = parcelIn.readString();
					boolean flag = onPresentingModalAlert(session, contents);
					// The result follows the no-exception header as 1 or 0, and sendForBoolean
					// reads that int.
					parcelOut.writeNoException();
					parcelOut.writeInt(flag ? 1 : 0);
					break;

				case TRANSACTION_onDeviceObserved:
					parcelIn.enforceInterface(DESCRIPTOR);
					onDeviceObserved(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSTransport.CREATOR.createFromParcel(parcelIn));
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onUpdatedDeviceRecordsDeviceSession:
					parcelIn.enforceInterface(DESCRIPTOR);
					onUpdatedDeviceRecordsDeviceSession(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn));
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onAttemptedConnection:
					parcelIn.enforceInterface(DESCRIPTOR);
					flag = onAttemptedConnection(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSTransport.CREATOR.createFromParcel(parcelIn));
					parcelOut.writeNoException();
					parcelOut.writeInt(flag ? 1 : 0);
					break;

				case TRANSACTION_onConnectedDevice:
					parcelIn.enforceInterface(DESCRIPTOR);
					flag = onConnectedDevice(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn));
					parcelOut.writeNoException();
					parcelOut.writeInt(flag ? 1 : 0);
					break;

				case TRANSACTION_onConnectedDeviceEvent:
					parcelIn.enforceInterface(DESCRIPTOR);
					flag = onConnectedDeviceEvent(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn));
					parcelOut.writeNoException();
					parcelOut.writeInt(flag ? 1 : 0);
					break;

				case TRANSACTION_onOpenedDevice:
					parcelIn.enforceInterface(DESCRIPTOR);
					onOpenedDevice(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn));
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onOpenedDeviceEvent:
					parcelIn.enforceInterface(DESCRIPTOR);
					onOpenedDeviceEvent(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn));
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onDisconnectedDevice:
					parcelIn.enforceInterface(DESCRIPTOR);
					onDisconnectedDevice(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn));
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onClosedDevice:
					parcelIn.enforceInterface(DESCRIPTOR);
					onClosedDevice(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn));
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onScanningStopped:
					parcelIn.enforceInterface(DESCRIPTOR);
					onScanningStopped(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn));
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onDeviceAutoPaired:
					parcelIn.enforceInterface(DESCRIPTOR);
					onDeviceAutoPaired(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn));
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onPairingTableFull:
					parcelIn.enforceInterface(DESCRIPTOR);
					onPairingTableFull(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
									parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn));
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onFirmwareVersionUpdate:
					parcelIn.enforceInterface(DESCRIPTOR);
					// Two strings, then the flag, in the Proxy's oldVersion, newVersion,
					// isRequired order.
					String btFwVersion = parcelIn.readString();
					String rxtFwVersion = parcelIn.readString();
					boolean mustUpdate = parcelIn.readInt() != 0;
					onFirmwareVersionUpdate(btFwVersion, rxtFwVersion, mustUpdate);
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onFirmwareUpdateStart:
					parcelIn.enforceInterface(DESCRIPTOR);
					// The flag is read first here to match the Proxy's onFirmwareUpdateStart. The
					// two strings follow in oldVersion, newVersion order.
					boolean isRequired = parcelIn.readInt() != 0;
					String deviceName = parcelIn.readString();
					String deviceSerial = parcelIn.readString();
					onFirmwareUpdateStart(isRequired, deviceName, deviceSerial);
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onFirmwareUpdateUpdate:
					parcelIn.enforceInterface(DESCRIPTOR);
					// Two ints, then a float, in the written order, with no range checks.
					int currentFile = parcelIn.readInt();
					int totalFiles = parcelIn.readInt();
					float percent = parcelIn.readFloat();
					onFirmwareUpdateUpdate(currentFile, totalFiles, percent);
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onFirmwareUpdateComplete:
					parcelIn.enforceInterface(DESCRIPTOR);
					onFirmwareUpdateComplete();
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onFirmwareInstallStart:
					parcelIn.enforceInterface(DESCRIPTOR);
					onFirmwareInstallStart();
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onFirmwareInstallComplete:
					parcelIn.enforceInterface(DESCRIPTOR);
					onFirmwareInstallComplete();
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onFirmwareUpdateDisconnect:
					parcelIn.enforceInterface(DESCRIPTOR);
					onFirmwareUpdateDisconnect();
					parcelOut.writeNoException();
					break;

				case TRANSACTION_onFirmwareUpdateFailed:
					parcelIn.enforceInterface(DESCRIPTOR);
					String errorMessage = parcelIn.readString();
					onFirmwareUpdateFailed(errorMessage);
					parcelOut.writeNoException();
					break;

				// Descriptor query from the Binder framework, answered with the token alone: no
				// interface check and no exception header.
				case INTERFACE_TRANSACTION:
					parcelOut.writeString(DESCRIPTOR);
					break;

				default:
					// Other framework codes go to Binder, which returns false for codes it does
					// not know.
					result = super.onTransact(code, parcelIn, parcelOut, flags);
					break;

			}

			return result;
		}

		/**
		 * Calls a callback in another process: writes each call as onTransact reads it.
		 */
		static class Proxy implements LSDeviceSessionCallback {
			/**
			 * asBinder returns this remote binder, not the proxy itself.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * For void callbacks the reply carries nothing used, so it is recycled at once.
			 */
			private void send(int code, Parcel data) throws RemoteException {
				Utils.transact(mRemote, code, data).recycle();
			}

			/**
			 * Reads the 1 or 0 result. The finally block recycles the reply even when the read
			 * throws.
			 */
			private boolean sendForBoolean(int code, Parcel data) throws RemoteException {
				Parcel reply = Utils.transact(mRemote, code, data);
				try {
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public void onStateChanged(LSDeviceSession session, LSTransport transport, boolean isDeviceController) throws RemoteException {
				// The flag is appended after the parcelables because onTransact reads it third.
				Parcel data = Utils.request(DESCRIPTOR, session, transport);
				data.writeInt(isDeviceController ? 1 : 0);
				send(TRANSACTION_onStateChanged, data);
			}

			@Override
			public boolean onPresentingModalAlert(LSDeviceSession session, String options) throws RemoteException {
				Parcel data = Utils.request(DESCRIPTOR, session);
				data.writeString(options);
				return sendForBoolean(TRANSACTION_onPresentingModalAlert, data);
			}

			@Override
			public void onDeviceObserved(LSDeviceSession session, LSDeviceRecord record, LSTransport transport) throws RemoteException {
				send(TRANSACTION_onDeviceObserved, Utils.request(DESCRIPTOR, session, record, transport));
			}

			@Override
			public void onUpdatedDeviceRecordsDeviceSession(LSDeviceSession session, LSDeviceRecord deviceRecord, LSDeviceConnection connection) throws RemoteException {
				send(TRANSACTION_onUpdatedDeviceRecordsDeviceSession, Utils.request(DESCRIPTOR, session, deviceRecord, connection));
			}

			@Override
			public boolean onAttemptedConnection(LSDeviceSession session, LSDeviceRecord record, LSTransport transport) throws RemoteException {
				return sendForBoolean(TRANSACTION_onAttemptedConnection, Utils.request(DESCRIPTOR, session, record, transport));
			}

			@Override
			public boolean onConnectedDevice(LSDeviceSession session, LSDeviceConnection connection) throws RemoteException {
				return sendForBoolean(TRANSACTION_onConnectedDevice, Utils.request(DESCRIPTOR, session, connection));
			}

			@Override
			public boolean onConnectedDeviceEvent(LSDeviceSession session, LSDeviceRecord deviceRecord, LSDeviceConnection connection) throws RemoteException {
				return sendForBoolean(TRANSACTION_onConnectedDeviceEvent, Utils.request(DESCRIPTOR, session, deviceRecord, connection));
			}

			@Override
			public void onOpenedDevice(LSDeviceSession session, LSDeviceConnection connection) throws RemoteException {
				send(TRANSACTION_onOpenedDevice, Utils.request(DESCRIPTOR, session, connection));
			}

			@Override
			public void onOpenedDeviceEvent(LSDeviceSession session, LSDeviceRecord deviceRecord, LSDeviceConnection connection) throws RemoteException {
				send(TRANSACTION_onOpenedDeviceEvent, Utils.request(DESCRIPTOR, session, deviceRecord, connection));
			}

			@Override
			public void onDisconnectedDevice(LSDeviceSession session, LSDeviceConnection connection) throws RemoteException {
				send(TRANSACTION_onDisconnectedDevice, Utils.request(DESCRIPTOR, session, connection));
			}

			@Override
			public void onClosedDevice(LSDeviceSession session, LSDeviceConnection connection) throws RemoteException {
				send(TRANSACTION_onClosedDevice, Utils.request(DESCRIPTOR, session, connection));
			}

			@Override
			public void onScanningStopped(LSDeviceSession session, LSDeviceConnection connection) throws RemoteException {
				send(TRANSACTION_onScanningStopped, Utils.request(DESCRIPTOR, session, connection));
			}

			@Override
			public void onDeviceAutoPaired(LSDeviceSession session, LSDeviceRecord deviceRecord) throws RemoteException {
				send(TRANSACTION_onDeviceAutoPaired, Utils.request(DESCRIPTOR, session, deviceRecord));
			}

			@Override
			public void onPairingTableFull(LSDeviceSession session, LSDeviceRecord deviceRecord) throws RemoteException {
				send(TRANSACTION_onPairingTableFull, Utils.request(DESCRIPTOR, session, deviceRecord));
			}

			@Override
			public void onFirmwareVersionUpdate(String oldVersion, String newVersion, boolean isRequired) throws RemoteException {
				Parcel data = Utils.request(DESCRIPTOR);
				data.writeString(oldVersion);
				data.writeString(newVersion);
				data.writeInt(isRequired ? 1 : 0);
				send(TRANSACTION_onFirmwareVersionUpdate, data);
			}

			@Override
			public void onFirmwareUpdateStart(boolean isRequired, String oldVersion, String newVersion) throws RemoteException {
				Parcel data = Utils.request(DESCRIPTOR);
				// isRequired goes before the strings, as onTransact reads it.
				// onFirmwareVersionUpdate writes it last.
				data.writeInt(isRequired ? 1 : 0);
				data.writeString(oldVersion);
				data.writeString(newVersion);
				send(TRANSACTION_onFirmwareUpdateStart, data);
			}

			@Override
			public void onFirmwareUpdateUpdate(int currentFile, int totalFiles, float progress) throws RemoteException {
				Parcel data = Utils.request(DESCRIPTOR);
				data.writeInt(currentFile);
				data.writeInt(totalFiles);
				data.writeFloat(progress);
				send(TRANSACTION_onFirmwareUpdateUpdate, data);
			}

			@Override
			public void onFirmwareUpdateComplete() throws RemoteException {
				send(TRANSACTION_onFirmwareUpdateComplete, Utils.request(DESCRIPTOR));
			}

			@Override
			public void onFirmwareInstallStart() throws RemoteException {
				send(TRANSACTION_onFirmwareInstallStart, Utils.request(DESCRIPTOR));
			}

			@Override
			public void onFirmwareInstallComplete() throws RemoteException {
				send(TRANSACTION_onFirmwareInstallComplete, Utils.request(DESCRIPTOR));
			}

			@Override
			public void onFirmwareUpdateDisconnect() throws RemoteException {
				send(TRANSACTION_onFirmwareUpdateDisconnect, Utils.request(DESCRIPTOR));
			}

			@Override
			public void onFirmwareUpdateFailed(String message) throws RemoteException {
				Parcel data = Utils.request(DESCRIPTOR);
				data.writeString(message);
				send(TRANSACTION_onFirmwareUpdateFailed, data);
			}
		}
	}
}
