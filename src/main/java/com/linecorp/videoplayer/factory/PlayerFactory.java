/*
 * Abstract base for player factories: subclasses build a VideoPlayer and return a float score. The
 * base keeps two sets of buffer settings in milliseconds, one for RTMP and one for HLS. Both sets
 * start from the DEFAULT constants, and setPreferences replaces all eight values in a single call.
 */
package com.linecorp.videoplayer.factory;

import android.content.Context;

import com.linecorp.videoplayer.VideoPlayer;

public abstract class PlayerFactory {
    public static final int DEFAULT_MIN_BUFFER_MS = 5000;
    public static final int DEFAULT_MAX_BUFFER_MS = 8000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;
    public static final int DEFAULT_HLS_MIN_BUFFER_MS = 5000;
    public static final int DEFAULT_HLS_MAX_BUFFER_MS = 8000;
    public static final int DEFAULT_HLS_BUFFER_FOR_PLAYBACK_MS = 2500;
    public static final int DEFAULT_HLS_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

    /**
     * Protected so that subclasses can read them when they build a player; this class never reads
     * them itself. The two default sets hold the same numbers: 5000 min, 8000 max, 2500 for
     * playback and 5000 after a rebuffer.
     */
    protected int _rtmpMinBuffer = DEFAULT_MIN_BUFFER_MS;
    protected int _rtmpMaxBuffer = DEFAULT_MAX_BUFFER_MS;
    protected int _rtmpPlayBack = DEFAULT_BUFFER_FOR_PLAYBACK_MS;
    protected int _rtmpPlayBackRebuffer = DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;

    protected int _hlsMinBuffer = DEFAULT_HLS_MIN_BUFFER_MS;
    protected int _hlsMaxBuffer = DEFAULT_HLS_MAX_BUFFER_MS;
    protected int _hlsPlayBack = DEFAULT_HLS_BUFFER_FOR_PLAYBACK_MS;
    protected int _hlsPlayBackRebuffer = DEFAULT_HLS_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;

    public abstract VideoPlayer createPlayer(Context context, boolean audioLess);
    public abstract float scorePlayer(Context context);
    /**
     * Final, so subclasses cannot override it. It assigns all eight values with no range checks,
     * so a min above its max, or a negative value, is stored as given.
     */
    public final void setPreferences(
            int rtmpMinBuffer,
            int rtmpMaxBuffer,
            int rtmpPlayBack,
            int rtmpPlayBackRebuffer,

            int hlsMinBuffer,
            int hlsMaxBuffer,
            int hlsPlayBack,
            int hlsPlayBackRebuffer
    ) {
        this._rtmpMinBuffer = rtmpMinBuffer;
        this._rtmpMaxBuffer = rtmpMaxBuffer;
        this._rtmpPlayBack = rtmpPlayBack;
        this._rtmpPlayBackRebuffer = rtmpPlayBackRebuffer;

        this._hlsMinBuffer = hlsMinBuffer;
        this._hlsMaxBuffer = hlsMaxBuffer;
        this._hlsPlayBack = hlsPlayBack;
        this._hlsPlayBackRebuffer = hlsPlayBackRebuffer;
    }
}
