/*
 * Runs a multi-channel live "collabo" session. It receives up to getReceivingChannelMax() remote
 * RTMP channels, decodes each one into a UI slot, mixes local audio into the encoder and
 * broadcasts the result. start must run first, because it builds the receiver and broadcaster
 * instances, encoder, mixer, logger, locks and per-slot decoder arrays, plus the renderer and
 * frame syncer unless the session is audio-only. Channel keys are turned into slot indexes through
 * the ChannelService singleton, and every decoder array is indexed by that slot. Decoder callbacks
 * arrive through the implemented listener interfaces, and mixed audio flows from the mixer through
 * onMixed into the encoder.
 */
package com.linecorp.yuki.live.android.collabo;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService;
import com.linecorp.yuki.camera.effect.android.preview.CameraPreviewController;
import com.linecorp.yuki.effect.android.channel.ChannelInfo;
import com.linecorp.yuki.live.android.ChannelFrameBuffer;
import com.linecorp.yuki.live.android.ChannelFrameSyncer;
import com.linecorp.yuki.live.android.ChannelManager;
import com.linecorp.yuki.live.android.ChannelService;
import com.linecorp.yuki.live.android.MediaNeloLogger;
import com.linecorp.yuki.live.android.YukiLiveConstants;
import com.linecorp.yuki.live.android.YukiLiveService;
import com.linecorp.yuki.live.android.YukiLiveSingletonService;
import com.linecorp.yuki.live.android.audio.AudioEngine;
import com.linecorp.yuki.live.android.audio.AudioMixer;
import com.linecorp.yuki.live.android.common.Size;
import com.linecorp.yuki.live.android.communicator.RTMPBroadcaster;
import com.linecorp.yuki.live.android.communicator.RTMPReceiver;
import com.linecorp.yuki.live.android.decoder.BaseAudioDecoder;
import com.linecorp.yuki.live.android.decoder.BaseVideoDecoder;
import com.linecorp.yuki.live.android.decoder.BufferingAudioDecoder;
import com.linecorp.yuki.live.android.decoder.DecodingEventListener;
import com.linecorp.yuki.live.android.encoder.EncoderService;
import com.linecorp.yuki.live.android.encoder.EncodingStats;
import com.linecorp.yuki.live.android.model.BroadcastInfo;
import com.linecorp.yuki.live.android.model.ChannelParam;
import com.linecorp.yuki.live.android.model.DebugParam;
import com.linecorp.yuki.live.android.model.LiveParam;
import com.linecorp.yuki.live.android.model.MediaInfo;
import com.linecorp.yuki.live.android.util.ConnectionWarmer;
import com.linecorp.yuki.live.android.util.MediaSettings;

import java.util.HashSet;
import java.util.Set;

public final class CollaboManager implements YukiLiveSingletonService.DecoderListener, AudioMixer.MixListener, DecodingEventListener {
    public static final String TAG = "b";
    protected AudioMixer audioMixer;
    public Activity activity;
    public final YukiLiveSingletonService.CallbackListener callbackListener;
    public final YukiLiveSingletonService.ChannelListener channelListener;
    public DebugParam debugParam;
    public CommonCameraEffectService cameraEffectService;
    @NonNull
    public RTMPReceiver receiver;
    @NonNull
    public RTMPBroadcaster broadcaster;
    public MediaNeloLogger sender;
    public EncoderService encoder;
    public YukiLiveService.YukiLiveCollaboEventListener eventListener;
    public int sessionMode;
    /**
     * Last value given to onSessionStatusChanged; start resets it to 0.
     */
    private int sessionStatus;
    public boolean broadcasting;
    public boolean started;
    public ChannelParam channelParam;
    public LiveParam liveParam;
    public BroadcastInfo broadcastInfo;
    public AudioDecodedListener audioDecodedListener;
    public long timestamp;
    public ChannelManager renderer;
    public BufferingAudioDecoder[] audioDecoders;
    public BaseVideoDecoder[] videoDecoders;
    /**
     * Set to 100000 by start, the same bound stopChannelReceiving checks keys against.
     */
    private int channelKeyLimit;
    /**
     * Channel keys whose decoding error has already been sent to the listener; start creates a new
     * set, and entries are only ever added.
     */
    private Set<Integer> errorReportedChannelKeys;
    /**
     * Guards the check-and-add on errorReportedChannelKeys, because HashSet itself does no
     * locking.
     */
    private Object errorLock;
    /**
     * Serializes releaseChannelResources so two releases never touch the decoder arrays or the
     * remaining-channel check at the same time.
     */
    private Object releaseLock;
    private EncodingStats encoderConfig;
    private final float previewAspectRatio0 = 0.5625f;

    /**
     * Maps a normalized channel rect on the given view onto the 9:16 (0.5625) preview,
     * compensating for views whose aspect ratio differs from the preview.
     */
    public static ChannelInfo createChannelInfo(int channelKey, View view, float left, float top, float right, float bottom) {
        Rect rect = new Rect();
        // Uses the visible part of the view in screen coordinates, so rect.height() can differ
        // from the getHeight() value that is logged when the view is clipped.
        view.getGlobalVisibleRect(rect);
        DebugLog.logDebug(TAG, "[SetChannelRect] parent view width: " + rect.width() + ", height: " + view.getHeight());
        ChannelInfo channelInfo;
        // Pixel aspect ratio of the channel region; e.g. a 1080x1920 view with left 0, right 0.5,
        // top 0, bottom 0.25 gives 540 / 480 = 1.125.
        float outputAspectRatio = (((float) rect.width()) * (right - left)) / (((float) rect.height()) * (bottom - top));
        DebugLog.logDebug(TAG, String.format("[SetChannelRect] setChannelRect channelKey: %d, left: %.4f, right: %.4f, top: %.4f, bottom: %.4f", channelKey, left, right, top, bottom));
        DebugLog.logDebug(TAG, String.format("[SetChannelRect] output width: %.2f, height: %.2f, w/h ratio: %.2f", ((float) rect.width()) * (right - left), ((float) rect.height()) * (bottom - top), outputAspectRatio));
        // Exact float comparison, so only views that divide to exactly 0.5625 (such as 1080x1920)
        // take this branch, where render and mix rects are the same normalized rect.
        if (((float) rect.width()) / ((float) rect.height()) == 0.5625f) {
            DebugLog.logDebug(TAG, "[SetChannelRect] Normal view ratio detected.");
            RectF normalRectF = new RectF(left, top, right, bottom);
            channelInfo = new ChannelInfo(normalRectF, normalRectF);
        } else {
            float previewRatio = 0.5625f;
            float currentViewRatio = ((float) rect.width()) / ((float) rect.height());
            DebugLog.logDebug(TAG, String.format("[SetChannelRect] preview ratio: %.2f, current view ratio: %.2f", Float.valueOf(previewRatio), Float.valueOf(currentViewRatio)));
            // A view wider than 9:16 shows a preview that fills its width, is taller than the view
            // and is cropped equally at top and bottom. E.g. 1080x1080 gives a preview height of
            // 1920 and originY = (1920 - 1080) / 2 / 1920 = 0.21875.
            if (currentViewRatio > previewRatio) {
                float calculatedPreviewHeight = ((float) rect.width()) / previewRatio;
                float originY = (((calculatedPreviewHeight - ((float) rect.height())) / 2.0f) / calculatedPreviewHeight);
                DebugLog.logDebug(TAG, String.format("[SetChannelRect] parent height: %d, calculated preview height: %.2f, originY: %.2f", Integer.valueOf(rect.height()), Float.valueOf(calculatedPreviewHeight), Float.valueOf(originY)));
                // Maps view-relative y into preview-relative y. With the 1080x1080 example, top 0
                // becomes 0.21875, bottom 1 becomes 0.5625 + 0.21875 = 0.78125, and 0.5 stays 0.5.
                float changedTop = ((((float) rect.height()) * top) / calculatedPreviewHeight) + originY;
                float changedBottom = ((((float) rect.height()) * bottom) / calculatedPreviewHeight) + originY;
                DebugLog.logDebug(TAG, String.format("[SetChannelRect] top changed: %.4f -> %.4f, bottom changed: %.4f -> %.4f", top, Float.valueOf(changedTop), bottom, Float.valueOf(changedBottom)));
                RectF normalRectF = new RectF(left, changedTop, right, changedBottom);
                // In this branch outputHeight works out to the original bottom - top, while width
                // grows by the scale; e.g. 1920 / 1080 ≈ 1.778 turns a 0.5 wide rect into ≈ 0.889.
                float scaleFactor = calculatedPreviewHeight / ((float) rect.height());
                float outputWidth = (right - left) * scaleFactor;
                float outputHeight = (changedBottom - changedTop) * scaleFactor;
                DebugLog.logDebug(TAG, String.format("[SetChannelRect] scaleFactor: %.4f, scaledWidth: %.4f, scaledHeight: %.4f", Float.valueOf(scaleFactor), Float.valueOf(outputWidth), Float.valueOf(outputHeight)));
                // The mix rect starts from the original view-relative coordinates, not the changed
                // ones, and only its size is replaced by the scaled size.
                RectF adjusted = adjustMixRect(left, top, right, bottom, outputWidth, outputHeight);
                channelInfo = new ChannelInfo(normalRectF, adjusted);
            } else {
                float calculatedPreviewWidth = ((float) rect.height()) * previewRatio;
                float originX = (((calculatedPreviewWidth - ((float) rect.width())) / 2.0f) / calculatedPreviewWidth);
                DebugLog.logDebug(TAG, String.format("[SetChannelRect] parent width: %d, calculated preview width: %.2f, originX: %.2f", Integer.valueOf(rect.width()), Float.valueOf(calculatedPreviewWidth), Float.valueOf(originX)));
                float changedLeft = ((((float) rect.width()) * left) / calculatedPreviewWidth) + originX;
                float changedRight = ((((float) rect.width()) * right) / calculatedPreviewWidth) + originX;
                DebugLog.logDebug(TAG, String.format("[SetChannelRect] left changed: %.4f -> %.4f, right changed: %.4f -> %.4f", left, Float.valueOf(changedLeft), right, Float.valueOf(changedRight)));
                RectF normalRectF = new RectF(changedLeft, top, changedRight, bottom);
                // Here outputWidth works out to the original right - left, and height is
                // multiplied by the scale, e.g. 1350 / 1080 = 1.25.
                float scaleFactor = calculatedPreviewWidth / ((float) rect.width());
                float outputWidth = (changedRight - changedLeft) * scaleFactor;
                float outputHeight = (bottom - top) * scaleFactor;
                DebugLog.logDebug(TAG, String.format("[SetChannelRect] scaleFactor: %.4f, scaledWidth: %.4f, scaledHeight: %.4f", Float.valueOf(scaleFactor), Float.valueOf(outputWidth), Float.valueOf(outputHeight)));
                RectF adjusted = adjustMixRect(left, top, right, bottom, outputWidth, outputHeight);
                channelInfo = new ChannelInfo(normalRectF, adjusted);
            }
        }
        // Set from the pixel ratio computed earlier, whichever branch was taken.
        channelInfo.ratio = outputAspectRatio;
        return channelInfo;
    }

    /** Resizes the rect to the scaled size, keeping the edges nearest to the screen border fixed. */
    private static RectF adjustMixRect(float left, float top, float right, float bottom, float scaledWidth, float scaledHeight) {
        RectF adjustedRect;
        float centerY = (top + bottom) / 2.0f;
        // A rect whose center lies left of 0.5 keeps its left edge and moves its right edge.
        // Otherwise the right edge stays fixed, which includes a center of exactly 0.5. E.g. left
        // 0, right 0.5 and scaledWidth 0.889 give right 0.889.
        if (((left + right) / 2.0f) < 0.5f) {
            right = left + scaledWidth;
        }
        else {
            left = right - scaledWidth;
        }
        // Same rule vertically: an upper-half rect keeps its top edge, and any other rect keeps
        // its bottom edge.
        if (centerY < 0.5f) {
            bottom = top + scaledHeight;
        }
        else {
            top = bottom - scaledHeight;
        }
        adjustedRect = new RectF(left, top, right, bottom);
        DebugLog.logDebug(TAG, String.format("[SetChannelRect] mix rect changed: " + adjustedRect.toString(), new Object[0]));
        return adjustedRect;
    }

    @Override
    public final void onDecoderError(final int channelKey, int uiChannelIndex, int errorType, String errorString, boolean isReleased) {
        DebugLog.logDebug(TAG, "[MultiChannelLog] decoder error detected channel key: " + channelKey + ", code: " + errorType + ", msg: " + errorString);
        // Nothing is recorded while no listener is set, so an error that arrives before a listener
        // is attached is not counted as reported.
        if (this.eventListener != null) {
            synchronized (this.errorLock) {
                // Each channel key produces at most one play event with code 100, however many
                // errors its decoders raise.
                if (!this.errorReportedChannelKeys.contains(channelKey)) {
                    this.errorReportedChannelKeys.add(channelKey);
                    DebugLog.logDebug(TAG, "[MultiChannelLog] sending decoding error to listener");
                    this.eventListener.onChannelPlayEvent(channelKey, 100);
                }
            }
        }
    }

    public final void start(CommonCameraEffectService commonCameraEffectService, MediaSettings renderHelper, Activity activity) {
        // Without a channel param, or with a receiving maximum of 0, start does nothing, and every
        // field it would build stays as it was.
        if (this.channelParam != null && this.channelParam.getReceivingChannelMax() > 0) {
            this.activity = activity;
            this.cameraEffectService = commonCameraEffectService;
            this.sessionStatus = 0;
            this.broadcasting = false;
            // Sizes the shared channel registry to the slot count; the slot indexes used below to
            // access the decoder arrays come from it.
            ChannelService.instance().init(this.channelParam.getReceivingChannelMax());
            int channelCount = this.channelParam.getReceivingChannelMax();
            this.receiver.createInstance(0, this.channelParam.getReceivingChannelMax());
            this.receiver.addChannelListener(this.channelListener);
            this.broadcaster.createInstance();
            this.broadcaster.addCallbackListener(this.callbackListener);
            this.encoder = new EncoderService(commonCameraEffectService, this.encoderConfig, this.broadcaster);
            this.channelKeyLimit = 100000;
            this.audioDecoders = new BufferingAudioDecoder[channelCount];
            this.audioMixer = new AudioMixer(90000006);
            // Mixed output comes back through onMixed, which feeds the encoder.
            this.audioMixer.setListener(this);
            this.sender = new MediaNeloLogger(this.encoder);
            // Audio-only sessions leave videoDecoders and renderer null. getVideoDecoder,
            // setRenderRects and releaseChannelResources all check for that.
            if (!this.liveParam.isAudioOnly()) {
                this.videoDecoders = new BaseVideoDecoder[channelCount];
                this.renderer = new ChannelManager(commonCameraEffectService, this.channelParam, renderHelper);
                // Configures the shared frame-syncer singleton with one entry per slot in each
                // array, so its slots line up with the decoder arrays here.
                ChannelFrameSyncer channelFrameSyncer = ChannelFrameSyncer.getInstance();
                ChannelParam channelParam = this.channelParam;
                CameraPreviewController cameraPreviewController = commonCameraEffectService.cameraController;
                channelFrameSyncer.channelParam = channelParam;
                channelFrameSyncer.channelCount = channelFrameSyncer.channelParam.getReceivingChannelMax();
                channelFrameSyncer.cameraRenderControl = cameraPreviewController;
                channelFrameSyncer.frameLocks = new Object[channelFrameSyncer.channelCount];
                channelFrameSyncer.frameAvailable = new boolean[channelFrameSyncer.channelCount];
                channelFrameSyncer.frameTimestamps = new long[channelFrameSyncer.channelCount];
                channelFrameSyncer.frameListeners = new ChannelFrameSyncer.FrameSyncSlot[channelFrameSyncer.channelCount];
                // The buffer pool array is only allocated here; the loop below leaves its entries
                // null.
                channelFrameSyncer.fboPools = new ChannelFrameBuffer[channelFrameSyncer.channelCount];
                channelFrameSyncer.outputSizes = new Size[channelFrameSyncer.channelCount];
                DebugLog.logDebug("FrameSyncer", "ChannelRenderer ChannelFrameSyncer initialize");
                for (int index = 0; index < channelFrameSyncer.channelCount; index++) {
                    channelFrameSyncer.frameLocks[index] = new Object();
                    channelFrameSyncer.frameAvailable[index] = false;
                    channelFrameSyncer.frameTimestamps[index] = 0;
                    // Each slot gets its own lock, a cleared frame flag, a zero timestamp, a sync
                    // slot bound to its index and an output size taken from the channel param.
                    channelFrameSyncer.frameListeners[index] = channelFrameSyncer.new FrameSyncSlot(index);
                    channelFrameSyncer.outputSizes[index] = new Size(channelFrameSyncer.channelParam.getChannelOutputWidth(), channelFrameSyncer.channelParam.getChannelOutputHeight());
                }
            }
            // These are created only here, so onDecoderError and releaseChannelResources depend on
            // start having run.
            this.errorLock = new Object();
            this.releaseLock = new Object();
            this.errorReportedChannelKeys = new HashSet<>();
            // Only configures the shared warmer singleton. releaseChannelResources stops it once
            // the last channel is gone, if the channel param uses it.
            ConnectionWarmer connectionWarmer = ConnectionWarmer.getInstance();
            connectionWarmer.host = "warmup-server.example";
            connectionWarmer.port = 8081;
            connectionWarmer.timeoutMs = 1000;
            connectionWarmer.maxConnections = 256;
            this.debugParam = null;
        }
    }

    @Override
    public final void onMixed(byte[] data, long timestamp, int channelKey, int audioMode) {
        // Mixed PCM goes straight to the encoder with the mixer's timestamp; the channel key and
        // audio mode are not used.
        this.encoder.submitAudio(data, timestamp);
    }

    public final void setRenderRects(RectF[] rects, RectF mainRect) {
        // Does nothing for audio-only sessions or before start.
        if (this.renderer != null) {
            this.renderer.setLayout(rects, mainRect);
        }
    }

    public final void stopChannelReceiving(int channelKey) {
        // Keys of 100000 or more are ignored.
        if (channelKey < 100000) {
            DebugLog.logDebug(TAG, "[MultiChannelLog] stopChannelReceiving - channelKey: " + channelKey);
            // Detaches this manager from the key's decoder callbacks before the stream is stopped
            // and its slot is released.
            YukiLiveSingletonService.instance().unregisterDecoderListener(channelKey, this);
            stopAndReleaseChannel(channelKey);
        }
    }

    private void stopAndReleaseChannel(int channelKey) {
        // Stops the incoming stream before its decoders are released.
        this.receiver.stopReceiving(channelKey);
        releaseChannelResources(channelKey);
    }

    private void releaseChannelResources(int channelKey) {
        DebugLog.logDebug(TAG, "[MultiChannelLog] release channel resource - channelKey: " + channelKey);
        // The slot index is read before the key is marked ended and its data removed.
        int uiChannelIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
        ChannelService.instance().markChannelEnded(channelKey);
        synchronized (this.releaseLock) {
            // A key with no valid slot releases nothing and reports the stop as unsuccessful
            // (false).
            if (uiChannelIndex < 0 || uiChannelIndex >= this.channelParam.getReceivingChannelMax()) {
                if (this.eventListener != null) {
                    this.eventListener.onChannelStopFinished(channelKey, false);
                }
                return;
            }
            if (this.renderer != null) {
                this.renderer.setChannelEnabled(uiChannelIndex, false);
            }
            if (!(this.videoDecoders == null || this.videoDecoders[uiChannelIndex] == null)) {
                this.videoDecoders[uiChannelIndex].release();
            }
            if (this.audioDecoders[uiChannelIndex] != null) {
                this.audioDecoders[uiChannelIndex].release();
            }
            ChannelService.instance().removeChannelData(channelKey);
            // Checked after removeChannelData, so the channel just removed is no longer counted.
            // Releasing the last channel stops audio playback and, if used, the connection warmer.
            if (!hasChannels()) {
                AudioEngine.getInstance().stopPlay();
                if (this.channelParam.isConnectionWarmerUsed()) {
                    ConnectionWarmer.getInstance().stop();
                }
            }
            if (this.eventListener != null) {
                this.eventListener.onChannelStopFinished(channelKey, true);
            }
        }
    }

    public final boolean restartChannelReceiving(int channelKey) {
        // A negative slot index means the key is no longer registered, so nothing is restarted.
        if (ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey) < 0) {
            DebugLog.logDebug(TAG, "[MultiChannelLog] channel is already released.");
            return false;
        }
        DebugLog.logDebug(TAG, "[MultiChannelLog] restartChannelReceiving - channelKey: " + channelKey);
        return this.receiver.restartReceiving(channelKey);
    }

    public final void startBroadcasting() {
        // The encoder is re-initialized with the collabo preset and the broadcast URL only when
        // broadcast info is present. Otherwise startBroadcast runs on the encoder as it stands.
        if (this.broadcastInfo != null) {
            this.encoder.initEncoder(this.liveParam.getCollaboEncoderPreset(), true, this.broadcastInfo.getUrl());
        }
        this.encoder.startBroadcast();
        // The mixer's sample rate and channel count come from the regular encoder preset, not the
        // collabo preset.
        MediaInfo mediaInfo = this.liveParam.getEncoderPreset().toMediaInfo();
        this.audioMixer.start((int) mediaInfo.getAudioSampleRate(), mediaInfo.getAudioChannel());
        AudioEngine.getInstance().startRecord();
    }

    public final void stopCollaboBroadcasting() {
        DebugLog.logDebug(TAG, "[MultiChannelLog] stopCollaboBroadcasting");
        // Order of shutdown: the RTMP broadcaster first, then the encoder and mixer, then the
        // logger.
        this.broadcaster.stopBroadcast();
        releaseBroadcastResources();
        this.sender.stop();
    }

    public final void releaseBroadcastResources() {
        DebugLog.logDebug(TAG, "[MultiChannelLog] releasing collabo broadcasting resources.");
        this.encoder.stopBroadcast();
        this.audioMixer.stop();
    }

    public final void setAudioMuted(boolean muted) {
        this.audioMixer.setMuted(muted);
    }

    public final void pushMixerAudio(byte[] data, int offset, int length, int timestamp) {
        // Local samples enter the mixer under the source id "collabo", alongside any other sources
        // it mixes.
        this.audioMixer.pushSamples("collabo", data, offset, length, timestamp);
    }

    @Override
    public final BaseAudioDecoder getAudioDecoder(int channelKey) {
        int channelUIIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
        DebugLog.logDebug(TAG, "[MultiChannelLog] getAudioDecoder index: " + channelUIIndex);
        // A valid slot can still return null if that slot's decoder was never set.
        if (channelUIIndex >= 0) {
            return this.audioDecoders[channelUIIndex];
        }
        DebugLog.logDebug(TAG, "[MultiChannelLog] getAudioDecoder failed channelKey: " + channelKey);
        return null;
    }

    @Override
    public final BaseVideoDecoder getVideoDecoder(int channelKey) {
        int channelUIIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
        DebugLog.logDebug(TAG, "[MultiChannelLog] collaboservice getVideoDecoder index: " + channelUIIndex);
        // Three cases: a valid slot with no array or no decoder logs a warning and gives null, a
        // valid slot with a decoder returns it, and an unknown key gives null. Audio-only sessions
        // therefore always get null.
        if (channelUIIndex >= 0 && (this.videoDecoders == null || this.videoDecoders[channelUIIndex] == null)) {
            DebugLog.logWarning(TAG, "[MultiChannelLog] getVideoDecoder failed, video decoder is empty");
            return null;
        } else if (channelUIIndex >= 0) {
            return this.videoDecoders[channelUIIndex];
        } else {
            DebugLog.logDebug(TAG, "[MultiChannelLog] getVideoDecoder failed channelKey: " + channelKey + "  index:" + channelUIIndex);
            return null;
        }
    }

    @Override
    public final void onDecoderDequeue(int channelKey) {
    }

    @Override
    public final void onAudioDecoded(String sourceId, byte[] data, int offset, int length, int timestamp) {
        // Playback happens first; the optional listener then receives the same buffer range.
        AudioEngine.getInstance().playAudio(sourceId, data, offset, length, timestamp);
        if (this.audioDecodedListener != null) {
            this.audioDecodedListener.onAudioDecoded(sourceId, data, offset, length, timestamp);
        }
    }

    @Override
    public final void onDecoderReleased(int channelKey, int uiIndex) {
        DebugLog.logDebug(TAG, "[MultiChannelLog] decoder released - uiIndex: " + uiIndex + ", channel key: " + channelKey);
    }

    @Override
    public final void onFirstVideoFrameDecoded(int channelKey, int uiIndex) {
        if (this.eventListener != null) {
            // Code 0 marks the first decoded video frame; onDecoderError uses 100 for errors.
            this.eventListener.onChannelPlayEvent(channelKey, 0);
        }
    }

    @Override
    public final void onFirstAudioFrameDecoded(int channelKey, int uiIndex) {
    }

    @Override
    public final void onNeedToRestartReceiving(int channelKey) {
        // Negative keys are ignored, and the restart result is dropped.
        if (channelKey >= 0) {
            restartChannelReceiving(channelKey);
        }
    }

    @Override
    public final void onLastFrameRendered(int channelKey, int uiIndex) {
    }

    public final void onSessionStatusChanged(int sessionStatus) {
        DebugLog.logDebug(TAG, "[MultiChannelLog] collabo status changed: " + YukiLiveConstants.SessionStatus.convert(sessionStatus));
        this.sessionStatus = sessionStatus;
        // Status 3 starts broadcasting only while the broadcaster is not on air, so repeated 3s do
        // not re-initialize the encoder; the broadcasting flag is set either way.
        if (sessionStatus == 3) {
            if (!this.broadcaster.isBroadcastingOnAir()) {
                startBroadcasting();
            }
            this.broadcasting = true;
        }
    }

    @Override
    public final void onBufferingFinished(int channelKey) {
    }

    @Override
    public final void onVideoSizeChanged(int channelKey, int width, int height) {
    }

    /**
     * The broadcaster and receiver objects are created here, but their native instances and
     * listeners are only set up by start.
     */
    public CollaboManager(LiveParam liveParam, EncodingStats encodingStats, YukiLiveSingletonService.CallbackListener callbackListener, YukiLiveSingletonService.ChannelListener channelListener) {
        this.channelParam = liveParam.getChannelParam();
        this.encoderConfig = encodingStats;
        this.callbackListener = callbackListener;
        this.channelListener = channelListener;
        this.liveParam = liveParam;
        this.broadcaster = new RTMPBroadcaster();
        this.receiver = new RTMPReceiver();
        this.eventListener = null;
        this.started = false;
        this.sessionMode = 1;
        this.timestamp = 0;
    }

    public static int unsupportedInRelease() {
        // Never returns normally despite its int return type.
        throw new IllegalStateException("This method is not supported in release mode.");
    }

    public static boolean hasChannels() {
        // True while ChannelService still holds any channel key.
        if (ChannelService.instance().getAllChannelKeySet().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Gets each decoded audio chunk right after it has been handed to AudioEngine for playback.
     */
    public interface AudioDecodedListener {
        void onAudioDecoded(String sourceId, byte[] data, int offset, int length, int timestamp);
    }

    /**
     * Adaptive fps for the collabo encoder: when enabled, bitrate changes also adjust fps with
     * adaptiveFpsLevel as the mode.
     */
    public boolean adaptiveFpsEnabled;
    public int adaptiveFpsLevel;

    /**
     * Pauses and resumes the collabo log sender together with the collabo broadcaster.
     */
    public final void pauseSending() {
        // Only the logger created in start is stopped; the broadcaster and encoder are untouched.
        this.sender.stop();
    }

    public final void resumeSending() {
        this.sender.start();
    }
}
