/*
 * Encodes a MediaProjection screen capture. start sizes a TrackFormat from MediaInfo and starts a
 * HandlerThread whose looper serves the VideoEncodeTrack callbacks; when the encoder's input
 * surface appears, the projection is mirrored into a VirtualDisplay that draws onto it. A separate
 * polling thread loops while started: it reads the track's frame time, lets FrameRateMeter decide
 * whether to encode, periodically requests a sync frame and queues the timestamp. Encoded frames
 * and codec config both pass through onEncodedBuffer, which rebases timestamps before forwarding
 * them to the listener.
 */
package com.linecorp.yuki.live.android.encoder

import android.annotation.SuppressLint
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaCodec
import android.media.projection.MediaProjection
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import com.linecorp.yuki.base.android.DebugLog
import com.linecorp.yuki.camera.effect.android.muxing.FrameRateMeter
import com.linecorp.yuki.camera.effect.android.muxing.SnapshotTimer
import com.linecorp.yuki.camera.effect.android.recorder.Track
import com.linecorp.yuki.camera.effect.android.recorder.TrackFormat
import com.linecorp.yuki.camera.effect.android.track.MediaCodecTrack
import com.linecorp.yuki.camera.effect.android.track.VideoEncodeTrack
import com.linecorp.yuki.live.android.decoder.DecoderUtils
import com.linecorp.yuki.live.android.model.MediaInfo
import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * ScreenCasting Encoder
 */
@SuppressLint("NewApi")
class ScreenCastEncoder(private val stats: EncoderStats, private val mediaProjection: MediaProjection) : Encoder {

    private var listener: EncoderListener? = null
    private var mediaCodec: MediaCodec? = null
    private var mediaInfo: MediaInfo? = null
    private var virtualDisplay: VirtualDisplay? = null

    /**
     * Volatile because the polling thread reads it in its loop while start and stop write it from
     * the caller's thread.
     */
    @Volatile
    internal var started = false

    private var thread: Thread? = null
    /**
     * Wall-clock microseconds of the first buffer delivered since start; 0 means no buffer has
     * arrived yet.
     */
    private var firstFrameTimeUs = 0L
    /**
     * Number of encoded frames between sync-frame requests; 0 turns requests off.
     */
    private var iFrameRequestCount = 0
    private var framesSinceKeyFrame = 0

    private var mHandler: Handler? = null
    private val videoFormat = TrackFormat.createDefault()

    private val encoderWrapper = VideoEncodeTrack(videoFormat)

    private val effectPipeline = SnapshotTimer()

    private val fpsController = FrameRateMeter()

    override fun setOutputListener(listener: EncoderListener) {
        this.listener = listener
    }

    override fun configure(mediaInfo: MediaInfo) {
        this.mediaInfo = mediaInfo
    }

    override fun setTargetFps(fps: Int) {
        fpsController.setFrameRate(fps.toFloat())
    }

    override fun getStatus(): EncoderStats {
        return stats
    }

    /**
     * Resets the meter to the configured fps, undoing any setTargetFps; needs configure to have
     * run first.
     */
    override fun release() {
        fpsController.setFrameRate(mediaInfo!!.fps.toFloat())
    }

    @Synchronized
    override fun changeBitrate(bitrate: Int) {
        DebugLog.logError(TAG, "changeBitrate(+)")
        // mediaCodec is only assigned inside the track's configure callback, so it can still be
        // null after start.
        if (mediaCodec == null) {
            DebugLog.logError(TAG, "changeBitrate(-) mediaCodec is null ")
            return
        }
        if (!started) {
            DebugLog.logError(TAG, "changeBitrate(-) not started")
            return
        }

        val bundle = Bundle()
        bundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate)
        mediaCodec!!.setParameters(bundle)
        DebugLog.logError(TAG, "changeBitrate(-)")
    }

    override fun start() {
        DebugLog.logDebug(TAG, "start(+)")
        if (started) {
            DebugLog.logDebug(TAG, "start(-) Since the MediaCodec was already started, stop and start it again.")
            // stop here does not clear the listener, so it survives the restart.
            stop()
        }

        firstFrameTimeUs = 0L

        val handlerThread = HandlerThread("ScreenCastEncoder").apply {
            start()
        }

        val looper = handlerThread.looper
        mHandler = Handler(looper)

        videoFormat.apply {
            setBitRate(mediaInfo!!.videoBitrate)
            setFrameRate(mediaInfo!!.fps)
            setWidth(mediaInfo!!.encodingWidth).setHeight(mediaInfo!!.encodingHeight)
        }

        // Example: keyFrameInterval 2000 ms at 30 fps gives 2.0 × 30 = 60 frames; 20 ms at 30 fps
        // gives 0.6, which truncates to 0 and disables requests.
        val keyFrameIntervalInSec = mediaInfo!!.keyFrameInterval / 1000f
        // iFrameRequestCount is in frame count.
        iFrameRequestCount = (keyFrameIntervalInSec * mediaInfo!!.fps).toInt()
        DebugLog.logDebug(
            TAG,
            "mediaInfo.getKeyFrameInterval(): " + mediaInfo!!.keyFrameInterval + ", iFrameRequestCount: " + iFrameRequestCount
        )

        fpsController.setFrameRate(mediaInfo!!.fps.toFloat())
        DebugLog.logDebug(TAG, "mEncodingFpsController is enabled with fps: " + mediaInfo!!.fps)

        encoderWrapper.setSurfaceListener(object : VideoEncodeTrack.SurfaceListener {
            override fun onSurfaceCreated(surface: Surface?) {
                // The callback can fire again; an existing display is kept, so at most one
                // VirtualDisplay exists at a time.
                if (virtualDisplay != null) {
                    return
                }

                try {
                    // A dpi of 0 is replaced by 1 before creating the display.
                    virtualDisplay =
                            mediaProjection.createVirtualDisplay(TAG + "-display",
                                    mediaInfo!!.encodingWidth, mediaInfo!!.encodingHeight, if (mediaInfo!!.dpi == 0) 1 else mediaInfo!!.dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface,
                                    null,
                                    null
                            )
                } catch (e: SecurityException) {
                    // virtualDisplay stays null, so a later surface creation retries.
                    DebugLog.logDebug(TAG, "Invalid media projection - SecurityException")
                    return
                }
            }

            // Released with its surface, so the next surface gets a fresh display.
            override fun onSurfaceDestroyed(surface: Surface?) {
                if (virtualDisplay != null) {
                    virtualDisplay!!.release()
                    virtualDisplay = null
                }
            }
        }, mHandler!!.looper)

        encoderWrapper.start(object : Track.OutputListener {
            override fun onFormatChanged(track: Track, format: TrackFormat) {}
            override fun shouldRestart(track: Track): Boolean {
                return true
            }

            override fun onOutputBuffer(track: Track, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
                onEncodedBuffer(buffer, info)
            }

            override fun onError(e: Exception) {
                listener?.onMessage(e.message ?: "")
            }
        }, mHandler!!.looper)

        encoderWrapper.setConfigListener(object : MediaCodecTrack.CodecConfigListener {
            override fun onCodecConfig(codecBuffer: ByteBuffer?, bufferInfo: MediaCodec.BufferInfo?) {
                // Codec config data takes the same path as frames, so it also gets a rebased
                // timestamp; a null buffer or info throws here.
                onEncodedBuffer(codecBuffer!!, bufferInfo!!)
            }
        })

        encoderWrapper.setEncoderListener(object : VideoEncodeTrack.EncoderListener {
            // Keeps the codec so that changeBitrate and onNewFrame can set parameters on it, then
            // configures it as an encoder with no output surface or crypto, using only the
            // format's mandatory fields.
            override fun configure(mediaCodec: MediaCodec?) {
                this@ScreenCastEncoder.mediaCodec = mediaCodec
                val format = TrackFormat.toMediaFormat(videoFormat.mandatory)
                mediaCodec!!.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            }
        })

        effectPipeline.start()
        try {
            encoderWrapper.setSource(effectPipeline)
        } catch (e: Exception) {
            listener?.onMessage(e.message ?: "")
        }

        thread = object : Thread("ScreenCastThread") {
            override fun run() {
                while (this@ScreenCastEncoder.started) {
                    onNewFrame()
                    // Sleeping about 10 ms per pass bounds the polling rate; which frames get
                    // encoded is decided by fpsController.
                    DecoderUtils.sleepFor(10)
                }
            }
        }
        // Must be set before the thread starts, otherwise its loop may exit at once.
        started = true
        thread!!.start()
        DebugLog.logDebug(TAG, "start(-)")
    }

    private fun onEncodedBuffer(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        stats.videoDroppedCount++

        val currentTimeUs = System.currentTimeMillis() * 1000L
        // Example: a first buffer at wall time 5,000,000 µs is stamped 0, and one at 5,033,000 µs
        // is stamped 33,000. The codec's own timestamp is overwritten by wall-clock delivery time.
        if (firstFrameTimeUs == 0L) {
            firstFrameTimeUs = currentTimeUs
        }

        // Timestamps are relative to the first encoded buffer.
        info.presentationTimeUs = currentTimeUs - firstFrameTimeUs
        // After the listener has read the buffer, its position goes back to info.offset for the
        // track.
        listener?.onOutputBuffer(false, buffer, info)
        (buffer as Buffer).position(info.offset)
    }

    override fun stop() {
        DebugLog.logDebug(TAG, "stop(+)")
        if (!started) {
            return
        }

        started = false
        try {
            // Waits until the loop sees started false and ends its current pass, so encoderWrapper
            // is not released while onNewFrame is using it.
            thread!!.join()
        } catch (e: InterruptedException) {
            DebugLog.logError(TAG, Log.getStackTraceString(e))
        }

        encoderWrapper.release()
        effectPipeline.stop()

        fpsController.reset()

        // The quit is posted last, so callbacks already queued on this looper run before it stops.
        mHandler?.apply {
            post(LooperQuitTask(this))
        }
        DebugLog.logDebug(TAG, "stop(-)")
    }

    /**
     * Any throwable from quit is swallowed, so shutdown never fails at this step.
     */
    private class LooperQuitTask(private val handler: Handler) : Runnable {
        override fun run() {
            try {
                handler.looper.quit()
            } catch (ignored: Throwable) {
            }
        }
    }

    private fun onNewFrame() {
        val currentPresentationTimeUs = encoderWrapper.getFrameTime()
        // A time of -1 means none is available; the frame is skipped without changing any counter.
        if (currentPresentationTimeUs == -1L) {
            DebugLog.logError(TAG, "onNewFrame getCurrentPresentationTimeUs UNKNOWN_ERROR")
            return
        }

        val encodeSampleAllowed = fpsController.onFrame(currentPresentationTimeUs)
        if (encodeSampleAllowed) {
            // Example with a count of 60: after 60 allowed frames, the next one sees 60, requests
            // a sync frame and resets to 0, then increments to 1. Frames the meter rejects are not
            // counted.
            if (iFrameRequestCount != 0) {
                if (framesSinceKeyFrame >= iFrameRequestCount) {
                    val bundle = Bundle()
                    bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)

                    // A failed request is only logged; the counter is still reset, so the next
                    // request waits a full interval.
                    try {
                        // Requests a key frame soon.
                        mediaCodec!!.setParameters(bundle)
                    } catch (e: Exception) {
                        DebugLog.logWarning(TAG, "KEY_REQUEST is failed: " + e.message)
                    }

                    framesSinceKeyFrame = 0
                }
            }
            framesSinceKeyFrame++

            stats.videoEncodedCount++
            encoderWrapper.queueTimestamp(currentPresentationTimeUs)
        }
    }

    companion object {
        private val TAG = ScreenCastEncoder::class.java.simpleName
    }
}
