package com.motorola.blur.service.blur;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the MMApi web-service proxy, a service of the CCE app. A client registers a
 * callback under its own id, then sends JSON requests with wsRequest; each reply comes back later
 * through the callback registered under that id. Stub is the service side and Proxy the client
 * side.
 */
public interface IMMApiWebService extends android.os.IInterface {

	public static abstract class Stub extends android.os.Binder implements com.motorola.blur.service.blur.IMMApiWebService {
		private static final java.lang.String DESCRIPTOR = "com.motorola.blur.service.blur.IMMApiWebService";

		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_wsRequest = IBinder.FIRST_CALL_TRANSACTION + 2;

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IMMApiWebService interface, generating
		 * a proxy if needed.
		 */
		public static com.motorola.blur.service.blur.IMMApiWebService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.motorola.blur.service.blur.IMMApiWebService))) {
				return ((com.motorola.blur.service.blur.IMMApiWebService)iin);
			}
			return new com.motorola.blur.service.blur.IMMApiWebService.Stub.Proxy(obj);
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
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				final String id = data.readString();
				registerCallback(id, IMMApiWebServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				unregisterCallback(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_wsRequest: {
				data.enforceInterface(DESCRIPTOR);
				final String id = data.readString();
				final String request = data.readString();
				wsRequest(id, request, data.createByteArray());
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.motorola.blur.service.blur.IMMApiWebService {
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

			public void registerCallback(String id, IMMApiWebServiceCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(id);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void unregisterCallback(String id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(id);
					mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void wsRequest(String id, String request, byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(id);
					_data.writeString(request);
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_wsRequest, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	/** Replies to requests sent under id go to callback, replacing any earlier one. */
	public void registerCallback(String id, IMMApiWebServiceCallback callback) throws RemoteException;

	public void unregisterCallback(String id) throws RemoteException;

	/**
	 * Queues one JSON request; it returns at once and the reply arrives through the callback
	 * registered under id. data is an optional binary body.
	 */
	public void wsRequest(String id, String request, byte[] data) throws RemoteException;
}
