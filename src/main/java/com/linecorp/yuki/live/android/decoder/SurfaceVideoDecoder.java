/*
 * Renders H.264 to a Surface given by the caller and paces frames by their pts against the wall
 * clock. The codec is configured with the stored surface, at a size capped at 1080 x 1920, and
 * getRenderSurface is not used. setSurface also records the new surface for later configuration.
 * Each output frame reports onDecoderDequeue and is rendered, then the thread sleeps until the
 * frame is due, with large pts jumps and long sleeps both damped.
 */
package com.linecorp.yuki.live.android.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.linecorp.yuki.effect.android.YukiLog2;
import com.linecorp.yuki.live.android.decoder.packet.PacketQueue;
import com.linecorp.yuki.live.android.model.ChannelParam;

public class SurfaceVideoDecoder extends BaseVideoDecoder {
	protected static final String SURFACE_LOG_TAG = "c";

	private Surface renderSurface;
	protected int channelWidth;
	protected int channelHeight;

	public SurfaceVideoDecoder(ChannelParam param, Surface surface, PacketQueue buffer) {
		super(param, buffer);
		// Unlike the base constructor, this one needs a non-null param.
		channelWidth = param.getChannelOutputWidth();
		channelHeight = param.getChannelOutputHeight();

		this.renderSurface = surface;
	}

	@Override
	protected String getDecoderMimeType() {
		return "video/avc";
	}

	@Override
	protected long getRenderDelayMs() {
		return 0;
	}

	@Override
	protected Surface getRenderSurface(int channelKey) {
		throw new IllegalStateException("SurfaceViewDeocder is not supported.");
	}

	@Override
	protected int getSrcHeight() {
		return channelHeight > 1920 ? 1920 : channelHeight;
	}

	@Override
	protected int getSrcWidth() {
		return channelWidth > 1080 ? 1080 : channelWidth;
	}

	@Override
	protected void initDecoder(int channelKey) {
		YukiLog2.debug(SURFACE_LOG_TAG, "[RTMPPlayer] initDecoder.. channel:" + channelKey);
		MediaFormat format = MediaFormat.createVideoFormat(getDecoderMimeType(), getSrcWidth(), getSrcHeight());

		mDecoder.configure(format, renderSurface, null, 0);
	}

	@Override
	protected boolean isAcceptablePacket(byte[] packet, int size) {
		if (mIsFirstIDRReceived) {
			return true;
		}

		if (NalUnitUtils.isNonKeyFrameNal(packet, size)) {
			return false;
		}

		if (NalUnitUtils.isIdrNal(packet, size)) {
			mIsFirstIDRReceived = true;
		}

		return true;
	}

	@Override
	protected boolean isPlayVideo() {
		return true;
	}

	@Override
	protected boolean isVideo() {
		return true;
	}

	@Override
	protected void onActualWidthAndHeightUpdated(int width, int height) {
		YukiLog2.debug(SURFACE_LOG_TAG, "onActualWidthAndHeightUpdated  width:" + width + "  height:" + height);
		// mDecodingEventListener is called without a null check, so it must be set before a format
		// change arrives.
		mDecodingEventListener.onVideoSizeChanged(mChannelKey, width, height);
	}

	@Override
	protected void onOutputBufferReady(int bufIndex, MediaCodec.BufferInfo bufferInfo) {
		long now = System.currentTimeMillis();
		long sleepTime = 0;
		if (mLastRenderFramePtsUs != 0) {
			long timestampDiff = bufferInfo.presentationTimeUs - mLastRenderFramePtsUs;
			// A pts jump over 2 s moves the wall-clock base back by the gap; for example, a
			// 3,000,000 us jump subtracts 3,000 ms, so the schedule continues instead of stalling.
			if (timestampDiff > 2000000) {
				YukiLog2.debug(SURFACE_LOG_TAG, "big timestamp:" + timestampDiff);
				mFirstFrameOutputMsec -= (timestampDiff / 1000);
			}
			sleepTime = (mFirstFrameOutputMsec * 1000) + bufferInfo.presentationTimeUs - (now * 1000);
			if (sleepTime > 1000000) {
				YukiLog2.debug(SURFACE_LOG_TAG, "sleeptime is big :" + (sleepTime / 1000) + "  currentTime:" + now + "  mFirstFrameOutputMsec:" + mFirstFrameOutputMsec + "  pts:" + (bufferInfo.presentationTimeUs / 1000));
				// A computed sleep over 1 s is replaced by previous minus current pts, which is
				// zero or negative when pts advances, so no sleep happens.
				sleepTime = mLastRenderFramePtsUs - bufferInfo.presentationTimeUs;
			}
		}

		mLastRenderFramePtsUs = bufferInfo.presentationTimeUs;

		if (mFirstRenderFramePtsUs == 0) {
			mFirstRenderFramePtsUs = bufferInfo.presentationTimeUs;
		}

		mDecodingEventListener.onDecoderDequeue(mUIIndex);
		mDecoder.releaseOutputBuffer(bufIndex, true);


		DecoderUtils.sleepFor(sleepTime / 1000);
	}

	@Override
	protected void onOutputFormatChanged(MediaFormat format) {
		super.onOutputFormatChanged(format);
	}

	@Override
	public void release() {
		YukiLog2.debug(SURFACE_LOG_TAG, "decoder release");
		super.release();
	}

	@Override
	public void setSurface(Surface surface) {
		super.setSurface(surface);
		// The surface is stored so that a later initDecoder configures the codec with it.
		this.renderSurface = surface;
	}


}
