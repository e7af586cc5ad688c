/*
 * Receives encoded audio through EncoderListener callbacks and writes it to karaoke_monitor.m4a in
 * the app cache directory. The first onFormatChanged creates an M4aRecorder on that path and hands
 * it the format, which starts its muxer. onOutputBuffer then forwards each buffer to it, and
 * release stops the encoder and releases the recorder.
 */
package com.linecorp.yuki.live.android;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.audio.AudioBuffer;
import com.linecorp.yuki.live.android.encoder.AudioEncoder;
import com.linecorp.yuki.live.android.encoder.EncoderListener;
import com.linecorp.yuki.live.android.model.MediaInfo;

import java.nio.ByteBuffer;

public final class KaraokeMonitorRecorder implements EncoderListener {

    public static final String logTag = "f";

    private final int channelCount = 2;

    private Context context;
    public String outputPath;
    public MediaInfo mediaInfo;

    private MediaFormat audioFormat;

    private M4aRecorder m4aRecorder;

    @NonNull
    public AudioBuffer audioBuffer;
    public AudioEncoder audioEncoder;

    public long startTime;

    public KaraokeMonitorRecorder(Context context) {
        this.context = context;
        this.outputPath = context.getCacheDir() + "/" + "karaoke_monitor" + ".m4a";
        this.audioBuffer = new AudioBuffer();
    }

    public final void release() {
        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder = null;
        }

        // Clearing the field means a later format change would build a new recorder on the same
        // output path.
        if (m4aRecorder != null) {
            m4aRecorder.release();
            m4aRecorder = null;
        }
    }

    @Override
    public final void onMessage(String what) {

    }

    @Override
    public final void onFormatChanged(boolean video, MediaFormat format) {
        audioFormat = format;

        // Only the first format change builds the recorder; later ones only update audioFormat, so
        // the muxer keeps its original track format.
        if (m4aRecorder == null) {
            m4aRecorder = new M4aRecorder();
            m4aRecorder.initialize(outputPath);
            m4aRecorder.setAudioTrack(audioFormat);
        }
    }

    @Override
    public final void onOutputBuffer(boolean video, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        // Buffers that arrive before the first format change are dropped with an error log.
        if (m4aRecorder == null) {
            DebugLog.logError(logTag, "M4ARecorder is empty");
            return;
        }

        // Every buffer is written as audio, whatever the video flag says.
        m4aRecorder.writeSampleData(false, byteBuffer, bufferInfo);
    }
}
