/*
 * Drives a live broadcast. A broadcaster reports session status, buffer, close, error and bitrate
 * events through one callback listener. Those events start or tear down the recording, mixing and
 * encoding pipeline, and are then forwarded to an optional app-supplied event listener. Microphone
 * audio arrives in onAudioRecorded and goes into the mixer under the "microphone" key; mixed
 * output from onMixed goes to the encoder. The guarded public calls return early until initialize
 * has stored an activity, and again after release clears it. Creating and releasing the pipeline
 * both synchronize on one lock.
 */
package com.linecorp.yuki.live.android;

import android.app.Activity;
import android.media.projection.MediaProjection;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.audio.AudioEngine;
import com.linecorp.yuki.live.android.audio.AudioFileUtil;
import com.linecorp.yuki.live.android.audio.AudioMixer;
import com.linecorp.yuki.live.android.communicator.RTMPBroadcaster;
import com.linecorp.yuki.live.android.encoder.AudioEncoder;
import com.linecorp.yuki.live.android.encoder.EncoderService;
import com.linecorp.yuki.live.android.model.BroadcastInfo;
import com.linecorp.yuki.live.android.model.DebugParam;
import com.linecorp.yuki.live.android.model.EncoderPreset;
import com.linecorp.yuki.live.android.model.LiveParam;
import com.linecorp.yuki.live.android.model.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;

public abstract class YukiLiveCore implements AudioEngine.AudioListener, AudioMixer.MixListener, EncoderService.ErrorListener
{
    private static final String TAG = "YukiLiveCore";

    /**
     * When true, each bitrate change request also makes the encoder adjust its frame rate, passing
     * the new bitrate and bitrateMode.
     */
    protected boolean needsBitrateUpdate;

    @Keep
    public interface YukiLiveEventListener
    {
        void onBroadcastSessionStatusChanged(int status);

        void onBroadcastError(int status);

        void onBroadcastClosed(int what);

        void onBroadcastBufferDurationChanged(int milliseconds);

        void onBroadcastEncoderError();

        void onChangeLowEncoderPreset();
    }

    /**
     * Set true when the broadcaster reports status 3 and false on status 2, 4 or 6.
     * resumeBroadcasting reads it to decide whether to rebuild resources itself.
     */
    protected boolean sessionActive = false;

    protected YukiLiveEventListener eventListener;
    protected Activity activity;

    protected MediaNeloLogger session;
    protected LiveParam liveParam;

    protected AudioMixer audioMixer;

    protected boolean screenRecordMode;

    /**
     * Set by pause() and cleared by resume(). isPaused() reports the broadcaster's own pause
     * state, not this flag.
     */
    protected boolean paused = false;

    protected EncoderService encoder;

    /**
     * Hook that reports success without doing anything here. startBroadcastingResources calls it
     * with false before recording starts.
     */
    @Keep
    protected boolean setEchoCancellation(boolean enabled)
    {
        return true;
    }

    /**
     * Both startBroadcastingResources and releaseBroadcastingResources synchronize on this object,
     * so creating and tearing down the pipeline do not overlap when called from callback and
     * caller threads.
     */
    protected Object lock = new Object();

    /**
     * Holds the last info passed to startBroadcasting. Its URL is handed to the encoder when
     * resources are created, and while it is null the encoder's init call is skipped.
     */
    private BroadcastInfo broadcastInfo;
    /**
     * Registered with the broadcaster in initialize and removed in release. Each callback logs the
     * event and forwards it to eventListener when one is set.
     */
    private final YukiLiveSingletonService.CallbackListener callbackListener = new YukiLiveSingletonService.CallbackListener()
    {
        @Override
        public final void onBufferDurationChanged(int leftDurationMilliSec)
        {
            DebugLog.logDebug(TAG, "onBufferDurationChanged:"+String.valueOf(leftDurationMilliSec));
            if (eventListener != null)
            {
                eventListener.onBroadcastBufferDurationChanged(leftDurationMilliSec);
            }
        }

        @Override
        public final void onClosed(int disconnectionPolicy)
        {
            DebugLog.logDebug(TAG, "onClosed:" + YukiLiveConstants.CloseReason.convert(disconnectionPolicy));
            if (eventListener != null)
            {
                eventListener.onBroadcastClosed(disconnectionPolicy);
            }
        }

        @Override
        public final void onError(int result)
        {
            DebugLog.logDebug(TAG, "onError:" + YukiLiveConstants.ErrorCode.convert(result));

            if (eventListener != null)
            {
                eventListener.onBroadcastError(result);
            }

        }

        @Override
        public final void onSessionStatusChanged(int sessionStatus)
        {
            DebugLog.logDebug(TAG, "onSessionStatusChanged:" + YukiLiveConstants.SessionStatus.convert(sessionStatus));
            // Status 3 marks the session active. Resources are built only if the broadcaster is
            // not paused; a later resumeBroadcasting builds them instead, because sessionActive is
            // already true.
            if (sessionStatus == 3)
            {
                if (!isPaused())
                {
                    startBroadcastingResources();
                }
                sessionActive = true;
            }
            else if (sessionStatus == 4 || sessionStatus == 2 || sessionStatus == 6)
            {
                try
                {
                    YukiLiveNativeService.updateNetworkType(getActivity().getApplicationContext());
                }
                catch (NullPointerException ignored)
                {
                    // getActivity() returns null once release() has run
                }
                releaseBroadcastingResources();
                sessionActive = false;
            }

            // The app listener is told after resources have been started or released, so it
            // observes the new state.
            if (eventListener != null)
            {
                eventListener.onBroadcastSessionStatusChanged(sessionStatus);
            }
        }

        @Override
        public final void onNeedToChangeBitrate(int bitrate, int scale)
        {
            DebugLog.logDebug(TAG, "onNeedToChangeBitrate:" + String.valueOf(bitrate));

            if (encoder != null)
            {
                encoder.setBitrate(bitrate, scale);
            }

            // The bitrate is always applied when an encoder exists; the frame rate follows it only
            // when needsBitrateUpdate is set.
            if (needsBitrateUpdate && encoder != null)
            {
                encoder.adjustFps(bitrate, bitrateMode);
            }
        }

        @Override
        public final void onBaselineConstraintDetected()
        {
            DebugLog.logDebug(TAG, "onBaselineConstraintDetected");
            // Delegates to an overridable hook that is empty in this class.
            handleBaselineConstraint();
        }
    };

    /**
     * Passed to the encoder's frame rate adjustment together with the bitrate; starts at 1.
     */
    protected int bitrateMode = 1;

    protected void handleBaselineConstraint() {}

    /**
     * Created with the object, so the delegating getters can reach it even before initialize;
     * createInstance is called only in initialize.
     */
    @NonNull
    protected RTMPBroadcaster broadcaster = new RTMPBroadcaster();

    @Keep
    public boolean isPaused()
    {
        return broadcaster.isBroadcastPaused();
    }

    /**
     * Steps run in a fixed order. Echo cancellation is turned off first. Next the encoder is
     * initialized with the preset and URL. Then the microphone and the mixer start, and the
     * encoder starts broadcasting last. The mixer uses the sample rate and channel count of the
     * same preset the encoder gets.
     */
    protected void startBroadcastingResources()
    {
        synchronized (lock)
        {
            DebugLog.logDebug(TAG, "Creating Broadcasting Resources");

            EncoderPreset params = this.liveParam.getEncoderPreset();
            setEchoCancellation(false);

            if (broadcastInfo != null) {
                encoder.initEncoder(params, false, broadcastInfo.getUrl());
            }

            MediaInfo mediaInfo = liveParam.getEncoderPreset().toMediaInfo();
            // start recording
            AudioEngine.getInstance().startRecord();
            audioMixer.start((int)mediaInfo.getAudioSampleRate(), mediaInfo.getAudioChannel());

            // start broadcasting
            encoder.startBroadcast();
            DebugLog.logDebug(TAG, "Creating broadcasting resources finished.");
        }
    }

    @Override
    public void onAudioRecorded(byte[] audioBuffer, int sampleSize, long timestamp, int audioSampleRate, int chCount)
    {
        // Every recorded buffer goes to the mixer, even an empty one. Only buffers with a positive
        // sample size are counted in the audio encoder's input statistics.
        audioMixer.pushSamples("microphone", audioBuffer, sampleSize, audioSampleRate, chCount);

        if(encoder != null) {
            if (sampleSize > 0) {
                AudioEncoder audioEncoder = encoder.session;
                if (audioEncoder != null) {
                    audioEncoder.getStats().audioInputCount++;
                }
            }
        }
    }

    @Override
    public void onAudioPlayed(byte[] audioBuffer, int sampleSize, int chCount)
    {
    }

    @Override
    public void onPlayTimeChanged(int time)
    {
    }

    @Override
    public final void onMixed(byte[] buffer, long timestamp, int audioSampleRate, int chCount)
    {
        // The mixer's timestamp is passed through unchanged; the sample rate and channel count
        // arguments are not used by this method.
        if (encoder != null)
        {
            encoder.submitAudio(buffer, timestamp);
        }

        // In live mode every mixed buffer is also appended to one PCM file. The stream is opened
        // on first use and kept in AudioFileUtil's map keyed by path, so later calls keep writing
        // to it. Any exception is printed and does not affect the encoder call above.
        if (YukiLiveService.isLiveMode) {
            // dump the mixed output to a file
            AudioFileUtil audioFileUtil = AudioFileUtil.INSTANCE;
            try {
                AudioFileUtil.ensureDirectory();
                String path = AudioFileUtil.getFilePath("broadcastMixerOutput.pcm");
                if (!audioFileUtil.outputStreams.containsKey(path)) {
                    audioFileUtil.outputStreams.put(path, new FileOutputStream(new File(path)));
                }
                audioFileUtil.outputStreams.get(path).write(buffer, 0, buffer.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onEncoderError()
    {
        if (this.eventListener != null)
        {
            this.eventListener.onBroadcastEncoderError();
        }
    }

    @Override
    public void onMusicStatusChanged(int status)
    {
    }

    /**
     * Stores the activity and parameters, creates the broadcaster instance and registers the
     * callback listener. It then loads native logging, applies the adaptive bitrate setting from
     * the parameters, and makes a fresh mixer that reports back to onMixed.
     */
    @Keep
    public void initialize(Activity activity, LiveParam param)
    {
        this.sessionActive = false;
        this.activity = activity;
        this.liveParam = param;

        this.broadcaster.createInstance();
        this.broadcaster.addCallbackListener(this.callbackListener);

        YukiLiveLogService.initialize(activity.getApplicationContext());
        enableAdaptiveBitrateControl(liveParam.isAdaptiveBitrateEnabled(), liveParam.getMinBitrate());

        this.audioMixer = new AudioMixer(90_000_000);
        this.audioMixer.setListener(this);
    }

    /**
     * Tied to the activity reference, so it turns false again after release() clears it.
     */
    @Keep
    public boolean isInitialized()
    {
        return this.activity != null;
    }

    @Keep
    public static final String getVersion()
    {
        return "2.18.5.2015";
    }

    @Keep
    public void setLiveEventListener(YukiLiveEventListener listener)
    {
        this.eventListener = listener;
    }

    /**
     * Only stores the projection and the flag. releaseBroadcastingResources resets the flag to
     * false, so it has to be set again for a later broadcast that records the screen.
     */
    @Keep
    public void setScreenRecordMode(boolean enabled, @NonNull MediaProjection mp)
    {
        this.mediaProjection = mp;
        this.screenRecordMode = enabled;
    }
    protected MediaProjection mediaProjection;

    /**
     * Reads the activity's application context, so initialize must have run. Only the broadcaster
     * connection and session logger start here; recording and encoding resources are built when
     * the session reports status 3.
     */
    @Keep
    public void startBroadcasting(BroadcastInfo info)
    {
        DebugLog.logDebug(TAG,"startBroadcasting:" + info.getUrl());
        this.broadcastInfo = info;

        YukiLiveNativeService.updateNetworkType(getActivity().getApplicationContext());

        this.broadcaster.startBroadcast(info);

        this.session.start();
    }

    /**
     * Does not release the recorder, mixer or encoder itself; the status callback does that on
     * status 2, 4 or 6.
     */
    @Keep
    public void stopBroadcasting()
    {
        DebugLog.logDebug(TAG,"stopBroadcasting:");
        this.broadcaster.stopBroadcast();
        this.session.stop();
    }

    /**
     * Pauses the broadcaster and releases the pipeline at once, returning true; before initialize
     * it does nothing and returns false.
     */
    @Keep
    public boolean pauseBroadcasting()
    {
        if (!this.isInitialized())
        {
            return false;
        }

        DebugLog.logDebug(TAG, "pauseBroadcasting()");
        this.broadcaster.pauseBroadcast();

        this.releaseBroadcastingResources();
        return true;
    }

    /**
     * Resources are rebuilt directly when the session is already active; otherwise the session
     * status callback starts them.
     */
    @Keep
    public boolean resumeBroadcasting()
    {
        if (!this.isInitialized())
        {
            return false;
        }

        DebugLog.logDebug(TAG, "resumeBroadcasting()");
        this.broadcaster.resumeBroadcast();
        if (this.sessionActive)
        {
            this.startBroadcastingResources();
        }

        return true;
    }

    /**
     * Outside screen record mode this stops the whole broadcast. In screen record mode only the
     * flag is set, and the broadcast keeps running.
     */
    @Keep
    public void pause()
    {
        if (!this.isInitialized())
        {
            return;
        }

        DebugLog.logDebug(TAG, "pause()");
        this.paused = true;
        if (!isScreenRecordMode())
        {
            stopBroadcasting();
        }
    }

    /**
     * Only clears the flag; it does not restart a broadcast that pause() stopped.
     */
    @Keep
    public void resume()
    {
        if (!this.isInitialized())
        {
            return;
        }

        DebugLog.logDebug(TAG, "resume()");
        this.paused = false;
    }

    /**
     * The microphone stops first so no new samples reach the mixer, then the mixer, then the
     * encoder. Null checks let this run before a mixer or encoder exists. It also clears screen
     * record mode.
     */
    protected void releaseBroadcastingResources() {
        synchronized (lock)
        {
            DebugLog.logDebug(TAG, "Releasing Broadcasting Resources");
            AudioEngine.getInstance().stopRecord();

            if (this.audioMixer != null) {
                this.audioMixer.stop();
            }

            if (encoder != null) {
                encoder.stopBroadcast();
            }

            screenRecordMode = false;
            DebugLog.logDebug(TAG, "Releasing broadcasting resources finished.");
        }
    }

    /**
     * Stops the broadcast and detaches this object from the audio engine. It drops the event
     * listener so the app gets no further events, then releases the broadcaster and unregisters
     * the callback. Clearing the activity last makes isInitialized false, so guarded calls return
     * early afterwards.
     */
    @Keep
    public void release()
    {
        if (!this.isInitialized())
        {
            return;
        }

        DebugLog.logDebug(TAG, "release()");

        this.stopBroadcasting();
        AudioEngine.getInstance().release(this);

        this.setLiveEventListener(null);

        this.broadcaster.release();
        this.broadcaster.removeCallbackListener(this.callbackListener);

        this.activity = null;
    }

    /**
     * The broadcaster always gets the setting; the encoder's debug parameters are updated only
     * when both the encoder and its debug parameters exist.
     */
    @Keep public void enableAdaptiveBitrateControl(boolean enabled, int minBitrate)
    {
        this.broadcaster.enableAdaptiveBitrateControl(enabled, minBitrate);

        if (this.encoder != null && this.encoder.debugParam != null)
        {
            this.encoder.debugParam.setABPEnabled(enabled);
        }
    }

    @Keep public boolean isAdaptiveBitrateControlEnabled()
    {
        return this.broadcaster.isAdaptiveBitrateControlEnabled();
    }

    @Keep public boolean isBroadcastingOnAir()
    {
        return this.broadcaster.isBroadcastingOnAir();
    }

    /**
     * Does nothing without an encoder. A non-null param gets the library version string written
     * into it; passing null releases and drops the encoder's recorder if there is one.
     */
    @Keep
    public void setDebugParam(DebugParam debugParam) {
        if(encoder != null) {
            this.encoder.debugParam = debugParam;
            if (debugParam != null) {
                this.encoder.debugParam.setCurrentVersion("2.18.5.2015");
            } else if (this.encoder.recorder != null) {
                this.encoder.recorder.release();
                this.encoder.recorder = null;
            }
        }
    }

    @Keep
    public void clearExtraLog()
    {
        DebugLog.logDebug(TAG, "[CustomLog] extra log is cleared.");
        this.broadcaster.clearExtraLog();
    }

    @Keep
    public void setExtraLog(String extLogContent)
    {
        DebugLog.logDebug(TAG, "[CustomLog] extra log is set: " + String.valueOf(extLogContent));
        this.broadcaster.setExtraLog(extLogContent);
    }

    @Keep
    public int getTransferGauge()
    {
        return this.broadcaster.getTransferGauge();
    }

    @Keep
    public int getTransferRate()
    {
        return this.broadcaster.getTransferRate();
    }

    @Keep
    public Activity getActivity()
    {
        return this.activity;
    }

    @Keep
    public boolean isScreenRecordMode() {
        return this.screenRecordMode;
    }
}
