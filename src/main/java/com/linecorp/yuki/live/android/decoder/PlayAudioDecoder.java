/*
 * A playback audio decoder that accepts every packet, copies each output buffer, hands it to the
 * listener unless muted, and paces output to real time in microseconds. It reports a render delay
 * of 0 and, unlike the buffering decoder, neither drops pts jumps nor pauses the queue.
 */
package com.linecorp.yuki.live.android.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.linecorp.yuki.live.android.decoder.packet.PacketQueue;
import com.linecorp.yuki.live.android.model.ChannelParam;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class PlayAudioDecoder extends BaseAudioDecoder {

    public PlayAudioDecoder(ChannelParam channelParam, PacketQueue packetQueue) {
        super(channelParam, packetQueue);
    }

    @Override
    protected final boolean isVideo() {
        return false;
    }

    @Override
    protected final void initDecoder(int playerIndex) {
        super.initDecoder(playerIndex);
    }

    @Override
    protected final boolean isAcceptablePacket(byte[] packet, int packetLength) {
        // just pass through.
        return true;
    }

    @Override
    protected final void onDecodingThreadEnd() {
        super.onDecodingThreadEnd();
    }

    @Override
    protected final void onOutputFormatChanged(MediaFormat format) {
        super.onOutputFormatChanged(format);
    }

    @Override
    protected final void onOutputBufferReady(int bufIndex, MediaCodec.BufferInfo bufferInfo) {
        // Wall-clock milliseconds, later scaled to microseconds for the sleep calculation.
        long playback = System.currentTimeMillis();

        ByteBuffer buffer = mOutputBuffers[bufIndex];

        // Same per-index copy cache as the buffering decoder, allocated at twice the size needed
        // so small size changes do not reallocate.
        if (decodedBuffers == null  || decodedBuffers.length < mOutputBuffers.length) {
            decodedBuffers = new byte[mOutputBuffers.length][];
        }

        if (decodedBuffers[bufIndex] == null || decodedBuffers[bufIndex].length < bufferInfo.size) {
            decodedBuffers[bufIndex] = new byte[bufferInfo.size * 2];
        }

        buffer.get(decodedBuffers[bufIndex], 0, bufferInfo.size);
        ((Buffer) buffer).clear();

        long timeToSleepMicroSec = 0;

        // Example: base 10,000 ms, pts 200,000 us and now 10,150 ms give 10,000,000 + 200,000 -
        // 10,150,000 = 50,000 us, so the thread sleeps 50 ms. The first rendered buffer does not
        // wait.
        if (mLastRenderFramePtsUs != 0) {
            timeToSleepMicroSec = mFirstFrameOutputMsec * 1000 + bufferInfo.presentationTimeUs - playback * 1000;
        }
        mLastRenderFramePtsUs = bufferInfo.presentationTimeUs;

        // Records the wall time of the first output buffer only.
        if (mFirstElapsedPlayTime == 0) {
            mFirstElapsedPlayTime = playback;
        }

        DecodingEventListener decodingEventListener = mDecodingEventListener;
        // When muted, the buffer is still decoded and paced but never delivered.
        if (decodingEventListener != null && !mute) {
            decodingEventListener.onAudioDecoded("playDecoder" + mChannelKey,
                    decodedBuffers[bufIndex], bufferInfo.size, sampleRate, channelCount);
        }

        mDecoder.releaseOutputBuffer(bufIndex, false);

        // Converting to milliseconds truncates, so waits shorter than 1 ms are skipped.
        DecoderUtils.sleepFor(timeToSleepMicroSec / 1000);
    }

    @Override
    protected final long getRenderDelayMs() {
        return 0;
    }
}
