/*
 * Encodes video with a MediaCodec encoder fed through an input Surface that the codec creates; the
 * surface is announced to a SurfaceListener on its looper when the codec starts and withdrawn when
 * it stops. queueTimestamp records each submitted frame's presentation time, and onOutputInfo
 * matches encoded frames to those times by frame number, stepping 33 ms when none is queued. For
 * video/avc the SPS and PPS from config buffers become csd-0 and csd-1.
 */
package com.linecorp.yuki.camera.effect.android.track;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Surface;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.media.AvcProfileSelector;
import com.linecorp.yuki.camera.effect.android.muxing.NalUnitUtil;
import com.linecorp.yuki.camera.effect.android.muxing.StopWatch;
import com.linecorp.yuki.camera.effect.android.recorder.TrackFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@TargetApi(18)
public final class VideoEncodeTrack extends MediaCodecTrack {
    public final TrackFormat sourceFormat;
    /**
     * Pairs of frame number and presentation time in microseconds; the concurrent queue lets
     * queueTimestamp add entries without taking the track lock.
     */
    public final Queue<Pair<Long, Long>> presentationTimes = new ConcurrentLinkedQueue<Pair<Long, Long>>();
    /**
     * Set in onCodecStart and cleared in onStop; signalEndOfStream acts only while it is set.
     */
    private MediaCodec codec2;
    private Surface inputSurface;
    private SurfaceListener surfaceListener;
    private Handler listenerHandler;
    private EncoderListener encoderListener;
    private long submittedFrames;
    private long encodedFrames;
    private StopWatch startFrame;
    private long lastPresentationUs;

    public VideoEncodeTrack(final TrackFormat sourceFormat) {
        this.sourceFormat = sourceFormat;
    }

    public final long getFrameTime() {
        // Microseconds elapsed on the stop watch passed to setSource, or -1 before any start.
        if (startFrame != null) return startFrame.elapsedMicros();
        return -1;
    }

    public final void queueTimestamp(long ts) {
        // Frame numbers restart at 0 on each setSource, matching the encodedFrames counter that
        // onOutputInfo compares against.
        presentationTimes.add(new Pair<Long, Long>(submittedFrames, ts));
        submittedFrames++;
        scheduleOutput();
    }

    public final synchronized void setSurfaceListener(final SurfaceListener listener, Looper looper) {
        // The old listener is told the surface is gone and the new one that it exists, so swapping
        // listeners mid-recording keeps both in step.
        if (inputSurface != null) notifySurfaceDestroyed(inputSurface);
        this.surfaceListener = listener;
        if (surfaceListener == null) this.listenerHandler = null;
        else {
            if (looper == null) looper = Looper.myLooper();
            this.listenerHandler = new Handler(looper);
        }
        if (inputSurface != null) notifySurfaceCreated(inputSurface);
    }

    public final void setEncoderListener(EncoderListener encoderListener) {
        this.encoderListener = encoderListener;
    }

    /**
     * Signals end of stream to the encoder input surface.
     */
    private synchronized void signalEndOfStream() {
        if (codec2 != null) {
            try {
                codec2.signalEndOfInputStream();
            } catch (IllegalStateException e) {
                DebugLog.log("BaseMediaTrack", "VideoEncodeTrack could not signalEndOfInputStream().");
            }
            scheduleOutput();
        }
    }

    @Override
    public final MediaCodec createCodec() throws Exception {
        try {
            // The first attempt may set an AVC profile; any failure retries with a codec
            // configured from the plain source format.
            return createEncoder(false);
        } catch (Exception ignore) {
            // Retry without selecting a video profile.
            return createEncoder(true);
        }
    }

    @Override
    protected final synchronized void onCodecStart(MediaCodec codec, StopWatch watch) {
        this.codec2 = codec;
        lastPresentationUs = 0;
        submittedFrames = 0;
        encodedFrames = 0;
        presentationTimes.clear();
        startFrame = watch;
        // The input surface must be created after configure and before start, which is when
        // MediaCodecTrack calls this hook.
        inputSurface = codec.createInputSurface();
        notifySurfaceCreated(inputSurface);
    }

    @Override
    protected final void onStart() {
        // The codec and its input surface are set up in onCodecStart.
    }

    @Override
    protected final synchronized void onStop() {
        // Listeners hear the surface is destroyed before end of input is signalled.
        if (inputSurface != null) notifySurfaceDestroyed(inputSurface);
        signalEndOfStream();
        final Surface surface = inputSurface;
        if (surface != null) {
            // Released after the listener has been told the surface is destroyed.
            if (listenerHandler != null) {
                listenerHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        surface.release();
                    }
                });
            } else {
                surface.release();
            }
        }
        this.inputSurface = null;
        this.codec2 = null;
    }

    @Override
    protected final void onRelease() {
        presentationTimes.clear();
    }

    @Override
    protected final void onBeforeQueueInput() {
    }

    @Override
    protected final TrackFormat createTrackFormat(MediaCodec codec) {
        return TrackFormat.mergeFormat(codec.getOutputFormat(), sourceFormat);
    }

    @Override
    protected final boolean onOutputInfo(MediaCodec.BufferInfo info) {
        // Empty and config buffers reuse the last time without advancing the frame count; an empty
        // end-of-stream buffer after a frame at 34000 also gets 34000.
        if (info.size <= 0 || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            info.presentationTimeUs = lastPresentationUs;
            return false;
        }
        boolean found = false;
        Pair<Long, Long> pair = presentationTimes.poll();
        while (pair != null) {
            // Entries for frames already encoded are dropped: with encodedFrames 1 and queue (0,
            // 1000), (1, 34000), the first is dropped and the second gives 34000.
            if (pair.first < encodedFrames) {
                pair = presentationTimes.poll();
                continue;
            }
            // A larger frame number means the queue no longer lines up with encoder output, so
            // matching stops with an exception.
            if (pair.first != encodedFrames) {
                throw new IllegalStateException("presentationTimeQueue was not entered sequentially.");
            }
            info.presentationTimeUs = pair.second;
            lastPresentationUs = pair.second;
            found = true;
            break;
        }
        // With no entry, times advance by 33000 us, about one frame at 30 fps: a last time of
        // 34000 gives 67000.
        if (!found) {
            // Has no realtime info.
            info.presentationTimeUs = lastPresentationUs + 33000L;
            lastPresentationUs += 33000L;
        }
        encodedFrames++;
        // Encoder output is never rendered, since the codec has no output surface.
        return false;
    }

    @Override
    protected final Map<String, ByteBuffer> extractCodecConfig(TrackFormat format, ArrayList<ByteBuffer> configBuffers) {
        // Only video/avc is split into NAL units; other types return null, so the base class
        // numbers the raw config buffers.
        boolean isAvc = format.mandatory.mimeType != null && format.mandatory.mimeType.equals("video/avc");
        ByteBuffer sps = null;
        ByteBuffer pps = null;
        if (isAvc) {
            for (ByteBuffer buf : configBuffers) {
                for (ByteBuffer nal : NalUnitUtil.splitNalUnits(buf)) {
                    // When several SPS or PPS units occur, the last of each wins.
                    if (NalUnitUtil.isSps(nal)) {
                        sps = nal;
                    }
                    if (NalUnitUtil.isPps(nal)) {
                        pps = nal;
                    }
                }
            }
        }
        Map<String, ByteBuffer> csd = null;
        // Both units are required; with only one, null is returned and the base-class numbering
        // applies.
        if (sps != null && pps != null) {
            csd = new HashMap<String, ByteBuffer>();
            csd.put("csd-0", sps);
            csd.put("csd-1", pps);
        }
        return csd;
    }

    private void notifySurfaceCreated(final Surface surface) {
        // The listener is captured when the notification is posted, so a later setSurfaceListener
        // does not redirect it.
        if (this.surfaceListener != null && this.listenerHandler != null) {
            final SurfaceListener listener = surfaceListener;
            listenerHandler.post(new Runnable() {
                @Override
                public final void run() {
                    listener.onSurfaceCreated(surface);
                }
            });
        }
    }

    private void notifySurfaceDestroyed(final Surface surface) {
        if (this.surfaceListener != null && this.listenerHandler != null) {
            final SurfaceListener listener = surfaceListener;
            listenerHandler.post(new Runnable() {
                @Override
                public final void run() {
                    listener.onSurfaceDestroyed(surface);
                }
            });
        }
    }

    private MediaCodec createEncoder(boolean workaround) throws Exception {
        MediaCodec result = null;
        try {
            result = MediaCodec.createEncoderByType(sourceFormat.mandatory.mimeType);
            MediaFormat format;
            // Both paths build the format from the source; only the other path may add a profile,
            // above API 21, with selection enabled and type video/avc.
            if (workaround) {
                format = TrackFormat.toMediaFormat(sourceFormat.mandatory);
            } else {
                format = TrackFormat.toMediaFormat(sourceFormat.mandatory);
                String mimeType = sourceFormat.mandatory.mimeType;
                if (Build.VERSION.SDK_INT > 21 && sourceFormat.isProfileSelectionEnabled() && "video/avc".equals(mimeType)) {
                    MediaCodecInfo.CodecProfileLevel level = AvcProfileSelector.findProfileLevel(sourceFormat.mandatory.bitRate,
                            sourceFormat.mandatory.width * sourceFormat.mandatory.height);
                    format.setInteger("profile", level.profile);
                    new StringBuilder("Selected h264 video profile: ").append(level.profile);
                }
            }
            // A set EncoderListener configures the codec itself, and the format built above is not
            // applied.
            if (encoderListener != null) {
                encoderListener.configure(result);
            } else {
                result.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
        } catch (Exception e) {
            // The failed encoder is released before rethrowing, so the retry in createCodec
            // creates a new codec.
            if (result != null) result.release();
            throw e;
        }
        return result;
    }

    public interface SurfaceListener {
        void onSurfaceCreated(final Surface surface);

        void onSurfaceDestroyed(final Surface surface);
    }

    public interface EncoderListener {
        void configure(MediaCodec codec);
    }
}
