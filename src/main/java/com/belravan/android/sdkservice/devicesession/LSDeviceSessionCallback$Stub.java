package com.belravan.android.sdkservice.devicesession;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.belravan.android.sdkservice.devicesession.device.LSDeviceConnection;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.android.sdkservice.transport.LSTransport;

/**
 * Device Session CallBack Stub
 */
public abstract class LSDeviceSessionCallback$Stub extends Binder implements LSDeviceSessionCallback {

    private static final String DESCRIPTOR = "com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback";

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
    public LSDeviceSessionCallback$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Generic stub retrieval
     */
    public static LSDeviceSessionCallback asInterface(IBinder binder) {
        LSDeviceSessionCallback callback;
        if (binder == null)
            return null;

        IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
        if (iinterface != null && (iinterface instanceof LSDeviceSessionCallback))
            callback = (LSDeviceSessionCallback) iinterface;
        else
            callback = new LSDeviceSessionCallback$Stub$Proxy(binder);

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

        boolean result = true;

        switch (code) {

            case TRANSACTION_onStateChanged: // '\001'
                parcelIn.enforceInterface(DESCRIPTOR);
                onStateChanged(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
                                parcelIn.readInt() == 0 ? null : LSTransport.CREATOR.createFromParcel(parcelIn),
                                parcelIn.readInt() != 0);
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onPresentingModalAlert: // '\002'
                parcelIn.enforceInterface(DESCRIPTOR);
                LSDeviceSession session = parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn);
                String contents = parcelIn.readString();
                boolean flag = onPresentingModalAlert(session, contents);
                parcelOut.writeNoException();
                parcelOut.writeInt(flag ? 1 : 0);
                break;

            case TRANSACTION_onDeviceObserved: // '\003'
                parcelIn.enforceInterface(DESCRIPTOR);
                onDeviceObserved(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
                                parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn),
                                parcelIn.readInt() == 0 ? null : LSTransport.CREATOR.createFromParcel(parcelIn));
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onUpdatedDeviceRecordsDeviceSession: // '\004'
                parcelIn.enforceInterface(DESCRIPTOR);
                onUpdatedDeviceRecordsDeviceSession(parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn),
                                parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn),
                                parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn));
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onAttemptedConnection: // '\005'
                parcelIn.enforceInterface(DESCRIPTOR);
                LSDeviceSession session1 = parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn);
                LSDeviceRecord record = parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn);
                LSTransport transport = parcelIn.readInt() == 0 ? null : LSTransport.CREATOR.createFromParcel(parcelIn);
                flag = onAttemptedConnection(session1, record, transport);
                parcelOut.writeNoException();
                parcelOut.writeInt(flag ? 1 : 0);
                break;

            case TRANSACTION_onConnectedDevice: // '\006'
                parcelIn.enforceInterface(DESCRIPTOR);
                LSDeviceSession session2 = parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn);
                LSDeviceConnection connection = parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn);
                flag = onConnectedDevice(session2, connection);
                parcelOut.writeNoException();
                parcelOut.writeInt(flag ? 1 : 0);
                break;

            case TRANSACTION_onConnectedDeviceEvent: // '\007'
                parcelIn.enforceInterface(DESCRIPTOR);
                LSDeviceSession session3 = parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn);
                LSDeviceRecord record2 = parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn);
                LSDeviceConnection connection2 = parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn);
                flag = onConnectedDeviceEvent(session3, record2, connection2);
                parcelOut.writeNoException();
                parcelOut.writeInt(flag ? 1 : 0);
                break;

            case TRANSACTION_onOpenedDevice: // '\b'
                parcelIn.enforceInterface(DESCRIPTOR);
                LSDeviceSession session4 = parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn);
                LSDeviceConnection connection3 = parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn);
                onOpenedDevice(session4, connection3);
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onOpenedDeviceEvent: // '\t'
                parcelIn.enforceInterface(DESCRIPTOR);
                LSDeviceSession session5 = parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn);
                LSDeviceRecord record3 = parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn);
                LSDeviceConnection connection4 = parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn);
                onOpenedDeviceEvent(session5, record3, connection4);
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onDisconnectedDevice: // '\n'
                parcelIn.enforceInterface(DESCRIPTOR);
                LSDeviceSession session6 = parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn);
                LSDeviceConnection connection5 = parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn);
                onDisconnectedDevice(session6, connection5);
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onClosedDevice: // '\013'
                parcelIn.enforceInterface(DESCRIPTOR);
                LSDeviceSession session7 = parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn);
                LSDeviceConnection connection6 = parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn);
                onClosedDevice(session7, connection6);
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onScanningStopped: // '\f'
                parcelIn.enforceInterface(DESCRIPTOR);
                LSDeviceSession session9 = parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn);
                LSDeviceConnection connection8 = parcelIn.readInt() == 0 ? null : LSDeviceConnection.CREATOR.createFromParcel(parcelIn);
                onScanningStopped(session9, connection8);
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onDeviceAutoPaired: // '\r'
                parcelIn.enforceInterface(DESCRIPTOR);
                LSDeviceSession session10 = parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn);
                LSDeviceRecord record5 = parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn);
                onDeviceAutoPaired(session10, record5);
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onPairingTableFull: // '\016'
                parcelIn.enforceInterface(DESCRIPTOR);
                LSDeviceSession session11 = parcelIn.readInt() == 0 ? null : LSDeviceSession.CREATOR.createFromParcel(parcelIn);
                LSDeviceRecord record6 = parcelIn.readInt() == 0 ? null : LSDeviceRecord.CREATOR.createFromParcel(parcelIn);
                onPairingTableFull(session11, record6);
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onFirmwareVersionUpdate: // '\017'
                parcelIn.enforceInterface(DESCRIPTOR);
                String btFwVersion = parcelIn.readString();
                String rxtFwVersion = parcelIn.readString();
                boolean mustUpdate = parcelIn.readInt() != 0;
                onFirmwareVersionUpdate(btFwVersion, rxtFwVersion, mustUpdate);
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onFirmwareUpdateStart: // '\020'
                parcelIn.enforceInterface(DESCRIPTOR);
                boolean x = parcelIn.readInt() != 0;
                String deviceName = parcelIn.readString();
                String deviceSerial = parcelIn.readString();
                onFirmwareUpdateStart(x, deviceName, deviceSerial);
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onFirmwareUpdateUpdate: // '\021'
                parcelIn.enforceInterface(DESCRIPTOR);
                int m = parcelIn.readInt();
                int n = parcelIn.readInt();
                float percent = parcelIn.readFloat();
                onFirmwareUpdateUpdate(m, n, percent);
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onFirmwareUpdateComplete: // '\022'
                parcelIn.enforceInterface(DESCRIPTOR);
                onFirmwareUpdateComplete();
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onFirmwareInstallStart: // '\023'
                parcelIn.enforceInterface(DESCRIPTOR);
                onFirmwareInstallStart();
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onFirmwareInstallComplete: // '\024'
                parcelIn.enforceInterface(DESCRIPTOR);
                onFirmwareInstallComplete();
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onFirmwareUpdateDisconnect: // '\025'
                parcelIn.enforceInterface(DESCRIPTOR);
                onFirmwareUpdateDisconnect();
                parcelOut.writeNoException();
                break;

            case TRANSACTION_onFirmwareUpdateFailed: // '\026'
                parcelIn.enforceInterface(DESCRIPTOR);
                String errorMessage = parcelIn.readString();
                onFirmwareUpdateFailed(errorMessage);
                parcelOut.writeNoException();
                break;

            case android.os.IBinder.INTERFACE_TRANSACTION: // '_NTF'
                parcelOut.writeString(DESCRIPTOR);
                break;

            default:
                result = super.onTransact(code, parcelIn, parcelOut, flags);
                break;

        }

        return result;
    }
}
