/*
 * Defines a Binder callback contract for two events keyed by an int session id, the second of
 * which also carries two optional parcelable objects. A local implementation extends Stub, whose
 * onTransact checks the interface token, unpacks the arguments and calls the matching abstract
 * method. A remote caller uses Proxy, which writes the token and the arguments in exactly the
 * order Stub reads them. asInterface chooses between the in-process object and a Proxy. Both sides
 * must share the descriptor, the transaction codes and the argument order, and every call waits
 * for the reply and rethrows any exception the receiver reported.
 */
package com.sydatra.frserviceinterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This interface describes highlight reel generation callbacks from the service
 */
public interface FRServiceHighlightReelListener extends IInterface {
    public void onGenerationStarted(int sessionId) throws RemoteException;

    public void onGenerationFinished(int sessionId, FRHighlightReelParameters parameters, FRHighlightReelIndex index) throws RemoteException;

    public static abstract class Stub extends Binder implements FRServiceHighlightReelListener {
        /**
         * Proxy writes this string as the interface token and Stub checks it with
         * enforceInterface, so both ends must use the identical value.
         */
        private static final String DESCRIPTOR = "com.sydatra.frserviceinterface.FRServiceHighlightReelListener";

        public Stub() {
            // Registering the object under the descriptor lets queryLocalInterface in asInterface
            // return it directly when caller and implementation share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an FRServiceHighlightReelListener interface, generating a proxy if needed.
         */
        public static FRServiceHighlightReelListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so the object is used
            // directly and no parceling happens; otherwise calls go through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof FRServiceHighlightReelListener) {
                return (FRServiceHighlightReelListener) iin;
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
                    // The interface query is answered with the descriptor alone, without checking
                    // a token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onGenerationStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onGenerationStarted(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGenerationFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // Each nullable object is preceded by an int flag, where 0 means null and any
                    // other value means a parceled object follows; the reads must mirror the
                    // Proxy's write order: id, parameters flag and body, index flag and body.
                    FRHighlightReelParameters _arg1 = (0 != data.readInt()) ? FRHighlightReelParameters.CREATOR.createFromParcel(data) : null;
                    FRHighlightReelIndex _arg2 = (0 != data.readInt()) ? FRHighlightReelIndex.CREATOR.createFromParcel(data) : null;
                    this.onGenerationFinished(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder, which handles its own system codes and returns
            // false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements FRServiceHighlightReelListener {
            /**
             * The remote binder that every call is sent through.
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
            public void onGenerationStarted(int sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    // Flags of 0 make this a blocking two-way call, and readException rethrows an
                    // exception the receiver wrote instead of writeNoException.
                    mRemote.transact(Stub.TRANSACTION_onGenerationStarted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGenerationFinished(int sessionId, FRHighlightReelParameters parameters, FRHighlightReelIndex index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    if (parameters != null) {
                        // A flag of 1 tells Stub that a parceled object follows; 0 is written for
                        // null.
                        _data.writeInt(1);
                        parameters.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (index != null) {
                        _data.writeInt(1);
                        index.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onGenerationFinished, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Stub's switch and Proxy both use these codes, so reordering or renumbering them breaks
         * calls between builds that disagree.
         */
        static final int TRANSACTION_onGenerationStarted = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onGenerationFinished = (FIRST_CALL_TRANSACTION + 1);
    }
}
