/*
 * Defines the Binder contract between a client and the SDK service, plus its Stub and Proxy.
 * Stub.asInterface turns a service binder into an SdkApi; across processes that is a Proxy, which
 * writes the interface token and each argument into a Parcel, sends it under the method's
 * TRANSACTION_ code through Utils.transact and reads the reply. The service extends Stub, whose
 * onTransact checks the token, reads the arguments in the same order, calls the method and writes
 * a no-exception header before any result. Booleans travel as 1 or 0, Parcelables behind a 1/0
 * presence flag, and listeners as binders.
 */
package com.belravan.android.sdkservice;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionDataListener;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.android.sdkservice.lsdatastore.data.PaperBackground;
import com.belravan.android.sdkservice.transport.LSTransportType;

/**
 * Every method declares RemoteException because a Proxy call can fail in transit. Void methods get
 * nothing back but the exception header, so the caller learns only that the call returned or
 * threw.
 */
public interface SdkApi extends IInterface {
	
    /**
     * Takes clientId where most methods take packageName. The three listeners cross as binders in
     * this order, and a null listener is sent as a null binder. The service's true or false comes
     * back as an int.
     */
    public boolean registerListeners( String clientId
							        , LSDeviceSessionCallback lsDeviceSessionCallbackImpl
							        , LSSessionConnectionDataListener lsSessionConnectionDataListener
							        , LSSessionConnectionResultListener lsSessionConnectionResultListener
								 ) throws RemoteException;
    public void startBleScan( String clientId
							) throws RemoteException;
    public void stopBleScan( String clientId
					       ) throws RemoteException;
			
    public void abortFirmwareUploadToSmartpen( String packageName
							                 ) throws RemoteException;
    public void archiveNotebook( String packageName
						       , String guid
						       , int copyIndex
						       ) throws RemoteException;
    public void audioRecordingPaused( String packageName
							        ) throws RemoteException;
    public void audioRecordingStarted( String packageName
							         ) throws RemoteException;
    public void audioRecordingStopped( String packageName
							         ) throws RemoteException;
    /**
     * Returns the service's int unchanged. The version string travels in the same first string
     * slot that other methods use for the package name.
     */
    public int canSupportFeatures( String version
								 , int[] levels
								 ) throws RemoteException;
    /**
     * The record may be null: it travels behind a 1/0 flag, and the Stub passes null when the flag
     * is 0.
     */
    public boolean connectToDeviceUsingRecord( String packageName
											 , LSDeviceRecord record
											 ) throws RemoteException;
    public void disconnectFromBleDevice( String packageName
							           ) throws RemoteException;
    public  void enableAutoPairingMode( String packageName
								       , boolean value
								      ) throws RemoteException;
    public LSTransportType getActiveTransportType( String packageName
								                 ) throws RemoteException;
    public void getAllPenInfo( String packageName
							 ) throws RemoteException;
    public int getAllTransportsCount( String packageName
                                    ) throws RemoteException;
    public void getArchiveCounter( String packageName
						         , String guid
						         , int copyIndex
						         ) throws RemoteException;
    public void getArchiveTable( String packageName
						       , long archiveTimestamp
						       ) throws RemoteException;
    /**
     * Both rect and the returned Bitmap may be null; each crosses behind its own 1/0 presence
     * flag.
     */
    public Bitmap getBackgroundImage( String packageName
							        , long pageId
							        , Rect rect 
							        ) throws RemoteException;
    public void getBatteryInfo( String packageName
							  ) throws RemoteException;
    public void getConnectedPenName( String packageName
								   ) throws RemoteException;
    public void getDocumentInfo( String packageName
							   , String guid
							   ) throws RemoteException;
    public void getDocumentList( String packageName
							   ) throws RemoteException;
    /**
     * Unlike most calls, this one and getNotebookGuid, getPageAfdLocation and getPageLabel send
     * only an id, with no package name.
     */
    public int getNotebookCopyIndex( long notebookId
							       ) throws RemoteException;
    public String getNotebookGuid( long notebookId
							     ) throws RemoteException;
    public Bitmap getNotebookCoverImage( String packageName
									   , String notebookGuid
									   , int width
									   , int height
									   ) throws RemoteException;
    public String getPageAfdLocation( long pageId
							        ) throws RemoteException;
    public void getPageInfo( String packageName
						   , long pageId
						   ) throws RemoteException;
    public String getPageLabel( long pageId
					          ) throws RemoteException;
    public PaperBackground getPaperBackground( String packageName
							                 , long paperId
							                 ) throws RemoteException;
    public int getPaperCopyIndex( String packageName
							    , long paperId
							    ) throws RemoteException;
    public String getPaperGuid( String packageName
						      , long paperId
						      ) throws RemoteException;
    public int getPenActivationState( String packageName
								    ) throws RemoteException;
    public String getPenActivationToken( String packageName
								       ) throws RemoteException;
    public void getPenId( String packageName
					    ) throws RemoteException;
    public void getPenInfo( String packageName
					      , LSSessionConnectionDataListener dataListener
					      ) throws RemoteException;
    public void getPenList( String packageName
					      , LSSessionConnectionDataListener dataListener
					      ) throws RemoteException;
    public String getPenName( String packageName
					        ) throws RemoteException;
    public void getPenProperty( String packageName
							  , String propertyName
							  ) throws RemoteException;
    public void getPenTime( String packageName
						  ) throws RemoteException;
    public void getSoftwareVersion( String packageName
							      ) throws RemoteException;
    /**
     * These three calls take no arguments, so the request carries only the interface token. Each
     * boolean returns as an int, and nonzero means true.
     */
    public boolean getUpdatesCheckTriggered() throws RemoteException;
    public boolean isScanAndConnectByService() throws RemoteException;
    public void pauseSession( String packageName
						    ) throws RemoteException;
    public boolean isScanning() throws RemoteException;
    public void queryStrokesAfterTimestamp( String packageName
									      , long timestamp
									      ) throws RemoteException;
    public void queryStrokesOnPage( String packageName
							      , long pageId
							      ) throws RemoteException;
    public void queryStrokesOnPageAfterTimestamp( String packageName
											    , long pageId
											    , long timestamp
											    ) throws RemoteException;

    /**
     * The address travels with writeByteArray and is rebuilt with createByteArray, so a null array
     * arrives as null.
     */
    public void removePairedDevice( String packageName
							      , byte[] address
							      ) throws RemoteException;
    public void removePairedDeviceByPos( String packageName
								       , int pos
								       ) throws RemoteException;
    public void resumeSession( String packageName
						     ) throws RemoteException;
    public void setConnectedPenName( String packageName
				                   , String penName
				                   ) throws RemoteException;
    public void setDeviceScanDuration( String packageName
							         , long deviceScanDuration
							         ) throws RemoteException;
    public void setHandOrientation( String packageName
							      , boolean leftHanded
							      ) throws RemoteException;
    public void setListenForNewConnections( String packageName
								          , boolean listenForNewConnections
								          ) throws RemoteException;
    public void setMaxActiveConnections( String packageName
							           , int maxActiveConnections
							           ) throws RemoteException;
    public void setPenActivationState( String packageName
							         , int arg0
							         ) throws RemoteException;
    public void setPenActivationToken( String packageName
							         , String arg0
							         ) throws RemoteException;
    public void setPenProperty( String packageName
							  , String propertyName
							  , String value
							  ) throws RemoteException;
    public void setPromptForAllPairingRequests( String packageName
									          , boolean promptForAllPairingRequests
									          ) throws RemoteException;
    /**
     * This call and setUpdatesCheckTriggered carry only the boolean, as 1 or 0, with no package
     * name.
     */
    public void setScanAndConnectByService( boolean scanAndConnectByService
								          ) throws RemoteException;
    public void setSoundOnSetting( String packageName
							     , boolean soundOn
							     ) throws RemoteException;
    public void setUpdatesCheckTriggered( boolean updatesCheckTriggered
								        ) throws RemoteException;
    public void showPenRegistrationView( String packageName
								       ) throws RemoteException;
    public void showPenSettingsView( String packageName
								   ) throws RemoteException;
    public void skipFirmwareUploadToSmartpen( String packageName
								            ) throws RemoteException;
    public void startFindingConnectedPen( String packageName
								        ) throws RemoteException;
    public void startFirmwareUploadToSmartpen( String packageName
								             ) throws RemoteException;
    public void unpairThePen( String packageName
						    ) throws RemoteException;
    /**
     * The address is written before the three listeners, and the Stub reads them in that same
     * order.
     */
    public void startSession( String packageName
						    , byte[] address
                            , LSDeviceSessionCallback lsDeviceSessionCallbackImpl
                            , LSSessionConnectionDataListener lsSessionConnectionDataListener
							, LSSessionConnectionResultListener lsSessionConnectionResultListener
							) throws RemoteException;
    public void stopFindingConnectedPen( String packageName
								       ) throws RemoteException;
    public void stopSession( String packageName
						   ) throws RemoteException;

	/**
	 * Base for the service side. A subclass supplies the SdkApi methods, and Binder delivers each
	 * incoming call to onTransact, which unpacks it and calls them.
	 */
	public static abstract class Stub extends Binder implements SdkApi {
		/**
		 * Interface token written first in every request and checked by enforceInterface. It also
		 * keys attachInterface and queryLocalInterface, so it must be identical on both sides.
		 */
		private static final String DESCRIPTOR = "com.belravan.android.sdkservice.SdkApi";
		/**
		 * Codes that name each call on the wire; the Proxy sends, and onTransact switches on, the
		 * same constants. The 71 values are distinct and cover 1 to 71, so renumbering one breaks
		 * any caller compiled with the old value.
		 */
		static final int TRANSACTION_abortFirmwareUploadToSmartpen = 66;
		static final int TRANSACTION_archiveNotebook = 13;
		static final int TRANSACTION_audioRecordingPaused = 59;
		static final int TRANSACTION_audioRecordingStarted = 58;
		static final int TRANSACTION_audioRecordingStopped = 60;
		static final int TRANSACTION_canSupportFeatures = 69;
		static final int TRANSACTION_connectToDeviceUsingRecord = 2;
		static final int TRANSACTION_disconnectFromBleDevice = 3;
		static final int TRANSACTION_enableAutoPairingMode = 49;
		static final int TRANSACTION_getActiveTransportType = 44;
		static final int TRANSACTION_getAllPenInfo = 16;
		static final int TRANSACTION_getAllTransportsCount = 45;
		static final int TRANSACTION_getArchiveCounter = 14;
		static final int TRANSACTION_getArchiveTable = 15;
		static final int TRANSACTION_getBackgroundImage = 24;
		static final int TRANSACTION_getBatteryInfo = 20;
		static final int TRANSACTION_getConnectedPenName = 38;
		static final int TRANSACTION_getDocumentInfo = 21;
		static final int TRANSACTION_getDocumentList = 22;
		static final int TRANSACTION_getNotebookCopyIndex = 26;
		static final int TRANSACTION_getNotebookCoverImage = 25;
		static final int TRANSACTION_getNotebookGuid = 27;
		static final int TRANSACTION_getPageAfdLocation = 29;
		static final int TRANSACTION_getPageInfo = 30;
		static final int TRANSACTION_getPageLabel = 28;
		static final int TRANSACTION_getPaperBackground = 23;
		static final int TRANSACTION_getPaperCopyIndex = 31;
		static final int TRANSACTION_getPaperGuid = 32;
		static final int TRANSACTION_getPenActivationState = 40;
		static final int TRANSACTION_getPenActivationToken = 42;
		static final int TRANSACTION_getPenId = 34;
		static final int TRANSACTION_getPenInfo = 17;
		static final int TRANSACTION_getPenList = 18;
		static final int TRANSACTION_getPenName = 19;
		static final int TRANSACTION_getPenProperty = 33;
		static final int TRANSACTION_getPenTime = 36;
		static final int TRANSACTION_getSoftwareVersion = 35;
		static final int TRANSACTION_getUpdatesCheckTriggered = 71;
		static final int TRANSACTION_isScanAndConnectByService = 56;
		static final int TRANSACTION_isScanning = 68;
		static final int TRANSACTION_pauseSession = 7;
		static final int TRANSACTION_queryStrokesAfterTimestamp = 46;
		static final int TRANSACTION_queryStrokesOnPage = 47;
		static final int TRANSACTION_queryStrokesOnPageAfterTimestamp = 48;
		static final int TRANSACTION_registerListeners = 1;
		static final int TRANSACTION_removePairedDevice = 5;
		static final int TRANSACTION_removePairedDeviceByPos = 6;
		static final int TRANSACTION_resumeSession = 8;
		static final int TRANSACTION_setConnectedPenName = 39;
		static final int TRANSACTION_setDeviceScanDuration = 53;
		static final int TRANSACTION_setHandOrientation = 63;
		static final int TRANSACTION_setListenForNewConnections = 50;
		static final int TRANSACTION_setMaxActiveConnections = 52;
		static final int TRANSACTION_setPenActivationState = 41;
		static final int TRANSACTION_setPenActivationToken = 43;
		static final int TRANSACTION_setPenProperty = 37;
		static final int TRANSACTION_setPromptForAllPairingRequests = 51;
		static final int TRANSACTION_setScanAndConnectByService = 57;
		static final int TRANSACTION_setSoundOnSetting = 64;
		static final int TRANSACTION_setUpdatesCheckTriggered = 70;
		static final int TRANSACTION_showPenRegistrationView = 55;
		static final int TRANSACTION_showPenSettingsView = 54;
		static final int TRANSACTION_skipFirmwareUploadToSmartpen = 67;
		static final int TRANSACTION_startBleScan = 11;
		static final int TRANSACTION_startFindingConnectedPen = 61;
		static final int TRANSACTION_startFirmwareUploadToSmartpen = 65;
		static final int TRANSACTION_startSession = 9;
		static final int TRANSACTION_stopBleScan = 12;
		static final int TRANSACTION_stopFindingConnectedPen = 62;
		static final int TRANSACTION_stopSession = 10;
		static final int TRANSACTION_unpairThePen = 4;

		/**
		 * Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
		 * object itself. This lets asInterface skip the Proxy for callers in the same process.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null stays null. A local Stub is returned as is, so its calls are plain method calls
		 * with no parceling. Any other binder is wrapped in a Proxy that marshals every call.
		 */
		public static SdkApi asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}

			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			// The instanceof check keeps a local object registered under the same descriptor but
			// not implementing SdkApi from being cast; such a binder falls through to a Proxy.
			if ((localInterface != null) && (localInterface instanceof SdkApi)) {
				return (SdkApi) localInterface;
			}

			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			// A Stub is its own binder, so passing it to another process hands over this very
			// object.
			return this;
		}

		/**
		 * For calls from other processes this runs on a Binder thread; parcel is the request and
		 * parcel2 the reply. Every case reads arguments in the order the Proxy wrote them, calls
		 * the method, then writes writeNoException before any result, because the Proxy reads the
		 * exception header first. Each handled case returns true to mark the code as consumed.
		 */
		@Override
		public boolean onTransact(int transactionCode, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
			switch (transactionCode) {
				// Answers the query Binder uses to ask which interface a binder implements. No
				// token is checked for it, and the reply is the bare descriptor.
				case INTERFACE_TRANSACTION:
					parcel2.writeString(DESCRIPTOR);
					return true;

				case TRANSACTION_registerListeners: {
					int boolVal = 0;
					// Throws SecurityException when the request's token is not DESCRIPTOR, so a
					// parcel meant for another interface is never read as this call's arguments.
					parcel.enforceInterface(DESCRIPTOR);
					// Java evaluates arguments left to right, so the clientId and the three
					// listener binders are read in the order the Proxy wrote them. Each binder is
					// turned into its listener type by that type's own Stub.asInterface.
					boolean success = registerListeners(parcel.readString(), LSDeviceSessionCallback.Stub.asInterface(parcel.readStrongBinder()), LSSessionConnectionDataListener.Stub.asInterface(parcel.readStrongBinder()), LSSessionConnectionResultListener.Stub.asInterface(parcel.readStrongBinder()));
					parcel2.writeNoException();
					if (success) {
						boolVal = 1;
					}

					// The boolean goes back as 1 or 0, and the Proxy's sendForBoolean reads any
					// nonzero int as true.
					parcel2.writeInt(boolVal);
					return true;
				}

				case TRANSACTION_connectToDeviceUsingRecord: {
					boolean success;
					int boolVal = 0;
					parcel.enforceInterface(DESCRIPTOR);
					String packageName = parcel.readString();
					// Presence flag written by Utils.writeObject. Nonzero means the record's
					// contents follow and are rebuilt with LSDeviceRecord.CREATOR.
					if (0 != parcel.readInt()) {
						success = connectToDeviceUsingRecord(packageName, LSDeviceRecord.CREATOR.createFromParcel(parcel));
						parcel2.writeNoException();
						if (success) {
							boolVal = 1;
						}

						parcel2.writeInt(boolVal);
						return true;
					}

					// Flag 0 means the caller passed no record, so the implementation receives
					// null. The reply is built the same way as in the branch above.
					success = connectToDeviceUsingRecord(packageName, null);
					parcel2.writeNoException();
					if (success) {
						boolVal = 1;
					}

					parcel2.writeInt(boolVal);
					return true;
				}

				case TRANSACTION_disconnectFromBleDevice: {
					parcel.enforceInterface(DESCRIPTOR);
					disconnectFromBleDevice(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_unpairThePen: {
					parcel.enforceInterface(DESCRIPTOR);
					unpairThePen(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_removePairedDevice: {
					parcel.enforceInterface(DESCRIPTOR);
					// createByteArray reads what writeByteArray wrote, the length and then the
					// bytes; a null array from the caller comes back as null.
					removePairedDevice(parcel.readString(), parcel.createByteArray());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_removePairedDeviceByPos: {
					parcel.enforceInterface(DESCRIPTOR);
					removePairedDeviceByPos(parcel.readString(), parcel.readInt());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_pauseSession: {
					parcel.enforceInterface(DESCRIPTOR);
					pauseSession(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_resumeSession: {
					parcel.enforceInterface(DESCRIPTOR);
					resumeSession(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_startSession: {
					parcel.enforceInterface(DESCRIPTOR);
					// Reads the package name, the address, then the device session callback, data
					// listener and result listener, matching Proxy.startSession. Nothing is
					// written after the exception header.
					startSession(parcel.readString(), parcel.createByteArray(), LSDeviceSessionCallback.Stub.asInterface(parcel.readStrongBinder()), LSSessionConnectionDataListener.Stub.asInterface(parcel.readStrongBinder()), LSSessionConnectionResultListener.Stub.asInterface(parcel.readStrongBinder()));
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_stopSession: {
					parcel.enforceInterface(DESCRIPTOR);
					stopSession(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_startBleScan: {
					parcel.enforceInterface(DESCRIPTOR);
					startBleScan(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_stopBleScan: {
					parcel.enforceInterface(DESCRIPTOR);
					stopBleScan(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_archiveNotebook: {
					parcel.enforceInterface(DESCRIPTOR);
					// The two strings are the package name and then the guid, followed by the copy
					// index. This is the order that request(packageName, guid) and writeInt
					// produce in the Proxy.
					archiveNotebook(parcel.readString(), parcel.readString(), parcel.readInt());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getArchiveCounter: {
					parcel.enforceInterface(DESCRIPTOR);
					getArchiveCounter(parcel.readString(), parcel.readString(), parcel.readInt());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getArchiveTable: {
					parcel.enforceInterface(DESCRIPTOR);
					getArchiveTable(parcel.readString(), parcel.readLong());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getAllPenInfo: {
					parcel.enforceInterface(DESCRIPTOR);
					getAllPenInfo(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getPenInfo: {
					parcel.enforceInterface(DESCRIPTOR);
					getPenInfo(parcel.readString(), LSSessionConnectionDataListener.Stub.asInterface(parcel.readStrongBinder()));
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getPenList: {
					parcel.enforceInterface(DESCRIPTOR);
					getPenList(parcel.readString(), LSSessionConnectionDataListener.Stub.asInterface(parcel.readStrongBinder()));
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getPenName: {
					parcel.enforceInterface(DESCRIPTOR);
					// Unlike getConnectedPenName, which returns nothing in the reply, this call
					// writes the name string after the header.
					String name = getPenName(parcel.readString());
					parcel2.writeNoException();
					parcel2.writeString(name);
					return true;
				}

				case TRANSACTION_getBatteryInfo: {
					parcel.enforceInterface(DESCRIPTOR);
					getBatteryInfo(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getDocumentInfo: {
					parcel.enforceInterface(DESCRIPTOR);
					getDocumentInfo(parcel.readString(), parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getDocumentList: {
					parcel.enforceInterface(DESCRIPTOR);
					getDocumentList(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getPaperBackground: {
					parcel.enforceInterface(DESCRIPTOR);
					// The background travels behind a presence flag: 1 and its contents, or 0 when
					// the implementation returns null. The Proxy's readObject turns that 0 back
					// into null.
					PaperBackground bg = getPaperBackground(parcel.readString(), parcel.readLong());
					parcel2.writeNoException();
					if (bg != null) {
						parcel2.writeInt(1);
						// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
						// object as a return value.
						bg.writeToParcel(parcel2, 1);
					} else {
						parcel2.writeInt(0);
					}

					return true;
				}

				case TRANSACTION_getBackgroundImage: {
					Rect rect;
					parcel.enforceInterface(DESCRIPTOR);
					String packageName = parcel.readString();
					long pageId = parcel.readLong();
					// The Rect is optional in the request; flag 0 means the caller passed none, so
					// the implementation gets null.
					if (0 != parcel.readInt()) {
						rect = Rect.CREATOR.createFromParcel(parcel);
					} else {
						rect = null;
					}

					// The implementation may change rect's fields. They are written to the reply
					// below so the caller sees those changes.
					Bitmap bitmap = getBackgroundImage(packageName, pageId, rect);
					parcel2.writeNoException();
					if (bitmap != null) {
						parcel2.writeInt(1);
						bitmap.writeToParcel(parcel2, 1);
					} else {
						parcel2.writeInt(0);
					}

					// The Rect is written after the Bitmap, which is the order
					// Proxy.getBackgroundImage reads them in. If no Rect came in, 0 goes out.
					if (rect != null) {
						parcel2.writeInt(1);
						rect.writeToParcel(parcel2, 1);
					} else {
						parcel2.writeInt(0);
					}

					return true;
				}

				case TRANSACTION_getNotebookCoverImage: {
					parcel.enforceInterface(DESCRIPTOR);
					// Reads the package name, notebook guid, width and height in that order, the
					// order the Proxy writes them.
					Bitmap bitmap = getNotebookCoverImage(parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt());
					parcel2.writeNoException();
					if (bitmap != null) {
						parcel2.writeInt(1);
						bitmap.writeToParcel(parcel2, 1);
					} else {
						parcel2.writeInt(0);
					}

					return true;
				}

				case TRANSACTION_getNotebookCopyIndex: {
					parcel.enforceInterface(DESCRIPTOR);
					// The request holds only the notebook id as a long. The result goes back as a
					// plain int with no presence flag.
					int copyIndex = getNotebookCopyIndex(parcel.readLong());
					parcel2.writeNoException();
					parcel2.writeInt(copyIndex);
					return true;
				}

				case TRANSACTION_getNotebookGuid: {
					parcel.enforceInterface(DESCRIPTOR);
					// A null guid is written as a null string, and the Proxy's readString reads it
					// back as null.
					String guid = getNotebookGuid(parcel.readLong());
					parcel2.writeNoException();
					parcel2.writeString(guid);
					return true;
				}

				case TRANSACTION_getPageLabel: {
					parcel.enforceInterface(DESCRIPTOR);
					String label = getPageLabel(parcel.readLong());
					parcel2.writeNoException();
					parcel2.writeString(label);
					return true;
				}

				case TRANSACTION_getPageAfdLocation: {
					parcel.enforceInterface(DESCRIPTOR);
					String afdLocation = getPageAfdLocation(parcel.readLong());
					parcel2.writeNoException();
					parcel2.writeString(afdLocation);
					return true;
				}

				case TRANSACTION_getPageInfo: {
					parcel.enforceInterface(DESCRIPTOR);
					getPageInfo(parcel.readString(), parcel.readLong());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getPaperCopyIndex: {
					parcel.enforceInterface(DESCRIPTOR);
					int copyIndex = getPaperCopyIndex(parcel.readString(), parcel.readLong());
					parcel2.writeNoException();
					parcel2.writeInt(copyIndex);
					return true;
				}

				case TRANSACTION_getPaperGuid: {
					parcel.enforceInterface(DESCRIPTOR);
					String paperGuid = getPaperGuid(parcel.readString(), parcel.readLong());
					parcel2.writeNoException();
					parcel2.writeString(paperGuid);
					return true;
				}

				case TRANSACTION_getPenProperty: {
					parcel.enforceInterface(DESCRIPTOR);
					getPenProperty(parcel.readString(), parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getPenId: {
					parcel.enforceInterface(DESCRIPTOR);
					getPenId(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getSoftwareVersion: {
					parcel.enforceInterface(DESCRIPTOR);
					getSoftwareVersion(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getPenTime: {
					parcel.enforceInterface(DESCRIPTOR);
					getPenTime(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_setPenProperty: {
					parcel.enforceInterface(DESCRIPTOR);
					setPenProperty(parcel.readString(), parcel.readString(), parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getConnectedPenName: {
					parcel.enforceInterface(DESCRIPTOR);
					getConnectedPenName(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_setConnectedPenName: {
					parcel.enforceInterface(DESCRIPTOR);
					setConnectedPenName(parcel.readString(), parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getPenActivationState: {
					parcel.enforceInterface(DESCRIPTOR);
					int getPenActivationState = getPenActivationState(parcel.readString());
					parcel2.writeNoException();
					parcel2.writeInt(getPenActivationState);
					return true;
				}

				case TRANSACTION_setPenActivationState: {
					parcel.enforceInterface(DESCRIPTOR);
					setPenActivationState(parcel.readString(), parcel.readInt());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getPenActivationToken: {
					parcel.enforceInterface(DESCRIPTOR);
					String penActivationToken = getPenActivationToken(parcel.readString());
					parcel2.writeNoException();
					parcel2.writeString(penActivationToken);
					return true;
				}

				// 43 equals TRANSACTION_setPenActivationToken, so this case handles that call: the
				// package name, then the token string.
				case 43: {
					parcel.enforceInterface(DESCRIPTOR);
					setPenActivationToken(parcel.readString(), parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getActiveTransportType: {
					parcel.enforceInterface(DESCRIPTOR);
					LSTransportType activeTransportType = getActiveTransportType(parcel.readString());
					parcel2.writeNoException();
					// The transport type comes back behind a 1/0 flag, so a null result reaches
					// the caller as null.
					if (activeTransportType != null) {
						parcel2.writeInt(1);
						activeTransportType.writeToParcel(parcel2, 1);
					} else {
						parcel2.writeInt(0);
					}

					return true;
				}

				case TRANSACTION_getAllTransportsCount: {
					parcel.enforceInterface(DESCRIPTOR);
					int allTransportsCount = getAllTransportsCount(parcel.readString());
					parcel2.writeNoException();
					parcel2.writeInt(allTransportsCount);
					return true;
				}

				case TRANSACTION_queryStrokesAfterTimestamp: {
					parcel.enforceInterface(DESCRIPTOR);
					queryStrokesAfterTimestamp(parcel.readString(), parcel.readLong());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_queryStrokesOnPage: {
					parcel.enforceInterface(DESCRIPTOR);
					queryStrokesOnPage(parcel.readString(), parcel.readLong());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_queryStrokesOnPageAfterTimestamp: {
					parcel.enforceInterface(DESCRIPTOR);
					queryStrokesOnPageAfterTimestamp(parcel.readString(), parcel.readLong(), parcel.readLong());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_enableAutoPairingMode: {
					boolean enabled = false;
					parcel.enforceInterface(DESCRIPTOR);
					String packageName = parcel.readString();
					// Booleans arrive as ints, and any nonzero value means true; the Proxy's
					// request(String, boolean) writes 1 or 0. For example,
					// enableAutoPairingMode(pkg, true) reads pkg, then 1, so enabled is true.
					if (0 != parcel.readInt()) {
						enabled = true;
					}

					enableAutoPairingMode(packageName, enabled);
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_setListenForNewConnections: {
					boolean enabled = false;
					parcel.enforceInterface(DESCRIPTOR);
					String packageName = parcel.readString();
					if (0 != parcel.readInt()) {
						enabled = true;
					}

					setListenForNewConnections(packageName, enabled);
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_setPromptForAllPairingRequests: {
					boolean enabled = false;
					parcel.enforceInterface(DESCRIPTOR);
					String packageName = parcel.readString();
					if (0 != parcel.readInt()) {
						enabled = true;
					}

					setPromptForAllPairingRequests(packageName, enabled);
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_setMaxActiveConnections: {
					parcel.enforceInterface(DESCRIPTOR);
					setMaxActiveConnections(parcel.readString(), parcel.readInt());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_setDeviceScanDuration: {
					parcel.enforceInterface(DESCRIPTOR);
					setDeviceScanDuration(parcel.readString(), parcel.readLong());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_showPenSettingsView: {
					parcel.enforceInterface(DESCRIPTOR);
					showPenSettingsView(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_showPenRegistrationView: {
					parcel.enforceInterface(DESCRIPTOR);
					showPenRegistrationView(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_isScanAndConnectByService: {
					parcel.enforceInterface(DESCRIPTOR);
					boolean isScanAndConnectByService = isScanAndConnectByService();
					parcel2.writeNoException();
					// Uses the same 1/0 convention that the Proxy reads with sendForBoolean.
					parcel2.writeInt(isScanAndConnectByService ? 1 : 0);
					return true;
				}

				case TRANSACTION_setScanAndConnectByService: {
					boolean enabled = false;
					parcel.enforceInterface(DESCRIPTOR);
					// No package name precedes this boolean, matching the Proxy's
					// setScanAndConnectByService, which writes only the token and the int.
					if (0 != parcel.readInt()) {
						enabled = true;
					}

					setScanAndConnectByService(enabled);
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_audioRecordingStarted: {
					parcel.enforceInterface(DESCRIPTOR);
					audioRecordingStarted(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_audioRecordingPaused: {
					parcel.enforceInterface(DESCRIPTOR);
					audioRecordingPaused(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_audioRecordingStopped: {
					parcel.enforceInterface(DESCRIPTOR);
					audioRecordingStopped(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_startFindingConnectedPen: {
					parcel.enforceInterface(DESCRIPTOR);
					startFindingConnectedPen(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_stopFindingConnectedPen: {
					parcel.enforceInterface(DESCRIPTOR);
					stopFindingConnectedPen(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_setHandOrientation: {
					boolean enabled = false;
					parcel.enforceInterface(DESCRIPTOR);
					String packageName = parcel.readString();
					if (0 != parcel.readInt()) {
						enabled = true;
					}

					setHandOrientation(packageName, enabled);
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_setSoundOnSetting: {
					boolean enabled = false;
					parcel.enforceInterface(DESCRIPTOR);
					String packageName = parcel.readString();
					if (0 != parcel.readInt()) {
						enabled = true;
					}

					setSoundOnSetting(packageName, enabled);
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_startFirmwareUploadToSmartpen: {
					parcel.enforceInterface(DESCRIPTOR);
					startFirmwareUploadToSmartpen(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_abortFirmwareUploadToSmartpen: {
					parcel.enforceInterface(DESCRIPTOR);
					abortFirmwareUploadToSmartpen(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_skipFirmwareUploadToSmartpen: {
					parcel.enforceInterface(DESCRIPTOR);
					skipFirmwareUploadToSmartpen(parcel.readString());
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_isScanning: {
					parcel.enforceInterface(DESCRIPTOR);
					boolean isScanning = isScanning();
					parcel2.writeNoException();
					parcel2.writeInt(isScanning ? 1 : 0);
					return true;
				}

				case TRANSACTION_canSupportFeatures: {
					parcel.enforceInterface(DESCRIPTOR);
					// The levels array arrives through createIntArray, the counterpart of
					// writeIntArray. The int the implementation returns is written back unchanged.
					int canSupportFeatures = canSupportFeatures(parcel.readString(), parcel.createIntArray());
					parcel2.writeNoException();
					parcel2.writeInt(canSupportFeatures);
					return true;
				}

				case TRANSACTION_setUpdatesCheckTriggered: {
					boolean enabled = false;
					parcel.enforceInterface(DESCRIPTOR);
					if (0 != parcel.readInt()) {
						enabled = true;
					}

					setUpdatesCheckTriggered(enabled);
					parcel2.writeNoException();
					return true;
				}

				case TRANSACTION_getUpdatesCheckTriggered: {
					parcel.enforceInterface(DESCRIPTOR);
					boolean updatesCheckTriggered = getUpdatesCheckTriggered();
					parcel2.writeNoException();
					parcel2.writeInt(updatesCheckTriggered ? 1 : 0);
					return true;
				}
			}

			// Codes not matched above go to Binder's own onTransact, which returns false for codes
			// it does not handle. That tells the caller the transaction was unknown.
			return super.onTransact(transactionCode, parcel, parcel2, flags);
		}

		/**
		 * Calls a SdkApi in another process: writes each call as onTransact reads it, and reads its reply.
		 */
		static class Proxy implements SdkApi {
			/**
			 * The service's binder. Every call is sent through it, and the Proxy holds no other
			 * state.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder, not the Proxy, so passing this object on hands over
				// the service's binder itself.
				return mRemote;
			}

			/**
			 * Starts every request with the interface token that the Stub's enforceInterface
			 * checks.
			 */
			private static Parcel request() {
				return Utils.request(DESCRIPTOR);
			}

			/**
			 * Most calls begin with the token and the package name. The overloads below append one
			 * more value in the order the Stub reads it.
			 */
			private static Parcel request(String packageName) {
				Parcel data = request();
				data.writeString(packageName);
				return data;
			}

			private static Parcel request(String packageName, String value) {
				Parcel data = request(packageName);
				data.writeString(value);
				return data;
			}

			private static Parcel request(String packageName, int value) {
				Parcel data = request(packageName);
				data.writeInt(value);
				return data;
			}

			private static Parcel request(String packageName, long value) {
				Parcel data = request(packageName);
				data.writeLong(value);
				return data;
			}

			/**
			 * Booleans go out as int 1 or 0, the form the Stub tests with 0 != readInt(). For
			 * example, setHandOrientation(pkg, true) sends the token, pkg, then 1.
			 */
			private static Parcel request(String packageName, boolean value) {
				return request(packageName, value ? 1 : 0);
			}

			/**
			 * For calls keyed only by an id, such as getPageLabel: the token, then the long, with
			 * no package name.
			 */
			private static Parcel request(long value) {
				Parcel data = request();
				data.writeLong(value);
				return data;
			}

			/**
			 * Lets a null listener go out as a null binder instead of calling asBinder on null.
			 */
			private static IBinder binder(IInterface listener) {
				return listener != null ? listener.asBinder() : null;
			}

			/**
			 * For calls whose reply holds only the exception header. Utils.transact checks that
			 * header and recycles the request, and the reply is recycled at once. Flags 0 make the
			 * call synchronous, so even void calls wait for the service to finish.
			 */
			private void send(int code, Parcel data) throws RemoteException {
				Utils.transact(mRemote, code, data).recycle();
			}

			/**
			 * Reads one int after the header. The reply is recycled in finally even if reading
			 * throws; the request was already recycled inside Utils.transact.
			 */
			private int sendForInt(int code, Parcel data) throws RemoteException {
				Parcel reply = Utils.transact(mRemote, code, data);
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			/**
			 * Any nonzero int is true, matching the Stub's 1/0 writes.
			 */
			private boolean sendForBoolean(int code, Parcel data) throws RemoteException {
				return sendForInt(code, data) != 0;
			}

			private String sendForString(int code, Parcel data) throws RemoteException {
				Parcel reply = Utils.transact(mRemote, code, data);
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			/**
			 * Reads a presence flag and, when it is nonzero, the object through creator. A null
			 * result from the service therefore comes back as null.
			 */
			private <T> T sendForObject(int code, Parcel data, Parcelable.Creator<T> creator) throws RemoteException {
				Parcel reply = Utils.transact(mRemote, code, data);
				try {
					return Utils.readObject(reply, creator);
				} finally {
					reply.recycle();
				}
			}

			/**
			 * For example, registerListeners(id, cb, null, rl) sends the token, id, cb's binder, a
			 * null binder and rl's binder. The Stub reads them back in that order and replies 1 if
			 * the service returned true, which sendForBoolean turns into true.
			 */
			@Override
			public boolean registerListeners(String clientId, LSDeviceSessionCallback callback, LSSessionConnectionDataListener dataListener, LSSessionConnectionResultListener resultListener) throws RemoteException {
				Parcel data = request(clientId);
				data.writeStrongBinder(binder(callback));
				data.writeStrongBinder(binder(dataListener));
				data.writeStrongBinder(binder(resultListener));
				return sendForBoolean(TRANSACTION_registerListeners, data);
			}

			@Override
			public void startBleScan(String clientId) throws RemoteException {
				send(TRANSACTION_startBleScan, request(clientId));
			}

			@Override
			public void stopBleScan(String clientId) throws RemoteException {
				send(TRANSACTION_stopBleScan, request(clientId));
			}

			@Override
			public void abortFirmwareUploadToSmartpen(String packageName) throws RemoteException {
				send(TRANSACTION_abortFirmwareUploadToSmartpen, request(packageName));
			}

			@Override
			public void archiveNotebook(String packageName, String guid, int copyIndex) throws RemoteException {
				// request(packageName, guid) writes the token and both strings, and the copy index
				// follows. This is the order the Stub's archiveNotebook case reads.
				Parcel data = request(packageName, guid);
				data.writeInt(copyIndex);
				send(TRANSACTION_archiveNotebook, data);
			}

			@Override
			public void audioRecordingPaused(String packageName) throws RemoteException {
				send(TRANSACTION_audioRecordingPaused, request(packageName));
			}

			@Override
			public void audioRecordingStarted(String packageName) throws RemoteException {
				send(TRANSACTION_audioRecordingStarted, request(packageName));
			}

			@Override
			public void audioRecordingStopped(String packageName) throws RemoteException {
				send(TRANSACTION_audioRecordingStopped, request(packageName));
			}

			@Override
			public int canSupportFeatures(String version, int[] levels) throws RemoteException {
				// The version string takes the slot other calls use for the package name, and the
				// Stub reads it with the same readString.
				Parcel data = request(version);
				data.writeIntArray(levels);
				return sendForInt(TRANSACTION_canSupportFeatures, data);
			}

			@Override
			public boolean connectToDeviceUsingRecord(String packageName, LSDeviceRecord record) throws RemoteException {
				Parcel data = request(packageName);
				// Writes 1 and the record, or 0 when record is null. The Stub tests that flag
				// before using LSDeviceRecord.CREATOR.
				Utils.writeObject(data, record);
				return sendForBoolean(TRANSACTION_connectToDeviceUsingRecord, data);
			}

			@Override
			public void disconnectFromBleDevice(String packageName) throws RemoteException {
				send(TRANSACTION_disconnectFromBleDevice, request(packageName));
			}

			@Override
			public void enableAutoPairingMode(String packageName, boolean value) throws RemoteException {
				send(TRANSACTION_enableAutoPairingMode, request(packageName, value));
			}

			@Override
			public LSTransportType getActiveTransportType(String packageName) throws RemoteException {
				// LSTransportType.CREATOR rebuilds the object only when the Stub wrote flag 1;
				// otherwise the result is null.
				return sendForObject(TRANSACTION_getActiveTransportType, request(packageName), LSTransportType.CREATOR);
			}

			@Override
			public void getAllPenInfo(String packageName) throws RemoteException {
				send(TRANSACTION_getAllPenInfo, request(packageName));
			}

			@Override
			public int getAllTransportsCount(String packageName) throws RemoteException {
				return sendForInt(TRANSACTION_getAllTransportsCount, request(packageName));
			}

			@Override
			public void getArchiveCounter(String packageName, String guid, int copyIndex) throws RemoteException {
				Parcel data = request(packageName, guid);
				data.writeInt(copyIndex);
				send(TRANSACTION_getArchiveCounter, data);
			}

			@Override
			public void getArchiveTable(String packageName, long archiveTimestamp) throws RemoteException {
				send(TRANSACTION_getArchiveTable, request(packageName, archiveTimestamp));
			}

			/**
			 * The Rect is in and out: the reply carries the Bitmap, then the Rect as the service left it.
			 */
			@Override
			public Bitmap getBackgroundImage(String packageName, long pageId, Rect rect) throws RemoteException {
				Parcel data = request(packageName, pageId);
				Utils.writeObject(data, rect);
				// Utils.transact has already checked the exception header and recycled the
				// request, so reading starts at the Bitmap's presence flag.
				Parcel reply = Utils.transact(mRemote, TRANSACTION_getBackgroundImage, data);
				try {
					Bitmap bitmap = Utils.readObject(reply, Bitmap.CREATOR);
					if (reply.readInt() != 0) {
						// readFromParcel writes the four coordinates into the caller's existing
						// Rect rather than creating a new one, so the caller's object is updated
						// in place.
						rect.readFromParcel(reply);
					}
					return bitmap;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public void getBatteryInfo(String packageName) throws RemoteException {
				send(TRANSACTION_getBatteryInfo, request(packageName));
			}

			@Override
			public void getConnectedPenName(String packageName) throws RemoteException {
				send(TRANSACTION_getConnectedPenName, request(packageName));
			}

			@Override
			public void getDocumentInfo(String packageName, String guid) throws RemoteException {
				send(TRANSACTION_getDocumentInfo, request(packageName, guid));
			}

			@Override
			public void getDocumentList(String packageName) throws RemoteException {
				send(TRANSACTION_getDocumentList, request(packageName));
			}

			@Override
			public int getNotebookCopyIndex(long notebookId) throws RemoteException {
				// Sends only the id. The Stub replies with a bare int, read here without any
				// presence flag.
				return sendForInt(TRANSACTION_getNotebookCopyIndex, request(notebookId));
			}

			@Override
			public String getNotebookGuid(long notebookId) throws RemoteException {
				return sendForString(TRANSACTION_getNotebookGuid, request(notebookId));
			}

			@Override
			public Bitmap getNotebookCoverImage(String packageName, String notebookGuid, int width, int height) throws RemoteException {
				// The package name and guid go first, then the width and height, the order the
				// Stub's getNotebookCoverImage case reads them.
				Parcel data = request(packageName, notebookGuid);
				data.writeInt(width);
				data.writeInt(height);
				return sendForObject(TRANSACTION_getNotebookCoverImage, data, Bitmap.CREATOR);
			}

			@Override
			public String getPageAfdLocation(long pageId) throws RemoteException {
				return sendForString(TRANSACTION_getPageAfdLocation, request(pageId));
			}

			@Override
			public void getPageInfo(String packageName, long pageId) throws RemoteException {
				send(TRANSACTION_getPageInfo, request(packageName, pageId));
			}

			@Override
			public String getPageLabel(long pageId) throws RemoteException {
				return sendForString(TRANSACTION_getPageLabel, request(pageId));
			}

			@Override
			public PaperBackground getPaperBackground(String packageName, long paperId) throws RemoteException {
				// Returns null when the service returned no background, since the Stub then writes
				// flag 0.
				return (PaperBackground) sendForObject(TRANSACTION_getPaperBackground, request(packageName, paperId), PaperBackground.CREATOR);
			}

			@Override
			public int getPaperCopyIndex(String packageName, long paperId) throws RemoteException {
				return sendForInt(TRANSACTION_getPaperCopyIndex, request(packageName, paperId));
			}

			@Override
			public String getPaperGuid(String packageName, long paperId) throws RemoteException {
				return sendForString(TRANSACTION_getPaperGuid, request(packageName, paperId));
			}

			@Override
			public int getPenActivationState(String packageName) throws RemoteException {
				return sendForInt(TRANSACTION_getPenActivationState, request(packageName));
			}

			@Override
			public String getPenActivationToken(String packageName) throws RemoteException {
				return sendForString(TRANSACTION_getPenActivationToken, request(packageName));
			}

			@Override
			public void getPenId(String packageName) throws RemoteException {
				send(TRANSACTION_getPenId, request(packageName));
			}

			@Override
			public void getPenInfo(String packageName, LSSessionConnectionDataListener dataListener) throws RemoteException {
				Parcel data = request(packageName);
				// The data listener goes as a binder right after the package name, and a null
				// listener is sent as a null binder.
				data.writeStrongBinder(binder(dataListener));
				send(TRANSACTION_getPenInfo, data);
			}

			@Override
			public void getPenList(String packageName, LSSessionConnectionDataListener dataListener) throws RemoteException {
				Parcel data = request(packageName);
				data.writeStrongBinder(binder(dataListener));
				send(TRANSACTION_getPenList, data);
			}

			@Override
			public String getPenName(String packageName) throws RemoteException {
				return sendForString(TRANSACTION_getPenName, request(packageName));
			}

			@Override
			public void getPenProperty(String packageName, String propertyName) throws RemoteException {
				send(TRANSACTION_getPenProperty, request(packageName, propertyName));
			}

			@Override
			public void getPenTime(String packageName) throws RemoteException {
				send(TRANSACTION_getPenTime, request(packageName));
			}

			@Override
			public void getSoftwareVersion(String packageName) throws RemoteException {
				send(TRANSACTION_getSoftwareVersion, request(packageName));
			}

			@Override
			public boolean getUpdatesCheckTriggered() throws RemoteException {
				// Carries only the token, and the reply int is read as a boolean.
				return sendForBoolean(TRANSACTION_getUpdatesCheckTriggered, request());
			}

			@Override
			public boolean isScanAndConnectByService() throws RemoteException {
				return sendForBoolean(TRANSACTION_isScanAndConnectByService, request());
			}

			@Override
			public void pauseSession(String packageName) throws RemoteException {
				send(TRANSACTION_pauseSession, request(packageName));
			}

			@Override
			public boolean isScanning() throws RemoteException {
				return sendForBoolean(TRANSACTION_isScanning, request());
			}

			@Override
			public void queryStrokesAfterTimestamp(String packageName, long timestamp) throws RemoteException {
				send(TRANSACTION_queryStrokesAfterTimestamp, request(packageName, timestamp));
			}

			@Override
			public void queryStrokesOnPage(String packageName, long pageId) throws RemoteException {
				send(TRANSACTION_queryStrokesOnPage, request(packageName, pageId));
			}

			@Override
			public void queryStrokesOnPageAfterTimestamp(String packageName, long pageId, long timestamp) throws RemoteException {
				// The page id comes before the timestamp. The Stub reads the two longs in that
				// order, so swapping them here would swap their meaning.
				Parcel data = request(packageName, pageId);
				data.writeLong(timestamp);
				send(TRANSACTION_queryStrokesOnPageAfterTimestamp, data);
			}

			@Override
			public void removePairedDevice(String packageName, byte[] address) throws RemoteException {
				Parcel data = request(packageName);
				// The address travels as a length-prefixed byte array that the Stub reads back
				// with createByteArray.
				data.writeByteArray(address);
				send(TRANSACTION_removePairedDevice, data);
			}

			@Override
			public void removePairedDeviceByPos(String packageName, int pos) throws RemoteException {
				send(TRANSACTION_removePairedDeviceByPos, request(packageName, pos));
			}

			@Override
			public void resumeSession(String packageName) throws RemoteException {
				send(TRANSACTION_resumeSession, request(packageName));
			}

			@Override
			public void setConnectedPenName(String packageName, String penName) throws RemoteException {
				send(TRANSACTION_setConnectedPenName, request(packageName, penName));
			}

			@Override
			public void setDeviceScanDuration(String packageName, long deviceScanDuration) throws RemoteException {
				send(TRANSACTION_setDeviceScanDuration, request(packageName, deviceScanDuration));
			}

			@Override
			public void setHandOrientation(String packageName, boolean leftHanded) throws RemoteException {
				send(TRANSACTION_setHandOrientation, request(packageName, leftHanded));
			}

			@Override
			public void setListenForNewConnections(String packageName, boolean listenForNewConnections) throws RemoteException {
				send(TRANSACTION_setListenForNewConnections, request(packageName, listenForNewConnections));
			}

			@Override
			public void setMaxActiveConnections(String packageName, int maxActiveConnections) throws RemoteException {
				send(TRANSACTION_setMaxActiveConnections, request(packageName, maxActiveConnections));
			}

			@Override
			public void setPenActivationState(String packageName, int arg0) throws RemoteException {
				send(TRANSACTION_setPenActivationState, request(packageName, arg0));
			}

			@Override
			public void setPenActivationToken(String packageName, String arg0) throws RemoteException {
				// Sent under TRANSACTION_setPenActivationToken, which the Stub handles in its case
				// 43.
				send(TRANSACTION_setPenActivationToken, request(packageName, arg0));
			}

			@Override
			public void setPenProperty(String packageName, String propertyName, String value) throws RemoteException {
				Parcel data = request(packageName, propertyName);
				data.writeString(value);
				send(TRANSACTION_setPenProperty, data);
			}

			@Override
			public void setPromptForAllPairingRequests(String packageName, boolean promptForAllPairingRequests) throws RemoteException {
				send(TRANSACTION_setPromptForAllPairingRequests, request(packageName, promptForAllPairingRequests));
			}

			@Override
			public void setScanAndConnectByService(boolean scanAndConnectByService) throws RemoteException {
				// No package name here: only the token and the flag as 1 or 0, as the Stub reads
				// it.
				Parcel data = request();
				data.writeInt(scanAndConnectByService ? 1 : 0);
				send(TRANSACTION_setScanAndConnectByService, data);
			}

			@Override
			public void setSoundOnSetting(String packageName, boolean soundOn) throws RemoteException {
				send(TRANSACTION_setSoundOnSetting, request(packageName, soundOn));
			}

			@Override
			public void setUpdatesCheckTriggered(boolean updatesCheckTriggered) throws RemoteException {
				Parcel data = request();
				data.writeInt(updatesCheckTriggered ? 1 : 0);
				send(TRANSACTION_setUpdatesCheckTriggered, data);
			}

			@Override
			public void showPenRegistrationView(String packageName) throws RemoteException {
				send(TRANSACTION_showPenRegistrationView, request(packageName));
			}

			@Override
			public void showPenSettingsView(String packageName) throws RemoteException {
				send(TRANSACTION_showPenSettingsView, request(packageName));
			}

			@Override
			public void skipFirmwareUploadToSmartpen(String packageName) throws RemoteException {
				send(TRANSACTION_skipFirmwareUploadToSmartpen, request(packageName));
			}

			@Override
			public void startFindingConnectedPen(String packageName) throws RemoteException {
				send(TRANSACTION_startFindingConnectedPen, request(packageName));
			}

			@Override
			public void startFirmwareUploadToSmartpen(String packageName) throws RemoteException {
				send(TRANSACTION_startFirmwareUploadToSmartpen, request(packageName));
			}

			@Override
			public void unpairThePen(String packageName) throws RemoteException {
				send(TRANSACTION_unpairThePen, request(packageName));
			}

			@Override
			public void startSession(String packageName, byte[] address, LSDeviceSessionCallback callback, LSSessionConnectionDataListener dataListener, LSSessionConnectionResultListener resultListener) throws RemoteException {
				// The address goes first, then the three listeners in the same order as
				// registerListeners; the Stub's startSession case reads them back in this order.
				Parcel data = request(packageName);
				data.writeByteArray(address);
				data.writeStrongBinder(binder(callback));
				data.writeStrongBinder(binder(dataListener));
				data.writeStrongBinder(binder(resultListener));
				send(TRANSACTION_startSession, data);
			}

			@Override
			public void stopFindingConnectedPen(String packageName) throws RemoteException {
				send(TRANSACTION_stopFindingConnectedPen, request(packageName));
			}

			@Override
			public void stopSession(String packageName) throws RemoteException {
				send(TRANSACTION_stopSession, request(packageName));
			}
		}
	}
}
