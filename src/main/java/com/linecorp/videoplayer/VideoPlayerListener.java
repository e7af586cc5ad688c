/*
 * Declares the callbacks a listener implements to observe a VideoPlayer's preparation, playback
 * state, volume, errors and playback metrics. The first nine callbacks receive the reporting
 * player, while the size, start, loading, track and frame-rate callbacks carry only their own
 * values.
 */
package com.linecorp.videoplayer;

public interface VideoPlayerListener {

    void onPreparing(VideoPlayer player);
    void onPrepared(VideoPlayer player);
    void onPlaying(VideoPlayer player, boolean playWhenReady);
    void onPaused(VideoPlayer player);
    void onBuffering(VideoPlayer player);
    void onPlayerReady(VideoPlayer player);
    void onCompletion(VideoPlayer player);
    void onVolumeChanged(VideoPlayer player, int volume);
    void onError(VideoPlayer player, Throwable e);
    void onIOError(VideoPlayer player, int retryCount, String reason);
    /**
     * From here on, no player argument is passed, so an implementation watching several players
     * cannot tell from these calls alone which player reported.
     */
    void onVideoSizeChanged(int videoWidth, int videoHeight, float videoPixelWidthHeightRatio);
    void onShouldStartPlayback(long startNs, boolean isAudioRendererEnabled, boolean isVideoRendererEnabled);
    void onShouldContinueLoading(long loadingPositionUs, String type, boolean isAudioRendererEnabled, boolean isExtractorsFactoryEnabled);
    void onTracksSelected(long videoRendererCount, long videoGroupCount, long audioRendererCount, long audioGroupCount, long audioFormatCount);
    void onFpsChanged(int fpsNum, int fpsDen);
}
