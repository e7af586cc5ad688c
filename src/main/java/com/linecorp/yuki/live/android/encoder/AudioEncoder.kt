/*
 * Encodes AudioBuffer chunks to AAC-LC with a MediaCodec driven synchronously. Each encode call
 * pushes one chunk into a codec input buffer, then drains every output buffer ready at that moment
 * to the listener, with timestamps rebased to the first output. start creates and configures the
 * codec from mediaInfo, so mediaInfo has to be set first. Chunks sent before start or after stop
 * are logged and dropped. stop releases the codec and clears the listener, and each start resets
 * the timestamp state.
 */
package com.linecorp.yuki.live.android.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Log
import com.linecorp.yuki.base.android.DebugLog
import com.linecorp.yuki.live.android.audio.AudioBuffer
import com.linecorp.yuki.live.android.model.MediaInfo
import java.io.IOException
import java.nio.ByteBuffer

class AudioEncoder(addrForLog: String, private val isCollabo: Boolean) {

    private var mediaCodec: MediaCodec? = null
    var listener: EncoderListener? = null
    var mediaInfo: MediaInfo? = null
    val stats = EncoderStats(addrForLog)

    /**
     * Presentation time of the first accepted non-config output buffer, which is subtracted from
     * later timestamps. While it is zero there is no base yet, and the next output buffer is
     * tested again.
     */
    private var startTimeUs: Long = 0
    /**
     * Last timestamp handed to the listener; outgoing timestamps are clamped to at least this
     * value so they never go backwards.
     */
    private var lastPresentationTimeUs: Long = 0

    private val bufferInfo = MediaCodec.BufferInfo()
    var started = false

    /**
     * Holds the instance lock, so concurrent encode calls don't interleave their input and output
     * handling on the codec.
     */
    @Synchronized
    private fun queueFrame(audioBuffer: AudioBuffer) {
        val mediaCodec = mediaCodec
        if (mediaCodec == null) {
            DebugLog.logError(TAG, "queueFrame mediaCodec is null ")
            return
        }

        if (!started) {
            DebugLog.logWarning(TAG, "[queueFrame] codec is not started")
            return
        }

        try {
            // Waits up to 10,000 µs for a free input buffer; if none frees up, this chunk is
            // dropped and no output is drained until the next call.
            val inBufferIndex = mediaCodec.dequeueInputBuffer(10000)
            if (inBufferIndex >= 0) {
                val inputBuffer = this.mediaCodec!!.getInputBuffer(inBufferIndex)
                inputBuffer!!.clear()
                inputBuffer.put(audioBuffer.data, audioBuffer.offset, audioBuffer.length)
                stats.videoEncodedCount++
                this.mediaCodec!!.queueInputBuffer(inBufferIndex, 0, audioBuffer.length, audioBuffer.timestamp, 0)
            } else {
                return
            }

            if (this.mediaCodec == null) {
                DebugLog.logError(TAG, "consumeQueue(-) mediaCodec == null")
                return
            }

            if (!started) {
                DebugLog.logError(TAG, "consumeQueue(-) isStarted == false")
                return
            }


            // Drains with a zero timeout, so the loop ends at INFO_TRY_AGAIN_LATER instead of
            // blocking; the other status codes also end the drain for this call.
            while (true) {
                val outBufId = this.mediaCodec!!.dequeueOutputBuffer(bufferInfo, 0)
                if (outBufId >= 0) {
                    stats.videoDroppedCount++

                    val encodedData: ByteBuffer = this.mediaCodec!!.getOutputBuffer(outBufId)!!
                    encodedData.position(bufferInfo.offset)
                    encodedData.limit(bufferInfo.offset + bufferInfo.size)

                    // The base must lie no more than 5 s before the wall clock in microseconds. If
                    // the first pts is 1,000,000 while now is about 1.7e15, the check fails, the
                    // base stays 0 and that buffer goes out with pts 0.
                    if (startTimeUs == 0L && (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        startTimeUs = bufferInfo.presentationTimeUs
                        val nowTimeUs = System.currentTimeMillis() * 1000
                        // If current time-stamp is incorrect, it will be set to zero.
                        if (startTimeUs < nowTimeUs - 5 * 1000 * 1000) {
                            DebugLog.logDebug(TAG, "Set startRecordTimeUs to zero (dequeued audio pts is incorrect)")
                            startTimeUs = 0
                            bufferInfo.presentationTimeUs = 0
                        }
                    }

                    // With a base of 5,000,000, a buffer at 5,023,220 becomes 23,220. While no
                    // base is set every timestamp is forced to 0, and a timestamp of 0 is left as
                    // is.
                    if (startTimeUs == 0L) {
                        bufferInfo.presentationTimeUs = 0
                    } else if (bufferInfo.presentationTimeUs != 0L) {
                        bufferInfo.presentationTimeUs -= startTimeUs
                    }

                    // If the previous output was 23,220 and this one rebases to 20,000, it is sent
                    // as 23,220.
                    bufferInfo.presentationTimeUs = Math.max(lastPresentationTimeUs, bufferInfo.presentationTimeUs)

                    lastPresentationTimeUs = bufferInfo.presentationTimeUs

                    listener?.onOutputBuffer(isCollabo, encodedData, bufferInfo)

                    // Restores the position in case the listener read through the buffer, before
                    // handing it back to the codec.
                    encodedData.position(bufferInfo.offset)

                    this.mediaCodec!!.releaseOutputBuffer(outBufId, false)

                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        DebugLog.logWarning(TAG, "reached end of stream unexpectedly")
                        break
                    }
                } else if (outBufId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break
                } else if (outBufId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    DebugLog.logDebug(TAG, "dequeueOutputBuffer result: INFO_OUTPUT_BUFFERS_CHANGED")
                    break
                } else if (outBufId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    listener?.onFormatChanged(isCollabo, this.mediaCodec!!.outputFormat)
                    DebugLog.logDebug(TAG, "encoder output format changed: " + this.mediaCodec!!.outputFormat)
                    break
                } else if (outBufId < 0) {
                    DebugLog.logWarning(TAG, "unexpected result from encoder.dequeueOutputBuffer: $outBufId")
                    break
                }
            }

        } catch (e: Exception) {
            // Any codec exception is only logged; the chunk and any output pending in this call
            // are lost.
            DebugLog.logError(TAG, Log.getStackTraceString(e))
        }

    }

    /**
     * Returns null on success or when a codec already exists, and the IOException text on failure;
     * start passes that text to listener.onMessage.
     */
    private fun createEncoder(): String? {
        if (mediaCodec != null) {
            return null
        }

        try {
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
            return null
        } catch (e: IOException) {
            DebugLog.logError(TAG, "create mediaCodec failed\n" + Log.getStackTraceString(e))
            return e.toString()
        }

    }

    /**
     * Builds the format from mediaInfo's sample rate, channel count and bitrate; it throws if
     * mediaInfo or the codec is null, so it runs after createEncoder.
     */
    private fun configureCodec() {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                mediaInfo!!.audioSampleRate.toInt(), mediaInfo!!.audioChannel)
        format.setInteger(MediaFormat.KEY_BIT_RATE, mediaInfo!!.audioBitrate)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        mediaCodec!!.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)

    }

    /**
     * Calling start twice stops and rebuilds the codec. stop() clears listener, so start keeps the
     * caller's listener across that stop.
     */
    fun start() {
        DebugLog.logDebug(TAG, "start(+)")


        if (started) {
            DebugLog.logDebug(TAG, "start(-) Since the MediaCodec was already started, stop and start it again.")
            val savedListener = listener
            stop()
            listener = savedListener
        }

        // Reset so the new session's timestamps are rebased from its own first output.
        lastPresentationTimeUs = 0
        startTimeUs = 0

        val error = createEncoder()
        if (error != null) {
            listener?.onMessage(error)
            DebugLog.logDebug(TAG, "start(-) mediaCodec create fail")
            return
        }

        configureCodec()

        // started becomes true only after the codec starts, so queueFrame rejects chunks until
        // then.
        mediaCodec!!.start()

        started = true

        DebugLog.logDebug(TAG, "start(-)")
    }

    fun encode(audioBuffer: AudioBuffer) {
        stats.audioInputCount++
        queueFrame(audioBuffer)
    }

    fun stop() {
        DebugLog.logDebug(TAG, "stop(+)")

        // A repeated stop, or a stop without a successful start, returns here and leaves the codec
        // and listener untouched.
        if (!started) {
            return
        }

        // Cleared before release so later queueFrame calls return early at their started check.
        started = false

        if (mediaCodec != null) {
            try {
                mediaCodec!!.stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            mediaCodec!!.release()

            // Dropped even if stop threw, so the next start creates a fresh codec.
            mediaCodec = null
        }
        listener = null

        DebugLog.logDebug(TAG, "stop(-)")
    }

    companion object {

        private val TAG = AudioEncoder::class.java.simpleName
    }
}
