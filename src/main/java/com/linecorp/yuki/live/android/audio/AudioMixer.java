/*
 * Mixes several named 16-bit PCM streams into one fixed-size output frame on a timer. Producers
 * call pushSamples, which downmixes stereo to mono, resamples to the mixer rate, and slices the
 * data into frameBytes-sized pooled arrays queued per stream. start schedules run on a single
 * thread once per frame interval. Each tick takes at most one frame from every queue, mixes it
 * into mixBuffer, hands the result to the MixListener and then zeroes the buffer. stop halts the
 * scheduler and reset discards queues, resamplers, partial frames and pooled arrays, so
 * pushSamples ignores input until start runs again.
 */
package com.linecorp.yuki.live.android.audio;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.muxing.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class AudioMixer implements Runnable {

    public interface LevelListener {
        void onLevels(String streamName, int[] levels);
    }

    public interface MixListener {
        void onMixed(byte[] buffer, long timestamp, int sampleRate, int channelCount);
    }

    private static final String TAG = AudioMixer.class.getSimpleName();

    private float volume = 1.f;
    private float scale = 1.f;
    /**
     * Gain applied to every incoming sample in run; only setMuted recomputes it.
     */
    private float effectiveGain = volume * scale;
    public boolean muted = false;
    private float muteGain = muted ? 0.f : 1.f;
    private int sampleRate = 22050;

    private int bytesPerSample = 2;    //16bit
    private int channelCount = 1;
    /**
     * Play time of one mixBuffer in microseconds, set by start. It is both the scheduler period
     * and the step added to nextMixTime.
     */
    private long frameIntervalUs = 0;
    /**
     * Output timestamp of the next frame in microseconds. The value 0 means unset, so the first
     * tick seeds it from the wall clock.
     */
    private long nextMixTime = 0;

    /**
     * run iterates this map on the scheduler thread while pushSamples may add entries from the
     * caller's thread.
     */
    private Map<String, Queue<byte[]>> streamQueues = new ConcurrentHashMap<>();

    /**
     * Per-stream state used only by pushSamples: a resampler that keeps each stream's conversion
     * state, and a reusable downmix target.
     */
    private Map<String, AudioResampler> resamplers = new HashMap<>();
    private Map<String, byte[]> monoBuffers = new HashMap<>();

    private LevelListener levelListener;
    private long levelIntervalUs;

    private int mixerId;
    /**
     * Length of every queued frame and of mixBuffer; the one-argument constructor uses 1280.
     */
    int frameBytes;
    /**
     * A queue holding more than this many frames is emptied in pushSamples, so backlog is dropped
     * rather than building delay.
     */
    private int maxQueueSize;

    /**
     * Accumulator for the current tick: run mixes into it, passes it to the listener, then
     * zero-fills it.
     */
    private byte[] mixBuffer;
    /**
     * Supplies frameBytes-sized arrays for queued frames. run releases each one after mixing so
     * that pushSamples can reuse it.
     */
    private ObjectPool<byte[]> bufferPool;

    //for dynamic n-channel merging -----------------------------
    private Map<String, AudioBuffer> mixBuffers = new HashMap<>();

    //for debug ------------------------------------------------------------------
    private long lastTimestamp = 0L;
    private long mixCount = 0L;
    private long intervalSum = 0L;
    private long lastReportTime = 0L;
    private long minInterval;
    private long maxInterval;

    /**
     * The first call seeds both times, so its interval is 0. Min and max track the tick spacing.
     * Once 5 s of timestamps have passed, a log line reports the average interval and each queue's
     * depth, and the counters restart.
     */
    private void updateStats(long timestamp) {
        if (lastTimestamp == 0) {
            lastTimestamp = timestamp;
            lastReportTime = timestamp;
        }
        final long interval = timestamp - lastTimestamp;
        if (interval > maxInterval) {
            maxInterval = interval;
        }

        if (interval < minInterval) {
            minInterval = interval;
        }
        lastTimestamp = timestamp;
        intervalSum += interval;

        //microseconds
        if (timestamp - lastReportTime < 5000000) {
            return;
        }

        long avg = -1L;
        try {
            // mixCount is 0 when no tick in the period had data. The long division then throws and
            // avg stays -1.
            avg = intervalSum / mixCount / 1000;
        } catch (ArithmeticException e) {
        }

        final List<String> status = new ArrayList<>();
        for (Map.Entry<String, Queue<byte[]>> streamQueuePair : streamQueues.entrySet()) {
            status.add(streamQueuePair.getKey() + "=" + streamQueuePair.getValue().size());
        }
        DebugLog.logDebug(TAG, String.format("[AQHCLog] id: %d, mix cnt: %d, time vari: [%d ~ %d], avg. mix interval: %d ms, queueStatus: %s",
                        mixerId, mixCount, minInterval / 1000, maxInterval / 1000, avg, TextUtils.join(", ", status)));
        mixCount = 0L;

        intervalSum = 0L;
        lastReportTime = timestamp;
        minInterval = Long.MAX_VALUE;
        maxInterval = Long.MIN_VALUE;
    }
    //-----------------------------------------

    /**
     * Put arrived sample in to connected queue of corresponding resource such as
     * streamName, remoteId, resourceId, or a combination of that.
     *
     * @param streamName Name of the source resource connected to the queue
     * @param buffer     audio
     * @param size       buffer size in byte
     */
    public final void pushSamples(String streamName, byte[] buffer, int size, int inSampleRate, int inChannelCount) {
        // Input is dropped before start and after stop, so nothing piles up while no tick consumes
        // it.
        if (!running) {
            return;
        }
        //Create queue for this stream if not exists
        if (!streamQueues.keySet().contains(streamName)) {
            streamQueues.put(streamName, new ConcurrentLinkedQueue<byte[]>());
        }
        final Queue<byte[]> q = streamQueues.get(streamName);

        // Past maxQueueSize (8 by default) the whole backlog is discarded before the new data is
        // added, so the stream resumes from its newest samples.
        if (q.size() > maxQueueSize) {
            DebugLog.logDebug(TAG, "mixer queue is cleared. streamName: "+streamName + "  size:"+q.size() + "  maxQueueSize:"+maxQueueSize);
            q.clear();
        }

        byte[] input = buffer;
        int inLength = size;

        // Only stereo-to-mono is converted; other channel mismatches pass through unchanged.
        // Halving size matches downmixStereo, which writes two bytes per four-byte frame.
        if (inChannelCount == 2 && channelCount == 1) {
            inLength /= 2;
            // The mono array is kept per stream and reallocated only when the input size changes.
            if (!monoBuffers.keySet().contains(streamName) || monoBuffers.get(streamName).length != inLength) {
                monoBuffers.put(streamName, new byte[inLength]);
            }
            input = monoBuffers.get(streamName);
            AudioConverter.downmixStereo(buffer, size, input);
        }

        //resampling if necessary
        if (sampleRate != inSampleRate) {
            if (!resamplers.keySet().contains(streamName)) {
                resamplers.put(streamName, new AudioResampler());
            }
            input = resamplers.get(streamName).process(input, inLength, bytesPerSample, inSampleRate, sampleRate);
            inLength = input == null ? 0 : input.length;
        }
        if (input == null) {
            return;
        }

        // Each stream keeps one partial frame, where bytes that don't fill a frame wait for the
        // next push.
        if (!mixBuffers.keySet().contains(streamName)) {
            mixBuffers.put(streamName, new AudioBuffer(frameBytes));
        }
        AudioBuffer mixBuffer = mixBuffers.get(streamName);

        // The test is strictly less, so input that exactly completes a frame goes through slicing
        // and is queued at once. With frameBytes 1280, 1000 bytes pending and 400 new, one frame
        // of 1000+280 is queued and 120 bytes stay pending.
        if (inLength + mixBuffer.length < frameBytes) {
            System.arraycopy(input, 0, mixBuffer.data, mixBuffer.length, inLength);
            mixBuffer.length += inLength;
        } else {
            int inOffset = 0;
            byte[] ref;
            while (inOffset < inLength) {
                if (mixBuffer.length != 0) {
                    ref = bufferPool.acquire();
                    System.arraycopy(mixBuffer.data, 0, ref, 0, mixBuffer.length);
                    // Pending bytes exist only on the first pass, so the top-up always reads from
                    // the start of input.
                    System.arraycopy(input, 0, ref, mixBuffer.length, frameBytes - mixBuffer.length);
                    inOffset += frameBytes - mixBuffer.length;
                    mixBuffer.length = 0;
                    q.offer(ref);
                } else {
                    int remain = inLength - inOffset;
                    // A tail shorter than a frame becomes the new partial, and whole frames go
                    // straight to the queue.
                    if (remain < frameBytes) {
                        System.arraycopy(input, inOffset, mixBuffer.data, 0, remain);
                        mixBuffer.length = remain;
                        break;
                    } else {
                        ref = bufferPool.acquire();
                        System.arraycopy(input, inOffset, ref, 0, frameBytes);
                        q.offer(ref);
                        inOffset += frameBytes;
                    }
                }
            }
        }
    }

    /**
     * Set by start after scheduling and cleared first in stop; pushSamples and run both return
     * early while it is false.
     */
    private boolean running;
    /**
     * One slot per output channel, reused by getLevels on every level check.
     */
    private int[] levels;

    /**
     * Do actual mixing every tick that defined in start(). The result can be obtained via listener
     * which is set by setListener()
     */
    @Override
    public void run() {
        if (!running) {
            return;
        }

        final long now = System.currentTimeMillis();

        boolean needCheckLevel = false;

        // Levels are taken at most once per interval. When a check is due, each stream that has a
        // frame on this tick gets one onLevels call.
        if (levelListener != null && (now - lastLevelTime) > levelIntervalUs) {
            //NOTE: for more correct level meter, we need to calculate average level since
            //the last check.
            lastLevelTime = now;
            needCheckLevel = true;
        }

        boolean mixed = false;

        for (Map.Entry<String, Queue<byte[]>> streamQueuePair : streamQueues.entrySet()) {
            final byte[] buffer = streamQueuePair.getValue().poll();

            if (buffer == null) {
                continue;
            }
            mixed = true;

            //Level check
            if (levelListener != null && needCheckLevel) {
                levelListener.onLevels(streamQueuePair.getKey(),
                        AudioConverter.getLevels(buffer,
                        buffer.length, channelCount, bytesPerSample * 8, levels));
            }

            //Mixing
            byte[] out = mixBuffer;
            final int size = buffer.length;

            // Pooled frames are always frameBytes long, the same as mixBuffer, so queued frames
            // pass this check.
            if (mixBuffer.length >= size && buffer.length >= size) {
                int sample1 = 0, sample2 = 0, acc = 0;
                for (int j = 0; j < size / bytesPerSample; j++) {
                    // The low byte is masked and the high byte is left signed, so the int carries
                    // the sample's sign; bytes 0x00,0x80 give -32768.
                    sample1 = buffer[j * bytesPerSample + 1] << 8 | buffer[j * bytesPerSample + 0] & 0xFF;
                    sample1 *= effectiveGain;
                    sample2 = out[j * bytesPerSample + 1] << 8 | out[j * bytesPerSample + 0] & 0xFF;
                    // Same-sign samples combine as a+b-ab/limit, which bends the sum toward the
                    // limit instead of wrapping: 20000 and 20000 give 40000-12207 = 27793.
                    // Opposite signs cannot leave the range, so they are simply added.
                    if (sample1 < 0 && sample2 < 0) {
                        acc = sample1 + sample2 - sample1 * sample2 / (-32768);
                    } else if (sample1 > 0 && sample2 > 0) {
                        acc = sample1 + sample2 - sample1 * sample2 / 32767;
                    } else {
                        acc = sample1 + sample2;
                    }
                    // Only the low 16 bits of acc are stored, little-endian.
                    out[j * bytesPerSample + 1] = (byte) ((acc & 0xFF00) >> 8);
                    out[j * bytesPerSample + 0] = (byte) (acc & 0x00FF);
                }
            }

            // The frame goes back to the pool whether or not it was mixed.
            bufferPool.release(buffer);
        }

        if (mixed) {
            ++mixCount;
        }

        // Wall-clock milliseconds become microseconds for the stats and for the first output
        // timestamp.
        final long timestamp = now * 1000;

        updateStats(timestamp);

        // Later timestamps advance by exactly one frame interval, so output timestamps stay evenly
        // spaced even when ticks jitter.
        if (nextMixTime == 0) {
            nextMixTime = timestamp;
        }

        // A frame is emitted every tick and is silent when no stream had data. The listener
        // receives mixBuffer itself on the mixer thread, so it must use or copy the data before
        // returning, because the buffer is zeroed right after.
        if (mixListener != null) {
            mixListener.onMixed(mixBuffer, nextMixTime, sampleRate, channelCount);
        }

        nextMixTime += frameIntervalUs;

        Arrays.fill(mixBuffer, (byte) 0);
    }

    AudioMixer() {
        super();
    }

    public AudioMixer(int mixerId) {
        // Uses 1280-byte frames.
        this(mixerId, 1280);
    }

    /**
     * frameBytes is fixed for the mixer's lifetime: mixBuffer, the pool and every queued frame use
     * it.
     */
    public AudioMixer(int mixerId, int frameBytes) {
        this();
        this.mixerId = mixerId;
        this.frameBytes = frameBytes;
        this.maxQueueSize = 8;

        this.mixBuffer = new byte[frameBytes];
        this.bufferPool = new ObjectPool<byte[]>(frameBytes) {
            @Override
            protected final byte[] createItem(int size) {
                return new byte[size];
            }
        };
    }

    /**
     * Called by stop. monoBuffers and levels are kept. Min and max restart at opposite extremes so
     * that the first interval replaces both.
     */
    private void reset() {
        streamQueues.clear();
        resamplers.clear();
        mixBuffers.clear();
        bufferPool.clear();
        nextMixTime = 0;

        //debug vars
        lastTimestamp = 0;
        mixCount = 0;
        intervalSum = 0;
        lastReportTime = 0;
        minInterval = Long.MAX_VALUE;
        maxInterval = Long.MIN_VALUE;
    }

    private ScheduledExecutorService scheduler;

    /**
     * Starts mixing to given sampleRate and channelCount
     */
    public final void start(final int sampleRate, final int channelCount) {
        // stop runs first, so any previous schedule ends and all stream state is reset before the
        // new format takes effect.
        stop();
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;

        // The scheduler period and timestamp step, computed from mixBuffer's byte length under the
        // new rate and channel count.
        this.frameIntervalUs = TimeUtil.convertToMicros(mixBuffer.length,
                bytesPerSample, this.channelCount, this.sampleRate);

        this.levels = new int[channelCount];


        // setup scheduler
        scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                // mixerId % 100 keeps the name suffix to two digits, so id 1234 gives suffix 34.
                return new Thread(r, String.format("%s%d", TAG, mixerId % 100));
            }
        });

        // The first tick comes after one interval. Fixed-rate scheduling runs late ticks back to
        // back instead of letting the schedule drift.
        scheduler.scheduleAtFixedRate(this,
                frameIntervalUs, frameIntervalUs, TimeUnit.MICROSECONDS);

        // Until this is set, run and pushSamples return immediately.
        running = true;

        DebugLog.logDebug(TAG, "[PlatformMixer] mixing thread started: " + mixerId);
    }

    //for sound level check --------------------------------------------
    private long lastLevelTime;

    /**
     * Set a listener that is periodically called with the calculated level
     * of each incoming stream.
     */
    public final void setLevelListener(LevelListener listener, long intervalUs) {
        this.levelListener = listener;
        this.levelIntervalUs = intervalUs;
    }

    //--------------------------------------------------------------------------

    public final void setMuted(boolean mute) {
        // With muteGain 0 every incoming sample becomes 0, so in run's else branch the mix keeps
        // the existing value unchanged.
        this.muted = mute;
        muteGain = muted ? 0.f : 1.f;
        effectiveGain = volume * muteGain * scale;
    }

    public final void stop() {
        // running is cleared first so that pushes and ticks stop. The method then waits up to one
        // frame interval for a tick in progress, and an interrupt skips the wait. reset always
        // runs afterwards.
        running = false;
        if (scheduler != null) {
            scheduler.shutdown();
            try {
                scheduler.awaitTermination(frameIntervalUs, TimeUnit.MICROSECONDS);
            } catch (InterruptedException e) {
            } finally {
                scheduler = null;
            }
        }
        reset();
    }

    //--- listener --------------------------------------------------------

    private MixListener mixListener;

    @Keep
    public void setListener(MixListener listener) {
        this.mixListener = listener;
    }

}
