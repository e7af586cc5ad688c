/*
 * Muxes a single audio track into a file through the inherited MediaMuxer state. Adding the track
 * also starts the muxer, so no other track can be added afterwards.
 */
package com.linecorp.yuki.live.android;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.linecorp.yuki.base.android.DebugLog;

import java.nio.ByteBuffer;

public final class M4aRecorder extends MediaRecorder {

    private static final String logTag = "g";

    @Override
    public final void setAudioTrack(MediaFormat audioMediaFormat) {
        if (mMediaMuxer == null) {
            return;
        }

        // A second call after start is ignored, so the first track is kept.
        if (isStarted()) {
            return;
        }

        mAudioTrack = mMediaMuxer.addTrack(audioMediaFormat);

        DebugLog.logDebug(logTag, "setAudioTrack:" + mAudioTrack);

        DebugLog.logDebug(logTag, "start");

        mMediaMuxer.start();
        mStarted = true;
    }

    @Override
    public final void writeSampleData(boolean isVideo, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (mMediaMuxer == null) {
            return;
        }

        // Codec-config buffers are skipped, so only media samples reach the muxer.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }

        // Samples are written only after start and only for audio, so the ternary always picks
        // mAudioTrack.
        if (mStarted && !isVideo) {
            mMediaMuxer.writeSampleData(isVideo ? mVideoTrack : mAudioTrack, byteBuf, bufferInfo);
        }
    }
}
