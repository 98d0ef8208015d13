/*
 * Defines a Binder callback contract with six calls reporting processing start and stop, progress
 * per item, finished or failed items, and a set of long ids linked to another long id. Stub
 * receives a transaction, verifies the interface token, reads the arguments in a fixed order and
 * calls the matching abstract method on the local implementation. Proxy wraps a remote IBinder and
 * writes the same arguments in the same order under the same transaction code. asInterface returns
 * the local object when one is registered in this process and a Proxy otherwise. Every call is
 * synchronous and rethrows an exception reported by the receiver.
 */
package com.sydatra.frserviceinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This interface describes processing callbacks from the service
 */
public interface FRServiceProcessingListener extends IInterface {
    public void onProcessingStarted() throws RemoteException;

    public void onProcessingStopped() throws RemoteException;

    public void onProcessingProgress(String itemPath, double itemProgress, double processingSpeed) throws RemoteException;

    public void onItemProcessed(long mediaId, String path) throws RemoteException;

    public void onItemProcessingError(String itemPath) throws RemoteException;

    public void onClustersTagChanged(long[] clusterIds, long personId) throws RemoteException;

    public static abstract class Stub extends Binder implements FRServiceProcessingListener {
        /**
         * Proxy writes this token and each Stub case checks it, so a caller using another
         * descriptor is refused.
         */
        private static final String DESCRIPTOR = "com.sydatra.frserviceinterface.FRServiceProcessingListener";

        public Stub() {
            // After this, queryLocalInterface with the descriptor returns this object, which
            // asInterface uses to skip the Proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an FRServiceProcessingListener interface, generating a proxy if needed.
         */
        public static FRServiceProcessingListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local match is returned as is; a null binder gives null; anything else is wrapped
            // in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof FRServiceProcessingListener) {
                return (FRServiceProcessingListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // The interface query only returns the descriptor, so no token check is done
                    // here.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onProcessingStarted: {
                    // enforceInterface throws a SecurityException when the token does not match,
                    // before the method is reached.
                    data.enforceInterface(DESCRIPTOR);
                    this.onProcessingStarted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProcessingStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onProcessingStopped();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProcessingProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    // The string, item progress and speed are read in the same order the Proxy
                    // writes them; a null string written by the caller comes back as null.
                    String _arg0 = data.readString();
                    double _arg1 = data.readDouble();
                    double _arg2 = data.readDouble();
                    this.onProcessingProgress(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onItemProcessed: {
                    data.enforceInterface(DESCRIPTOR);
                    // The long id is read before the path, matching the Proxy's write order.
                    long _arg0 = data.readLong();
                    String _arg1 = data.readString();
                    this.onItemProcessed(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onItemProcessingError: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onItemProcessingError(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClustersTagChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // createLongArray reads a length prefix followed by that many longs, and a
                    // null array written by the caller comes back as null; personId is read only
                    // after the whole array.
                    long[] _arg0 = data.createLongArray();
                    long _arg1 = data.readLong();
                    this.onClustersTagChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder, which handles its own system codes and reports false
            // otherwise.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements FRServiceProcessingListener {
            /**
             * The remote binder that receives every transaction from this proxy.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onProcessingStarted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Calls without arguments send only the interface token; flags of 0 make
                    // transact wait for the receiver to finish.
                    mRemote.transact(Stub.TRANSACTION_onProcessingStarted, _data, _reply, 0);
                    // readException rethrows an exception the receiving side wrote instead of
                    // writeNoException.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when the call
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProcessingStopped() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onProcessingStopped, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProcessingProgress(String itemPath, double itemProgress, double processingSpeed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here (string, then two doubles) must match the reads in
                    // Stub's case for this code.
                    _data.writeString(itemPath);
                    _data.writeDouble(itemProgress);
                    _data.writeDouble(processingSpeed);
                    mRemote.transact(Stub.TRANSACTION_onProcessingProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onItemProcessed(long mediaId, String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(mediaId);
                    // The id is written before the path, matching the order Stub reads them.
                    _data.writeString(path);
                    mRemote.transact(Stub.TRANSACTION_onItemProcessed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onItemProcessingError(String itemPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(itemPath);
                    mRemote.transact(Stub.TRANSACTION_onItemProcessingError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onClustersTagChanged(long[] clusterIds, long personId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeLongArray writes the length and then each element, which
                    // createLongArray in Stub reads back before personId.
                    _data.writeLongArray(clusterIds);
                    _data.writeLong(personId);
                    mRemote.transact(Stub.TRANSACTION_onClustersTagChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION shared by Stub and Proxy; changing the
         * numbering breaks calls between builds that disagree.
         */
        static final int TRANSACTION_onProcessingStarted = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onProcessingStopped = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onProcessingProgress = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onItemProcessed = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onItemProcessingError = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onClustersTagChanged = (FIRST_CALL_TRANSACTION + 5);
    }
}
