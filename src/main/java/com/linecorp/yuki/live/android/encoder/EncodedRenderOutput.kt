/*
 * Acts as a render target whose frames feed a VideoEncodeTrack input surface, and forwards the
 * track's encoded output and codec config data to an EncodedFrameListener. startEncoding wires the
 * track. It starts a fresh handler thread, sizes the target and derives a key-frame interval in
 * frames. It then installs surface, output and config listeners plus a configurator that records
 * the codec, and finally starts the renderer and sets it as the source. Afterwards onNewFrame runs
 * per rendered frame: it asks the codec for sync frames at that interval and queues the frame time
 * once the surface exists. The lateinit fields must be assigned before startEncoding, or accessing
 * them throws.
 */
package com.linecorp.yuki.live.android.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import com.linecorp.andromeda.render.common.RenderRotationType
import com.linecorp.yuki.base.android.DebugLog
import com.linecorp.yuki.camera.effect.android.muxing.SnapshotTimer
import com.linecorp.yuki.camera.effect.android.recorder.Track
import com.linecorp.yuki.camera.effect.android.recorder.TrackFormat
import com.linecorp.yuki.camera.effect.android.track.MediaCodecTrack
import com.linecorp.yuki.camera.effect.android.track.VideoEncodeTrack
import com.linecorp.yuki.camera.effect.android.preview.AbstractRenderTarget
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents
import com.linecorp.yuki.live.android.model.MediaInfo
import java.nio.ByteBuffer

class EncodedRenderOutput protected constructor() : AbstractRenderTarget(null) {
    private lateinit var fpsLimiter: FpsController
    private lateinit var surface: VideoEncodeTrack
    /**
     * Set by the surface-created callback and cleared on destroy; frames arriving while it is
     * false are not queued.
     */
    private var surfaceReady = false
    private var handler: Handler? = null
    private lateinit var renderer: SnapshotTimer
    private var codec: MediaCodec? = null
    private var listener: EncodedFrameListener? = null
    lateinit var stats: EncoderStats
    private var renderTarget: TrackFormat? = null
    private var rotation = 0
    private var inputFormat: MediaFormat? = null
    private var mediaInfo: MediaInfo? = null

    private var iFrameInterval : Int = 0
    /**
     * Frames counted since the last sync-frame request, compared with iFrameInterval in
     * onNewFrame.
     */
    private var framesSinceKeyFrame : Int = 0

    interface EncodedFrameListener {
        fun onEffectFrame(format: TrackFormat)

        fun onEncodedData(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)
    }

    fun startEncoding(inputFormat: MediaFormat, mediaInfo: MediaInfo) {
        this.inputFormat = inputFormat
        this.mediaInfo = mediaInfo

        // Quits the looper from an earlier call, so each startEncoding gets its own thread for
        // surface callbacks.
        handler?.looper?.quitSafely()
        val thread = HandlerThread("EncodedRenderOutput")
        thread.start()
        handler = Handler(thread.looper)

        val width = inputFormat.getInteger(MediaFormat.KEY_WIDTH)
        val height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT)

        val ratio = if (mediaInfo.isUsedLandscapeMode)
            CaptureIntents.AspectRatio.RATIO_9x16
        else
            CaptureIntents.AspectRatio.getDefault()
        // Landscape rotates the target and derives the height from the width and the 9x16 ratio.
        // Portrait keeps the input size and marks the encoder format with rotation 180.
        if (mediaInfo.isUsedLandscapeMode) {
            setRotationType(defaultRotation())
            setSize(width, (width / ratio.ratio).toInt())
        } else {
            inputFormat.setInteger(MediaFormat.KEY_ROTATION, 180)
            setSize(width, height)
        }

        if (width <= 0 || height <= 0) {
            throw IllegalStateException("width or height is zero.")
        }

        renderTarget!!.setWidth(width)!!.setHeight(height)

        // Turns the interval into a frame count: 2000 at 30 fps gives (2000 / 1000) * 30 = 60
        // frames; a result of 0 turns sync-frame requests off.
        iFrameInterval = ((mediaInfo.keyFrameInterval / 1000.0F) * mediaInfo.fps).toInt()
        DebugLog.logDebug(TAG, "mediaInfo.getKeyFrameInterval(): " + mediaInfo.keyFrameInterval + ", iFrameRequestCount: " + iFrameInterval)

        surface.setOutputListener(object : VideoEncodeTrack.SurfaceListener {
            override fun onSurfaceCreated(surface: Surface) {
                output?.onSurfaceCreated(surface, width, height)
                surfaceReady = true
            }

            override fun onSurfaceDestroyed(surface: Surface) {
                output?.onSurfaceDestroyed(surface)
                surfaceReady = false
            }
        }, handler!!.looper)

        // Output callbacks go to the looper of the thread calling startEncoding, not to the
        // handler thread.
        surface.start(object : Track.OutputListener {
            override fun onFormatChanged(track: Track, format: TrackFormat) {
                listener?.onEffectFrame(format)
            }

            override fun onOutputBuffer(track: Track, encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
                stats.videoDroppedCount++
                listener?.onEncodedData(encodedData, bufferInfo)
            }

            override fun onError(e: Exception) {

            }

            override fun shouldRestart(track: Track): Boolean {
                return true
            }
        }, Looper.myLooper())
        // Codec config data reaches the same onEncodedData callback as frames; the listener can
        // tell them apart by the bufferInfo flags.
        surface.setConfigListener(object : MediaCodecTrack.CodecConfigListener {
            override fun onCodecConfig(data: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
                stats.videoDroppedCount++
                listener?.onEncodedData(data, bufferInfo)
            }
        })
        surface.setCodecConfigurator(object : VideoEncodeTrack.CodecConfigurator {
            override fun configure(encoder: MediaCodec) {
                var success = true
                try {
                    // The codec is recorded before configure so onNewFrame can send it sync-frame
                    // requests; any failure is rethrown as IllegalStateException.
                    setCodec(this@EncodedRenderOutput, encoder)
                    encoder.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                } catch (e: Exception) {
                    success = false
                }

                if (!success) {
                    throw IllegalStateException("fail to configure codec")
                }
            }
        })

        renderer.start()

        try {
            // A failure to attach the renderer is only printed, so startEncoding still returns
            // normally.
            surface.setSource(renderer)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onSizeChanged() {}

    override fun onRotationChanged(rotation: Int) {
        // The new rotation is stored only while no surface exists.
        if (!surfaceReady && this.rotation != rotation) {
            this.rotation = rotation
        }
    }

    override fun onNewFrame() {
        // With iFrameInterval 60, the counter reaches 60 after 60 frames and the next frame sends
        // the request and resets it, so requests repeat every 60 frames. Before any codec is
        // configured, codec!! throws inside the try and only a warning is logged.
        if (iFrameInterval != 0 && framesSinceKeyFrame >= iFrameInterval) {
            val b = Bundle()
            b.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
            try {
                codec!!.setParameters(b)
            } catch (e: Exception) {
                DebugLog.logWarning(TAG, "KEY_REQUEST is failed: " + e.message)
            }

            framesSinceKeyFrame = 0
        }
        framesSinceKeyFrame++

        if (surfaceReady) {
            val picTime = surface.frameTime
            // A frameTime of -1 marks a failed read, and the frame is skipped.
            if (picTime == -1L) {
                DebugLog.logError(TAG, "onNewFrame getCurrentPresentationTimeUs UNKNOWN_ERROR")
                return
            }


            if (fpsLimiter.shouldEncodeFrame()) {
                DebugLog.logDebug(TAG, "onNewFrame fps check limit $picTime")
                return
            }

            // Counts only frames whose timestamps are actually queued to the track.
            stats.videoEncodedCount++
            surface.queueTimestamp(picTime)
        }
    }

    companion object {

        private val TAG = EncodedRenderOutput::class.java.simpleName

        fun defaultRotation(): RenderRotationType {
            return RenderRotationType.values().firstOrNull { 2 == it.ordinal } ?: RenderRotationType.R0
        }

        /**
         * Lets code outside the instance set its private surfaceReady and codec fields.
         */
        fun setSurfaceReady(encoder: EncodedRenderOutput, ready: Boolean) {
            encoder.surfaceReady = ready
        }

        fun setCodec(encoder: EncodedRenderOutput, codec: MediaCodec) {
            encoder.codec = codec
        }
    }
}
