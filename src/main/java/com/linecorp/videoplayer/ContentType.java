package com.linecorp.videoplayer;

/** The stream format a player is given or plays: HLS, RTMP, a local MP4 file, or not known yet. */
public enum ContentType {
    HLS,
    RTMP,
    MP4,
    UNKNOWN
}
