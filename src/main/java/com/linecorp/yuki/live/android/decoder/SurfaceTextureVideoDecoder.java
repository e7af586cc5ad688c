/*
 * Decodes video into a Surface that it creates lazily over a caller-supplied SurfaceTexture, and
 * uses a FrameDroppingQueue for packets. It works with the ChannelFrameSyncer singleton in two
 * places. When the decoded size is known, it sets that slot's output size. After each output
 * buffer, it hands the frame's target time to the syncer for its slot. The surface is released
 * when the decoding thread ends, and start resets the IDR flag and the packet queue.
 */
package com.linecorp.yuki.live.android.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.ChannelFrameSyncer;
import com.linecorp.yuki.live.android.common.Size;
import com.linecorp.yuki.live.android.decoder.packet.FrameDroppingQueue;
import com.linecorp.yuki.live.android.model.ChannelParam;

public final class SurfaceTextureVideoDecoder extends BaseVideoDecoder {
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public SurfaceTextureVideoDecoder(SurfaceTexture surfaceTexture, ChannelParam channelParam) {
        super(channelParam, new FrameDroppingQueue());

        this.surfaceTexture = surfaceTexture;
        this.surface = null;
    }

    @Override
    protected Surface getRenderSurface(int index) {
        // Created on the first request and reused. After onDecodingThreadEnd nulls it, the next
        // request builds a fresh one.
        if (surface == null) {
            DebugLog.logDebug("VideoDecoder", "[DecoderLifer] Decoder surface is created.");
            surface = new Surface(surfaceTexture);
        }
        return surface;
    }

    @Override
    protected void onActualWidthAndHeightUpdated(int width, int height) {
        super.onActualWidthAndHeightUpdated(width, height);

        // After getting Height and Width, update FrameSyncer output width and height.
        ChannelFrameSyncer syncer = ChannelFrameSyncer.getInstance();
        int uiIndex = mUIIndex;
        // An index outside the syncer's channel range leaves the output sizes untouched.
        if (uiIndex >= 0 && uiIndex < syncer.channelCount) {
            int outputWidth = 0;
            int outputHeight = 0;
            // 1. Check source width and height. If originated from iOS, special case handling.
            if (width == 240 && height == 426) {
                DebugLog.logDebug("FrameSyncer", "[ChannelSrcSize] channel src seems iOS 240p");
                outputWidth = syncer.channelParam.getChannelOutputWidth();
                outputHeight = syncer.channelParam.getChannelOutputHeight() + 7;
            } else if (width == 360 && height == 640) {
                DebugLog.logDebug("FrameSyncer", "[ChannelSrcSize] channel src seems iOS 360p");
                outputWidth = syncer.channelParam.getChannelOutputWidth() + 6;
                outputHeight = syncer.channelParam.getChannelOutputHeight();
            } else {
                outputWidth = syncer.channelParam.getChannelOutputWidth();
                outputHeight = syncer.channelParam.getChannelOutputHeight();
            }
            DebugLog.logDebug("FrameSyncer", "[ChannelSrcSize] Frame sync output width and height: " + outputWidth + ", " + outputHeight);
            // 2. Update width and height with proper values.
            syncer.outputSizes[uiIndex] = new Size(outputWidth, outputHeight);
        }
    }

    @Override
    protected void onOutputBufferReady(int index, MediaCodec.BufferInfo info) {
        super.onOutputBufferReady(index, info);
        // The target is first-frame ms plus PTS in ms plus render delay. For example, 100000 + 500
        // + 50 gives 100550. It is computed after the base handling of the buffer.
        long firstFrameOutputMs = mFirstFrameOutputMsec + (info.presentationTimeUs / 1000) + getRenderDelayMs();
        ChannelFrameSyncer.getInstance().awaitFrame(mUIIndex, firstFrameOutputMs);
    }

    @Override
    protected void onDecodingThreadEnd() {
        super.onDecodingThreadEnd();
        // 이 클래스가 만든 Surface는 여기서 해제합니다
        if (surface != null) {
            DebugLog.logDebug("VideoDecoder", "[DecoderLife] Releaseing surface channelKey: " + mChannelKey);
            surface.release();
            surface = null;
        }
    }

    @Override
    public boolean start() {
        boolean started = super.start();
        if (started) {
            DebugLog.logDebug("VideoDecoder", "[AVSync] start video decoder");
            // The IDR flag is cleared only when the base start succeeds, so packets wait for a new
            // IDR. The queue is reset whatever the outcome.
            mIsFirstIDRReceived = false;
        }
        mDecodingPacketQueue.reset();
        return started;
    }
}
