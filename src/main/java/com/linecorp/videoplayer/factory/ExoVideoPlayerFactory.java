package com.linecorp.videoplayer.factory;

import android.content.Context;

import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.exo.ExoVideoPlayer;

/**
 * Builds ExoVideoPlayer instances with the RTMP and HLS buffer preferences held by the base class.
 */
public class ExoVideoPlayerFactory extends PlayerFactory {
    @Override
    public VideoPlayer createPlayer(Context context, boolean audioLess) {
        return new ExoVideoPlayer(context, audioLess, _rtmpMinBuffer, _rtmpMaxBuffer, _rtmpPlayBack, _rtmpPlayBackRebuffer,
                _hlsMinBuffer, _hlsMaxBuffer, _hlsPlayBack, _hlsPlayBackRebuffer);
    }

    /**
     * Scores above MediaPlayerFactory's 0.8, so ExoPlayer is chosen and MediaVideoPlayer is the
     * fallback.
     */
    @Override
    public float scorePlayer(Context context) {
        return 1.0f;
    }
}
