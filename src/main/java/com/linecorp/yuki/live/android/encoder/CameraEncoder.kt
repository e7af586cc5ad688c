/*
 * Connects an encoding pipeline, registered with the camera effect service, to the Encoder
 * interface. configure stores the MediaInfo and setOutputListener stores the caller's listener;
 * start builds a media format from that info, routes the pipeline's format changes and encoded
 * buffers to the listener, registers the pipeline and starts it. stop undoes these steps and drops
 * the listener. configure must run before start, because start dereferences mediaInfo with !!.
 */
package com.linecorp.yuki.live.android.encoder

import android.media.MediaCodec
import android.os.Build
import android.os.Bundle

import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService
import com.linecorp.yuki.camera.effect.android.media.recorder.MediaTrackFormat
import com.linecorp.yuki.live.android.model.MediaInfo
import com.linecorp.yuki.base.android.DebugLog

import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Encoder that runs an EncodingPipeline registered with the camera effect service.
 */
open class CameraEncoder : Encoder {

    private var listener: EncoderListener? = null
    private var mediaInfo: MediaInfo? = null
    /**
     * Set only after the pipeline has been registered and started, and cleared at the top of stop;
     * changeBitrate and stop do nothing while it is false.
     */
    private var started = false

    private lateinit var pipeline: EncodingPipeline
    private lateinit var effectService: CommonCameraEffectService
    private var ready = false

    final override fun setTargetFps(desiredFps: Int) {
        pipeline.fpsController.setDesiredFps(desiredFps)
    }

    final override fun getStatus(): EncoderStats {
        return pipeline.stats
    }

    /**
     * Only disables frame-rate control on the pipeline and leaves the encoder running; stop is
     * what tears it down.
     */
    final override fun release() {
        pipeline.fpsController.disable()
    }

    override fun start() {
        DebugLog.logDebug(TAG, "start(+)")
        if (started) {
            DebugLog.logDebug(TAG, "start(-) Since the MediaCodec was already started, stop and start it again.")
            // stop sets the listener to null, so it is saved here and put back, letting a restart
            // keep delivering to the same caller.
            val savedListener = listener
            stop()
            listener = savedListener
        }

        // If building the format throws, the message goes to the listener and start returns with
        // started still false; a null format also leaves started false and registers nothing.
        val mediaFormat = try {
            UriLinkResolver.MediaFormatFactory.createFormat(mediaInfo!!)
        } catch (e: Exception) {
            listener?.onMessage(e.message ?: e.toString())
            return
        }

        if (mediaFormat != null) {
            pipeline.outputListener = object : EncodingPipeline.Listener {
                override fun onFormatChanged(newFormat: MediaTrackFormat) {
                    listener?.onFormatChanged(ready, newFormat.mediaFormatForDecoding)
                }

                // Once the listener has consumed the buffer, its position is moved back to
                // info.offset so the pipeline sees it at the start of the data; the call is made
                // through Buffer so it binds to the base-class position method.
                override fun onBuffer(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
                    listener?.onOutputBuffer(false, buffer, info)
                    (buffer as Buffer).position(info.offset)
                }
            }

            // The pipeline is registered with the effect service before it starts, so the service
            // has it from the first frame.
            effectService.register(pipeline)
            pipeline.start(mediaFormat, mediaInfo!!)

            started = true
            DebugLog.logDebug(TAG, "start(-)")
        }
    }

    override fun stop() {
        DebugLog.logDebug(TAG, "stop(+)")
        if (!started) {
            return
        }

        started = false

        // Release encoder before HandlerThread quits
        pipeline.encoder.release()
        pipeline.glResources.release()

        // The looper quit is posted only after the encoder and GL resources are released, so it
        // runs after any work already queued on that handler.
        pipeline.running = false
        pipeline.handler?.apply {
            // Quit looper
            post(EncodingPipeline.LooperQuitTask(this))
        }
        pipeline.stop()
        pipeline.outputListener = null

        effectService.unregister(pipeline)
        this.listener = null
        DebugLog.logDebug(TAG, "stop(-)")
    }

    @Synchronized
    override fun changeBitrate(bitrate: Int) {
        DebugLog.logError(TAG, "changeBitrate(+)")
        if (!started) {
            DebugLog.logError(TAG, "changeBitrate(-) not started")
            return
        }

        DebugLog.logDebug(TAG, "changeBitrate(use bundle) sdkVer:${Build.VERSION.SDK_INT} bitrate:$bitrate")
        val bundle = Bundle()
        bundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate)
        // Throws if the pipeline has no codec; the value is the video bitrate in bits per second
        // and is applied to the running codec without reconfiguring it.
        pipeline.codec!!.setParameters(bundle)

        DebugLog.logError(TAG, "changeBitrate(-)")
    }

    final override fun setOutputListener(listener: EncoderListener) {
        this.listener = listener
    }

    final override fun configure(mediaInfo: MediaInfo) {
        this.mediaInfo = mediaInfo
    }

    companion object {
        private val TAG = CameraEncoder::class.java.simpleName
    }
}
