/*
 * Records PCM from an AudioRecord on a worker thread into an AudioBufferQueue and hands it out in
 * fixed-size pieces through produceAudio, which copies into the direct buffer made by
 * allocateDirectBuffer. start builds the queue and recorder, falls back to a mono default source
 * if the first recorder does not initialize, and launches the thread. stop clears isRun, joins the
 * thread, releases the recorder and empties the queue. allocateDirectBuffer and start must both
 * run before produceAudio.
 */
package com.linecorp.yuki.live.android;

import android.media.AudioFormat;
import android.media.AudioRecord;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.audio.AudioBufferQueue;

import java.nio.ByteBuffer;

@Keep
public class Microphone implements Runnable {
    private static final String TAG = "Microphone";
    private AudioRecord mic;
    private volatile boolean isRun;
    private Thread thread;
    private int minBufferSize;
    private AudioBufferQueue audioStream;
    private byte[] micByteBuffer;
    private ByteBuffer directBufferCache;
    /**
     * Passed where AudioRecord takes its encoding constant, both for buffer sizing and for the
     * recorder itself.
     */
    private int bytePerFrame = 2;

    @Keep
    Microphone() {
        DebugLog.logDebug(TAG, String.format("Microphone constructor is called"));
    }

    @Keep
    private ByteBuffer allocateDirectBuffer(int sz) {
        directBufferCache = ByteBuffer.allocateDirect(sz);
        return directBufferCache;
    }

    @Keep
    private int getMinBufferSize(int sampleRate, int channelCount) {
        int channelConfig = (channelCount == 2) ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        return AudioRecord.getMinBufferSize(sampleRate, channelConfig, bytePerFrame);
    }

    @Keep
    private boolean produceAudio(int sz) {
        // Returns false when the queue gives no chunk for sz. Otherwise exactly sz bytes from the
        // chunk's readPos go to the start of the cached buffer's backing array, so that buffer
        // must hold at least sz bytes; the chunk is recycled afterwards.
        AudioBufferQueue.Chunk chunk = audioStream.read(sz);
        if (chunk == null) {
            return false;
        }
        System.arraycopy(chunk.data, chunk.readPos, directBufferCache.array(), directBufferCache.arrayOffset(), sz);
        chunk.recycle();
        return true;
    }

    @Keep
    private void start(int sampleRate, int channelCount, int bufferSize, boolean isVoiceCommunication) {
        if(isRun) {
            return;
        }

        int channelConfig = (channelCount == 2) ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int audioSource = isVoiceCommunication ? android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION : android.media.MediaRecorder.AudioSource.MIC;
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, bytePerFrame);
        micByteBuffer = new byte[minBufferSize];
        // Queue capacity is the larger of the requested size and the recorder minimum; for
        // example, 2048 requested with a 3840 minimum gives 3840.
        audioStream = new AudioBufferQueue(Math.max(bufferSize, minBufferSize));
        mic = new AudioRecord(audioSource, sampleRate, channelConfig, bytePerFrame, minBufferSize);

        // After this fallback the data is mono even if two channels were asked for, while the
        // start log still prints the requested channelCount.
        if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
            // Fall back to the default source in mono
            mic.release();
            mic = new AudioRecord(android.media.MediaRecorder.AudioSource.DEFAULT, sampleRate, AudioFormat.CHANNEL_IN_MONO, bytePerFrame, minBufferSize);
            if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
                mic.release();
                mic = null;
                DebugLog.logError(TAG, "failed to create audio record");
            } else {
                DebugLog.logError(TAG, "create audio record as mono(stereo is not available)");
            }
        } else {
            DebugLog.logError(TAG, "create audio record nomally");
        }

        // On failure isRun stays false, so stop returns at once and a later start can retry.
        if (mic == null) {
            return;
        }

        mic.startRecording();

        isRun = true;
        thread = new Thread(this);
        thread.start();
        DebugLog.logDebug(TAG, String.format("Microphone is started with sampleRate: %d, channelCount: %d, voiceCommu: %s, minBufSize: %d",
                sampleRate, channelCount, isVoiceCommunication, minBufferSize));
    }

    @Keep
    private void stop() {
        if(!isRun) {
            return;
        }

        // The run loop checks this flag on each pass, and join waits for the read in progress to
        // return before the recorder is released.
        isRun = false;

        try {
            if (thread != null) {
                thread.join();
            }
        } catch(InterruptedException e) {
            DebugLog.logDebug(TAG, "Microphone release failed");
            e.printStackTrace();
        }

        if (mic != null) {
            if (mic.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mic.stop();
            }
            mic.release();
            mic = null;
        }

        audioStream.clear();

        DebugLog.logDebug(TAG, "Microphone is released successfully");
    }

    @Override
    public void run() {
        DebugLog.logDebug(TAG, "Microphone Thread is started");
        while (isRun) {
            // A zero or negative result is logged and retried after 1 ms, so the loop neither
            // exits nor spins at full speed.
            int read = mic.read(micByteBuffer, 0, micByteBuffer.length);
            if (read <= 0) {
                final String status = mic.getState() == AudioRecord.STATE_UNINITIALIZED ? "STATE_UNINITIALIZED" : "STATE_INITIALIZED";
                DebugLog.logDebug(TAG, new StringBuilder()
                                                 .append("mic read size is zero or negative. read size: ")
                                                 .append(read)
                                                 .append(", mic state: ")
                                                 .append(status)
                                                 .toString());
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
                continue;
            }
            audioStream.write(micByteBuffer, 0, read);
        }
        DebugLog.logDebug(TAG, "Microphone Thread is finished");
    }
}
