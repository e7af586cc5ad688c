/*
 * Adapts the shared decoder to H.264 video that is drawn directly onto a Surface. Each incoming
 * packet goes through decode, which updates a five-second health log before handing the packet to
 * the base class, and isAcceptablePacket drops non-key-frame NAL units until the first IDR has
 * arrived. initDecoder configures the codec with the surface a subclass supplies, and every output
 * buffer is released with rendering enabled. Format changes refresh the coded and cropped sizes
 * and report them to subclasses, while setSurface can move output to another surface on API 23 and
 * later.
 */
package com.linecorp.yuki.live.android.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.decoder.packet.PacketQueue;
import com.linecorp.yuki.live.android.model.ChannelParam;

@Keep
public abstract class BaseVideoDecoder extends BaseDecoder {

    protected static final String LOG_TAG = "VideoDecoder";

    /**
     * Milliseconds, returned by getRenderDelayMs.
     */
    protected static final long DEFAULT_RENDERING_DELAY = 300;
    /**
     * Format keys holding the inclusive right and bottom crop edges, read in onOutputFormatChanged
     * to get the visible size.
     */
    private static final String KEY_CROP_RIGHT = "crop-right";
    private static final String KEY_CROP_BOTTOM = "crop-bottom";
    private static final boolean PRINT_VIDEO_HC_LOG = true;
    /**
     * Milliseconds between health log lines; a line is written only by the first packet arriving
     * after this interval has passed.
     */
    private static final long HEALTH_CHECK_INTERVAL = 5000;

    private long mLastBpsLogTime = 0;
    private int mTotalReceivedCnt = 0;
    private int mTotalPtsOffset = 0;

    /**
     * Set once by isAcceptablePacket and never cleared here, so after the first IDR every packet
     * is accepted.
     */
    protected boolean mIsFirstIDRReceived;
    protected int mSrcWidth;
    protected int mSrcHeight;

    /**
     * Visible size taken from the crop keys; stays -1 until a format change supplies them, which
     * makes onOutputFormatChanged fall back to the coded size.
     */
    protected int mActualWidth;
    protected int mActualHeight;

    protected Surface dummySurface;

    /**
     * Counts packets and sums pts offsets; after more than five seconds it logs averages and
     * resets every counter, including the inherited size and decoding-time totals, so each line
     * covers one window only.
     */
    private void printVideoHCLog(int packetLength, long ptsOffset) {
        if (!PRINT_VIDEO_HC_LOG) {
            return;
        }

        mTotalReceivedCnt++;
        mTotalPtsOffset += ptsOffset;
        long curMsecTime = System.currentTimeMillis();
        // The first call only starts the window, so nothing is logged until a later packet arrives
        // more than five seconds after it.
        if (mLastBpsLogTime == 0) {
            mLastBpsLogTime = curMsecTime;
        }

        long msecTimePassedFromBpsLog = curMsecTime - mLastBpsLogTime;
        if (msecTimePassedFromBpsLog > HEALTH_CHECK_INTERVAL) {
            // Bytes times 8 divided by milliseconds gives kilobits per second, e.g. 3,750,000
            // bytes over 5000 ms yields 6000 kbps.
            mCurrentKBps = mTotalReceivedPacketSize * 8 / msecTimePassedFromBpsLog;
            // The zero guards keep an empty window from dividing by zero.
            int averagePtsOffset = mTotalReceivedCnt == 0 ? 0 : mTotalPtsOffset / mTotalReceivedCnt;
            long averageDecodingTimePerPacket = mTotalDecodingCnt == 0 ? 0 : mTotalDecodingProcessTime / mTotalDecodingCnt;

            DebugLog.logDebug(LOG_TAG, String.format("[VideoHCLog] video bps: %d kbps, #rcv: %d, a. pts offset: %d ms, packet queue: %d, a. decoding time: %d",
                    mCurrentKBps, mTotalReceivedCnt, averagePtsOffset, mDecodingPacketQueue.size(), averageDecodingTimePerPacket));

            mLastBpsLogTime = curMsecTime;
            mTotalReceivedPacketSize = 0;
            mTotalPtsOffset = 0;
            mTotalReceivedCnt = 0;
            mTotalDecodingCnt = 0;
            mTotalDecodingProcessTime = 0;
        }
    }

    @Override
    public boolean decode(byte[] packet, int packetLength, int ptsOffset) {
        // Statistics are recorded before the base class sees the packet, so packets that are later
        // rejected are still counted.
        printVideoHCLog(packetLength, ptsOffset);
        return super.decode(packet, packetLength, ptsOffset);
    }

    public BaseVideoDecoder(ChannelParam channelParam, PacketQueue packetQueue) {
        super(channelParam, packetQueue);
        // With no channel parameters, the source and actual sizes keep their default of 0 and are
        // not set to -1.
        if (channelParam == null) {
            return;
        }
        mSrcWidth = channelParam.getChannelOutputWidth();
        mSrcHeight = channelParam.getChannelOutputHeight();

        mActualWidth = -1;
        mActualHeight = -1;
    }

    @Override
    protected boolean isAcceptablePacket(byte[] packet, int packetLength) {
        if (mIsFirstIDRReceived) {
            return true;
        }

        // Before the first IDR, a packet that is neither a non-key frame nor an IDR passes through
        // without setting the flag.
        if (NalUnitUtils.isNonKeyFrameNal(packet, packetLength)) {
            return false;
        } else if (NalUnitUtils.isIdrNal(packet, packetLength)) {
            mIsFirstIDRReceived = true;
        }

        return true;
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected boolean isPlayVideo() { return false; }

    @Override
    protected void onFirstFrameDecoded() {
        if (mDecodingEventListener != null) {
            mDecodingEventListener.onFirstVideoFrameDecoded(mChannelKey, mUIIndex);
        }
    }

    protected int getSrcHeight() {
        return mSrcHeight;
    }

    protected int getSrcWidth() {
        return mSrcWidth;
    }

    protected abstract Surface getRenderSurface(int playerIndex);

    protected void onActualWidthAndHeightUpdated(int width, int height) {
        // override if necessary.
    }

    /**
     * On API levels below 23 this does nothing. A null surface redirects output to dummySurface,
     * and if that is also null the codec keeps its current surface. Codec state errors are logged
     * and not rethrown.
     */
    public void setSurface(final Surface surface){
        // MediaCodec.setOutputSurface is available from API 23
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            DebugLog.logDebug(LOG_TAG,"setOutputSurface :" + surface + "  dummySurface:" + dummySurface + "  mDecoder:" + mDecoder);

            if(mDecoder != null ) {
                try {
                    if (surface != null) {
                        DebugLog.logDebug(LOG_TAG,"setOutputSurface :" + surface);
                        mDecoder.setOutputSurface(surface);
                    } else if (dummySurface != null){
                        DebugLog.logDebug(LOG_TAG,"setOutputSurface setOutputDummySurface :" + dummySurface);
                        mDecoder.setOutputSurface(dummySurface);
                    }
                }catch(IllegalStateException e){
                    DebugLog.logError(LOG_TAG,"[MultiChannelLog] setOutputSurface exception : " + e.getMessage());
                }
            }else if (mDecodingEventListener != null) {
                // Error code 106 is reported when there is no decoder to retarget, if a listener
                // is set.
                mDecodingEventListener.onDecoderError(mChannelKey, mUIIndex,
                        106,
                        null,
                        true);
            }
        }
    }

    @Override
    protected long getLastRenderFramePtsUs() {
        // The delta is scaled by 1000 before it is added to the microsecond pts, e.g. a delta of
        // 40 moves 1,000,000 to 1,040,000.
        return mLastRenderFramePtsUs + (mDiffTimeDelta * 1000);
    }

    @Override
    protected long getRenderDelayMs() {
        return DEFAULT_RENDERING_DELAY;
    }

    @Override
    protected String getDecoderMimeType() {
        return "video/avc";
    }

    @Override
    protected void initDecoder(int playerIndex) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(getDecoderMimeType(), getSrcWidth(), getSrcHeight());
        Surface surface = getRenderSurface(playerIndex);
        if (surface == null) {
            throw new IllegalStateException("creating render surface failed.");
        }
        mDecoder.configure(mediaFormat, surface, null, 0);
    }

    @Override
    protected void onOutputBufferReady(int bufferIndex, MediaCodec.BufferInfo info) {
        // Passing true renders the frame to the configured surface instead of only returning the
        // buffer to the codec.
        mDecoder.releaseOutputBuffer(bufferIndex, true);
    }

    @Override
    protected void onOutputFormatChanged(MediaFormat format) {
        // These are the coded dimensions, which can be larger than the visible picture.
        mSrcWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        mSrcHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

        DebugLog.logDebug(LOG_TAG, "[MultiChannelLog] Video Decoder frame size - width: " + mSrcWidth +
                ", height: " + mSrcHeight);

        if (format.containsKey(KEY_CROP_RIGHT)) {
            // The crop edges are inclusive, so a crop-right of 1919 gives a width of 1920, e.g.
            // when the coded size is 1920x1088 and crop-bottom is 1079.
            mActualWidth = format.getInteger(KEY_CROP_RIGHT) + 1;
        }
        if (format.containsKey(KEY_CROP_BOTTOM)) {
            mActualHeight = format.getInteger(KEY_CROP_BOTTOM) + 1;
        }

        int sourceWidth = mSrcWidth;
        int sourceHeight = mSrcHeight;

        // Cropped values win only when both are known. A value from an earlier format stays in
        // effect when the new format omits its key.
        if (mActualWidth > 0 && mActualHeight > 0) {
            sourceWidth = mActualWidth;
            sourceHeight = mActualHeight;
            DebugLog.logDebug(LOG_TAG, "[ChannelSrcSize] Actual width and height are updated. " + mActualWidth + " x " + mActualHeight);
        }
        onActualWidthAndHeightUpdated(sourceWidth, sourceHeight);
    }

}
