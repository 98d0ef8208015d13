/*
 * Defines a one-method status callback that can be called across processes through Binder. A
 * receiver subclasses Stub and implements onServiceStatus; a sender turns the receiver's IBinder
 * into an FRServiceListener with asInterface and calls it. Across processes the call goes through
 * Proxy, which packs the status int into a Parcel and transacts it, and Stub.onTransact unpacks it
 * and invokes the real method.
 */
package com.sydatra.frserviceinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This interface describes callback from Service
 */
public interface FRServiceListener extends IInterface {
    public void onServiceStatus(int status) throws RemoteException;

    public static abstract class Stub extends Binder implements FRServiceListener {
        private static final String DESCRIPTOR = "com.sydatra.frserviceinterface.FRServiceListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an FRServiceListener interface, generating a proxy if needed.
         */
        public static FRServiceListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process queryLocalInterface returns the Stub that attachInterface
            // registered under DESCRIPTOR, so calls skip parceling; otherwise a Proxy wraps the
            // remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof FRServiceListener))) {
                return ((FRServiceListener) iin);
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
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onServiceStatus: {
                    // Checks the interface token that Proxy writes first, rejecting data meant for
                    // another interface, before reading the status int.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onServiceStatus(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements FRServiceListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onServiceStatus(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    // Flags 0 makes this a two-way call that blocks until the receiver replies;
                    // readException then rethrows an exception the receiver reported.
                    mRemote.transact(Stub.TRANSACTION_onServiceStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // The parcels come from a shared pool via obtain, so they are returned here
                    // even if transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Stub.onTransact and Proxy both use this code, so the two ends agree on which method a
         * transaction names.
         */
        static final int TRANSACTION_onServiceStatus = (FIRST_CALL_TRANSACTION + 0);
    }
}
