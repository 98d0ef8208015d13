package com.motorola.Dlna.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of DlnaCommonService: the device finder and the remote player, for the Play-On
 * screens. Stub is the service side and Proxy the client side.
 */
public interface IDlnaService extends IInterface
{
    public int registerCallback(IDlnaServiceCallbacks cb) throws RemoteException;
    public void unregisterCallback(IDlnaServiceCallbacks cb) throws RemoteException;
    public void startDeviceFinder(boolean addLocal, boolean connectTo) throws RemoteException;
    public boolean scan(int deviceType, boolean unMark, boolean addLocal) throws RemoteException;
    public void getDeviceList(int deviceType) throws RemoteException;
    public void setCurrentDeviceSelection(int deviceType, String deviceUDN, boolean userAction) throws RemoteException;
    public void startPlayerService(Bundle bundle) throws RemoteException;
    public void stopPlayerService() throws RemoteException;
    public void startNewSession() throws RemoteException;
    public Bundle getData(String key) throws RemoteException;
    public String getPlayMode() throws RemoteException;
    public void prev() throws RemoteException;
    public void next() throws RemoteException;
    public void pause() throws RemoteException;
    public int getProgress() throws RemoteException;
    public String getAvtState() throws RemoteException;
    public void seek(int duration) throws RemoteException;
    public void seekStopTouch() throws RemoteException;
    public long duration() throws RemoteException;
    public long position() throws RemoteException;
    public boolean isPlaying() throws RemoteException;
    public int getMaxVolume() throws RemoteException;
    public int getCurVolume() throws RemoteException;
    public void keyVolume(int delta) throws RemoteException;
    public int getContentSourceType() throws RemoteException;
    public String getRendererName() throws RemoteException;
    public void startSlideShow(int slideshowId, long interval, boolean shuffle) throws RemoteException;
    public void exitSlideShow() throws RemoteException;
    public void disconnect(boolean stopMedia) throws RemoteException;
    public void stopDlnaServices() throws RemoteException;

    public static abstract class Stub extends Binder implements IDlnaService
    {
        private static final String DESCRIPTOR = "com.motorola.Dlna.service.IDlnaService";
        /** Codes are positional: append new methods, never renumber. */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startDeviceFinder = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_scan = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getDeviceList = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setCurrentDeviceSelection = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_startPlayerService = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_stopPlayerService = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_startNewSession = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getData = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getPlayMode = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_prev = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getProgress = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getAvtState = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_seek = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_seekStopTouch = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_duration = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_position = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getMaxVolume = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getCurVolume = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_keyVolume = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_getContentSourceType = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getRendererName = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_startSlideShow = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_exitSlideShow = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_stopDlnaServices = IBinder.FIRST_CALL_TRANSACTION + 29;

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder is in this process,
         * and otherwise a Proxy that marshals each call.
         */
        public static IDlnaService asInterface(IBinder obj)
        {
            if (obj == null)
                return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDlnaService)
                return (IDlnaService)iin;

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
                case TRANSACTION_registerCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IDlnaServiceCallbacks cb = IDlnaServiceCallbacks.Stub.asInterface(data.readStrongBinder());
                    int _result = this.registerCallback(cb);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IDlnaServiceCallbacks cb = IDlnaServiceCallbacks.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startDeviceFinder:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean addLocal = (0 != data.readInt());
                    boolean connectTo = (0 != data.readInt());
                    this.startDeviceFinder(addLocal, connectTo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_scan:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int deviceType = data.readInt();
                    boolean unMark = (0 != data.readInt());
                    boolean addLocal = (0 != data.readInt());
                    boolean _result = this.scan(deviceType, unMark, addLocal);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDeviceList:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int deviceType = data.readInt();
                    this.getDeviceList(deviceType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCurrentDeviceSelection:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int deviceType = data.readInt();
                    String deviceUDN = data.readString();
                    boolean userAction = (0 != data.readInt());
                    this.setCurrentDeviceSelection(deviceType, deviceUDN, userAction);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startPlayerService:
                {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = ((0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null);
                    this.startPlayerService(bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopPlayerService:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopPlayerService();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startNewSession:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.startNewSession();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getData:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    Bundle _result = this.getData(key);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPlayMode:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPlayMode();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_prev:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.prev();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_next:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.next();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getProgress:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getProgress();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getAvtState:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAvtState();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_seek:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int duration = data.readInt();
                    this.seek(duration);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_seekStopTouch:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.seekStopTouch();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_duration:
                {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.duration();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_position:
                {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.position();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_isPlaying:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isPlaying();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getMaxVolume:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getMaxVolume();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurVolume:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getCurVolume();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_keyVolume:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int delta = data.readInt();
                    this.keyVolume(delta);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getContentSourceType:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getContentSourceType();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getRendererName:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getRendererName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_startSlideShow:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int slideshowId = data.readInt();
                    long interval = data.readLong();
                    boolean shuffle = (0 != data.readInt());
                    this.startSlideShow(slideshowId, interval, shuffle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_exitSlideShow:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.exitSlideShow();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnect:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean stopMedia = (0 != data.readInt());
                    this.disconnect(stopMedia);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopDlnaServices:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopDlnaServices();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** Client side, used when the binder lives in another process. */
        private static class Proxy implements IDlnaService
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

            public int registerCallback(IDlnaServiceCallbacks cb) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void unregisterCallback(IDlnaServiceCallbacks cb) throws RemoteException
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

            public void startDeviceFinder(boolean addLocal, boolean connectTo) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(addLocal ? 1 : 0);
                    _data.writeInt(connectTo ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_startDeviceFinder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean scan(int deviceType, boolean unMark, boolean addLocal) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceType);
                    _data.writeInt(unMark ? 1 : 0);
                    _data.writeInt(addLocal ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_scan, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void getDeviceList(int deviceType) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceType);
                    mRemote.transact(Stub.TRANSACTION_getDeviceList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setCurrentDeviceSelection(int deviceType, String deviceUDN, boolean userAction) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceType);
                    _data.writeString(deviceUDN);
                    _data.writeInt(userAction ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setCurrentDeviceSelection, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startPlayerService(Bundle bundle) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_startPlayerService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void stopPlayerService() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopPlayerService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startNewSession() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_startNewSession, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Bundle getData(String key) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getData, _data, _reply, 0);
                    _reply.readException();
                    _result = ((0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getPlayMode() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPlayMode, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void prev() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_prev, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void next() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_next, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void pause() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getProgress() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProgress, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getAvtState() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAvtState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void seek(int duration) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(duration);
                    mRemote.transact(Stub.TRANSACTION_seek, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void seekStopTouch() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_seekStopTouch, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public long duration() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_duration, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public long position() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_position, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean isPlaying() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public int getMaxVolume() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMaxVolume, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public int getCurVolume() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurVolume, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void keyVolume(int delta) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(delta);
                    mRemote.transact(Stub.TRANSACTION_keyVolume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getContentSourceType() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getContentSourceType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getRendererName() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRendererName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void startSlideShow(int slideshowId, long interval, boolean shuffle) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(slideshowId);
                    _data.writeLong(interval);
                    _data.writeInt(shuffle ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_startSlideShow, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void exitSlideShow() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_exitSlideShow, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void disconnect(boolean stopMedia) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(stopMedia ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void stopDlnaServices() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopDlnaServices, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
