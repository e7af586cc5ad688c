/*
 * Records encoder tracks into one video file through a muxer, with commands run on a dedicated
 * worker thread and results delivered on the creating thread's looper. fail() and the state
 * queries synchronize on the recorder and post numbered commands to the WorkerHandler, which
 * starts, pauses, resumes and stops the tracks of a RecordingSession. Each track is started with a
 * TrackEventListener and the worker looper; the listener registers tracks with the muxer, queues
 * samples for interleaved writing and applies backpressure. Errors, and the end of every track, go
 * through fail(), which clears the active session and posts a stop. The outcome is posted to the
 * CallbackHandler as a numbered message.
 */
package com.linecorp.yuki.camera.effect.android.recorder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.muxing.MuxerSession;
import com.linecorp.yuki.camera.effect.android.muxing.SampleBuffer;
import com.linecorp.yuki.camera.effect.android.muxing.SampleBufferPool;
import com.linecorp.yuki.camera.effect.android.muxing.SampleInterleaver;
import com.linecorp.yuki.camera.effect.android.muxing.SnapshotTimer;
import com.linecorp.yuki.camera.effect.android.muxing.TrackQueue;
import com.linecorp.yuki.camera.effect.android.error.TrackException;

import net.ypresto.qtfaststart.QtFastStart;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * Write tracks to a video file.
 * A worker thread handles the commands (start, pause, resume, stop).
 * Callbacks run on the looper of the constructing thread, or on the main looper if that thread has none.
 */
@TargetApi(18)
public final class MediaTrackRecorder {
    public interface RecorderCallback {
        void onError(Exception error);

        void onFinished(boolean finished);
    }

    /**
     * One second, or 1,000,000 microseconds; it is the default for both the progress interval and
     * the interleave interval.
     */
    private static final long oneSecondUs = TimeUnit.SECONDS.toMicros(1);
    private static final long intervalUs = TimeUnit.SECONDS.toMicros(1);
    /**
     * 7000 ms: how long a track's queue may stay at least 75% full before shouldRestart fails the
     * recording.
     */
    private static final long blockTimeoutMillis = TimeUnit.SECONDS.toMillis(7);

    /**
     * process callback
     */
    private final CallbackHandler callbackHandler;

    /**
     * process commands
     */
    private WorkerHandler worker;

    /**
     * recording session that is about to start
     */
    private RecordingSession pendingSession;

    /**
     * recording session that is already running
     */
    private RecordingSession activeSession;

    /**
     * last known recorded time, kept after the active session ends
     */
    private long recordedTimeUs;

    public final RecordOptions options;

    /**
     * Create new instance of MediaTrackRecorder.
     * Note that this will create a worker thread with its own looper. Reuse instance whenever possible!
     */
    public MediaTrackRecorder() {
        this((byte) 0);
    }

    /**
     * Builds the callback handler and options, then starts a looper thread and blocks until that
     * thread has created the worker handler.
     */
    private MediaTrackRecorder(byte b) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        callbackHandler = new CallbackHandler(this, looper);
        options = new RecordOptions();
        // The worker field is assigned on the new thread; block() holds the constructor until
        // open() runs after that assignment, so commands can be posted as soon as construction
        // returns.
        ConditionVariable ready = new ConditionVariable();
        new Thread("MediaTrackRecorder") {
            @Override
            public void run() {
                Looper.prepare();
                worker = new WorkerHandler(MediaTrackRecorder.this, Looper.myLooper(), callbackHandler);
                ready.open();
                Looper.loop();
            }
        }.start();
        ready.block();
    }

    public final void setConvertToProgressive(boolean progressive) {
        options.convertToProgressive = progressive;
    }

    public final void setIgnoreConvertError(boolean ignore) {
        options.ignoreConvertError = ignore;
    }

    /**
     * Keeps the last clock reading, so the recorded time still reads correctly after fail() has
     * cleared the active session.
     */
    public final synchronized long getRecordedTimeUs() {
        if (activeSession == null) {
            return recordedTimeUs;
        }
        recordedTimeUs = activeSession.clock.peekElapsedMicros();
        return recordedTimeUs;
    }

    /**
     * @return True if currently recording.
     */
    public final synchronized boolean isRecording() {
        return activeSession != null;
    }

    /**
     * @return True if currently writing to the file.
     */
    public final synchronized boolean isWriting() {
        // The muxer is marked started only once every track has reported its format, so this stays
        // false before that point even while recording.
        return isRecording() && activeSession.muxer != null && activeSession.muxer.started;
    }

    /**
     * Cancel recording.
     */
    public final synchronized void cancel() {
        if (worker == null) {
            return;
        }
        // Sends a stop request for any active session before the worker is shut down.
        fail(new TrackException("Recording is canceled."));
        // quit the worker looper
        worker.sendEmptyMessage(4);
        // A later cancel() returns at once because worker is null.
        worker = null;
    }

    public final synchronized void fail(Exception e) {
        // A pending session is reported as started and then failed, without any worker command.
        if (pendingSession != null) {
            callbackHandler.dispatchStart(pendingSession);
            pendingSession.error = e;
            // A null exception still gets an error here, because dispatchError throws when
            // session.error is null.
            if (pendingSession.error == null) {
                pendingSession.error = new Exception("Recorder is not started. Maybe no available tracks. Check logic to invoke setTracks().");
            }
            callbackHandler.dispatchError(pendingSession);
            pendingSession = null;
            return;
        }
        if (activeSession == null) {
            // already finished
            return;
        }
        // A null e leaves the error null, so the stop handler treats the stop as a normal finish
        // unless the muxer never started; onOutputBuffer relies on this when every track has
        // ended.
        activeSession.error = e;
        // request stop
        worker.sendMessage(worker.obtainMessage(3, activeSession));
        // Clearing the session right away makes isRecording false and makes repeated fail() calls
        // return early, so one session gets a single stop request.
        activeSession = null;
    }

    /**
     * Returns false if the file is missing or cannot be renamed; otherwise the file is renamed
     * with a fixed suffix and the renamed file is deleted.
     */
    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        String origin = file.getAbsolutePath();
        File originFile = new File(origin + "thisistempfordelete");
        boolean renamed = file.renameTo(originFile);
        if (!renamed) {
            return false;
        }
        return originFile.delete();
    }

    /**
     * QtFastStart writes to path + ".progressive"; when it reports a conversion, the original is
     * deleted and the temp file is moved onto the original path.
     */
    private static boolean convertToProgressive(File originFile) throws Exception {
        String originPath = originFile.getAbsolutePath();
        File tempFile = new File(originPath + ".progressive");
        boolean converted = QtFastStart.fastStart(originFile, tempFile);
        if (converted) {
            deleteFile(originFile);
            // A failed rename throws, and the stop handler then deletes or keeps the output
            // according to ignoreConvertError.
            if (!tempFile.renameTo(new File(originPath))) {
                throw new Exception("Could not rename file converted to progressive.");
            }
        }
        return converted;
    }

    static final class RecordingSession {
        Track[] tracks;
        RecordOptions options;
        String outputPath;

        /**
         * First error wins: the stop handler only fills this when it is still null, and
         * dispatchError needs it to be non-null.
         */
        Exception error;

        /**
         * True while the stop command runs; onOutputBuffer checks it so track callbacks fired
         * during release do not call fail() again.
         */
        boolean stopping;

        SnapshotTimer clock;

        /**
         * Copied from the muxer before it stops and passed to onFinished.
         */
        boolean finished;

        MuxerSession muxer;

        /**
         * Timestamp of the last progress message, used to throttle progress messages to
         * progressIntervalUs.
         */
        long lastProgressUs;

        RecorderCallback callback;
    }

    public static final class RecordOptions {
        /**
         * interval of progress updates -- 1sec by default
         */
        long progressIntervalUs;

        long bufferSizeBytes;

        long interleaveIntervalUs;

        /**
         * set to maximum possible value by default
         */
        public long maxDurationUs;

        boolean convertToProgressive;
        boolean ignoreConvertError;

        /**
         * Defaults: 1 s progress and interleave intervals, a 30 MiB (31,457,280 byte) buffer, no
         * duration limit, and progressive conversion on with conversion errors not ignored.
         */
        public RecordOptions() {
            progressIntervalUs = oneSecondUs;
            bufferSizeBytes = 30 * 1024 * 1024;
            interleaveIntervalUs = intervalUs;
            maxDurationUs = Long.MAX_VALUE;
            convertToProgressive = true;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // Copies all six fields into a new instance instead of calling super.clone().
            RecordOptions o = new RecordOptions();
            o.progressIntervalUs = progressIntervalUs;
            o.bufferSizeBytes = bufferSizeBytes;
            o.interleaveIntervalUs = interleaveIntervalUs;
            o.maxDurationUs = maxDurationUs;
            o.convertToProgressive = convertToProgressive;
            o.ignoreConvertError = ignoreConvertError;
            return o;
        }
    }

    static final class WorkerHandler extends Handler {

        private final MediaTrackRecorder recorder;
        private final MediaTrackRecorder.CallbackHandler callbackHandler;

        public WorkerHandler(MediaTrackRecorder recorder, Looper looper, CallbackHandler callbackHandler) {
            super(looper);
            this.recorder = recorder;
            this.callbackHandler = callbackHandler;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Start: the started message is posted first, then the clock is reset, the muxer
                // is sized to the track count, and each track is started with a non-resume
                // listener and the worker looper.
                case 0: // start
                    RecordingSession session = (RecordingSession) message.obj;
                    RecordOptions options = session.options;
                    DebugLog.logDebug("MediaTrackRecorder", "[Start] track count: " + session.tracks.length + " file: " + session.outputPath);
                    callbackHandler.dispatchStart(session);
                    try {
                        session.clock.resume(0);
                        session.clock.start();
                        // The track count becomes the number of formats the muxer waits for before
                        // it starts.
                        session.muxer = new MuxerSession(session.outputPath, session.tracks.length, options.bufferSizeBytes, options.interleaveIntervalUs, options.maxDurationUs);
                        for (Track track : session.tracks) {
                            track.start(new TrackEventListener(recorder, callbackHandler, session, false), Looper.myLooper());
                            track.setSource(session.clock);
                        }
                    } catch (Exception e) {
                        // Any failure here becomes a stop request through fail(), not a separate
                        // error path.
                        recorder.fail(e);
                    }
                    break;
                case 1: // pause
                    session = (RecordingSession) message.obj;
                    DebugLog.logDebug("MediaTrackRecorder", "[Pause] track count: " + session.tracks.length + " file: " + session.outputPath);
                    try {
                        for (Track track : session.tracks) {
                            // Pause releases only ready tracks and stops the clock; the muxer
                            // stays open, so resume keeps writing into the same file.
                            if (track.isReady()) {
                                track.release();
                            }
                        }
                        session.clock.stop();
                        callbackHandler.sendMessage(callbackHandler.obtainMessage(1, session));
                    } catch (Exception e) {
                        recorder.fail(e);
                    }
                    break;
                case 2: // resume
                    session = (RecordingSession) message.obj;
                    DebugLog.logDebug("MediaTrackRecorder", "[Resume] track count: " + session.tracks.length + " file: " + session.outputPath);
                    try {
                        session.clock.start();
                        for (Track track : session.tracks) {
                            // Resume restarts only tracks that are no longer ready. Their
                            // listeners are marked as resume, so they do not add tracks again to
                            // the already started muxer, which would throw.
                            if (!track.isReady()) {
                                track.start(new TrackEventListener(recorder, callbackHandler, session, true), Looper.myLooper());
                                track.setSource(session.clock);
                            }
                        }
                        callbackHandler.sendMessage(callbackHandler.obtainMessage(2, session));
                    } catch (Exception e) {
                        recorder.fail(e);
                    }
                    break;
                case 3: // stop
                    session = (RecordingSession) message.obj;
                    DebugLog.logDebug("MediaTrackRecorder", "[Stop requested] track count: " + session.tracks.length + " file: " + session.outputPath);
                    // Set before the tracks are released, so output callbacks they trigger skip
                    // the fail() check in onOutputBuffer.
                    session.stopping = true;

                    for (Track track : session.tracks) {
                        track.release();
                        track.start(null, null);
                    }

                    // A muxer that never started means some track never reported a format; this
                    // becomes the error unless one already exists.
                    if (session.error == null && !session.muxer.started) {
                        session.error = new Exception("Muxer is not started. Some tracks are not started.");
                    }
                    try {
                        if (session.muxer != null) {
                            // Read before stop(), so the session keeps whether the duration limit
                            // ended the recording.
                            session.finished = session.muxer.finished;
                            session.muxer.stop();
                        }
                    } catch (Exception e) {
                        DebugLog.logDebug("MediaTrackRecorder", "Muxer could not release() in Recorder. Maybe nothing is written.");
                        // An earlier error takes precedence over the muxer stop failure.
                        if (session.error == null) {
                            session.error = e;
                        }
                    }

                    session.muxer = null;
                    session.clock.stop();

                    File outputFile = new File(session.outputPath);

                    session.stopping = false;

                    // Without an error the output must exist, may be converted to progressive, and
                    // is then reported as finished; otherwise it is deleted and the error is
                    // reported.
                    if (session.error == null) {
                        if (!outputFile.exists()) {
                            session.error = new Exception("Output file is not exist. Maybe nothing to write.");
                            callbackHandler.dispatchError(session);
                            break;
                        }

                        try {
                            if (session.options.convertToProgressive) {
                                boolean converted = convertToProgressive(outputFile);
                                DebugLog.logDebug("MediaTrackRecorder", "onConvertProgressive converted: " + converted);
                            }
                            callbackHandler.dispatchSuccess(session);
                        } catch (Exception e) {
                            // With ignoreConvertError the original file is reported as a success;
                            // otherwise it is deleted and the conversion error is reported.
                            if (session.options.ignoreConvertError) {
                                callbackHandler.dispatchSuccess(session);
                            } else {
                                deleteFile(outputFile);
                                session.error = e;
                                callbackHandler.dispatchError(session);
                            }
                        }
                    } else {
                        deleteFile(outputFile);
                        callbackHandler.dispatchError(session);
                    }
                    break;
                case 4: // exit
                    // Ends Looper.loop() in the thread started by the constructor, so that thread
                    // ends.
                    getLooper().quit();
                    break;
            }
        }
    }

    static final class CallbackHandler extends Handler {

        private final MediaTrackRecorder recorder;

        public CallbackHandler(MediaTrackRecorder recorder, Looper looper) {
            super(looper);
            this.recorder = recorder;
        }

        public final void dispatchStart(RecordingSession session) {
            sendMessage(obtainMessage(0, session));
        }

        public final void dispatchSuccess(RecordingSession session) {
            sendMessage(obtainMessage(4, session));
        }

        /**
         * Callers must set session.error first; a null error throws here, on the sending thread.
         */
        public final void dispatchError(RecordingSession session) {
            Exception e = session.error;
            if (e == null) {
                throw new IllegalStateException("Could not dispatch Fail. Because exception is null.");
            }
            DebugLog.logError("MediaTrackRecorder", "[error] " + e);
            sendMessage(obtainMessage(5, session));
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RecordingSession session = (RecordingSession) msg.obj;
            RecorderCallback callback = session.callback;

            // Messages for sessions without a callback are dropped.
            if (callback == null) {
                return;
            }

            switch (msg.what) {
                case 0: // started
                    if (true) {
                        return;
                    }
                    break;
                case 1: // paused
                    if (true) {
                        return;
                    }
                    break;
                case 2: // resumed
                    if (true) {
                        return;
                    }
                    break;
                case 3: // progress update
                    synchronized (recorder) {
                        RecordingSession activeSession = recorder.activeSession;
                        return;
                    }
                case 4: // finished
                    File outputFile = new File(session.outputPath);
                    // Message 4 comes from dispatchSuccess; the flag tells the callback whether
                    // the muxer had marked itself finished.
                    callback.onFinished(session.finished);
                    break;
                case 5: // error
                    callback.onError(session.error);
                    break;
            }
        }
    }

    static final class TrackEventListener implements Track.OutputListener {

        private final MediaTrackRecorder recorder;
        private final CallbackHandler callbackHandler;
        private final RecordingSession session;
        private final boolean isResume;

        public TrackEventListener(MediaTrackRecorder recorder, CallbackHandler callbackHandler, RecordingSession session, boolean isResume) {
            this.recorder = recorder;
            this.callbackHandler = callbackHandler;
            this.session = session;
            this.isResume = isResume;
        }

        private long blockStartMillis;

        @Override
        public final boolean shouldRestart(Track track) {
            MuxerSession muxer = session.muxer;
            Integer trackIndex = muxer.trackIndexByTrack.get(track.hashCode());
            float queuedRatio;
            if (trackIndex == null) {
                queuedRatio = 0f;
            } else {
                SampleInterleaver interleaver = muxer.sampleInterleaver;
                int queueIndex = interleaver.trackIndexMap.get(trackIndex);
                TrackQueue queue = interleaver.trackQueues[queueIndex];
                queuedRatio = (float) queue.queuedBytes / queue.maxBytes;
            }
            // For example, 800 queued of 1000 gives 0.8, so the track is told not to continue and
            // the block timer starts.
            boolean available = queuedRatio < 0.75f;
            if (available) {
                blockStartMillis = 0;
            } else {
                // Zero means not blocked. The first blocked call records the time, and a later
                // blocked call more than 7000 ms after that fails the recording; any available
                // result resets the timer.
                if (blockStartMillis == 0) {
                    blockStartMillis = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - blockStartMillis > blockTimeoutMillis) {
                        recorder.fail(new Exception("Not available output buffer for long time. Maybe, Media is too big against buffer size to mux."));
                    }
                }
            }
            return available;
        }

        @Override
        public final void onFormatChanged(Track track, TrackFormat outputFormat) {
            // on resume, we should not add this track
            if (isResume) {
                // Resumed tracks were already added to the muxer by their first start.
                return;
            }
            MuxerSession muxer = session.muxer;
            // The rotation hint is applied only when nonzero.
            if (outputFormat.mandatory.rotation != 0) {
                muxer.muxer.setOrientationHint(outputFormat.mandatory.rotation);
            }
            // The muxer track is mapped by the track's hash code, and the interleaver gives it the
            // next queue slot, so queue order follows the order in which formats arrive.
            int muxerTrackIndex = muxer.muxer.addTrack(outputFormat.format);
            muxer.trackIndexes.add(muxerTrackIndex);
            muxer.trackIndexByTrack.put(track.hashCode(), muxerTrackIndex);
            SampleInterleaver interleaver = muxer.sampleInterleaver;
            interleaver.muxerTrackIds[interleaver.addedTrackCount] = muxerTrackIndex;
            interleaver.trackIndexMap.put(muxerTrackIndex, interleaver.addedTrackCount);
            interleaver.addedTrackCount++;

            // muxer must to be started to call writeSampleData
            if (muxer.trackIndexByTrack.size() == muxer.maxTracks) {
                // With two tracks, the first format leaves the map at size 1 and the muxer stays
                // unstarted; the second brings it to 2 and starts it. Samples queued before this
                // are written by later interleaved writes.
                muxer.muxer.start();
                muxer.started = true;
            }

            DebugLog.logDebug("MediaTrackRecorder", "onFormatChanged track: " + track.getClass().getSimpleName() + " format: " + outputFormat);
        }

        @Override
        public final void onOutputBuffer(Track track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
            MuxerSession muxer = session.muxer;

            int trackIndex = muxer.trackIndexByTrack.get(track.hashCode());

            // Only marks this track as ended; the buffer itself is still processed below.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                muxer.endOfStreamFlags.put(trackIndex, true);
            }

            Long lastTimestamp = muxer.lastTimestampByKey.get(track);
            long lastTimestampUs = lastTimestamp == null ? 0 : lastTimestamp;

            // A timestamp that is earlier than the last one, or more than 10,000,000 µs after it,
            // is replaced by the last plus 33,000 µs. For example, a last of 5,000,000 and a new
            // 4,900,000 give 5,033,000. The last starts at 0, so a first sample above 10 s becomes
            // 33,000.
            if (info.presentationTimeUs < lastTimestampUs || info.presentationTimeUs - lastTimestampUs > 10000000) {
                // timestamp went backwards or jumped too far, continue from the last one
                info.presentationTimeUs = lastTimestampUs + 33000;
            }
            muxer.lastTimestampByKey.put(track, info.presentationTimeUs);

            // A sample past the duration limit is dropped and its track marked ended; once the
            // muxer reports it is full, it is marked finished.
            if (info.presentationTimeUs > muxer.maxTimestampUs) {
                muxer.endOfStreamFlags.put(trackIndex, true); // if segment is exceeded duration, now this track no longer need to write
                if (muxer.isFull()) {
                    muxer.finished = true;
                }
            } else {
                // Negative sizes skip queueing and writing. Zero-size buffers queue nothing but
                // still trigger an interleaved write.
                if (info.size >= 0) {
                    SampleInterleaver interleaver = muxer.sampleInterleaver;

                    if (info.size > 0) {
                        int queueIndex = interleaver.trackIndexMap.get(trackIndex);
                        SampleBufferPool pool = interleaver.bufferPool;
                        int remaining = buffer.remaining();
                        boolean direct = buffer.isDirect();
                        ByteOrder order = buffer.order();
                        // A pooled buffer of the same size bucket and the same direct or heap kind
                        // is reused when one exists, and its capacity is taken off the pool's byte
                        // count.
                        int bucketSize = pool.bucketIndex(remaining);
                        Queue<SampleBuffer> pooled;
                        if (direct) {
                            pooled = pool.directPool.get(bucketSize);
                        } else {
                            pooled = pool.heapPool.get(bucketSize);
                        }
                        SampleBuffer sample = pooled != null ? pooled.poll() : null;
                        if (sample != null) {
                            pool.pooledBytes -= sample.data.capacity();
                            sample.data.order(order);
                        } else {
                            // no pooled buffer of this size, allocate a new one
                            ByteBuffer data = pool.obtain(remaining, direct);
                            data.order(order);
                            sample = new SampleBuffer(data, new MediaCodec.BufferInfo());
                        }
                        ByteBuffer sampleData = sample.data;
                        MediaCodec.BufferInfo sampleInfo = sample.info;

                        // The sample info offset is the destination's position before the copy.
                        int originPosition = sampleData.position();
                        sampleData.order(buffer.order());
                        int originSrcLimit = buffer.limit();

                        int sampleRemaining = sampleData.remaining();
                        // If the source holds more than the sample buffer has room for, the source
                        // limit is narrowed to copy only what fits and then restored. The source
                        // info is then moved to the uncopied rest.
                        if (buffer.remaining() > sampleRemaining) {
                            // copy only what fits and leave the rest in the source buffer
                            buffer.limit(buffer.position() + sampleRemaining);
                            sampleData.put(buffer);
                            buffer.limit(originSrcLimit);

                            sampleInfo.set(originPosition, sampleRemaining, info.presentationTimeUs, info.flags);
                            info.set(buffer.position(), buffer.remaining(), info.presentationTimeUs, info.flags);
                        } else {
                            sampleData.put(buffer);
                            sampleData.flip();
                            sampleInfo.set(originPosition, info.size, info.presentationTimeUs, info.flags);
                        }
                        TrackQueue queue = interleaver.trackQueues[queueIndex];
                        queue.samples.add(sample);
                        // Capacity, not sample size, is counted, so the shouldRestart ratio
                        // reflects buffer memory held.
                        queue.queuedBytes += sample.data.capacity();
                        long[] latestTimestampsUs = interleaver.trackLatestUs;
                        // Keeps the largest timestamp queued so far for this queue.
                        latestTimestampsUs[queueIndex] = latestTimestampsUs[queueIndex] < sample.info.presentationTimeUs ? sample.info.presentationTimeUs : interleaver.trackLatestUs[queueIndex];
                    }
                    // Before the muxer starts, samples only accumulate in the queues.
                    if (muxer.started) {
                        muxer.sampleInterleaver.writeInterleaved(muxer.muxer, false);
                    }
                }
            }

            // Progress is posted when the timestamp is more than the interval past the last
            // report: with 1,000,000 µs, 1,000,000 does not post but 1,000,033 does.
            long progressUs = info.presentationTimeUs;
            if (progressUs - session.lastProgressUs > session.options.progressIntervalUs) {
                session.lastProgressUs = progressUs;
                callbackHandler.sendMessage(callbackHandler.obtainMessage(3, session));
            }

            // finish once every track has ended, unless already stopping
            if (!session.stopping) {
                // When the muxer is full, fail(null) posts a stop without an error, which leads to
                // the success path.
                if (session.muxer.isFull()) {
                    recorder.fail(null);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            // Track errors take the same stop path as any other failure.
            recorder.fail(e);
        }
    }
}
