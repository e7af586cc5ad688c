package com.linecorp.videoplayer;

/** The stream format a player is given or plays: HLS, RTMP, or not known yet. */
public enum ContentType {
    HLS,
    RTMP,
    UNKNOWN
}
