/*
 * Keeps one shared audio engine for the whole process that records from the microphone and plays
 * through the speaker via a native engine, shared among any number of callers. The listener set
 * acts as a reference count: the first initialize builds the native engine and the last release
 * tears it down. The start and stop methods for recording and playback switch the system audio
 * mode to communication while both directions run, then re-route output by the wired and Bluetooth
 * headset flags. Native and headset callbacks arrive here and are fanned out to every listener,
 * and recorded audio is also fed to the monitor encoder while monitoring runs.
 */
package com.linecorp.yuki.live.android.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.Keep;

import com.linecorp.yuki.camera.effect.android.media.util.AudioDurationCalculator;
import com.linecorp.yuki.effect.android.YukiLog2;
import com.linecorp.yuki.live.android.MonitorAudioRecorder;
import com.linecorp.yuki.live.android.encoder.MediaEncoder;
import com.linecorp.yuki.live.android.model.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

@Keep
public class AudioEngine implements NativeAudioEngine.Callback2, HeadsetReceiver.HeadsetListener {
    private static final String TAG = AudioEngine.class.getSimpleName();

    /**
     * Holds every registered caller; being non-empty is the only sign of initialization, and
     * because it is a set, adding the same listener twice counts once, so one release removes it
     * entirely.
     */
    private Set<AudioListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * application context
     */
    private Context context;

    /**
     * AudioManager object
     */
    private AudioManager audioManager;

    /**
     * Headset Receiver
     */
    protected HeadsetReceiver audioIntentReceiver;
    /**
     * Last wired-headset state seen; every start and stop passes it back into setHeadsetMode so
     * routing is reapplied after the audio mode changes.
     */
    private boolean headsetMode;
    /**
     * Changed only through onBluetoothHeadsetPlugChanged; when both flags are set, setHeadsetMode
     * lets the wired headset win and setBluetoothHeadsetMode lets Bluetooth win.
     */
    private boolean bluetoothHeadsetMode;

    /**
     * Karaoke Monitor recorder
     */
    private MonitorAudioRecorder karaokeMonitor;

    /**
     * Audio Engine
     */
    private NativeAudioEngine nativeAudioEngine;

    /**
     * Audio support flag
     */
    private boolean supported;

    /**
     * Native sampling rate
     */
    private int nativeSampleRate;

    /**
     * Native sample buffer size
     */
    private int nativeSampleBufSize;

    /**
     * Native channel count
     */
    private final int nativeChannelCount = 1;

    /**
     * Default sample rate
     */
    private final int defaultSampleRate = 22050;

    /**
     * Default sample buffer size
     */
    private final int defaultBufSize = 640;

    /**
     * Lazy holder idiom: the instance is created when InstanceHolder is first loaded, and JVM
     * class initialization makes that thread-safe without locking.
     */
    public static AudioEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AudioEngine() {
    }

    private boolean isInitialized() {
        return !listeners.isEmpty();
    }

    /**
     * Fills nativeSampleRate and nativeSampleBufSize from the output properties, for example
     * "48000" and "192" give 48000 Hz and 192 frames; supported turns false if there is no
     * AudioManager or the recorder rejects the rate.
     */
    private void queryNativeAudioParameters(Context context) {
        supported = true;

        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioMgr == null) {
            supported = false;
            return;
        }

        // The output sample-rate and frames-per-buffer properties exist only from API 17; below
        // that both fields stay as they were, zero on the first call, and the default branch below
        // applies.
        if (Build.VERSION.SDK_INT >= 17) {
            String sampleRateStr = audioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            String bufSizeStr = audioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            nativeSampleRate = sampleRateStr != null ? Integer.parseInt(sampleRateStr) : 0;
            nativeSampleBufSize = bufSizeStr != null ? Integer.parseInt(bufSizeStr) : 0;
        }

        // Either value missing replaces both, so the pair stays consistent: 22050 Hz with 640
        // frames.
        if (nativeSampleRate == 0 || nativeSampleBufSize == 0) {
            // Use a default value if property values were not available.
            nativeSampleRate = defaultSampleRate;
            nativeSampleBufSize = defaultBufSize;
        }

        // Checks that mono 16-bit recording works at the chosen rate; an error code here marks
        // audio unsupported but the rate is still used.
        int minBufSize = AudioRecord.getMinBufferSize(nativeSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBufSize == AudioRecord.ERROR || minBufSize == AudioRecord.ERROR_BAD_VALUE) {
            supported = false;
        }
    }

    /**
     * Only the first listener performs setup; later callers just join the set. The stored context
     * is used later for assets and for the main looper in onRecordError.
     */
    public synchronized void initialize(Context context, AudioListener listener) {
        if (!listeners.isEmpty()) {
            // Already initialized.
            listeners.add(listener);
            return;
        }

        listeners.add(listener);

        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioIntentReceiver = new HeadsetReceiver(context);
        karaokeMonitor = new MonitorAudioRecorder(context);

        queryNativeAudioParameters(context);

        nativeAudioEngine = new NativeAudioEngine();
        nativeAudioEngine.callback = this;
        nativeAudioEngine.sampleRate = nativeSampleRate;
        nativeAudioEngine.channels = nativeChannelCount;
        // 16-bit samples: two bytes per sample per channel
        int frameBytes = nativeSampleBufSize * nativeChannelCount * 2;
        // Ten frames of headroom: 192 frames mono give 384 frame bytes and a 3840-byte buffer,
        // while the defaults give 1280 and 12800.
        int bufferBytes = frameBytes * 10;
        nativeAudioEngine.mixer = new AudioMixer(90000001);
        // Both buffers are allocated direct so the native side can address their memory; the mixer
        // buffer takes its size from the mixer.
        nativeAudioEngine.recordBuffer = ByteBuffer.allocateDirect(bufferBytes);
        nativeAudioEngine.playBuffer = ByteBuffer.allocateDirect(nativeAudioEngine.mixer.frameBytes);
        // The returned handle identifies this native instance and is passed to every later
        // *_native call.
        nativeAudioEngine.handle = nativeAudioEngine.initialize_native(nativeSampleRate, nativeChannelCount,
                nativeSampleBufSize, frameBytes, bufferBytes,
                nativeAudioEngine.recordBuffer, nativeAudioEngine.playBuffer);
        // Registers for native callbacks under the handle; release unregisters with the same
        // handle.
        SingletonNativeAudioEngine.instance().registerListener(nativeAudioEngine.handle, nativeAudioEngine);
    }

    /**
     * A listener that was never added is ignored. Only removing the last one stops and detaches
     * the mixer, releases the native engine, unregisters it, and stops monitor recording.
     */
    public synchronized void release(AudioListener listener) {
        if (!listeners.contains(listener)) {
            return;
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            if (nativeAudioEngine.isRecordRunning()) {
                audioIntentReceiver.unregister();
            }
            nativeAudioEngine.mixer.stop();
            nativeAudioEngine.mixer.setListener(null);
            nativeAudioEngine.release_native(nativeAudioEngine.handle);
            SingletonNativeAudioEngine.instance().unregisterListener(nativeAudioEngine.handle, nativeAudioEngine);

            karaokeMonitor.stopRecording();

            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * If recording and playback already both run, nothing changes. The headset receiver is
     * registered only for the recording period and stopRecord unregisters it.
     */
    public synchronized void startRecord() {
        YukiLog2.debug(TAG, String.format("startRecord is called"));
        if (!isInitialized()) {
            YukiLog2.error(TAG, "AudioEngine is not prepared");
            return;
        }

        if (nativeAudioEngine.isRecordRunning() && nativeAudioEngine.isPlayRunning()) {
            return;
        }

        audioIntentReceiver.listener = this;
        audioIntentReceiver.register();

        // Full duplex, meaning playback is already on, uses communication mode with voice-call
        // processing; recording alone stays in normal mode.
        setAudioMode(nativeAudioEngine.isPlayRunning() ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        nativeAudioEngine.enableVoiceCall(nativeAudioEngine.isPlayRunning());

        // Reapplies routing for the mode just set; setHeadsetMode only changes routing in
        // communication mode.
        setHeadsetMode(headsetMode);

        nativeAudioEngine.startRecord();
        // When playback was already active, startPlaying is issued again after recording starts so
        // both directions run under the new mode.
        if (nativeAudioEngine.isPlayRunning()) {
            nativeAudioEngine.startPlay();
        }
    }

    /**
     * Mirror of startRecord with the roles swapped: communication mode only if recording is
     * already active, and recording is started again after playback starts.
     */
    public synchronized void startPlay() {
        YukiLog2.debug(TAG, String.format("startPlay is called"));
        if (!isInitialized()) {
            YukiLog2.error(TAG, "AudioEngine is not prepared");
            return;
        }

        if (nativeAudioEngine.isRecordRunning() && nativeAudioEngine.isPlayRunning()) {
            return;
        }

        setAudioMode(nativeAudioEngine.isRecordRunning() ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        nativeAudioEngine.enableVoiceCall(nativeAudioEngine.isRecordRunning());

        setHeadsetMode(headsetMode);

        nativeAudioEngine.startPlay();
        if (nativeAudioEngine.isRecordRunning()) {
            nativeAudioEngine.startRecord();
        }
    }

    /**
     * Does nothing unless recording. After the native stop the mode returns to normal, so the
     * following setHeadsetMode only stores the flag; playback, if active, is started again under
     * normal mode.
     */
    public synchronized void stopRecord() {
        YukiLog2.debug(TAG, String.format("stopRecord is called"));
        if (!isInitialized()) {
            YukiLog2.error(TAG, "AudioEngine is not prepared");
            return;
        }

        if (!nativeAudioEngine.isRecordRunning()) {
            return;
        }

        audioIntentReceiver.unregister();
        nativeAudioEngine.enableVoiceCall(false);

        nativeAudioEngine.stopRecord_native(nativeAudioEngine.handle);
        setAudioMode(AudioManager.MODE_NORMAL);

        setHeadsetMode(headsetMode);

        if (nativeAudioEngine.isPlayRunning()) {
            nativeAudioEngine.startPlay();
        }
    }

    /**
     * The mixer is stopped and its listener detached before the native playback stops, so no
     * further queued audio is delivered; recording, if active, is started again under normal mode.
     */
    public synchronized void stopPlay() {
        YukiLog2.debug(TAG, String.format("stopPlay is called"));
        if (!isInitialized()) {
            YukiLog2.error(TAG, "AudioEngine is not prepared");
            return;
        }

        if (!nativeAudioEngine.isPlayRunning()) {
            return;
        }

        nativeAudioEngine.enableVoiceCall(false);

        nativeAudioEngine.mixer.stop();
        nativeAudioEngine.mixer.setListener(null);
        nativeAudioEngine.stopPlay_native(nativeAudioEngine.handle);
        setAudioMode(AudioManager.MODE_NORMAL);

        setHeadsetMode(headsetMode);

        if (nativeAudioEngine.isRecordRunning()) {
            nativeAudioEngine.startRecord();
        }
    }

    /**
     * Queues PCM from a named source into the mixer; when uninitialized the data is dropped
     * without a log.
     */
    public void playAudio(String source, byte[] samples, int offset, int bytes, int queueLength) {
        if (!isInitialized()) {
            return;
        }
        nativeAudioEngine.mixer.pushSamples(source, samples, bytes, nativeSampleRate, nativeChannelCount);
    }

    /**
     * A path not starting with "/" is treated as an asset name. Since the asset lives inside the
     * package file, native gets the package path plus the asset's offset and length, for example
     * (package path, 1024, 50000). An absolute path passes offset 0 and length 0.
     */
    public void startMusic(String path) {
        int offset = 0;
        int bytes = 0;

        if (!path.startsWith("/")) {
            try {
                AssetFileDescriptor fd = context.getAssets().openFd(path);
                path = context.getPackageResourcePath();
                offset = (int) fd.getStartOffset();
                bytes = (int) fd.getLength();
                fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        nativeAudioEngine.startMusic_native(nativeAudioEngine.handle, path, offset, bytes);
    }

    /**
     * This and the following music and mic controls forward straight to native with the handle and
     * check nothing, so they must run between initialize and the final release.
     */
    public void pauseMusic() {
        nativeAudioEngine.pauseMusic_native(nativeAudioEngine.handle);
    }

    public void resumeMusic() {
        nativeAudioEngine.resumeMusic_native(nativeAudioEngine.handle);
    }

    public void stopMusic() {
        nativeAudioEngine.stopMusic_native(nativeAudioEngine.handle);
    }

    public void seekMusic(int offsetMilliSeconds) {
        nativeAudioEngine.seekMusic_native(nativeAudioEngine.handle, offsetMilliSeconds);
    }

    public void repeatMusic(boolean repeat) {
        nativeAudioEngine.repeatMusic_native(nativeAudioEngine.handle, repeat);
    }

    public void setMusicTempo(double tempo) {
        nativeAudioEngine.setMusicTempo_native(nativeAudioEngine.handle, tempo);
    }

    public void setMusicPitchShift(int semitones) {
        nativeAudioEngine.setMusicPitchShift_native(nativeAudioEngine.handle, semitones);
    }

    public void setMusicPitchShiftCents(int cent) {
        nativeAudioEngine.setMusicPitchShiftCents_native(nativeAudioEngine.handle, cent);
    }

    public int getMusicDurationSec() {
        return nativeAudioEngine.getMusicDurationSec_native(nativeAudioEngine.handle);
    }

    public int getCurrentPlayTimeSec() {
        return nativeAudioEngine.getCurrentPlayTimeSec_native(nativeAudioEngine.handle);
    }

    public void enableMic2Earphone(boolean enabled) {
        nativeAudioEngine.enableMic2Earphone_native(nativeAudioEngine.handle, enabled);
    }

    public void enableLowLatency(boolean enabled) {
        nativeAudioEngine.enableLowLatency_native(nativeAudioEngine.handle, enabled);
    }

    public void enableMixMusic(boolean enabled) {
        nativeAudioEngine.enableMixMusic_native(nativeAudioEngine.handle, enabled);
    }

    /**
     * Enabling describes the stream as mono, 64000 bps, at the native rate. Only when
     * MonitorAudioRecorder is enabled does it delete an old output file and start a new encoder
     * that reports to karaokeMonitor.
     */
    public void enableMonitoring(boolean enable) {
        if (enable) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setAudioSampleRate(nativeSampleRate);
            mediaInfo.setAudioChannel(1);
            mediaInfo.setAudioBitrate(64000);
            if (MonitorAudioRecorder.isSupported()) {
                File file = new File(karaokeMonitor.outputPath);
                if (file.exists()) {
                    YukiLog2.debug(MonitorAudioRecorder.TAG, "Delete existing monitored audio file");
                    file.delete();
                }
                // Zero tells onAudioRecorded to take the first chunk's timestamp from the wall
                // clock.
                karaokeMonitor.timestamp = 0L;
                karaokeMonitor.mediaInfo = mediaInfo;
                karaokeMonitor.encoder = new MediaEncoder(null, "", false, false);
                karaokeMonitor.encoder.setMediaInfo(mediaInfo);
                karaokeMonitor.encoder.setListener(karaokeMonitor);
                karaokeMonitor.encoder.start();
            }
        } else {
            karaokeMonitor.stopRecording();
        }
    }

    public boolean isMic2Earphone() {
        return nativeAudioEngine.isMic2Earphone_native(nativeAudioEngine.handle);
    }

    public void setVoiceEffectType(String appConfigPath) {
        if (!isInitialized()) {
            return;
        }
        nativeAudioEngine.setVoiceEffect_native(nativeAudioEngine.handle, appConfigPath);
    }

    public void setMicVolume(float db) {
        if (!isInitialized()) {
            YukiLog2.error(TAG, "AudioEngine is not prepared");
            return;
        }
        nativeAudioEngine.setRecordVolume_native(nativeAudioEngine.handle, db);
    }

    public void setSpkVolume(float db) {
        if (!isInitialized()) {
            YukiLog2.error(TAG, "AudioEngine is not prepared");
            return;
        }
        nativeAudioEngine.setPlayVolume_native(nativeAudioEngine.handle, db);
    }

    /**
     * Writes the mode only when it differs, and does nothing once the listener set is empty.
     */
    private void setAudioMode(int audioMode) {
        if (!isInitialized()) {
            return;
        }
        if (audioManager.getMode() != audioMode) {
            audioManager.setMode(audioMode);
        }
    }

    /**
     * Always stores the flag but routes only in communication mode. Wired beats Bluetooth: wired
     * false and Bluetooth true turns speakerphone off and SCO on, and with neither it falls back
     * to the speakerphone.
     */
    private void setHeadsetMode(boolean isPlugged) {
        headsetMode = isPlugged;
        int audioMode = audioManager.getMode();
        if (audioMode == AudioManager.MODE_IN_COMMUNICATION) {
            if (headsetMode) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            } else if (bluetoothHeadsetMode) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
            } else {
                audioManager.setSpeakerphoneOn(true);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
        }
    }

    /**
     * Same three routes as setHeadsetMode, but Bluetooth beats a wired headset when both are
     * reported.
     */
    private void setBluetoothHeadsetMode(boolean isPlugged) {
        bluetoothHeadsetMode = isPlugged;
        int audioMode = audioManager.getMode();
        if (audioMode == AudioManager.MODE_IN_COMMUNICATION) {
            if (bluetoothHeadsetMode) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
            } else if (headsetMode) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            } else {
                audioManager.setSpeakerphoneOn(true);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
        }
    }

    /**
     * Reports false before initialization instead of reaching the native engine.
     */
    public boolean isMicrophoneRun() {
        if (!isInitialized()) {
            return false;
        }
        return nativeAudioEngine.isRecordRunning();
    }

    public boolean isSpeakerRun() {
        if (!isInitialized()) {
            return false;
        }
        return nativeAudioEngine.isPlayRunning();
    }

    public void onForegroundMusic() {
        // not implemented yet.
    }

    public void onBackgroundMusic() {
        // not implemented yet.
    }

    /**
     * Native callbacks are relayed to every listener, and null entries are skipped.
     */
    @Override
    public void onPlayTimeChanged(int sec) {
        for (AudioListener listener : listeners) {
            if (listener != null) {
                listener.onPlayTimeChanged(sec);
            }
        }
    }

    @Override
    public void onMusicStatusChanged(int status) {
        for (AudioListener listener : listeners) {
            if (listener != null) {
                listener.onMusicStatusChanged(status);
            }
        }
    }

    /**
     * Acts only while recording is still active. The restart is posted to the main looper, so
     * stopRecord and startRecord run outside this native callback and take the lock there.
     */
    @Override
    public void onRecordError() {
        if (nativeAudioEngine.isRecordRunning()) {
            // restart microphone
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    YukiLog2.error(TAG, "Recorder is restarted on error");
                    stopRecord();
                    startRecord();
                }
            });
        }
    }

    /**
     * Updates routing for the new wired state and tells the native engine, which may change its
     * own processing.
     */
    @Override
    public void onHeadsetPlugChanged(boolean isPlugged) {
        setHeadsetMode(isPlugged);
        nativeAudioEngine.setHeadsetPlugged_native(nativeAudioEngine.handle, isPlugged);
    }

    /**
     * Only routing changes here; the native engine is not told about Bluetooth.
     */
    @Override
    public void onBluetoothHeadsetPlugChanged(boolean isPlugged) {
        setBluetoothHeadsetMode(isPlugged);
    }

    /**
     * Monitoring counts only when an encoder exists and reports running; recorded chunks are then
     * encoded before listeners see them.
     */
    @Override
    public void onAudioRecorded(byte[] samples, int offset, int bytes) {
        boolean isMonitoring = karaokeMonitor.encoder != null && karaokeMonitor.encoder.started;
        if (isMonitoring) {
            if (karaokeMonitor.encoder != null) {
                if (karaokeMonitor.timestamp == 0L) {
                    // First chunk after enableMonitoring: milliseconds times 1000 give a
                    // microsecond wall-clock start.
                    karaokeMonitor.timestamp = System.currentTimeMillis() * 1000L;
                }
                // The timestamp then grows by each chunk's duration, computed from the length of
                // the whole samples array; for example, a 3840-byte mono 16-bit chunk at 48000 Hz
                // lasts 40000 us.
                karaokeMonitor.encoder.encode(new AudioBuffer(samples, karaokeMonitor.timestamp));
                // advance the timestamp by the duration of this 16-bit chunk
                karaokeMonitor.timestamp += AudioDurationCalculator.getDurationUs(samples.length, 2,
                        karaokeMonitor.mediaInfo.getAudioChannel(), (int) karaokeMonitor.mediaInfo.getAudioSampleRate());
            }
        }
        for (AudioListener listener : listeners) {
            if (listener != null) {
                // Listeners receive the array length as length and always a timestamp of 0, with
                // offset and bytes as the native side reported them.
                listener.onAudioRecorded(samples, samples.length, 0, offset, bytes);
            }
        }
    }

    @Override
    public void onAudioPlayed(byte[] samples, int offset, int bytes) {
        for (AudioListener listener : listeners) {
            if (listener != null) {
                listener.onAudioPlayed(samples, offset, bytes);
            }
        }
    }

    /**
     * Callbacks for users of the engine; onAudioRecorded's timestamp is always 0 from this class.
     */
    public interface AudioListener {
        void onAudioRecorded(byte[] samples, int length, long timestamp, int offset, int bytes);

        void onMusicStatusChanged(int status);

        void onPlayTimeChanged(int sec);

        void onAudioPlayed(byte[] samples, int offset, int bytes);
    }

    /**
     * Loaded on the first getInstance call, which creates the single instance.
     */
    static final class InstanceHolder {
        private static final AudioEngine INSTANCE = new AudioEngine();
    }

    /**
     * Reports mixer levels of the played channels to the listener every intervalUs.
     */
    public void setVolumeListener(AudioMixer.LevelListener listener, long intervalUs) {
        if (!isInitialized()) {
            return;
        }
        nativeAudioEngine.mixer.setLevelListener(listener, intervalUs);
    }
}
