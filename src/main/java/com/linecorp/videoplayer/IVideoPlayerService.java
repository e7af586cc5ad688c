/*
 * Lets a process holding a binder to the service make typed calls, most of them keyed by a channel
 * string. Stub is the service side: its onTransact reads each incoming Parcel in a fixed field
 * order and calls the matching abstract method, which the service implements. Proxy is the client
 * side: each method writes an interface token and its arguments into a Parcel, makes a blocking
 * transact call with that method's code, then reads back either a rethrown exception or the
 * result. Both sides must agree on the descriptor, the numeric codes and, for every call, the
 * order and encoding of each field.
 */
package com.linecorp.videoplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Bundle;
import android.view.Surface;

import java.util.Map;

/**
 * Binder interface of VideoPlayerService (bound from another process, ":player"): drives the players
 * kept in that process, one per channel. Written in the shape the aidl tool generates.
 */
public interface IVideoPlayerService extends IInterface {

    /**
     * The eight ints go on the wire in exactly this parameter order, with no names or tags, and
     * Stub reads them back by position. Reordering parameters means changing the write sequence in
     * Proxy and the read sequence in onTransact together.
     */
    void setPreferences(int bandWidth, int bandWidthMin, int bandWidthMax, int connTimeout, int readTimeout, int dropTimeout, int secureMode, int liveCacheSize) throws RemoteException;
    void createPlayer(String channel, String userAgent) throws RemoteException;
    void destroyPlayer(String channel) throws RemoteException;
    void setUserAgent(String channel, String userAgent) throws RemoteException;
    /**
     * The listener travels as a binder reference, not as data. The receiving side gets back
     * whatever asInterface makes of it, which is null when null was sent.
     */
    void addListener(String channel, IVideoPlayerListener l) throws RemoteException;
    void removeListener(String channel, IVideoPlayerListener l) throws RemoteException;
    void addLogger(String channel, IVideoPlayerLogger l) throws RemoteException;
    void removeLogger(String channel, IVideoPlayerLogger l) throws RemoteException;
    void setSurface(String channel, Surface surface) throws RemoteException;
    void clearSurface(String channel) throws RemoteException;
    void prepare(String channel, String uri) throws RemoteException;
    /**
     * contentType crosses the process boundary as its name() string and is rebuilt with
     * ContentType.valueOf on the receiving side, so both processes need the same set of names;
     * null travels as a null string.
     */
    void prepareWithContentType(String channel, String uri, ContentType contentType) throws RemoteException;
    void start(String channel) throws RemoteException;
    void seekTo(String channel, long pos) throws RemoteException;
    void pause(String channel) throws RemoteException;
    void release(String channel) throws RemoteException;
    /**
     * Each boolean result is carried as an int, 1 for true and 0 for false. The reader treats any
     * non-zero value as true.
     */
    boolean isReleased(String channel) throws RemoteException;
    boolean isPlaying(String channel) throws RemoteException;
    long getDuration(String channel) throws RemoteException;
    long getCurrentPosition(String channel) throws RemoteException;
    long getPlayingTime(String channel) throws RemoteException;
    int getPid(String channel) throws RemoteException;
    ContentType getCurrentContentType(String channel) throws RemoteException;
    String getCurrentContentUri(String channel) throws RemoteException;
    void setArguments(String channel, Bundle arguments) throws RemoteException;
    /**
     * A Bundle travels after a leading int flag. A 0 means null and nothing follows it; a 1 means
     * the Bundle's own parcel form comes next.
     */
    Bundle getArguments(String channel) throws RemoteException;
    boolean isSupportedRtmp(String channel) throws RemoteException;
    boolean isSupportedHls(String channel) throws RemoteException;
    void setRepeatMode(String channel, int repeatMode) throws RemoteException;
    String getPlayerName(String channel) throws RemoteException;
    void setStreamId(String channel, String streamId) throws RemoteException;
    String getYukiPlayerChannelId(String channel) throws RemoteException;
    void startForegroundService(String channel, String title, String message) throws RemoteException;
    void startForegroundServiceWithoutImage(String channel, String title) throws RemoteException;
    /**
     * The only method with no channel argument. Its request Parcel holds the interface token and
     * nothing more.
     */
    void stopForegroundService() throws RemoteException;
    /**
     * Across processes the map is written with Parcel.writeMap and read back as a new HashMap.
     * When the caller shares the service's process, asInterface returns the implementation itself,
     * so the implementation's own map object comes back without parceling.
     */
    Map<String, String> getDebugInfo(String channel) throws RemoteException;

    /**
     * Base class the service extends. It is itself the Binder handed to clients, and it turns each
     * incoming transaction into one call on the abstract methods that the subclass supplies.
     */
    abstract class Stub extends Binder implements IVideoPlayerService {
        /**
         * Interface token written first in every request and checked by enforceInterface; it is
         * also the answer to INTERFACE_TRANSACTION queries. Changing it on one side only makes
         * every call fail that check.
         */
        private static final String DESCRIPTOR = "com.linecorp.videoplayer.IVideoPlayerService";

        /**
         * Each method's code is FIRST_CALL_TRANSACTION, which is 1, plus its index: setPreferences
         * is 1, createPlayer is 2 and getDebugInfo is 36. These numbers are a method's whole
         * identity on the wire, so inserting or reordering an entry shifts the later codes, and a
         * peer built with the old table would run the wrong method.
         */
        static final int TRANSACTION_setPreferences = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_createPlayer = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_destroyPlayer = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setUserAgent = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_addListener = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_removeListener = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_addLogger = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_removeLogger = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setSurface = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_clearSurface = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_prepare = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_prepareWithContentType = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_isReleased = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getCurrentPosition = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getPlayingTime = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getPid = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getCurrentContentType = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getCurrentContentUri = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_setArguments = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getArguments = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_isSupportedRtmp = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_isSupportedHls = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_setRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_getPlayerName = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_setStreamId = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_getYukiPlayerChannelId = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_startForegroundService = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_startForegroundServiceWithoutImage = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_stopForegroundService = IBinder.FIRST_CALL_TRANSACTION + 34;
        /**
         * Last code in the table. A new method needs the next free offset, 36, plus a matching
         * case in onTransact and a method in Proxy.
         */
        static final int TRANSACTION_getDebugInfo = IBinder.FIRST_CALL_TRANSACTION + 35;

        /**
         * attachInterface records this object under DESCRIPTOR, so queryLocalInterface on it
         * returns the object itself. That is what lets asInterface skip the proxy for callers in
         * the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Converts a raw IBinder into this interface; a null binder gives null.
         */
        public static IVideoPlayerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the attached object only when the binder lives in this
            // process. Local callers therefore get the real implementation, and their calls run
            // directly, without Parcels.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVideoPlayerService) {
                return (IVideoPlayerService) iin;
            }
            // A binder from another process yields a new Proxy on each call. Two proxies for the
            // same binder are different objects, so compare their asBinder() results to tell
            // whether they reach the same service.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // On the Stub side, the object is its own binder.
            return this;
        }

        /**
         * Shared by onTransact and Proxy to rebuild a ContentType from the name string sent
         * across. A null name stays null, matching the null check made when writing, so null
         * survives the round trip instead of reaching valueOf.
         */
        static ContentType contentTypeOf(String name) {
            return name != null ? ContentType.valueOf(name) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query. It is answered before the
            // switch and without checking a token, and the reply holds just DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Every case below follows one pattern: check the token, read the arguments in the
            // order Proxy wrote them, call the method, write an empty exception header, then write
            // any result. Returning true tells Binder the code was handled.
            switch (code) {
                case TRANSACTION_setPreferences: {
                    // enforceInterface reads the token that Proxy wrote first and throws
                    // SecurityException if it is not DESCRIPTOR. A request built for another
                    // interface therefore never reaches the method.
                    data.enforceInterface(DESCRIPTOR);
                    // Parcel reads are positional: these eight reads must match the eight writeInt
                    // calls in Proxy.setPreferences one for one, or every later value shifts into
                    // the wrong parameter.
                    int _bandWidth = data.readInt();
                    int _bandWidthMin = data.readInt();
                    int _bandWidthMax = data.readInt();
                    int _connTimeout = data.readInt();
                    int _readTimeout = data.readInt();
                    int _dropTimeout = data.readInt();
                    int _secureMode = data.readInt();
                    int _liveCacheSize = data.readInt();
                    setPreferences(_bandWidth, _bandWidthMin, _bandWidthMax, _connTimeout, _readTimeout, _dropTimeout, _secureMode, _liveCacheSize);
                    // writeNoException puts a header in the reply that Proxy's readException
                    // consumes. It has to come before any result value, because the proxy reads
                    // the header first.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createPlayer: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    String _userAgent = data.readString();
                    createPlayer(_channel, _userAgent);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_destroyPlayer: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    destroyPlayer(_channel);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setUserAgent: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    String _userAgent = data.readString();
                    setUserAgent(_channel, _userAgent);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addListener: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    // readStrongBinder gives back the caller's listener binder, or null if the
                    // caller sent null. asInterface then wraps it in IVideoPlayerListener's proxy,
                    // or returns the local object when the listener lives in this process.
                    IVideoPlayerListener _l = IVideoPlayerListener.Stub.asInterface(data.readStrongBinder());
                    addListener(_channel, _l);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    // This wrapper is a new object, not the one passed to addListener. Removal
                    // therefore has to match listeners by asBinder() rather than by wrapper
                    // identity.
                    IVideoPlayerListener _l = IVideoPlayerListener.Stub.asInterface(data.readStrongBinder());
                    removeListener(_channel, _l);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addLogger: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    // Handled the same way as a listener: the logger binder becomes an
                    // IVideoPlayerLogger whose log calls travel back to the process that created
                    // it.
                    IVideoPlayerLogger _l = IVideoPlayerLogger.Stub.asInterface(data.readStrongBinder());
                    addLogger(_channel, _l);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeLogger: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    // As with removeListener, this wrapper differs from the one given to
                    // addLogger, so only asBinder() values can match.
                    IVideoPlayerLogger _l = IVideoPlayerLogger.Stub.asInterface(data.readStrongBinder());
                    removeLogger(_channel, _l);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    // A leading int says whether a Surface follows. For a null Surface, Proxy
                    // writes 0 and nothing more, so the CREATOR is read only when the flag is
                    // non-zero; this keeps the stream aligned, and null reaches setSurface as
                    // null.
                    Surface _surface = data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null;
                    setSurface(_channel, _surface);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    clearSurface(_channel);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_prepare: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    String _uri = data.readString();
                    prepare(_channel, _uri);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_prepareWithContentType: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    String _uri = data.readString();
                    // contentTypeOf turns the name string back into a ContentType; a null string
                    // yields null without calling valueOf.
                    ContentType _contentType = contentTypeOf(data.readString());
                    prepareWithContentType(_channel, _uri, _contentType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    start(_channel);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    // Read with readLong to match Proxy's writeLong, so the full 64-bit position
                    // arrives.
                    long _pos = data.readLong();
                    seekTo(_channel, _pos);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    pause(_channel);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    release(_channel);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isReleased: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    boolean _result = isReleased(_channel);
                    reply.writeNoException();
                    // true is sent as 1 and false as 0, after the no-exception header;
                    // Proxy.isReleased reads it back with readInt() != 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    boolean _result = isPlaying(_channel);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    long _result = getDuration(_channel);
                    reply.writeNoException();
                    // Long results are written whole with writeLong and read with readLong in the
                    // proxy.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getCurrentPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    long _result = getCurrentPosition(_channel);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getPlayingTime: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    long _result = getPlayingTime(_channel);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getPid: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    int _result = getPid(_channel);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurrentContentType: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    ContentType _result = getCurrentContentType(_channel);
                    reply.writeNoException();
                    // A ContentType result goes back by name, and a null result as a null string,
                    // which contentTypeOf on the proxy side turns back into null.
                    reply.writeString(_result != null ? _result.name() : null);
                    return true;
                }
                case TRANSACTION_getCurrentContentUri: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    String _result = getCurrentContentUri(_channel);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setArguments: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    // Same null-flag scheme as setSurface: a 0 means no Bundle was sent, and
                    // setArguments receives null.
                    Bundle _arguments = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    setArguments(_channel, _arguments);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getArguments: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    Bundle _result = getArguments(_channel);
                    reply.writeNoException();
                    // The result Bundle is preceded by 1, or replaced by a single 0 when the
                    // implementation returns null, matching the flag that the proxy's getArguments
                    // checks.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isSupportedRtmp: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    boolean _result = isSupportedRtmp(_channel);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isSupportedHls: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    boolean _result = isSupportedHls(_channel);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setRepeatMode: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    int _repeatMode = data.readInt();
                    setRepeatMode(_channel, _repeatMode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlayerName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    String _result = getPlayerName(_channel);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setStreamId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    String _streamId = data.readString();
                    setStreamId(_channel, _streamId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getYukiPlayerChannelId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    String _result = getYukiPlayerChannelId(_channel);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_startForegroundService: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    String _title = data.readString();
                    String _message = data.readString();
                    startForegroundService(_channel, _title, _message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startForegroundServiceWithoutImage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    String _title = data.readString();
                    startForegroundServiceWithoutImage(_channel, _title);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopForegroundService: {
                    data.enforceInterface(DESCRIPTOR);
                    // No channel is read: the request carries only the token, so nothing lies
                    // between enforceInterface and the call.
                    stopForegroundService();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDebugInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _channel = data.readString();
                    Map<String, String> _result = getDebugInfo(_channel);
                    reply.writeNoException();
                    // writeMap writes the entry count, then each key and value through writeValue.
                    // A null map is marked so that the proxy's readHashMap returns null.
                    reply.writeMap(_result);
                    return true;
                }
            }
            // Codes missing from the switch go to Binder.onTransact, which handles the framework's
            // own codes and returns false for any other code.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation used when the service lives in another process. It holds no
         * state but the remote binder, and each method turns one call into one synchronous
         * transaction.
         */
        private static class Proxy implements IVideoPlayerService {
            /**
             * Binder of the remote Stub; every call goes through its transact.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the underlying remote binder, so passing this proxy on, or comparing it,
                // uses the service's binder and not the wrapper.
                return remote;
            }

            @Override
            public void setPreferences(int bandWidth, int bandWidthMin, int bandWidthMax, int connTimeout, int readTimeout, int dropTimeout, int secureMode, int liveCacheSize) throws RemoteException {
                // Parcels come from a framework pool through obtain and must be recycled. The
                // finally block below returns both, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because Stub's enforceInterface reads it before
                    // anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order Stub reads them; the matching readInt sequence is in
                    // onTransact's setPreferences case.
                    _data.writeInt(bandWidth);
                    _data.writeInt(bandWidthMin);
                    _data.writeInt(bandWidthMax);
                    _data.writeInt(connTimeout);
                    _data.writeInt(readTimeout);
                    _data.writeInt(dropTimeout);
                    _data.writeInt(secureMode);
                    _data.writeInt(liveCacheSize);
                    // Flags 0 makes this a two-way call: the thread blocks until the service's
                    // onTransact has run and filled _reply. A dead service process surfaces here
                    // as a RemoteException, such as DeadObjectException.
                    remote.transact(Stub.TRANSACTION_setPreferences, _data, _reply, 0);
                    // readException consumes the header written by writeNoException. If the
                    // service side recorded an exception instead, it is rethrown here in the
                    // caller's process.
                    _reply.readException();
                } finally {
                    // Reply first, then data; neither Parcel may be touched after this point.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void createPlayer(String channel, String userAgent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    _data.writeString(userAgent);
                    remote.transact(Stub.TRANSACTION_createPlayer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void destroyPlayer(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_destroyPlayer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setUserAgent(String channel, String userAgent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    _data.writeString(userAgent);
                    remote.transact(Stub.TRANSACTION_setUserAgent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addListener(String channel, IVideoPlayerListener l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    // A null listener is sent as a null binder. Otherwise its binder is written,
                    // and the service receives a reference through which it can call back into the
                    // listener's process.
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_addListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeListener(String channel, IVideoPlayerListener l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_removeListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addLogger(String channel, IVideoPlayerLogger l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    // Same scheme for the logger: its binder, not the wrapper, is what gets
                    // written.
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_addLogger, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeLogger(String channel, IVideoPlayerLogger l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_removeLogger, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSurface(String channel, Surface surface) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    // Flag 1 followed by the Surface's parcel form, or flag 0 alone for null. Stub
                    // reads the flag first to know whether anything follows.
                    if (surface != null) {
                    _data.writeInt(1);
                    surface.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                    remote.transact(Stub.TRANSACTION_setSurface, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearSurface(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_clearSurface, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void prepare(String channel, String uri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    _data.writeString(uri);
                    remote.transact(Stub.TRANSACTION_prepare, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void prepareWithContentType(String channel, String uri, ContentType contentType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    _data.writeString(uri);
                    // Sent as its name() string, with null sent as a null string so that
                    // contentTypeOf on the service side restores it as null.
                    _data.writeString(contentType != null ? contentType.name() : null);
                    remote.transact(Stub.TRANSACTION_prepareWithContentType, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void start(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void seekTo(String channel, long pos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    // The position is sent as a full 64-bit long.
                    _data.writeLong(pos);
                    remote.transact(Stub.TRANSACTION_seekTo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pause(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void release(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_release, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isReleased(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_isReleased, _data, _reply, 0);
                    _reply.readException();
                    // The result is read inside try, so it is taken before finally recycles
                    // _reply. For example, a service answer of true arrives as 1 and becomes true
                    // here.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPlaying(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getDuration(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_getDuration, _data, _reply, 0);
                    _reply.readException();
                    // readLong comes after readException, matching the
                    // writeNoException-then-writeLong order in onTransact.
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getCurrentPosition(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_getCurrentPosition, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getPlayingTime(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_getPlayingTime, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPid(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_getPid, _data, _reply, 0);
                    _reply.readException();
                    // The int the service returned, read as is.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ContentType getCurrentContentType(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_getCurrentContentType, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds the ContentType from its name, so this works only if this process
                    // knows every name the service can send.
                    return Stub.contentTypeOf(_reply.readString());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentContentUri(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_getCurrentContentUri, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setArguments(String channel, Bundle arguments) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    if (arguments != null) {
                    _data.writeInt(1);
                    // Same 1-or-0 flag scheme as setSurface, so a null Bundle costs a single int.
                    arguments.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                    remote.transact(Stub.TRANSACTION_setArguments, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getArguments(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_getArguments, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the service returned null and no Bundle follows.
                    return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSupportedRtmp(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_isSupportedRtmp, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSupportedHls(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_isSupportedHls, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRepeatMode(String channel, int repeatMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    _data.writeInt(repeatMode);
                    remote.transact(Stub.TRANSACTION_setRepeatMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPlayerName(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_getPlayerName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setStreamId(String channel, String streamId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    _data.writeString(streamId);
                    remote.transact(Stub.TRANSACTION_setStreamId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getYukiPlayerChannelId(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_getYukiPlayerChannelId, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startForegroundService(String channel, String title, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    _data.writeString(title);
                    _data.writeString(message);
                    remote.transact(Stub.TRANSACTION_startForegroundService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startForegroundServiceWithoutImage(String channel, String title) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    _data.writeString(title);
                    remote.transact(Stub.TRANSACTION_startForegroundServiceWithoutImage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopForegroundService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The request holds only the token, matching the stopForegroundService case in
                    // onTransact.
                    remote.transact(Stub.TRANSACTION_stopForegroundService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public Map<String, String> getDebugInfo(String channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(channel);
                    remote.transact(Stub.TRANSACTION_getDebugInfo, _data, _reply, 0);
                    _reply.readException();
                    // readHashMap builds a new HashMap from the reply, using the given class
                    // loader for any value type that needs a class lookup. The cast is unchecked:
                    // nothing verifies that keys and values are strings, so a value of another
                    // type would fail only where it is used.
                    return (Map<String, String>) _reply.readHashMap(Proxy.class.getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
