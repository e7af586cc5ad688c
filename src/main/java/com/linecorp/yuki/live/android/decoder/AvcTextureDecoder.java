/*
 * Decodes H.264 video and, when no render Surface is supplied, sends the output to a Surface built
 * on a SurfaceTexture over a GL texture that the constructor creates. Packets that are not key
 * frames are dropped until the first IDR arrives. Each output buffer is released to the surface,
 * and the thread then sleeps so frames keep pace with a wall-clock target taken from the
 * first-frame time plus the presentation timestamp. The configured size is capped at 1080x1920.
 * release frees the texture, the fallback surface and the SurfaceTexture after the base release.
 */
package com.linecorp.yuki.live.android.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.decoder.packet.PacketQueue;
import com.linecorp.yuki.live.android.gl.TextureHelper;
import com.linecorp.yuki.live.android.model.ChannelParam;

/***********************
 *
 * 렌더 Surface가 없으면 SurfaceTexture에 연결된 Dummy Surface로 디코딩 결과를 출력합니다.
 *
 *********************/

public final class AvcTextureDecoder extends BaseVideoDecoder {

    protected static final String logTag = "e";

    private SurfaceTexture surfaceTexture;
    private int textureId;
    protected int outputWidth;
    protected int outputHeight;
    /**
     * May be null from the constructor or from setSurface. initDecoder swaps a null for
     * dummySurface each time it configures.
     */
    private Surface renderSurface;

    public AvcTextureDecoder(ChannelParam channelParam, Surface surface, PacketQueue packetQueue) {
        super(channelParam, packetQueue);

        this.outputWidth = channelParam.getChannelOutputWidth();
        this.outputHeight = channelParam.getChannelOutputHeight();

        this.renderSurface = surface;

        boolean generateMipmap = true;
        boolean reverseBrightness = true;
        // The texture id backs the SurfaceTexture below and is deleted in release.
        textureId = TextureHelper.createTexture(generateMipmap, reverseBrightness);
        surfaceTexture = new SurfaceTexture(textureId);
        // dummySurface is built here, before any configure, so initDecoder always has a fallback
        // target.
        dummySurface = new Surface(surfaceTexture);
    }

    @Override
    protected String getDecoderMimeType() {
        return "video/avc";
    }

    @Override
    protected Surface getRenderSurface(int index) {
        // Any call throws. The output surface is passed to configure in initDecoder instead.
        throw new IllegalStateException("SurfaceViewDeocder is not supported.");
    }

    @Override
    protected  boolean isPlayVideo() {
        return true;
    }

    @Override
    protected boolean isAcceptablePacket(byte[] nalUnits, int packetSize) {
        // Once the first IDR has been seen, every packet passes.
        if (mIsFirstIDRReceived) {
            return true;
        }

        // Drop non-key NalUnits until the first IDR NalUnit is received.
        if (NalUnitUtils.isNonKeyFrameNal(nalUnits, packetSize)) {
            return false;
        }

        // If first received packet is IDRFrameNal, do not drop!
        if (NalUnitUtils.isIdrNal(nalUnits, packetSize)) {
            mIsFirstIDRReceived = true;
        }

        return true;
    }

    @Override
    protected int getSrcWidth() {
        // Each dimension is capped on its own, so an output of 1440x2560 configures as 1080x1920
        // and the aspect ratio is not kept for other sizes.
        return outputWidth > 1080 ? 1080 : outputWidth;
    }

    @Override
    protected int getSrcHeight() {
        return outputHeight > 1920 ? 1920 : outputHeight;
    }

    @Override
    protected void initDecoder(int channel) {
        DebugLog.logDebug(logTag, "[RTMPPlayer] initDecoder.. channel:" + channel + "   renderSurface:" + renderSurface);
        //video의 format을 생성합니다.
        MediaFormat format = MediaFormat.createVideoFormat(getDecoderMimeType(), getSrcWidth(), getSrcHeight());
        // The fallback is chosen at configure time, so a surface set later through setSurface
        // takes effect only on the next initDecoder.
        if (renderSurface == null) {
            renderSurface = dummySurface;
        }

        /**
         *  configure
         *
         * format: MediaFormat.createVideoFormat(...)로 생긴 방식을 넣으면 됩니다
         * surface: 디코딩된 결과물을 표시할 Surface (없으면 SurfaceTexture에 연결된 Dummy Surface)
         **/
        mDecoder.configure(format, renderSurface, null, 0);
    }

    @Override
    protected void onOutputBufferReady(int index, MediaCodec.BufferInfo info) {

        long currentTime = System.currentTimeMillis();
        long sleepTimeInUs = 0;
        // A zero last PTS means no frame has been timed yet, so the first frame gets no sleep.
        if (mLastRenderFramePtsUs != 0) {
            long elapsedTimePtsUs = info.presentationTimeUs - mLastRenderFramePtsUs;
            // A forward PTS jump of more than 2 s moves the first-frame time earlier by the gap.
            // For example, a jump from 10,000,000 to 13,000,000 us moves it 3000 ms earlier, so
            // the target stays near the current time instead of stalling for 3 s.
            if (elapsedTimePtsUs > 2000000) {
                mFirstFrameOutputMsec -= elapsedTimePtsUs /1000;
                DebugLog.logDebug(logTag, "[AVSync] big timestamp:"+ elapsedTimePtsUs +"   firstFrameTime changed:" + mFirstFrameOutputMsec);
            }

            // The target in microseconds is firstFrameMs*1000 + pts. For example, with
            // firstFrameMs 100000, pts 500000 and a current time of 100400 ms, the sleep is
            // 100,500,000 - 100,400,000 = 100,000 us. A late frame gives a negative value.
            sleepTimeInUs = ((mFirstFrameOutputMsec* 1000) + info.presentationTimeUs) - (currentTime * 1000);
            if (sleepTimeInUs > 1000000) {
                DebugLog.logDebug(logTag, "[AVSync] sleeptime is big :" + sleepTimeInUs/1000 + "  currentTime:" + currentTime + "  mFirstFrameOutputMsec:" + mFirstFrameOutputMsec + "  pts:" + info.presentationTimeUs/1000);
            }
        }
        mLastRenderFramePtsUs = info.presentationTimeUs;

        // Zero doubles as unset, so a frame with PTS 0 leaves this field open until a nonzero PTS
        // arrives.
        if (mFirstRenderFramePtsUs == 0) {
            mFirstRenderFramePtsUs = mLastRenderFramePtsUs;
        }

        if(mFirstElapsedPlayTime == 0){
            mFirstElapsedPlayTime = currentTime;
            DebugLog.logDebug(logTag, "restartReceiving firstPacketDecoded " + mFirstElapsedPlayTime);
        }

        // The listener is called without a null check, so it must be set before output starts.
        mDecodingEventListener.onDecoderDequeue(mUIIndex);

        // Rendering happens before the sleep, so pacing delays the next dequeue rather than this
        // frame.
        mDecoder.releaseOutputBuffer(index, true);
        DecoderUtils.sleepFor(sleepTimeInUs / 1000);
    }


    @Override
    protected void onActualWidthAndHeightUpdated(int width, int height) {
        DebugLog.logDebug(logTag, "onActualWidthAndHeightUpdated  width:" + width + "  height:" + height);
        mDecodingEventListener.onVideoSizeChanged(mChannelKey, width, height);
    }

    @Override
    protected void onOutputFormatChanged(MediaFormat format) {
        super.onOutputFormatChanged(format);
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    public void setSurface(Surface surface) {
        super.setSurface(surface);
        // The local copy lets the next initDecoder configure with the new surface.
        this.renderSurface = surface;
    }

    @Override
    public void release() {
        DebugLog.logDebug(logTag, "decoder release");
        // The base release runs first. The Surface is released before the SurfaceTexture it wraps.
        super.release();
        TextureHelper.deleteTexture(textureId);
        dummySurface.release();
        surfaceTexture.release();
        dummySurface = null;
        surfaceTexture = null;
    }
}
