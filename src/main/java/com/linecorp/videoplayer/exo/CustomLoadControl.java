/*
 * Wraps ExoPlayer's DefaultLoadControl so that each LoadControl call is passed to it unchanged and
 * its answer is returned as is, while track selection and the loading and start decisions are also
 * turned into listener reports. Buffer durations come into the constructor in milliseconds and go
 * to the DefaultLoadControl builder; the minimum and maximum are also kept here to label the
 * buffered amount. Each listener is read at every callback, and a report goes out only while that
 * listener is non-null.
 */
package com.linecorp.videoplayer.exo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.MimeTypes;
import com.linecorp.videoplayer.VideoPlayerListener;
import com.linecorp.videoplayer.exo.remote.logger.PlayerBufferListener;

/**
 * Load control with the player's own buffer settings (minimum, maximum, buffer for playback and
 * for playback after a rebuffer, in milliseconds). The decisions are DefaultLoadControl's; each
 * decision is also reported to the VideoPlayerListener, and the buffered duration ahead of the
 * playback position to the PlayerBufferListener.
 */
public class CustomLoadControl implements LoadControl {

    /**
     * Makes every load and playback decision; this class only observes the results.
     */
    private final DefaultLoadControl loadControl;
    /**
     * Kept only to label the buffered amount in shouldContinueLoading; the delegate keeps its own
     * copy of the durations.
     */
    private final int minBufferMs;
    private final int maxBufferMs;

    private VideoPlayerListener listener;
    private PlayerBufferListener playerBufferListener;

    /**
     * The builder checks the durations against one another, so an inconsistent set fails here at
     * construction rather than during playback.
     */
    public CustomLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                             int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        loadControl = new DefaultLoadControl.Builder()
                .setAllocator(allocator)
                .setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
                .setTargetBufferBytes(targetBufferBytes)
                .setPrioritizeTimeOverSizeThresholds(prioritizeTimeOverSizeThresholds)
                .build();
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void setPlayerBufferListener(PlayerBufferListener playerBufferListener) {
        this.playerBufferListener = playerBufferListener;
    }

    @Override
    public void onPrepared() {
        loadControl.onPrepared();
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
        // The delegate is told first, so its target buffer size follows the new selection even
        // when no listener is set and the counting below is skipped.
        loadControl.onTracksSelected(renderers, trackGroups, trackSelections);
        if (listener == null) {
            return;
        }
        // Renderers are counted by type, so one video and two audio renderers give 1 and 2; other
        // types such as text are not counted.
        long videoRendererCount = 0;
        long audioRendererCount = 0;
        for (Renderer renderer : renderers) {
            if (renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
                videoRendererCount++;
            } else if (renderer.getTrackType() == C.TRACK_TYPE_AUDIO) {
                audioRendererCount++;
            }
        }
        long videoGroupCount = 0;
        long audioGroupCount = 0;
        long audioFormatCount = 0;
        // Each group is classified by the sample MIME type of its first format, which every track
        // group has; a group with two audio bitrates adds 1 to the group count and 2 to the format
        // count.
        for (int i = 0; i < trackGroups.length; i++) {
            String mimeType = trackGroups.get(i).getFormat(0).sampleMimeType;
            if (MimeTypes.isVideo(mimeType)) {
                videoGroupCount++;
            } else if (MimeTypes.isAudio(mimeType)) {
                audioGroupCount++;
                audioFormatCount += trackGroups.get(i).length;
            }
        }
        listener.onTracksSelected(videoRendererCount, videoGroupCount, audioRendererCount, audioGroupCount, audioFormatCount);
    }

    @Override
    public void onStopped() {
        loadControl.onStopped();
    }

    @Override
    public void onReleased() {
        loadControl.onReleased();
    }

    @Override
    public Allocator getAllocator() {
        return loadControl.getAllocator();
    }

    @Override
    public long getBackBufferDurationUs() {
        return loadControl.getBackBufferDurationUs();
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return loadControl.retainBackBufferFromKeyframe();
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        boolean shouldContinue = loadControl.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed);
        // Integer division truncates, so 1,499,999 us is reported as 1499 ms.
        long bufferedMs = bufferedDurationUs / 1000;
        if (playerBufferListener != null) {
            playerBufferListener.onRemainBufferSizeChange(bufferedMs);
        }
        if (listener != null) {
            // For example, with a 15000 ms minimum and a 50000 ms maximum, 14999 gives below_min,
            // 15000 to 49999 give between and 50000 gives above_max; the third argument repeats
            // the above_max test as a flag.
            String bufferState = bufferedMs < minBufferMs ? "below_min" : (bufferedMs >= maxBufferMs ? "above_max" : "between");
            listener.onShouldContinueLoading(bufferedMs, bufferState, bufferedMs >= maxBufferMs, shouldContinue);
        }
        return shouldContinue;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        // When rebuffering is true, the delegate uses the after-rebuffer threshold instead of the
        // initial one; the report carries the buffered time converted to milliseconds.
        boolean shouldStart = loadControl.shouldStartPlayback(bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs);
        if (listener != null) {
            listener.onShouldStartPlayback(bufferedDurationUs / 1000, rebuffering, shouldStart);
        }
        return shouldStart;
    }
}
