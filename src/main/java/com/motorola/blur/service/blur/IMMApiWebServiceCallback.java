package com.motorola.blur.service.blur;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the MMApi web-service proxy hands back the JSON reply of a
 * wsRequest. Stub is the receiving side and Proxy the sending side.
 */
public interface IMMApiWebServiceCallback extends android.os.IInterface {

	public static abstract class Stub extends android.os.Binder implements com.motorola.blur.service.blur.IMMApiWebServiceCallback {
		private static final java.lang.String DESCRIPTOR = "com.motorola.blur.service.blur.IMMApiWebServiceCallback";

		static final int TRANSACTION_wsResponse = IBinder.FIRST_CALL_TRANSACTION + 0;

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IMMApiWebServiceCallback interface, generating
		 * a proxy if needed.
		 */
		public static com.motorola.blur.service.blur.IMMApiWebServiceCallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.motorola.blur.service.blur.IMMApiWebServiceCallback))) {
				return ((com.motorola.blur.service.blur.IMMApiWebServiceCallback)iin);
			}
			return new com.motorola.blur.service.blur.IMMApiWebServiceCallback.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_wsResponse: {
				data.enforceInterface(DESCRIPTOR);
				wsResponse(data.readString());
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.motorola.blur.service.blur.IMMApiWebServiceCallback {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void wsResponse(String jsonMessage) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(jsonMessage);
					// One-way: the proxy does not wait for the client to handle the reply.
					mRemote.transact(TRANSACTION_wsResponse, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}

	public void wsResponse(String jsonMessage) throws RemoteException;
}
