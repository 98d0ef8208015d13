package com.motorola.Dlna;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the media server for the access prompt: it records a visitor's access right
 * and registers the IDlnaDmsCallback that receives new access requests.
 */
public interface IDlnaDmsService extends IInterface
{
    public boolean addVisitor(String deviceMac, String deviceUDN, int accessRight) throws RemoteException;
    public void registerCallback(IDlnaDmsCallback cb) throws RemoteException;
    public void unregisterCallback(IDlnaDmsCallback cb) throws RemoteException;
    public void timeout(String mac) throws RemoteException;

    public static abstract class Stub extends Binder implements IDlnaDmsService
    {
        private static final String DESCRIPTOR = "com.motorola.Dlna.IDlnaDmsService";
        /** Codes are positional: append new methods, never renumber. */
        static final int TRANSACTION_addVisitor = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_timeout = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder is in this process,
         * and otherwise a Proxy that marshals each call.
         */
        public static IDlnaDmsService asInterface(IBinder obj)
        {
            if (obj == null)
                return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDlnaDmsService)
                return (IDlnaDmsService)iin;

            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each case reads the arguments in the order the matching Proxy method writes them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addVisitor:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceMac = data.readString();
                    String deviceUDN = data.readString();
                    int accessRight = data.readInt();
                    boolean _result = this.addVisitor(deviceMac, deviceUDN, accessRight);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IDlnaDmsCallback cb = IDlnaDmsCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IDlnaDmsCallback cb = IDlnaDmsCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_timeout:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String mac = data.readString();
                    this.timeout(mac);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** Client side, used when the binder lives in another process. */
        private static class Proxy implements IDlnaDmsService
        {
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

            public boolean addVisitor(String deviceMac, String deviceUDN, int accessRight) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceMac);
                    _data.writeString(deviceUDN);
                    _data.writeInt(accessRight);
                    mRemote.transact(Stub.TRANSACTION_addVisitor, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void registerCallback(IDlnaDmsCallback cb) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterCallback(IDlnaDmsCallback cb) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void timeout(String mac) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mac);
                    mRemote.transact(Stub.TRANSACTION_timeout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
