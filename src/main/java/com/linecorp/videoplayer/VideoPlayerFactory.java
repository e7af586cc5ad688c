package com.linecorp.videoplayer;

import android.content.Context;

import com.linecorp.videoplayer.factory.ExoVideoPlayerFactory;
import com.linecorp.videoplayer.factory.MediaPlayerFactory;
import com.linecorp.videoplayer.factory.PlayerFactory;

/**
 * Process-wide entry to the player factories: buffer preferences set here reach every factory,
 * and createOptimalPlayer builds a player from the factory that scores highest on this device.
 */
public final class VideoPlayerFactory {

    private static final PlayerFactory[] FACTORIES = {
            new ExoVideoPlayerFactory(),
            new MediaPlayerFactory(),
    };

    private VideoPlayerFactory() {
    }

    public static void setPreferences(int rtmpMinBuffer, int rtmpMaxBuffer, int rtmpPlayBack, int rtmpPlayBackRebuffer,
                                      int hlsMinBuffer, int hlsMaxBuffer, int hlsPlayBack, int hlsPlayBackRebuffer) {
        for (PlayerFactory factory : FACTORIES) {
            factory.setPreferences(rtmpMinBuffer, rtmpMaxBuffer, rtmpPlayBack, rtmpPlayBackRebuffer,
                    hlsMinBuffer, hlsMaxBuffer, hlsPlayBack, hlsPlayBackRebuffer);
        }
    }

    /**
     * Returns null when no factory scores above 0 for this context.
     *
     * @param source the url or user agent the caller plays with; the choice is made on the device
     *               score alone
     */
    public static VideoPlayer createOptimalPlayer(Context context, String source, boolean audioLess) {
        PlayerFactory best = null;
        float bestScore = 0f;
        for (PlayerFactory factory : FACTORIES) {
            float score = factory.scorePlayer(context);
            if (score > bestScore) {
                best = factory;
                bestScore = score;
            }
        }
        return best != null ? best.createPlayer(context, audioLess) : null;
    }
}
