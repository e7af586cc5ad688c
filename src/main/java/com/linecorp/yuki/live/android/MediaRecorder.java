/*
 * Muxes encoded audio and video samples into an MP4 file through MediaMuxer. initialize opens the
 * file, then setVideoTrack and setAudioTrack each add one track, and whichever runs second starts
 * the muxer. writeSampleData drops samples until then. release stops the muxer and resets all
 * fields, after which initialize can open a new file.
 */
package com.linecorp.yuki.live.android;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;

import java.io.IOException;
import java.nio.ByteBuffer;

@Keep
public class MediaRecorder {
    private static final String TAG = "MediaRecorder";
    protected MediaMuxer mMediaMuxer;
    protected int mAudioTrack = -1;
    protected int mVideoTrack = -1;
    protected String mFilePath;
    protected boolean mStarted = false;

    private void startFileMediaScan(Context context, String filePath)
    {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + filePath));
        context.sendBroadcast(intent);
    }

    public void initialize(String filePath) {
        try {
            DebugLog.logDebug(TAG, "initialize:" + filePath);
            mFilePath = filePath;
            // On IOException the error is only printed and mMediaMuxer keeps its previous value
            // (null on first use or after release), so the other methods then return early.
            mMediaMuxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void release() {
        DebugLog.logDebug(TAG, "release");

        try {
            // Cleared first so that writeSampleData stops writing even if stop throws; the finally
            // block resets the fields either way.
            boolean wasStarted = mStarted;
            mStarted = false;
            if (mMediaMuxer != null) {
                try {
                    if (wasStarted) {
                        mMediaMuxer.stop();
                    }
                } finally {
                    mMediaMuxer.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mMediaMuxer = null;
            mVideoTrack = -1;
            mAudioTrack = -1;
            mFilePath = null;
        }
    }

    public void setAudioTrack(MediaFormat decoderOutputAudioFormat) {
        if (mMediaMuxer == null) {
            return;
        }
        // Tracks can only be added before the muxer starts, and later calls are ignored.
        if (isStarted()) {
            return;
        }
        mAudioTrack = mMediaMuxer.addTrack(decoderOutputAudioFormat);
        DebugLog.logDebug(TAG, "setAudioTrack:" + mAudioTrack);
        // Starts only once both tracks exist, so a recording with just one track never starts and
        // all its samples are dropped.
        if(mVideoTrack >= 0) {
            DebugLog.logDebug(TAG, "start");
            mMediaMuxer.start();
            mStarted = true;
        }
    }

    public void setVideoTrack(MediaFormat decoderOutputVideoFormat) {
        if (mMediaMuxer == null) {
            return;
        }
        if (isStarted()) {
            return;
        }
        mVideoTrack = mMediaMuxer.addTrack(decoderOutputVideoFormat);
        DebugLog.logDebug(TAG, "setVideoTrack:" + mVideoTrack);
        if(mAudioTrack >= 0) {
            DebugLog.logDebug(TAG, "start");
            mMediaMuxer.start();
            mStarted = true;
        }
    }

    public void writeSampleData(boolean video, ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (mMediaMuxer == null) {
            return;
        }

        // Codec config buffers are skipped because the muxer gets that data from the MediaFormat
        // passed to addTrack.
        if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }

        if(isStarted()) {
            mMediaMuxer.writeSampleData(video ? mVideoTrack : mAudioTrack, outputBuffer, bufferInfo);
        }
    }
}
