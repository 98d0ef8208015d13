/*
 * Defines a cross-process Binder interface of nine calls, each taking strings or ints and
 * returning a boolean. A service extends Stub, whose onTransact reads the arguments from the
 * incoming Parcel and calls the matching abstract method. A client calls asInterface and gets
 * either the service object itself, when it lives in the same process, or a Proxy that marshals
 * each call into a transaction. For every transaction code, the order in which Proxy writes
 * arguments must match the order in which Stub reads them, or values land in the wrong parameters.
 */
package com.motorola.Dlna;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every call returns a boolean that crosses the Binder as an int, and throws RemoteException when
 * the transaction to the other process fails.
 */
public interface IDlnaDmsSetting extends IInterface
{
    public boolean removeVisitor(String deviceMac) throws RemoteException;
    public boolean removeAllVisitors(int accessRight) throws RemoteException;
    /**
     * Arguments are marshalled as two strings and then an int, in this order on both the Proxy and
     * the Stub side.
     */
    public boolean updateVisitor(String deviceMac, String deviceUDN, int accessRight) throws RemoteException;
    public boolean setSecurityLevel(int securityLev) throws RemoteException;
    public boolean setSharedCategory(String category) throws RemoteException;
    public boolean setDeviceName(String devName) throws RemoteException;
    public boolean setDeviceMode(int mode) throws RemoteException;
    public boolean setUploadEnable(int enabled) throws RemoteException;
    public boolean setLocation(String loc) throws RemoteException;

    /**
     * Receiving side of the interface: a concrete subclass supplies the nine methods, and this
     * class turns incoming transactions into calls on them.
     */
    public static abstract class Stub extends Binder implements IDlnaDmsSetting
    {
        /**
         * Written as the interface token by the Proxy and checked by the Stub, and also used as
         * the key for the local-object lookup, so both sides must use the identical string.
         */
        private static final String DESCRIPTOR = "com.motorola.Dlna.IDlnaDmsSetting";
        /**
         * Codes are offsets from IBinder.FIRST_CALL_TRANSACTION, which keeps them clear of
         * framework codes such as INTERFACE_TRANSACTION; Proxy and Stub share these constants, so
         * reordering them changes which method a code reaches.
         */
        static final int TRANSACTION_removeVisitor = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_removeAllVisitors = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateVisitor = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setSecurityLevel = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setSharedCategory = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setDeviceName = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setDeviceMode = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setUploadEnable = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setLocation = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub()
        {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface can
            // hand in-process callers the object directly without marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when one is registered under
         * DESCRIPTOR, and otherwise a new Proxy wrapping the remote binder.
         */
        public static IDlnaDmsSetting asInterface(IBinder obj)
        {
            if (obj == null)
                return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDlnaDmsSetting)
                return (IDlnaDmsSetting)iin;

            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        } 

        /**
         * Dispatches one incoming transaction by its code and returns true once a reply has been
         * written; the data Parcel is read in exactly the order the Proxy wrote it.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Framework query for the interface name; it is answered without an
                // interface-token check.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_removeVisitor:
                {
                    // Checks that the token written by the Proxy's writeInterfaceToken matches
                    // DESCRIPTOR; a mismatch throws SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String deviceMac = data.readString();
                    boolean _result = this.removeVisitor(deviceMac);
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException first and only then reads the int; true is sent as 1, false as
                    // 0.
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_removeAllVisitors:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int accessRight = data.readInt();
                    boolean _result = this.removeAllVisitors(accessRight);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_updateVisitor:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Read order is MAC string, UDN string, then the int, mirroring what
                    // Proxy.updateVisitor writes.
                    String deviceMac = data.readString();
                    String deviceUDN = data.readString();
                    int accessRight = data.readInt();
                    boolean _result = this.updateVisitor(deviceMac, deviceUDN, accessRight);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setSecurityLevel:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int securityLev = data.readInt();
                    boolean _result = this.setSecurityLevel(securityLev);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setSharedCategory:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String category = data.readString();
                    boolean _result = this.setSharedCategory(category);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setDeviceName:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String devName = data.readString();
                    boolean _result = this.setDeviceName(devName);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setDeviceMode:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    boolean _result = this.setDeviceMode(mode);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setUploadEnable:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int enabled = data.readInt();
                    boolean _result = this.setUploadEnable(enabled);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setLocation:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String loc = data.readString();
                    boolean _result = this.setLocation(loc);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Codes not listed above go to Binder.onTransact, which handles the framework's own
            // codes and reports anything else as unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used for a binder in another process: each method packs its arguments, sends
         * a transaction with its code, and unpacks the boolean reply.
         */
        private static class Proxy implements IDlnaDmsSetting
        {
            /**
             * Binder of the remote service that every transaction is sent through.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Returns the same DESCRIPTOR that is sent as the interface token.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * Takes two Parcels from the pool, writes the token and the argument, sends the
             * transaction with flags 0 so the call waits for the reply, then reads the status and
             * the result; the finally block recycles both Parcels even when transact or
             * readException throws.
             */
            public boolean removeVisitor(String deviceMac) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceMac);
                    mRemote.transact(Stub.TRANSACTION_removeVisitor, _data, _reply, 0);
                    // Rethrows, in this process, an exception that the Stub reported through the
                    // reply instead of the no-exception marker.
                    _reply.readException();
                    // Any nonzero int counts as true, so a reply of 1 yields true and 0 yields
                    // false.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean removeAllVisitors(int accessRight) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(accessRight);
                    mRemote.transact(Stub.TRANSACTION_removeAllVisitors, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean updateVisitor(String deviceMac, String deviceUDN, int accessRight) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Write order must stay MAC, UDN, access right to match the Stub's reads for
                    // this code.
                    _data.writeString(deviceMac);
                    _data.writeString(deviceUDN);
                    _data.writeInt(accessRight);
                    mRemote.transact(Stub.TRANSACTION_updateVisitor, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean setSecurityLevel(int securityLev) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(securityLev);
                    // Same sequence as removeVisitor: token, one int argument, a synchronous
                    // transact, then the status and a 1/0 result.
                    mRemote.transact(Stub.TRANSACTION_setSecurityLevel, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean setSharedCategory(String category) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(category);
                    // The string is written as-is; what a null category becomes on the service
                    // side is up to the Stub implementation.
                    mRemote.transact(Stub.TRANSACTION_setSharedCategory, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean setDeviceName(String devName) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(devName);
                    mRemote.transact(Stub.TRANSACTION_setDeviceName, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean setDeviceMode(int mode) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setDeviceMode, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean setUploadEnable(int enabled) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled);
                    // The int is passed through unchanged; the service decides what each value
                    // means.
                    mRemote.transact(Stub.TRANSACTION_setUploadEnable, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean setLocation(String loc) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(loc);
                    // Last of the nine calls, using the highest code, FIRST_CALL_TRANSACTION + 8.
                    mRemote.transact(Stub.TRANSACTION_setLocation, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
