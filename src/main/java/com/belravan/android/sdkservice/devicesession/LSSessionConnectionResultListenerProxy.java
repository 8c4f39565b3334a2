package com.belravan.android.sdkservice.devicesession;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.belravan.android.sdkservice.devicesession.device.LSDeviceConnection;

class LSSessionConnectionResultListenerProxy implements LSSessionConnectionResultListener {
    private IBinder mRemote;

    LSSessionConnectionResultListenerProxy(IBinder remote)
    {
        mRemote = remote;
    }

    public IBinder asBinder()
    {
        return mRemote;
    }

    public String getInterfaceDescriptor()
    {
        return "com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener";
    }

    public void onSessionConnectionResult(boolean success, LSDeviceConnection connection, String msg) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener");
            _data.writeInt(success ? 1 : 0);
            if (connection!=null) {
                _data.writeInt(1);
                connection.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeString(msg);
            mRemote.transact(LSSessionConnectionResultListenerStub.TRANSACTION_onSessionConnectionResult, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void onSessionInitialized(boolean success, LSDeviceSession session, String msg) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener");
            _data.writeInt(success ? 1 : 0);
            if (session!=null) {
                _data.writeInt(1);
                session.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeString(msg);
            mRemote.transact(LSSessionConnectionResultListenerStub.TRANSACTION_onSessionInitialized, _data, _reply, 0);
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
            _data.writeInterfaceToken("com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener");
            _data.writeInt(success ? 1 : 0);
            if (session!=null) {
                _data.writeInt(1);
                session.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeString(msg);
            mRemote.transact(LSSessionConnectionResultListenerStub.TRANSACTION_onSessionPaused, _data, _reply, 0);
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
            _data.writeInterfaceToken("com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener");
            _data.writeInt(success ? 1 : 0);
            if (session!=null) {
                _data.writeInt(1);
                session.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeString(msg);
            mRemote.transact(LSSessionConnectionResultListenerStub.TRANSACTION_onSessionResumed, _data, _reply, 0);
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
            _data.writeInterfaceToken("com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener");
            _data.writeInt(success ? 1 : 0);
            if (session!=null) {
                _data.writeInt(1);
                session.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeString(msg);
            mRemote.transact(LSSessionConnectionResultListenerStub.TRANSACTION_onSessionStarted, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void onSessionStopped(boolean success, LSDeviceSession session, String msg) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener");
            _data.writeInt(success ? 1 : 0);
            if (session!=null) {
                _data.writeInt(1);
                session.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeString(msg);
            mRemote.transact(LSSessionConnectionResultListenerStub.TRANSACTION_onSessionStopped, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
