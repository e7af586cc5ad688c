/*
 * Decodes audio for a listener and keeps delivery statistics. Each output buffer is copied into a
 * reusable byte array, handed to onAudioDecoded, and counted into a 5 second window whose arrivals
 * are binned in 100 ms slots. When a window closes, the decoder logs input and output byte rates
 * and a one-character-per-slot histogram, then clears the counters. A buffer whose pts is 500 ms
 * or more past the previous one is released without being delivered.
 */
package com.linecorp.yuki.live.android.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.linecorp.yuki.effect.android.YukiLog2;
import com.linecorp.yuki.live.android.decoder.packet.FrameDroppingQueue;
import com.linecorp.yuki.live.android.model.ChannelParam;

import java.nio.ByteBuffer;

public final class AudioHistogramDecoder extends BaseAudioDecoder {
	private long renderDelayUs = 500000; // 500 ms
	private long maxPtsDiffUs = 500000; // 500 ms

	private long statStartMs = 0;
	private int statOutputBytes = 0;
	private int statOutputCount = 0;
	private int bucketCount;
	private int[] histogram;

	private long lastPtsUs = 0;

	public AudioHistogramDecoder(ChannelParam param) {
		super(param, new FrameDroppingQueue());
	}

	/**
	 * Fifty slots of 100 ms cover the 5 second window.
	 */
	private void resetHistogram() {
		bucketCount = 50;
		histogram = new int[bucketCount];
		for (int i = 0; i < bucketCount; i++) {
			histogram[i] = 0;
		}
	}

	private String histogramSummary() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bucketCount; i++) {
			// A count of 0 shows as '.', 1 to 9 as the digit, and more than 9 as '+'. Each slot is
			// cleared as it is read, so building the summary also resets the histogram.
			sb.append(histogram[i] == 0 ? "." : (histogram[i] > 9 ? "+" : "" + histogram[i]));
			histogram[i] = 0;
		}
		return sb.toString();
	}

	@Override
	protected final long getRenderDelayMs() {
		return renderDelayUs / 1000;
	}

	@Override
	protected final void onDecodingThreadEnd() {
		super.onDecodingThreadEnd();
	}

	@Override
	protected final void onOutputBufferReady(int bufIndex, MediaCodec.BufferInfo bufferInfo) {
		// lastPtsUs starts at 0, so the first buffer is compared against zero and is dropped if
		// its pts is 500 ms or more.
		long diffPtsUs = bufferInfo.presentationTimeUs - lastPtsUs;
		lastPtsUs = bufferInfo.presentationTimeUs;

		if (mFirstPacketDecodedTime == 0) {
			mFirstPacketDecodedTime = System.currentTimeMillis();
			YukiLog2.debug("AudioDecoder", "[AudioHCLog] Elapsed time for first packet decoding: " +
					(mFirstPacketDecodedTime - mFirstPacketReceivedTime) + " ms");
		}

		if (diffPtsUs >= maxPtsDiffUs) {
			YukiLog2.warn("AudioDecoder", "[AQHCLog] last pts diff is too big: " + (diffPtsUs / 1000) + " ms");
			mDecoder.releaseOutputBuffer(bufIndex, false);
			return;
		}

		final ByteBuffer outBuffer = mOutputBuffers[bufIndex];

		if (decodedBuffers == null || decodedBuffers.length < mOutputBuffers.length) {
			decodedBuffers = new byte[mOutputBuffers.length][];
		}

		// Arrays are cached per output index and grown to twice the needed size, so a new array is
		// allocated only when a buffer outgrows its slot.
		if (decodedBuffers[bufIndex] == null || decodedBuffers[bufIndex].length < bufferInfo.size) {
			decodedBuffers[bufIndex] = new byte[bufferInfo.size * 2];
		}

		outBuffer.get(decodedBuffers[bufIndex], 0, bufferInfo.size);
		outBuffer.clear();

		if (mDecodingEventListener != null) {
			mDecodingEventListener.onAudioDecoded("channelDecoder" + mChannelKey, decodedBuffers[bufIndex], bufferInfo.size, sampleRate, channelCount);
		}

		final int outSize = bufferInfo.size;
		long nowMs = System.currentTimeMillis();

		if (statStartMs == 0) {
			statStartMs = nowMs;
			resetHistogram();
		}

		statOutputBytes += outSize;
		statOutputCount++;

		// one histogram slot per 100 ms, overflow goes into the last slot
		int slot = (int) ((nowMs - statStartMs) / 100);
		if (slot >= bucketCount) {
			slot = bucketCount - 1;
		}

		histogram[slot]++;

		if (nowMs - statStartMs >= 5000) {
			int elapsedMs = (int) (nowMs - statStartMs);
			// Example: 40,000 received bytes over 5,000 ms give 8,000 bytes per second and 64
			// kbps.
			int inBytesPerSec = (int) (((float) mTotalReceivedPacketSize / (float) elapsedMs) * 1000.0f);
			int outBytesPerSec = (int) (((float) statOutputBytes / (float) elapsedMs) * 1000.0f);
			mCurrentKBps = (mTotalReceivedPacketSize * 8) / (nowMs - statStartMs);

			String logFormat = "[AudioHCLog] ch:%d, kbps: %d, packet: %d byte, output: %d byte";

			YukiLog2.debug("AudioDecoder", String.format(logFormat, mChannelKey, mCurrentKBps, inBytesPerSec, outBytesPerSec));
			YukiLog2.debug("AudioDecoder", String.format("[AudioHCLog] outputs (total: %d): %s", statOutputCount, histogramSummary()));

			mTotalReceivedPacketSize = 0;
			statOutputBytes = 0;
			// Clearing statStartMs makes the next output start a new window and allocate a fresh
			// histogram.
			statStartMs = 0;
			statOutputCount = 0;
		}

		mDecoder.releaseOutputBuffer(bufIndex, false);
	}

	@Override
	protected final void onOutputFormatChanged(MediaFormat format) {
		super.onOutputFormatChanged(format);
	}
}
