/*
 * Defines fifteen callbacks about player state, errors, video size, buffering decisions, frame
 * rate and volume, and carries them between processes over Binder. A sender turns the binder it
 * holds into a listener with Stub.asInterface; outside the receiver's process that yields a Proxy,
 * which writes the interface token and a call's arguments into a Parcel and sends it with transact
 * under that call's code. In the receiving process Stub.onTransact reads the same arguments back
 * in the same order and calls the subclass's method. Both sides must agree on DESCRIPTOR, on the
 * transaction codes and on the argument order of every call.
 */
package com.linecorp.videoplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface through which VideoPlayerService reports a channel's player events to the
 * process that bound it. Written in the shape the aidl tool generates.
 */
public interface IVideoPlayerListener extends IInterface {

    /**
     * Every call passes the id string first; the Stub reads the remaining arguments back in
     * exactly the order the Proxy writes them.
     */
    void onPlayerReady(String id) throws RemoteException;
    void onPreparing(String id) throws RemoteException;
    void onPrepared(String id) throws RemoteException;
    void onBuffering(String id) throws RemoteException;
    /**
     * playWhenReady crosses the binder as an int, 1 for true and 0 for false.
     */
    void onPlaying(String id, boolean playWhenReady) throws RemoteException;
    void onPaused(String id) throws RemoteException;
    void onCompletion(String id) throws RemoteException;
    /**
     * onError and onIOError carry the same three values and differ only in their transaction code.
     */
    void onError(String id, int code, String message) throws RemoteException;
    void onIOError(String id, int code, String message) throws RemoteException;
    /**
     * Sent as id, width, height and then the ratio as a float.
     */
    void onVideoSizeChanged(String id, int width, int height, float pixelWidthHeightRatio) throws RemoteException;
    void onTracksSelected(String id, long videoDecodedFrames, long videoDroppedFrames, long videoRenderedFrames, long videoInitialBufferedPeriodMs, long videoBufferedPeriodMs) throws RemoteException;
    void onShouldStartPlayback(String id, long bufferedDurationUs, boolean rebuffering, boolean isPlaying) throws RemoteException;
    /**
     * type is a string placed between the long and the two flags in the parcel.
     */
    void onShouldContinueLoading(String id, long bufferedDurationUs, String type, boolean isSeekRequested, boolean isPlaying) throws RemoteException;
    void onFpsChanged(String id, int droppedFrame, int worstElapsedMs) throws RemoteException;
    void onVolumeChanged(String id, int volume) throws RemoteException;

    /**
     * Receiving side: a subclass supplies the callbacks and onTransact turns each incoming parcel
     * into a call on them. Because it is a Binder, an instance can be handed to another process as
     * an IBinder.
     */
    abstract class Stub extends Binder implements IVideoPlayerListener {
        /**
         * Written first into every request and checked by enforceInterface; if the two sides use
         * different strings the receiver throws SecurityException instead of running the call.
         */
        private static final String DESCRIPTOR = "com.linecorp.videoplayer.IVideoPlayerListener";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and are shared by Proxy and Stub; a new
         * method should take the next free number, since renumbering would make a peer built
         * against the old numbering dispatch to the wrong method.
         */
        static final int TRANSACTION_onPlayerReady = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPreparing = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPrepared = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onBuffering = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onPlaying = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onPaused = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onCompletion = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onIOError = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onVideoSizeChanged = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onTracksSelected = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onShouldStartPlayback = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onShouldContinueLoading = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_onFpsChanged = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_onVolumeChanged = IBinder.FIRST_CALL_TRANSACTION + 14;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // hands it back directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * null stays null; an object living in this process is returned as itself, so its calls
         * are plain method calls with no parceling; any other binder is wrapped in a Proxy that
         * sends each call through transact.
         */
        public static IVideoPlayerListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVideoPlayerListener) {
                return (IVideoPlayerListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // A Stub is its own binder, so the object itself is what gets passed to other
            // processes.
            return this;
        }

        /** Receivers that take no interest in this call leave it as a no-op. */
        @Override
        public void onVideoSizeChanged(String id, int width, int height, float pixelWidthHeightRatio) throws RemoteException {
        }

        /** Receivers that take no interest in this call leave it as a no-op. */
        @Override
        public void onTracksSelected(String id, long videoDecodedFrames, long videoDroppedFrames, long videoRenderedFrames, long videoInitialBufferedPeriodMs, long videoBufferedPeriodMs) throws RemoteException {
        }

        /** Receivers that take no interest in this call leave it as a no-op. */
        @Override
        public void onShouldStartPlayback(String id, long bufferedDurationUs, boolean rebuffering, boolean isPlaying) throws RemoteException {
        }

        /** Receivers that take no interest in this call leave it as a no-op. */
        @Override
        public void onShouldContinueLoading(String id, long bufferedDurationUs, String type, boolean isSeekRequested, boolean isPlaying) throws RemoteException {
        }

        /**
         * Each case checks the token, reads the arguments in the types and order the Proxy wrote
         * them, calls the method, then writes an empty success header that the Proxy's
         * readException consumes; returning true marks the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor and carries no token, so it is
            // answered before any enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onPlayerReady: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    // Runs on the binder thread that took the call, and the sender stays blocked
                    // until it returns.
                    onPlayerReady(_id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPreparing: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    onPreparing(_id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPrepared: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    onPrepared(_id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBuffering: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    onBuffering(_id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    // Any non-zero int reads as true.
                    boolean _playWhenReady = data.readInt() != 0;
                    onPlaying(_id, _playWhenReady);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPaused: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    onPaused(_id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCompletion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    onCompletion(_id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    // code is read before message because the Proxy writes them in that order;
                    // reading them the other way round would misparse the parcel.
                    int _code = data.readInt();
                    String _message = data.readString();
                    onError(_id, _code, _message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onIOError: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    int _code = data.readInt();
                    String _message = data.readString();
                    onIOError(_id, _code, _message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVideoSizeChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    int _width = data.readInt();
                    int _height = data.readInt();
                    // readFloat pairs with the Proxy's writeFloat; reading it as an int would give
                    // a different value.
                    float _pixelWidthHeightRatio = data.readFloat();
                    onVideoSizeChanged(_id, _width, _height, _pixelWidthHeightRatio);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTracksSelected: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    // Five longs in declaration order: decoded, dropped and rendered frames, then
                    // the initial and current buffered periods.
                    long _videoDecodedFrames = data.readLong();
                    long _videoDroppedFrames = data.readLong();
                    long _videoRenderedFrames = data.readLong();
                    long _videoInitialBufferedPeriodMs = data.readLong();
                    long _videoBufferedPeriodMs = data.readLong();
                    onTracksSelected(_id, _videoDecodedFrames, _videoDroppedFrames, _videoRenderedFrames, _videoInitialBufferedPeriodMs, _videoBufferedPeriodMs);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onShouldStartPlayback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    long _bufferedDurationUs = data.readLong();
                    // rebuffering comes before isPlaying; both travel as ints.
                    boolean _rebuffering = data.readInt() != 0;
                    boolean _isPlaying = data.readInt() != 0;
                    onShouldStartPlayback(_id, _bufferedDurationUs, _rebuffering, _isPlaying);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onShouldContinueLoading: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    long _bufferedDurationUs = data.readLong();
                    // The string sits between the long and the two flags, matching the Proxy's
                    // write order.
                    String _type = data.readString();
                    boolean _isSeekRequested = data.readInt() != 0;
                    boolean _isPlaying = data.readInt() != 0;
                    onShouldContinueLoading(_id, _bufferedDurationUs, _type, _isSeekRequested, _isPlaying);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFpsChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    // The two ints come in the order droppedFrame, worstElapsedMs.
                    int _droppedFrame = data.readInt();
                    int _worstElapsedMs = data.readInt();
                    onFpsChanged(_id, _droppedFrame, _worstElapsedMs);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVolumeChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String _id = data.readString();
                    int _volume = data.readInt();
                    onVolumeChanged(_id, _volume);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling, which returns false for
            // codes it does not know, so transact on the calling side returns false.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side: holds the remote binder and turns each call into a request. Every method
         * obtains pooled request and reply parcels, writes the token and then the arguments, calls
         * transact and checks the reply header.
         */
        private static class Proxy implements IVideoPlayerListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this wrapper, so it can be passed on or
                // compared.
                return remote;
            }

            @Override
            public void onPlayerReady(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token has to come first because the Stub's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // Flags 0 makes this a two-way call: this thread waits until the receiver's
                    // method returns and the reply is filled.
                    remote.transact(Stub.TRANSACTION_onPlayerReady, _data, _reply, 0);
                    // Rethrows an exception that the receiving side recorded in the reply; after
                    // writeNoException it returns without effect.
                    _reply.readException();
                } finally {
                    // Recycled in finally so both parcels return to the pool even when transact
                    // throws RemoteException, as it does when the receiving process has died.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPreparing(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // Same sequence as onPlayerReady; only the transaction code differs.
                    remote.transact(Stub.TRANSACTION_onPreparing, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPrepared(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // Same sequence as onPlayerReady; only the transaction code differs.
                    remote.transact(Stub.TRANSACTION_onPrepared, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBuffering(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // Same sequence as onPlayerReady; only the transaction code differs.
                    remote.transact(Stub.TRANSACTION_onBuffering, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlaying(String id, boolean playWhenReady) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // The Stub turns this int back into a boolean with readInt() != 0.
                    _data.writeInt(playWhenReady ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_onPlaying, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPaused(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // Same sequence as onPlayerReady; only the transaction code differs.
                    remote.transact(Stub.TRANSACTION_onPaused, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCompletion(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // Same sequence as onPlayerReady; only the transaction code differs.
                    remote.transact(Stub.TRANSACTION_onCompletion, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(String id, int code, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // code then message, the order in which the Stub reads them.
                    _data.writeInt(code);
                    _data.writeString(message);
                    remote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onIOError(String id, int code, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // Same layout as onError: id, code, message.
                    _data.writeInt(code);
                    _data.writeString(message);
                    remote.transact(Stub.TRANSACTION_onIOError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onVideoSizeChanged(String id, int width, int height, float pixelWidthHeightRatio) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    // Written as a float so the Stub's readFloat gets the same value.
                    _data.writeFloat(pixelWidthHeightRatio);
                    remote.transact(Stub.TRANSACTION_onVideoSizeChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTracksSelected(String id, long videoDecodedFrames, long videoDroppedFrames, long videoRenderedFrames, long videoInitialBufferedPeriodMs, long videoBufferedPeriodMs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // The five longs go in parameter order, which is the order of the Stub's five
                    // readLong calls.
                    _data.writeLong(videoDecodedFrames);
                    _data.writeLong(videoDroppedFrames);
                    _data.writeLong(videoRenderedFrames);
                    _data.writeLong(videoInitialBufferedPeriodMs);
                    _data.writeLong(videoBufferedPeriodMs);
                    remote.transact(Stub.TRANSACTION_onTracksSelected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onShouldStartPlayback(String id, long bufferedDurationUs, boolean rebuffering, boolean isPlaying) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeLong(bufferedDurationUs);
                    // rebuffering then isPlaying, each as 1 or 0.
                    _data.writeInt(rebuffering ? 1 : 0);
                    _data.writeInt(isPlaying ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_onShouldStartPlayback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onShouldContinueLoading(String id, long bufferedDurationUs, String type, boolean isSeekRequested, boolean isPlaying) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeLong(bufferedDurationUs);
                    // The string goes after the long and before the two flags, as the Stub
                    // expects.
                    _data.writeString(type);
                    _data.writeInt(isSeekRequested ? 1 : 0);
                    _data.writeInt(isPlaying ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_onShouldContinueLoading, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFpsChanged(String id, int droppedFrame, int worstElapsedMs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // droppedFrame is written before worstElapsedMs to match the Stub's reads.
                    _data.writeInt(droppedFrame);
                    _data.writeInt(worstElapsedMs);
                    remote.transact(Stub.TRANSACTION_onFpsChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onVolumeChanged(String id, int volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // volume is the only value after the id.
                    _data.writeInt(volume);
                    remote.transact(Stub.TRANSACTION_onVolumeChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
