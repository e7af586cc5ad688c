/*
 * PlayerFactory that builds a MediaVideoPlayer, passing audioLess straight through, and reports a
 * fixed 0.8 score that ignores the given context.
 */
package com.linecorp.videoplayer.factory;

import android.content.Context;

import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.media.MediaVideoPlayer;

public class MediaPlayerFactory extends PlayerFactory{
    @Override
    public VideoPlayer createPlayer(Context context, boolean audioLess) {
        return new MediaVideoPlayer(context, audioLess);
    }

    @Override
    public float scorePlayer(Context context) {
        return 0.8f;
    }
}
