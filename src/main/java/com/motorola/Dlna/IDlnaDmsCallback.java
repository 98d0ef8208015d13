/*
 * Defines a Binder interface with a single call, newAccess, whose six arguments travel in a
 * Parcel. Stub is the receiving side: onTransact checks the interface token, reads the arguments
 * in the order Proxy writes them, and calls the implementer's newAccess. Proxy is the sending side
 * that asInterface returns for a remote binder. It sends one-way, so the caller does not wait and
 * gets no reply.
 */
package com.motorola.Dlna;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDlnaDmsCallback extends android.os.IInterface {
	
	public static abstract class Stub extends android.os.Binder implements com.motorola.Dlna.IDlnaDmsCallback {
		private static final java.lang.String DESCRIPTOR = "com.motorola.Dlna.IDlnaDmsCallback";

		/**
		 * Only transaction code of this interface; Stub and Proxy must agree on it.
		 */
		static final int TRANSACTION_newAccess = IBinder.FIRST_CALL_TRANSACTION + 0;


		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDlnaDmsCallback interface, generating
		 * a proxy if needed.
		 */
		public static com.motorola.Dlna.IDlnaDmsCallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A binder from the same process returns the local object directly, which skips
			// parceling altogether.
			IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.motorola.Dlna.IDlnaDmsCallback))) {
				return ((com.motorola.Dlna.IDlnaDmsCallback)iin);
			}
			return new com.motorola.Dlna.IDlnaDmsCallback.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		/* (non-Javadoc)
		 * @see android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code)
			{
			// Answers a descriptor query with the interface name.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_newAccess: {
				// enforceInterface throws SecurityException when the token written by the sender
				// does not match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				// The read order must match Proxy's write order exactly: four strings, an int,
				// then a string.
				final String deviceID = data.readString();
				final String deviceName = data.readString();
				final String userName = data.readString();
				final String macAddress = data.readString();
				final int action = data.readInt();
				final String clientIP = data.readString();
				newAccess(deviceID, deviceName, userName, macAddress, action, clientIP);
				return true;
			}
			}
			// Unknown codes are left to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.motorola.Dlna.IDlnaDmsCallback {
			private android.os.IBinder mRemote;

			/**
			 * Constructor
			 * @param remote the remote binder to attach to the proxy
			 */
			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			/* (non-Javadoc)
			 * @see android.os.IInterface#asBinder()
			 */
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/* (non-Javadoc)
			 * @see com.motorola.Dlna.IDlnaDmsCallback#newAccess()
			 */
			public void newAccess(String deviceID, String deviceName, String userName,
					String macAddress,  int action, String clientIP) throws RemoteException {
				// The parcel comes from the shared pool and is recycled in finally, even when
				// transact throws.
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceID);
					_data.writeString(deviceName);
					_data.writeString(userName);
					_data.writeString(macAddress);
					_data.writeInt(action);
					_data.writeString(clientIP);
					// FLAG_ONEWAY with a null reply parcel means the call returns as soon as the
					// transaction is queued, and the receiver's exceptions are not reported back.
					mRemote.transact(TRANSACTION_newAccess, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
	
	public void newAccess(String deviceID, String deviceName, String userName,
			String macAddress,  int action, String clientIP) throws RemoteException;
}
