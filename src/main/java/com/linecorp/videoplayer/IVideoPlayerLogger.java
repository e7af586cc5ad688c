/*
 * Carries log calls, each an id string and a message string, from one process to a receiver in
 * another. Stub is the receiving side: it is the Binder object that gets handed over, and its
 * onTransact unpacks each incoming call and passes it to the abstract log method. Proxy is the
 * sending side: asInterface wraps a binder from another process in it, and each log call packs
 * both strings into a Parcel and waits for the reply.
 */
package com.linecorp.videoplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface through which VideoPlayerService passes a channel's player log lines to the
 * process that bound it. Written in the shape the aidl tool generates.
 */
public interface IVideoPlayerLogger extends IInterface {

    void log(String id, String message) throws RemoteException;

    abstract class Stub extends Binder implements IVideoPlayerLogger {
        /**
         * Token that Proxy writes first and Stub checks on every call. It must be identical on
         * both ends, or enforceInterface rejects each call.
         */
        private static final String DESCRIPTOR = "com.linecorp.videoplayer.IVideoPlayerLogger";

        /**
         * The only code this interface uses. It equals 1, because FIRST_CALL_TRANSACTION is 1.
         */
        static final int TRANSACTION_log = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVideoPlayerLogger asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVideoPlayerLogger) {
                return (IVideoPlayerLogger) iin;
            }
            // A binder from another process gets wrapped, so that each log call becomes a
            // transaction.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_log: {
                    // Reads follow the order Proxy.log writes: token, then id, then message.
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    String _message = data.readString();
                    log(_id, _message);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVideoPlayerLogger {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void log(String id, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeString(message);
                    // Flags 0 makes this a two-way call, so the caller waits until the receiver's
                    // log method has returned.
                    remote.transact(Stub.TRANSACTION_log, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
