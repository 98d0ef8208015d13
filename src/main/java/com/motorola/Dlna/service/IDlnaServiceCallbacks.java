/*
 * Carries eleven notification calls (device added, removed or changed, device list, errors,
 * transport state, seek and progress values, file info, user notices) across an Android Binder,
 * with each call returning nothing. A sender gets an implementation from Stub.asInterface. For a
 * binder in another process, each Proxy method writes DESCRIPTOR and its arguments into a Parcel
 * and sends them under that method's transaction code. On the receiving side, onTransact checks
 * the token, reads the same values in the same order, calls the abstract method and writes an
 * empty success reply. The transaction codes and per-method argument order are the state both
 * sides share, so they must change together.
 */
package com.motorola.Dlna.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which DlnaCommonService reports device and player events to the Play-On
 * screens. Stub is the receiving side and Proxy the sending side.
 */
public interface IDlnaServiceCallbacks extends IInterface
{
    /**
     * Each parameter list below fixes the order in which Proxy writes and Stub reads the values;
     * reordering parameters on one side only makes every later read take the wrong field.
     */
    public void addDevice(int deviceType, String udn, String name) throws RemoteException;
    public void removeDevice(int deviceType, String udn, String name) throws RemoteException;
    public void updateDeviceStatus(int deviceType, String udn, String name, boolean status) throws RemoteException;
    public void reportError(int errCode, String friendlyName) throws RemoteException;
    public void setSeekProgress(int seekProgress) throws RemoteException;
    /**
     * The boolean travels as an int, like every boolean in this interface, and is decoded on
     * arrival as any nonzero value meaning true.
     */
    public void updateTransportState(int errCode, int transportState, boolean sameSession) throws RemoteException;
    /**
     * The two arrays are written as separate values, and neither side checks that they have the
     * same length, so any pairing by index is left to the implementation.
     */
    public void updateDevicesList(int deviceType, String[] udnList, String[] nameList) throws RemoteException;
    public void setDevice(boolean successFailure, String name, String status) throws RemoteException;
    /**
     * The Bundle may be null; a leading int marker tells the receiver whether a Bundle follows.
     */
    public void setFileInfo(Bundle fileInfo) throws RemoteException;
    public void notifyUser(String friendlyName) throws RemoteException;
    public void updateProgress(int progressStatus, String action) throws RemoteException;

    public static abstract class Stub extends Binder implements IDlnaServiceCallbacks
    {
        /**
         * Written as the first value of every call and checked by enforceInterface before any
         * argument is read, it is also the key under which the constructor registers the local
         * object, so the string must be identical in sender and receiver.
         */
        private static final String DESCRIPTOR = "com.motorola.Dlna.service.IDlnaServiceCallbacks";
        /** Codes are positional: append new methods, never renumber. */
        static final int TRANSACTION_addDevice = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_removeDevice = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateDeviceStatus = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_reportError = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setSeekProgress = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_updateTransportState = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_updateDevicesList = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setDevice = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setFileInfo = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_notifyUser = IBinder.FIRST_CALL_TRANSACTION + 9;
        /**
         * With IBinder.FIRST_CALL_TRANSACTION equal to 1, the codes run from 1 for addDevice to 11
         * for updateProgress, and the same constants are used by Proxy and onTransact.
         */
        static final int TRANSACTION_updateProgress = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub()
        {
            // Registering this object under DESCRIPTOR makes queryLocalInterface on this binder
            // return it, which is what lets asInterface return it directly inside the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder is in this process,
         * and otherwise a Proxy that marshals each call.
         */
        public static IDlnaServiceCallbacks asInterface(IBinder obj)
        {
            if (obj == null)
                return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the local case, calls go straight to the implementation on the caller's thread
            // with no parceling, so arrays and Bundles reach it as the very objects the caller
            // passed.
            if (iin != null && iin instanceof IDlnaServiceCallbacks)
                return (IDlnaServiceCallbacks)iin;

            // A new Proxy is created on each call that reaches this line; nothing here caches it.
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            // The Stub is itself the Binder, so the receiving object and the binder handed to
            // other processes are the same instance.
            return this;
        }

        /**
         * Each case reads the arguments in the order the matching Proxy method writes them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // This case answers a descriptor query and takes no arguments, so it skips
                // enforceInterface.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addDevice:
                {
                    // enforceInterface consumes the token Proxy wrote first and throws a
                    // SecurityException when it is not DESCRIPTOR, so nothing is read from a
                    // parcel meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    int deviceType = data.readInt();
                    String udn = data.readString();
                    String name = data.readString();
                    this.addDevice(deviceType, udn, name);
                    // All methods are void, so the reply holds only this success header, which
                    // Proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeDevice:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int deviceType = data.readInt();
                    String udn = data.readString();
                    String name = data.readString();
                    this.removeDevice(deviceType, udn, name);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateDeviceStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int deviceType = data.readInt();
                    String udn = data.readString();
                    String name = data.readString();
                    // Proxy writes 1 or 0; any nonzero value read here gives true.
                    boolean status = (0 != data.readInt());
                    this.updateDeviceStatus(deviceType, udn, name, status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportError:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int errCode = data.readInt();
                    String friendlyName = data.readString();
                    this.reportError(errCode, friendlyName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSeekProgress:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int seekProgress = data.readInt();
                    this.setSeekProgress(seekProgress);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateTransportState:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int errCode = data.readInt();
                    int transportState = data.readInt();
                    boolean sameSession = (0 != data.readInt());
                    this.updateTransportState(errCode, transportState, sameSession);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateDevicesList:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int deviceType = data.readInt();
                    // Each array is rebuilt from the length and strings that writeStringArray put
                    // in the parcel, giving the receiver its own array instances.
                    String[] udnList = data.createStringArray();
                    String[] nameList = data.createStringArray();
                    this.updateDevicesList(deviceType, udnList, nameList);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDevice:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean successFailure = (0 != data.readInt());
                    String name = data.readString();
                    String status = data.readString();
                    this.setDevice(successFailure, name, status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFileInfo:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The marker comes first: 0 yields null without reading further, and 1 means a
                    // Bundle was written after it, exactly as setFileInfo in Proxy does.
                    Bundle fileInfo = ((0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null);
                    this.setFileInfo(fileInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyUser:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String friendlyName = data.readString();
                    this.notifyUser(friendlyName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateProgress:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int progressStatus = data.readInt();
                    String action = data.readString();
                    this.updateProgress(progressStatus, action);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /** Client side, used when the binder lives in another process. */
        private static class Proxy implements IDlnaServiceCallbacks
        {
            /**
             * The remote binder every transaction is sent through; asBinder hands it back so
             * callers identify the connection by the binder rather than by this wrapper.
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

            public String getInterfaceDescriptor()
            {
                // Answered from the constant, without a transaction to the remote side.
                return DESCRIPTOR;
            }

            public void addDevice(int deviceType, String udn, String name) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                // Both Parcels come from the shared pool and are returned in finally even if
                // transact or readException throws, so neither may be touched after the method
                // returns.
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must precede the arguments because enforceInterface on the
                    // receiving side reads it before anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceType);
                    _data.writeString(udn);
                    _data.writeString(name);
                    // Flags 0 makes the call synchronous: the caller blocks until the receiving
                    // method returns, and transact throws RemoteException if the remote process
                    // cannot be reached.
                    mRemote.transact(Stub.TRANSACTION_addDevice, _data, _reply, 0);
                    // readException reads the reply header and rethrows any exception the
                    // receiving side recorded there, so a failure on that side surfaces here in
                    // the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void removeDevice(int deviceType, String udn, String name) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceType);
                    _data.writeString(udn);
                    _data.writeString(name);
                    mRemote.transact(Stub.TRANSACTION_removeDevice, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateDeviceStatus(int deviceType, String udn, String name, boolean status) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceType);
                    _data.writeString(udn);
                    _data.writeString(name);
                    // Encoded as 1 for true and 0 for false, matching the nonzero check in
                    // onTransact.
                    _data.writeInt(status ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_updateDeviceStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void reportError(int errCode, String friendlyName) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errCode);
                    _data.writeString(friendlyName);
                    mRemote.transact(Stub.TRANSACTION_reportError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setSeekProgress(int seekProgress) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(seekProgress);
                    mRemote.transact(Stub.TRANSACTION_setSeekProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateTransportState(int errCode, int transportState, boolean sameSession) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errCode);
                    _data.writeInt(transportState);
                    // The third int carries sameSession; the two ints before it must stay in
                    // errCode, transportState order because the receiver reads them positionally.
                    _data.writeInt(sameSession ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_updateTransportState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateDevicesList(int deviceType, String[] udnList, String[] nameList) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceType);
                    // udnList is written before nameList, and onTransact reads them in that same
                    // order.
                    _data.writeStringArray(udnList);
                    _data.writeStringArray(nameList);
                    mRemote.transact(Stub.TRANSACTION_updateDevicesList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setDevice(boolean successFailure, String name, String status) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(successFailure ? 1 : 0);
                    _data.writeString(name);
                    _data.writeString(status);
                    mRemote.transact(Stub.TRANSACTION_setDevice, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setFileInfo(Bundle fileInfo) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: a non-null Bundle is sent as 1 followed by its contents, and a null
                    // one as 0 alone, which the receiver turns back into null.
                    if (fileInfo != null) {
                        _data.writeInt(1);
                        fileInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setFileInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void notifyUser(String friendlyName) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null friendlyName is written as a null string and read back as null by
                    // readString.
                    _data.writeString(friendlyName);
                    mRemote.transact(Stub.TRANSACTION_notifyUser, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateProgress(int progressStatus, String action) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(progressStatus);
                    // progressStatus precedes action, matching the two reads in the updateProgress
                    // case of onTransact.
                    _data.writeString(action);
                    mRemote.transact(Stub.TRANSACTION_updateProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
