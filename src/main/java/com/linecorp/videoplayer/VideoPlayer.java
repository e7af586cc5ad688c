package com.linecorp.videoplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import java.util.Map;

/**
 * A video player as the app drives it, whatever engine plays underneath (ExoPlayer, the
 * framework MediaPlayer, the yuki engine, or a player in the player service process).
 */
public interface VideoPlayer {

    void setUserAgent(String userAgent);

    void setVideoPlayerListener(VideoPlayerListener listener);

    void setVideoPlayerLogger(VideoPlayerLogger logger);

    void setSurface(Surface surface);

    void clearSurface();

    /** Prepares the content, inferring its type from the uri. */
    void prepare(Uri uri);

    void prepareWithContentType(Uri uri, ContentType contentType);

    void start();

    void seekTo(long position);

    void pause();

    void release();

    boolean isReleased();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    /** How long the player has been playing. */
    long getPlayingTime();

    int getPid();

    void setStreamId(String streamId);

    void setArguments(Bundle arguments);

    Bundle getArguments();

    void setRepeatMode(int repeatMode);

    boolean isSupportedHls();

    boolean isSupportedRtmp();

    String getYukiPlayerChannelId();

    Map<String, String> getDebugInfo();

    ContentType getCurrentContentType();

    Uri getCurrentContentUri();

    String getPlayerName();
}
