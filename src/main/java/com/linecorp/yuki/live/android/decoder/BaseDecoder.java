/*
 * Decodes a live media stream with an Android MediaCodec, splitting the work across two threads.
 * The caller thread feeds packets through decode, decodeConfig and decodingPacketFinished, which
 * compute each packet's input timestamp and target render time and push it into the shared
 * PacketQueue. The first config packet starts a DecodingThread; that thread creates and starts the
 * codec, polls the queue, fills input buffers and drains output buffers. Timing fields such as
 * mCurrentInputPtsUsec are written on the caller thread, while the codec fields are used on the
 * decoding thread. Subclasses supply the mime type, codec setup and output handling.
 */
package com.linecorp.yuki.live.android.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.ChannelService;
import com.linecorp.yuki.live.android.decoder.packet.Packet;
import com.linecorp.yuki.live.android.decoder.packet.PacketPool;
import com.linecorp.yuki.live.android.decoder.packet.PacketQueue;
import com.linecorp.yuki.live.android.model.ChannelParam;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 주의!! 상속받는 클래스를 수정할 때 컨텍스트 분리로 인해 Thread safie한지 체크가 필요합니다
 *
 * processing decoder is run on decoding thread but other params like mCurrentInputPtsUsec and mTotalReceivedPacketSize are updated on main thread.
 * */

public abstract class BaseDecoder {
    /**
     * Runs during field initialization, before the subclass constructor body, so
     * getDecoderMimeType is called before any subclass field initializer has run.
     */
    protected final String LOG_TAG = "BaseDecoder/" + getDecoderMimeType();

    protected static final int CHANNEL_KEY_NONE = -1;

    /**
     * With the 10 ms dequeue timeout below, up to 20 attempts wait about 200 ms for input slots,
     * plus up to 10 ms of output draining between attempts.
     */
    protected static final int INPUT_BUFFER_RETRY_MAX = 20;
    protected static final long TIMEOUT_USEC = 10 * 1000;

    /**
     * limitCheckTime grows by this step each time video drifts too far: 500, 1000, 1500, 2000,
     * then it stays at 2500 because the increment needs a value below the max.
     */
    protected static final long CHECK_ABNORMAL_PTS_TIME = 500;
    protected static final long CHECK_ABNORMAL_PTS_TIME_MAX  = CHECK_ABNORMAL_PTS_TIME * 5;
    /**
     * Upper bound, in ms, on the pts shift applied by setDiffTimestampDelta.
     */
    protected static final long MAX_DIFFERENCE_MS = 500;

    /** MultiChannel stats **/
    protected long limitCheckTime = CHECK_ABNORMAL_PTS_TIME;
    /**
     * Per-second packet arrival statistics kept by printPacketRecvLog and reset after each
     * one-second window.
     */
    private long mLastRecvLogTime = 0;
    private long mPrevPacketRecvTime = 0;
    private long mPacketRecvIntervalMin = Long.MAX_VALUE;
    private long mPacketRecvIntervalMax = Long.MIN_VALUE;
    private long mPacketRecvCnt = 0;
    private long mPacketRecvIntervalSum = 0;
    private long mFrameRatePerSecond = 0;
    /**
     * Accumulated on the decoding thread, once per polled packet, including packets whose
     * processing failed.
     */
    protected long mTotalDecodingProcessTime = 0;
    protected int mTotalDecodingCnt = 0;

    /**
     * Set by the first config packet and cleared by start(); it only reports state and does not
     * gate decoding.
     */
    protected boolean mIsReceivingStarted;

    protected long mFirstPacketReceivedTime;
    protected long mFirstPacketDecodedTime;

    /** video positions **/
    protected long mFirstFrameOutputMsec;
    /**
     * Running input timestamp in microseconds, built from the millisecond deltas passed to decode
     * and reset to 0 by decodeConfig and start().
     */
    protected long mCurrentInputPtsUsec;
    protected long mFirstElapsedPlayTime;

    /**
     * Same value as CHANNEL_KEY_NONE until initialize or the decoding thread assigns a key.
     */
    protected int mChannelKey = -1;
    protected int mUIIndex = -1;
    /**
     * Created, started, stopped and released on the decoding thread; null before the thread starts
     * and after it ends.
     */
    protected MediaCodec mDecoder = null;

    protected int mTotalReceivedPacketSize;

    /**
     * Shared with the caller: decode methods enqueue into it, and the decoding thread polls and
     * releases packets.
     */
    protected PacketQueue mDecodingPacketQueue;

    protected DecodingEventListener mDecodingEventListener;

    /**
     * Filled after the codec starts; mOutputBuffers is refreshed when the codec reports
     * INFO_OUTPUT_BUFFERS_CHANGED.
     */
    protected ByteBuffer[] mInputBuffers;
    protected ByteBuffer[] mOutputBuffers;

    /**
     * Gate for all decode entry points; set by initialize and start(), cleared when the decoding
     * thread ends.
     */
    protected boolean mIsInitialized = false;
    protected boolean mIsFirstFrameRendered;
    /**
     * Set by start() while a thread is still alive, and consumed once by the decoding loop, which
     * flushes the codec.
     */
    protected boolean mNeedToFlushDecoder;

    //Used to monitor the usage of network
    protected long mCurrentKBps;

    protected DecodingThread mDecodingThread;

    //Used to monitor audio video sync state
    protected long mLastRenderFramePtsUs;
    /**
     * Together with mLastRenderFramePtsUs this gives getPlayTimeUs; decodeConfig resets both to 0.
     */
    protected long mFirstRenderFramePtsUs;

    // sync check 대상이 아닌 영상이나 심각한 싱크 문제가 있을때
    protected boolean isSettingTimeDelta;
    //last delta passed to setDiffTimestampDelta
    protected int mDiffTimeDelta;

    public BaseDecoder(ChannelParam param, PacketQueue decodingPacketQueue) {
        mDecodingPacketQueue = decodingPacketQueue;
        mTotalReceivedPacketSize = 0;
        mLastRenderFramePtsUs = 0;
        mNeedToFlushDecoder = false;
    }

    protected abstract void initDecoder(int channelKey);

    protected abstract boolean isAcceptablePacket(byte[] packet, int length);

    protected abstract void onOutputBufferReady(int bufferIndex, MediaCodec.BufferInfo bufferInfo);

    protected abstract void onOutputFormatChanged(MediaFormat format);

    protected abstract String getDecoderMimeType();

    protected abstract boolean isVideo();

    protected abstract boolean isPlayVideo();

    protected abstract void onFirstFrameDecoded();

    protected abstract long getLastRenderFramePtsUs();

    protected abstract long getRenderDelayMs();

    /**
     * Returns false only when no input buffer could be obtained; the packet then stays with the
     * caller, which releases it to the queue. A null data or negative length marks end of input
     * and is queued with the end-of-stream flag and zero size.
     */
    protected boolean processDecoding(final Packet packet) {
        try {
            int queuedIndex = fillInputBuffer(packet.data, packet.length);
            if (queuedIndex < 0) {
                return false;
            }

            if (packet.data == null || packet.length < 0) { // input 종료 신호
                DebugLog.logDebug(LOG_TAG, "[MultiChannelLog] Input stream ends.");
                mDecoder.queueInputBuffer(queuedIndex, 0 , 0 , 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

            } else {
                // Marked packets are queued with the codec-config flag, so the codec takes them as
                // setup data, not as a frame.
                int flags = (packet.marked) ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0;
                mDecoder.queueInputBuffer(queuedIndex, 0, packet.length, packet.timestamp, flags);
            }

            checkOutputAvailable();
        } catch (final IllegalStateException e) {
            DebugLog.logError(LOG_TAG, "[MultiChannelLog][processDecoding]" + e.getMessage());
        } catch (final Exception e) {
            DebugLog.logError(LOG_TAG, "[MultiChannelLog][processDecoding]" + e.getMessage());
        }
        // The packet goes back to its pool once queued, and also when an exception was caught, so
        // a failing packet is dropped, not retried. Only when no input buffer was free does the
        // caller release it to the queue instead.
        final PacketPool owner = packet.owner.get();
        if (owner != null) {
            owner.freePackets.offer(packet);
        }
        return true;
    }

    /**
     * Example: arrivals at 0, 30 and 70 ms give min 30, max 40, sum 70 and count 3; the first
     * packet only sets mPrevPacketRecvTime. After a window ends, mPrevPacketRecvTime is kept, so
     * the next window's first interval spans the boundary.
     */
    private void printPacketRecvLog(boolean flagRef) {
        long cur = System.currentTimeMillis();
        if (mPrevPacketRecvTime != 0) {
            long term = cur - mPrevPacketRecvTime;
            if (term < mPacketRecvIntervalMin) {
                mPacketRecvIntervalMin = term;
            }

            if (term > mPacketRecvIntervalMax) {
                mPacketRecvIntervalMax = term;
            }

            mPacketRecvIntervalSum += term;
        }

        mPrevPacketRecvTime = cur;
        mPacketRecvCnt++;

        if (mLastRecvLogTime == 0) {
            mLastRecvLogTime = cur;
        }
        // For non-audio decoders, the packet count of the finished window (at least 1000 ms)
        // becomes the reported frames per second.
        if (cur - mLastRecvLogTime >= 1000) {
            String label = this instanceof  BaseAudioDecoder ? "APacketRecvInfo" : "VPacketRecvInfo";

            if (!(this instanceof  BaseAudioDecoder)) {
                setFrameRatePerSecond(mPacketRecvCnt);
            }

            float intervalAvg = ((float) mPacketRecvIntervalSum / mPacketRecvCnt);
            if (flagRef) {
                DebugLog.logDebug(LOG_TAG, String.format("[%s] varies: [%d ~ %d], recv: %d, avg: %.2f ms", label, mPacketRecvIntervalMin, mPacketRecvIntervalMax, mPacketRecvCnt, intervalAvg));
            }
            mLastRecvLogTime = cur;
            mPacketRecvIntervalMin = Long.MAX_VALUE;
            mPacketRecvIntervalMax = Long.MIN_VALUE;
            mPacketRecvIntervalSum = 0;
            mPacketRecvCnt = 0;
        }
    }

    /**
     * Only the first call creates the thread; later config packets just set the flag while
     * mDecodingThread is non-null.
     */
    private void onReceivingStarted() {
        mIsReceivingStarted = true;
        if (mDecodingThread == null) {
            mDecodingThread = new DecodingThread(mChannelKey);
            mDecodingThread.start();
        }
    }

    private void setFrameRatePerSecond(long frameRatePerSecond) {
        mFrameRatePerSecond = frameRatePerSecond;
    }

    /**
     * Moves the wall-clock base used for render times; a positive uidiff makes every later
     * renderTime earlier by that many ms.
     */
    public void adjustFirstFrameOutputMsec(long uidiff) {
        mFirstFrameOutputMsec -= uidiff;
    }

    /**
     * Get output buffer
     * If you got FORMAT_CHANGED signal, this method will trigger onOutputFormatChanged method
     */
    protected void checkOutputAvailable() {
        // Handles at most one codec event or output buffer per call and waits up to 10 ms for it;
        // negative statuses other than the three named ones are ignored.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        int status = mDecoder.dequeueOutputBuffer(info, TIMEOUT_USEC);

        if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return;

        } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = mDecoder.getOutputFormat();
            DebugLog.logDebug(LOG_TAG, "[MultiChannelLog] Output format changed: " + newFormat.toString());

            onOutputFormatChanged(newFormat);

            return;

        } else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            DebugLog.logDebug(LOG_TAG, "[MultiChannelLog] Output buffer changed");
            mOutputBuffers = mDecoder.getOutputBuffers();
            return;
        }

        if (status < 0) {
            return;
        }

        long rendered = System.currentTimeMillis();

        // The first decoded buffer fixes the wall-clock base for render times, and its pts is
        // forced to 0 before the subclass sees it.
        if (!mIsFirstFrameRendered) {
            mIsFirstFrameRendered = true;
            mFirstFrameOutputMsec = rendered;
            info.presentationTimeUs = 0;
            DebugLog.logDebug(LOG_TAG, "[AVSync] onFirstFrameDecoded fired. firstFrameTime:" + mFirstFrameOutputMsec);
            onFirstFrameDecoded();
        }

        long pts = info.presentationTimeUs;
        onOutputBufferReady(status, info);

        // End of stream stops the loop from this thread; the listener is told before the codec is
        // released at loop exit.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            DebugLog.logDebug(LOG_TAG, "[MultiChannelLog] stream ends output reached.");
            mDecodingThread.requestStop();
            final DecodingEventListener li = mDecodingEventListener;
            if (li != null) {
                li.onLastFrameRendered(mChannelKey, mUIIndex);
            }
        }
    }

    /* plain networking encoded packet decoding */
    @Keep
    public boolean decode(byte[] data, int length, int captureTimestamp) {
        // Stats are taken before validation, so rejected packets still count toward the arrival
        // rate.
        printPacketRecvLog(false);

        if (!mIsInitialized || data == null || length <= 0) {
            return false;
        }

        if (!isAcceptablePacket(data, length)) {
            String packetHeader = DecoderUtils.bytesToHex(data, 16);
            DebugLog.logDebug(LOG_TAG, "[MultiChannelLog] Unacceptable packet is received: " + packetHeader);
            return false;
        }

        mTotalReceivedPacketSize += length;

        /** mCurrentInputPtsUsec and mTotalReceivedPacketSize instances are updated on main thread **/

        mCurrentInputPtsUsec += captureTimestamp * 1000;

        // Recorded once per playback; start() clears it to 0 again.
        if (mFirstPacketReceivedTime == 0) {
            mFirstPacketReceivedTime = System.currentTimeMillis();
        }

        // Example: base 10,000 ms, pts 2,000,000 µs (2000 ms), render delay 300 ms gives
        // renderTime 12,300; at 13,000 the diff of 700 exceeds the 500 limit. Before the first
        // frame renderTime stays -1 and the check is skipped.
        long renderTime = -1;
        if (mFirstFrameOutputMsec > 0) {
            renderTime = mFirstFrameOutputMsec + (mCurrentInputPtsUsec / 1000) + getRenderDelayMs();
        }

        long currTime = System.currentTimeMillis();
        long diffTime = currTime - renderTime;

        // renderer delay 와 실제 시간차이가 MAX 시간 이상일 경우 오디오 시간으로 sync를 끊고 비디오 시간으로 재sync, limitCheckTime만큼 증가.(500ms ~ 2500ms).
        if (renderTime > 0 && diffTime > limitCheckTime && isVideo()) {
            DebugLog.logDebug(LOG_TAG, "[AVSync] over max timeDiff:" + diffTime);
            if (limitCheckTime < CHECK_ABNORMAL_PTS_TIME_MAX) {
                limitCheckTime += CHECK_ABNORMAL_PTS_TIME;
            }
            // The listener is used here without a null check, so it must be set before video
            // packets arrive after the first frame.
            mDecodingEventListener.onNeedToRestartReceiving(mChannelKey);
        }
        mDecodingPacketQueue.enqueue(data, length, isVideo(), mCurrentInputPtsUsec, renderTime, false, true);

        return true;
    }

    /**
     * enqueue decoding config packet.
     * Is reset member variables for this decoder.
     * */
    @Keep
    public boolean decodeConfig(byte[] data, int length) {
        // Config packets restart timing: pts goes back to 0 and the first-frame state is cleared,
        // so the next decoded output sets a new wall-clock base.
        if (!mIsInitialized || data == null || length <= 0) {
            return false;
        }

        //Starts the decoding thread when the decoding config is received.
        DebugLog.logDebug(LOG_TAG, "startReceiving [MultiChannelLog] decoding config");
        onReceivingStarted();

        mTotalReceivedPacketSize += length;
        mCurrentInputPtsUsec = 0;

        //video reset
        mIsFirstFrameRendered = false;
        mFirstFrameOutputMsec = 0;
        mFirstRenderFramePtsUs = 0;
        mLastRenderFramePtsUs = 0;
        isSettingTimeDelta = false;

        // Config packets carry renderTime -1 and the pts after the reset, which is 0.
        mDecodingPacketQueue.enqueue(data, length, isVideo(), mCurrentInputPtsUsec, -1, true, true);

        return true;
    }

    /**
     * enqueue last decoding packet when decoding is finished
     * */
    @Keep
    public void decodingPacketFinished() {
        // Does nothing once the decoding thread has ended, because that clears mIsInitialized.
        if (!mIsInitialized) {
            return;
        }

        DebugLog.logDebug(LOG_TAG, "[MultiChannelLog] processing last decoding packet.");
        // Null data becomes the end-of-stream buffer in processDecoding.
        mDecodingPacketQueue.enqueue(null, 0, isVideo(), mCurrentInputPtsUsec, -1, false, false);
    }

    /**
     * Add buffer data for decoding
     * @return As the result of this method, status code will be returned
     * If the value smaller than 0, it is a failure case
     */
    protected int fillInputBuffer(byte[] data, int length) {
        // Returns -1 when no slot is free, and the slot index otherwise; with null data or a
        // non-positive length nothing is copied, as used for end of stream.
        int inputIndex = getInputBufferIndex();

        if (inputIndex < 0) {
            DebugLog.logError(LOG_TAG, "[MultiChannelLog] Channel #" + mChannelKey + " - Failed to queue to input buffer: " + inputIndex);
            return -1;
        }

        if (data != null) {
            if (length <= 0) {
                return inputIndex;
            }

            // Clearing through the Buffer type resets position and limit, so put writes the packet
            // from offset 0.
            ByteBuffer inputBuffer = mInputBuffers[inputIndex];
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(data, 0, length);
        }
        return inputIndex;
    }

    /**
     * Get index of input buffer
     * Retries up to INPUT_BUFFER_RETRY_MAX times, draining output between attempts
     */
    protected int getInputBufferIndex() {
        // Draining output between attempts lets the codec free input slots; the last attempt skips
        // the drain. Caught exceptions are logged and the loop goes on, so the result is the last
        // dequeue status or -1.
        int result = -1;

        for (int i = 0; i < INPUT_BUFFER_RETRY_MAX; i++) {
            try {
                result = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);

                if (result >= 0) {
                    break;
                } else if (i < INPUT_BUFFER_RETRY_MAX - 1) {
                    checkOutputAvailable();
                }
            } catch (final IllegalStateException e) {
                DebugLog.logError(LOG_TAG, "[MultiChannelLog][getInputBufferIndex]" + e.getMessage());
            } catch (final Exception e) {
                DebugLog.logError(LOG_TAG, "[MultiChannelLog][getInputBufferIndex]" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Runs on the decoding thread. A failure in createDecoderByType propagates to run, which
     * reports code 102; failures in initDecoder or start are reported as 105 with a non-fatal
     * flag, and setup goes on.
     */
    protected void onDecodingThreadStarted(final int channelKey) throws IOException {
        DebugLog.logInfo(LOG_TAG, "[MultiChannelLog] Decoder initialization: " + getDecoderMimeType() + ", channel key: " + channelKey);
        mDecoder = MediaCodec.createDecoderByType(getDecoderMimeType());
        // getCodecInfo is only available from API 18.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            MediaCodecInfo decoderInfo = mDecoder.getCodecInfo();
            if (decoderInfo != null) {
                DebugLog.logDebug(LOG_TAG, "[MultiChannelLog] created decoder: " + decoderInfo.getName());
            }
        }
        try {
            initDecoder(channelKey);
            mDecoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mDecodingEventListener.onDecoderError(mChannelKey, mUIIndex, 105, e.getMessage(), false);
        }
        DebugLog.logInfo(LOG_TAG, "[MultiChannelLog] Decoder starts successfully.");

        mInputBuffers = mDecoder.getInputBuffers();
        mOutputBuffers = mDecoder.getOutputBuffers();
        mChannelKey = channelKey;
    }

    /**
     * stop() may throw, but release() still runs; clearing mIsInitialized makes later decode calls
     * return false until initialize or start().
     */
    protected void onDecodingThreadEnd() {
        DebugLog.logDebug(LOG_TAG, "[MultiChannelLog] onDecodingThreadEnd channelKey: " + mChannelKey);
        if (mDecoder != null) {
            try {
                mDecoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logError(LOG_TAG, "[MultiChannelLog] stopping decoder cause error: " + e.getMessage());
            }
            mDecoder.release();
            mDecoder = null;
        }
        mIsInitialized = false;
    }

    /**
     * running is set before the thread starts, so run sees true unless requestStop came first;
     * requestStop may be called from either thread.
     */
    public final class DecodingThread extends Thread {
        private volatile boolean running = false;
        private int channelKey;

        public DecodingThread(int key) {
            channelKey = key;
        }

        @Override
        public final synchronized void start() {
            running = true;
            super.start();
        }

        public final synchronized void requestStop() {
            running = false;
        }

        @Override
        public final void run() {
            // If stop was requested before run began, no codec is created, the loop is skipped and
            // the listener is still told the decoder was released.
            if (running) {
                try {
                    onDecodingThreadStarted(channelKey);
                } catch (final Exception e) {
                    running = false;
                    reportError(102, e);
                    onDecodingThreadEnd();
                    return;
                }
            }

            while (running) {
                // A flush asked for by start() discards pending codec input and output before new
                // packets are fed.
                if (mNeedToFlushDecoder) {
                    try {
                        DebugLog.logDebug(LOG_TAG, "[startReceiving] decoder flush");
                        mDecoder.flush();
                    } catch (final Exception e) {
                        e.printStackTrace();
                        reportError(103, e);
                    }
                    mNeedToFlushDecoder = false;
                }

                // With nothing queued, output is still drained so trailing frames get rendered,
                // then the thread sleeps 10 ms.
                if (0 == mDecodingPacketQueue.size()) {

                    try {
                        checkOutputAvailable();
                    } catch (final Exception e) {
                        reportError(100, e);
                    }

                    //wait
                    DecoderUtils.sleepFor(10);
                    continue;
                }

                Packet nextPacket;
                // The whole queue is drained before the flush flag is checked again; running is
                // checked after each poll.
                while ((nextPacket = mDecodingPacketQueue.poll()) != null) {
                    long start = System.currentTimeMillis();
                    if (!running) {
                        break;
                    }
                    try {
                        // No input slot: the packet goes back to the queue rather than to its
                        // pool.
                        if (!processDecoding(nextPacket)) {
                            DebugLog.logDebug(LOG_TAG, "[DecodingError] processing failed.");
                            mDecodingPacketQueue.release(nextPacket);
                        }
                    } catch (final Exception e) {
                        reportError(101, e);
                    }

                    mTotalDecodingProcessTime += (System.currentTimeMillis() - start);
                    mTotalDecodingCnt++;
                }
            }

            // The codec is always released here on the decoding thread before the listener hears
            // of it.
            onDecodingThreadEnd();

            final DecodingEventListener li = mDecodingEventListener;
            if (li != null) {
                li.onDecoderReleased(mChannelKey, mUIIndex);
            }
        }

        /**
         * Every reported error also stops the loop when a listener is set; the fatal flag reflects
         * running as it was before this stop. Codes are 100 idle drain, 101 packet processing, 102
         * setup, 103 flush.
         */
        private void reportError(final int code, final Throwable e) {
            e.printStackTrace();
            DebugLog.logError(LOG_TAG, "[MultiChannelLog] Decoder cause error: " + e.getMessage() + ", code: " + code);
            final DecodingEventListener li = mDecodingEventListener;
            if (li != null) {
                li.onDecoderError(mChannelKey, mUIIndex, code, e.getMessage(), !running);
                requestStop();
            }
        }
    }

    @Keep
    public boolean initialize(final int channelKey) {
        mChannelKey = channelKey;
        mUIIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
        mIsInitialized = true;
        return true;
    }

    /**
     * If a thread is alive, only the queue is cleared and a flush requested, timing state is kept,
     * and false is returned; otherwise timing and first-frame state are reset for a new session.
     */
    public boolean start() {
        DebugLog.logDebug(LOG_TAG, "[ChannelPlayEvent] decoder starts.");
        mDecodingPacketQueue.reset();
        mFirstElapsedPlayTime = 0;

        if (mDecodingThread != null) {
            mNeedToFlushDecoder = true;
            DebugLog.logWarning(LOG_TAG, "[MultiChannelLog] decoding thread is still running.");
            return false;
        }

        mCurrentInputPtsUsec = 0;
        mIsFirstFrameRendered = false;
        mFirstFrameOutputMsec = 0;

        mFirstPacketReceivedTime = 0;
        mFirstPacketDecodedTime = 0;

        mIsInitialized = true;
        mIsReceivingStarted  = false;

        return true;
    }

    /**
     * Blocks the caller until the decoding thread exits and has released the codec; the reference
     * is cleared even if the join is interrupted, so the next config packet starts a new thread.
     */
    public void stop() {
        DebugLog.logDebug(LOG_TAG, "[ChannelPlayEvent] decoder stops.");
        if(mDecodingThread != null) {
            mDecodingThread.requestStop();

            try {
                mDecodingThread.join();
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
            mDecodingThread = null;
        }
        DebugLog.logDebug(LOG_TAG, "[ChannelPlayEvent] Decoder stops successfully.");
    }

    @Keep
    public void release() {
        DebugLog.logDebug(LOG_TAG, "[MultiChannelLog] Releasing Decoder channelKey: " + mChannelKey);
        stop();
    }

    @Keep
    public void setDecodingEventListener(DecodingEventListener decodingEventListener) {
        mDecodingEventListener = decodingEventListener;
    }

    public boolean isReceivingStarted() {
        return mIsReceivingStarted;
    }

    public long getCurrentKBps() {
        return mCurrentKBps;
    }

    public long getFrameRatePerSecond() {
        return mFrameRatePerSecond;
    }

    /**
     * Returns 0 while mFirstElapsedPlayTime is 0, as it is after start().
     */
    public long getPlayElapsedTimeMs() {
        if (mFirstElapsedPlayTime != 0) {
            return (System.currentTimeMillis() - mFirstElapsedPlayTime);
        } else {
            return 0;
        }
    }

    /**
     * Both fields are reset to 0 by decodeConfig, so this restarts from 0 with each config packet.
     */
    public long getPlayTimeUs() {
        return mLastRenderFramePtsUs - mFirstRenderFramePtsUs;
    }

    /**
     * set diff(audio vts - video ts) delta value.
     * */
    @Keep
    public void setDiffTimestampDelta(final int timeDelta) {
        // Example with render delay 300: timeDelta 1200 gives max(700, 300) = 700, capped to 500,
        // so pts moves 500,000 µs; timeDelta 600 gives max(100, 300) = 300. With a non-negative
        // delay the shift lies between min(delay, 500) and 500 ms.
        long diff = Math.max(timeDelta - MAX_DIFFERENCE_MS, getRenderDelayMs());
        diff = Math.min(MAX_DIFFERENCE_MS, diff);
        mCurrentInputPtsUsec += diff * 1000;
        mDiffTimeDelta = timeDelta;
        DebugLog.logDebug(LOG_TAG, "[AVSync] setDiffTimestampDelta:" + timeDelta +"  mCurrentInputPtsUsec:" + mCurrentInputPtsUsec);
    }

    /**
     * shift the input pts by the start delta, capped at the render delay, when video is not playing
     * */
    @Keep
    public void setStartTimestampDelta(final int timeDelta) {
        // Only applies when video is not playing. Example: timeDelta 800 with delay 300 shifts pts
        // by 300,000 µs; a negative timeDelta shifts it back.
        if (!isPlayVideo()) {
            long errTimeMs = Math.min(timeDelta,getRenderDelayMs());
            mCurrentInputPtsUsec += (errTimeMs * 1000);
            DebugLog.logDebug(LOG_TAG, "[AVSync] setStartTimestampDelta, mCurrentInputPtsUsec:" + mCurrentInputPtsUsec / 1000 + ", setStartTimestampDelta:" + timeDelta);
        }
    }
}
