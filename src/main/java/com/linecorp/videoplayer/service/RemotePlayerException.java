package com.linecorp.videoplayer.service;

/**
 * An error that a player in the player service's process reported over the binder: its error code
 * and message, as IVideoPlayerListener.onError delivers them.
 */
public class RemotePlayerException extends Exception {
    private final int errorCode;

    public RemotePlayerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
