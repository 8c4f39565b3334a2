package com.belravan.android.sdkservice.devicesession;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.belravan.android.sdkservice.devicesession.device.LSDeviceConnection;

public abstract class LSSessionConnectionResultListenerStub extends Binder implements LSSessionConnectionResultListener {

    private static final String DESCRIPTOR = "com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener";
    static final int TRANSACTION_onSessionConnectionResult = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onSessionInitialized = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_onSessionPaused = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_onSessionResumed = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_onSessionStarted = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_onSessionStopped = IBinder.FIRST_CALL_TRANSACTION + 5;

    public LSSessionConnectionResultListenerStub()
    {
        this.attachInterface(this, "com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener");
    }
    public static LSSessionConnectionResultListener asInterface(IBinder binder)
    {
        LSSessionConnectionResultListener listener;
        if (binder == null) {
            listener = null;
        } else {
            IInterface iface = binder.queryLocalInterface("com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener");
            if (iface!=null && iface instanceof LSSessionConnectionResultListener) {
                listener = (LSSessionConnectionResultListener)iface;
            } else {
                listener = new LSSessionConnectionResultListenerProxy(binder);
            }
        }

        return listener;
    }

    public IBinder asBinder()
    {
        return this;
    }

    public boolean onTransact(int code, Parcel parcel1, Parcel parcel2, int flags) throws RemoteException
    {
        boolean retval = false;
        switch(code) {
            case TRANSACTION_onSessionConnectionResult: {
                parcel1.enforceInterface(DESCRIPTOR);
                boolean success = parcel1.readInt()!=0;
                LSDeviceConnection deviceconnection;
                if (parcel1.readInt()!=0) {
                    deviceconnection = (LSDeviceConnection)LSDeviceConnection.CREATOR.createFromParcel(parcel1);
                } else {
                    deviceconnection = null;
                }

                String s = parcel1.readString();
                onSessionConnectionResult(success, deviceconnection, s);
                parcel2.writeNoException();
                retval = true;
            }
            break;

            case TRANSACTION_onSessionInitialized: {
                parcel1.enforceInterface(DESCRIPTOR);
                boolean success = parcel1.readInt()!=0;
                LSDeviceSession devicesession;
                if (parcel1.readInt()!=0) {
                    devicesession = (LSDeviceSession)LSDeviceSession.CREATOR.createFromParcel(parcel1);
                } else {
                    devicesession = null;
                }

                String s = parcel1.readString();
                onSessionInitialized(success, devicesession, s);
                parcel2.writeNoException();
                retval = true;
            }
            break;

            case TRANSACTION_onSessionPaused: {
                parcel1.enforceInterface(DESCRIPTOR);
                boolean success = parcel1.readInt()!=0;
                LSDeviceSession devicesession;
                if (parcel1.readInt()!=0) {
                    devicesession = (LSDeviceSession)LSDeviceSession.CREATOR.createFromParcel(parcel1);
                } else {
                    devicesession = null;
                }

                String s = parcel1.readString();
                onSessionPaused(success, devicesession, s);
                parcel2.writeNoException();
                retval = true;
            }
            break;

            case TRANSACTION_onSessionResumed: {
                parcel1.enforceInterface(DESCRIPTOR);
                boolean success = parcel1.readInt()!=0;
                LSDeviceSession devicesession;
                if (parcel1.readInt()!=0) {
                    devicesession = (LSDeviceSession)LSDeviceSession.CREATOR.createFromParcel(parcel1);
                } else {
                    devicesession = null;
                }
                String s = parcel1.readString();
                onSessionResumed(success, devicesession, s);
                parcel2.writeNoException();
                retval = true;
            }
            break;


            case TRANSACTION_onSessionStarted: {
                parcel1.enforceInterface(DESCRIPTOR);
                boolean success = parcel1.readInt()!=0;
                LSDeviceSession devicesession;
                if (parcel1.readInt()!=0) {
                    devicesession = (LSDeviceSession)LSDeviceSession.CREATOR.createFromParcel(parcel1);
                } else {
                    devicesession = null;
                }
                String s = parcel1.readString();
                onSessionStarted(success, devicesession, s);
                parcel2.writeNoException();
                retval = true;
            }
            break;


            case TRANSACTION_onSessionStopped: {
                parcel1.enforceInterface(DESCRIPTOR);
                boolean success = parcel1.readInt()!=0;
                LSDeviceSession devicesession;
                if (parcel1.readInt()!=0) {
                    devicesession = (LSDeviceSession)LSDeviceSession.CREATOR.createFromParcel(parcel1);
                } else {
                    devicesession = null;
                }
                String s = parcel1.readString();
                onSessionStopped(success, devicesession, s);
                parcel2.writeNoException();
                retval = true;
            }
            break;


            case INTERFACE_TRANSACTION:
                parcel2.writeString(DESCRIPTOR);
                retval = true;
                break;


            default:
                retval = super.onTransact(code, parcel1, parcel2, flags);
                break;

        }
        return retval;
     }
}
