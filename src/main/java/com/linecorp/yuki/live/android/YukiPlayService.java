/*
 * Plays one or more live streams, each identified by a channel key from the native receiver and
 * mapped by ChannelService to a UI index that selects a slot in the decoders array. To start a
 * channel, the caller creates the UI slot and starts its decoders on its own thread, then posts a
 * message so a background handler thread registers this object as decoder listener and starts
 * native receiving. Receiver, decoder and audio callbacks all come back into this one object,
 * which forwards them to the app listener, updates PlayLogger state and DebugParam, and starts or
 * stops AudioEngine playback. Each decoder dequeue also runs drift and delay checks that can
 * restart receiving or shift output timing. Calls must go in this order: construct, then
 * initialize or initializeMultiPlayer, then setDebugParam (read without null checks when channels
 * start and events arrive), and finally release.
 */
package com.linecorp.yuki.live.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.audio.AudioEngine;
import com.linecorp.yuki.live.android.audio.AudioMixer;
import com.linecorp.yuki.live.android.communicator.RTMPReceiver;
import com.linecorp.yuki.live.android.decoder.BaseAudioDecoder;
import com.linecorp.yuki.live.android.decoder.BaseDecoder;
import com.linecorp.yuki.live.android.decoder.BaseVideoDecoder;
import com.linecorp.yuki.live.android.decoder.ChannelDecoder;
import com.linecorp.yuki.live.android.decoder.ChannelDecoders;
import com.linecorp.yuki.live.android.decoder.DecodingEventListener;
import com.linecorp.yuki.live.android.model.BroadcastInfo;
import com.linecorp.yuki.live.android.model.DebugParam;
import com.linecorp.yuki.live.android.model.PlayParam;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One instance serves as receiver channel listener, decoder lookup, audio listener, decoding event
 * listener and statistics source, so every callback path shares the fields below.
 */
@Keep
public class YukiPlayService
        implements YukiLiveSingletonService.ChannelListener, YukiLiveSingletonService.DecoderListener,
                   AudioEngine.AudioListener, DecodingEventListener, PlayLogger.PlayStatisticsSource {
    private static final String TAG = YukiPlayService.class.getSimpleName();
    private static final int    DEFAULT_START_BUFFER_LENGTH_MS = 500;
    private static final int    DEFAULT_RECOVER_BUFFER_LENGTH_MS = 2000;

    private Context mContext;
    /**
     * Single receiver shared by all channels; init creates its native instance, and release tears
     * it down.
     */
    private RTMPReceiver mRTMPReceiver = new RTMPReceiver();
    /**
     * Built in init with one slot per allowed channel; slots are indexed by the ChannelService UI
     * index, not by channel key.
     */
    private ChannelDecoders mDecoderService;
    /**
     * Surface used by the one-argument startReceiving; set by initialize and replaced by
     * setSurface.
     */
    private Surface mRenderSurface;
    private PlayParam mPlayParam;
    /**
     * Started in the constructor; its looper runs the receiver start and stop requests posted by
     * PlayServiceHandler.
     */
    private HandlerThread handlerThread = new HandlerThread("YukiPlayService");
    private PlayServiceHandler playServiceHandler;
    private String mUdid;
    private YukiPlayEventListener playEventListener;
    private YukiPlayVolumeListener playVolumeListener;
    /**
     * Created only when init runs with useLog true, which both public initializers pass.
     */
    private PlayLogger playLogger;
    /**
     * At most one update thread exists, tracking one channel; startDebugThread stops the previous
     * one before replacing it.
     */
    private DebugParamUpdateThread debugParamUpdateThread;
    private DebugParam debugParam;
    /**
     * Set true only by the one-argument startReceiving, so play event 1 starts the debug thread
     * only for channels started that way.
     */
    private boolean runDebugThread;

    /**
     * Message payload for the handler; stop requests carry a null info and useConnectionPool
     * false, since only the key is read for them.
     */
    final class ChannelRequest {
        int channelKey;
        BroadcastInfo info;
        boolean useConnectionPool;

        public ChannelRequest(int channelKey, BroadcastInfo info, boolean useConnectionPool) {
            this.channelKey = channelKey;
            this.info = info;
            this.useConnectionPool = useConnectionPool;
        }
    }

    /**
     * Splits channel setup: decoder work runs on the calling thread, while listener registration
     * and native receive start or stop run on the handler thread as message 0 or 1.
     */
    final class PlayServiceHandler extends Handler {
        private final YukiLiveSingletonService.DecoderListener mDecoderListener;

        /**
         * The constructor passes the enclosing service, so the cast always succeeds here.
         */
        public PlayServiceHandler(Looper looper, Object decoderListener) {
            super(looper);
            mDecoderListener = (YukiLiveSingletonService.DecoderListener)decoderListener;
        }

        /**
         * The UI slot is created first so uiIndex exists before decoders start, and the receive
         * request is posted last so no data arrives before a decoder and its listener are in
         * place.
         */
        public final void startChannel(int channelKey, BroadcastInfo info, boolean useConnectionPool, DecodingEventListener decoderListener, Surface surface) {
            final int uiIndex = ChannelService.instance().createNewUIChannel(channelKey, info.getUrl());
            mDecoderService.startDecoder(mPlayParam, surface, uiIndex, channelKey, info);
            mDecoderService.setListener(decoderListener, uiIndex);

            final ChannelRequest channelRequest = new ChannelRequest(channelKey, info, useConnectionPool);
            final Message message = obtainMessage(0, channelRequest);
            message.sendToTarget();
        }

        /**
         * Decoders are released and channel data removed before the audio check, so
         * isChannelReceiving already excludes this channel; the native stop happens later on the
         * handler thread.
         */
        public final void stopChannel(int channelKey, int uiIndex) {
            final ChannelRequest channelRequest = new ChannelRequest(channelKey, null, false);

            mDecoderService.stopDecoder(uiIndex);
            mDecoderService.releaseDecoder(uiIndex);
            ChannelService.instance().markChannelEnded(channelKey);
            ChannelService.instance().removeChannelData(channelKey);

            // 모든 channel이 다 종료가 되었을때 audio play를 중지한다.
            if (!isChannelReceiving() && AudioEngine.getInstance().isSpeakerRun()) {
                AudioEngine.getInstance().stopPlay();
            }

            final Message message = obtainMessage(1, channelRequest);
            message.sendToTarget();
        }

        /**
         * Registration precedes startReceiving and unregistration precedes stopReceiving, so
         * receiver callbacks for the key find this listener while packets flow.
         */
        @Override
        public final void handleMessage(Message msg) {
            final ChannelRequest channelRequest = (ChannelRequest)msg.obj;
            switch (msg.what) {
                case 0:
                    YukiLiveSingletonService.instance().registerDecoderListener(channelRequest.channelKey, mDecoderListener);
                    mRTMPReceiver.startReceiving(channelRequest.channelKey, channelRequest.info, mPlayParam.getSourcetype(),
                            -1, -1, -1, channelRequest.useConnectionPool, debugParam.getConnectionCount());
                    break;
                case 1:
                    YukiLiveSingletonService.instance().unregisterDecoderListener(channelRequest.channelKey, mDecoderListener);
                    mRTMPReceiver.stopReceiving(channelRequest.channelKey);
                    break;
            }
        }
    }

    /**
     * ChannelService and ChannelDecoders are both sized by getReceivingChannelMax, so any UI index
     * ChannelService hands out is a valid decoders index.
     */
    private void init(Context context, PlayParam playParam, boolean useLog) {
        mContext = context;
        mPlayParam = playParam;
        mUdid = playParam.getUdid();
        mRTMPReceiver.createInstance(100000, playParam.getReceivingChannelMax());

        mRTMPReceiver.addChannelListener(this);
        // Log initialization is keyed by the udid; release finalizes it with the same value.
        mRTMPReceiver.initializeLog_native(mUdid);
        ChannelService.instance().init(playParam.getReceivingChannelMax());
        mDecoderService = new ChannelDecoders(playParam.getReceivingChannelMax(), playParam.getSourcetype(), mRTMPReceiver);

        if (useLog) {
            YukiPlayNativeService.configure(playParam.getCms(), playParam.getServerZone());
            playLogger = new PlayLogger(context, playParam.getLogServerUrl(), this);
        }

        // AudioEngine is a shared singleton; release detaches this instance from it.
        AudioEngine.getInstance().initialize(context, this);
    }

    /**
     * Stores the surface that later one-argument startReceiving calls render to.
     */
    @Keep
    public void initialize(Context context, PlayParam playParam, Surface surface) {
        mRenderSurface = surface;

        init(context, playParam, true);
    }

    /**
     * Leaves mRenderSurface unset, so channels are expected to be started with
     * startReceiving(info, surface).
     */
    @Keep
    public void initializeMultiPlayer(Context context, PlayParam playParam) {
        init(context, playParam, true);
    }

    /**
     * Also updates mRenderSurface for later one-argument starts; the live decoder switches surface
     * only when the key maps to a slot and that slot has a video decoder.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Keep
    public void setSurface(Surface surface, int channelKey) {
        mRenderSurface = surface;
        ChannelDecoders decoderService = mDecoderService;
        final int uiIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);

        if (uiIndex >= 0) {
            BaseVideoDecoder videoDecoder = decoderService.decoders[uiIndex].videoDecoder;
            if (videoDecoder != null) {
                videoDecoder.setSurface(surface);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Same as stopReceiving: the channel's decoders and receiving are torn down, not suspended.
     */
    @Keep
    public void pause(int channelKey) {
        stopReceiving(channelKey);
    }

    /**
     * The debug thread stops first because it reads decoder slots that are nulled next. The
     * handler is created only in the constructor, so after release this object cannot start
     * channels again.
     */
    @Keep
    public void release() {
        stopDebugThread();
        ChannelDecoders decoderService = mDecoderService;
        if (decoderService != null) {
            for (int i = 0; i < decoderService.decoders.length; i++) {
                if (decoderService.decoders[i] != null) {
                    decoderService.decoders[i].release();
                    decoderService.decoders[i] = null;
                }
            }
        }

        if (playServiceHandler != null) {
            if (playServiceHandler.getLooper() != null) {
                // Quitting the looper and removing messages 0 and 1 may drop start or stop
                // requests not yet handled.
                playServiceHandler.getLooper().quitSafely();
            }

            playServiceHandler.removeMessages(0);
            playServiceHandler.removeMessages(1);
            playServiceHandler = null;
        }

        playEventListener = null;

        // Harmless second call: stopDebugThread nulls the field, so it returns at once here.
        stopDebugThread();

        if (playLogger != null) {
            playLogger.stop();
        }

        AudioEngine.getInstance().release(this);
        // Clears every channel entry, so key lookups fail afterwards.
        ChannelService.instance().channelMap.clear();
        mRTMPReceiver.release();
        mRTMPReceiver.removeChannelListener(this);
        mRTMPReceiver.finalizeLog_native(mUdid);
        YukiLiveSingletonService.instance().removeDecoderListeners(this);
        mContext = null;
    }

    /**
     * Passing null stops the update thread. A non-null param replaces only the field, so a running
     * update thread keeps writing to the DebugParam it was started with.
     */
    @Keep
    public void setDebugParam(DebugParam param) {
        debugParam = param;

        if (param == null) {
            if (debugParamUpdateThread != null) {
                debugParamUpdateThread.stopUpdating();
                debugParamUpdateThread = null;
            }
        } else {
            if (debugParamUpdateThread != null) {
            }
        }

    }

    /**
     * Returns the new channel key, or -1 when info is null, its URL is empty, or the receiver
     * yields a negative key. This variant renders to mRenderSurface, arms the debug thread and
     * resets the logger to Init.
     */
    @Keep
    public int startReceiving(BroadcastInfo channelInfo) {
        if (channelInfo != null && !channelInfo.getUrl().isEmpty()) {
            int channelKey = mRTMPReceiver.generateChannelKey();
            DebugLog.logDebug(TAG, "[RTMPPlayer] startChannelReceiving - channelInfo: " + channelInfo.getUrl() + ", channelKey generated: " + channelKey);

            if (channelKey < 0) {
                DebugLog.logDebug(TAG, "[RTMPPlayer] generated channel key is invalid.");
                return -1;
            }

            playServiceHandler.startChannel(channelKey, channelInfo, debugParam.getUseConnectionPool(), this, mRenderSurface);
            runDebugThread = true;
            if (playLogger != null) {
                // The logger's frameRate field carries the channel key; takePlayStatistics passes
                // it back to the receiver as the key for rate and round-trip queries.
                playLogger.frameRate = channelKey;
                playLogger.changeState(PlayLogger.PlayState.Init, 0);
            }

            return channelKey;
        }

        return -1;
    }

    /**
     * Same result rules as the one-argument form, but it renders to the given surface and leaves
     * the debug thread disarmed and the logger untouched.
     */
    @Keep
    public int startReceiving(BroadcastInfo channelInfo, Surface surface) {
        if (channelInfo != null && !channelInfo.getUrl().isEmpty()) {
            int channelKey = mRTMPReceiver.generateChannelKey();
            DebugLog.logDebug(TAG, "[RTMPPlayer] startChannelReceiving - channelInfo: " + channelInfo.getUrl() + ", channelKey generated: " + channelKey);

            if (channelKey < 0) {
                DebugLog.logDebug(TAG, "[RTMPPlayer] generated channel key is invalid.");
                return -1;
            }

            playServiceHandler.startChannel(channelKey, channelInfo, debugParam.getUseConnectionPool(), this, surface);
            runDebugThread = false;
            return channelKey;
        }

        return -1;
    }

    /**
     * Keys that map to no slot, or to a slot outside the channel limit, are ignored. Any update
     * thread is stopped, even if it tracked another channel.
     */
    @Keep
    public void stopReceiving(int channelKey) {
        final int uiIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
        DebugLog.logDebug(TAG, "[RTMPPlayer] stopChannelReceiving - channel index: " + uiIndex + ", channelKey: " + channelKey);

        if (uiIndex < 0 || uiIndex >= mPlayParam.getReceivingChannelMax()) {
            return ;
        }

        if (debugParamUpdateThread != null) {
            debugParamUpdateThread.stopUpdating();
            debugParamUpdateThread = null;
        }
        runDebugThread = false;
        playServiceHandler.stopChannel(channelKey, uiIndex);
    }

    /**
     * Delegates directly to the receiver; decoder slots are left as they are.
     */
    public boolean restartReceiving(int channelKey) {
        DebugLog.logDebug(TAG, "[RTMPPlayer] restartChannelReceiving - channelKey: "+channelKey);
        boolean ret = mRTMPReceiver.restartReceiving(channelKey);
        return ret;
    }

    /**
     * No-op for an unknown key or a slot with no audio decoder.
     */
    @Keep
    public void setMute(int channelKey, boolean enable) {
        final int i = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
        if (i < 0 || i >= mPlayParam.getReceivingChannelMax()) {
            return;
        }

        if (mDecoderService.decoders[i] != null && mDecoderService.decoders[i].audioDecoder != null) {
            mDecoderService.decoders[i].audioDecoder.setMute(enable);
        }
    }

    @Keep public void setPlayEventListener(YukiPlayEventListener listener) {
        DebugLog.logDebug(TAG, "[RTMPPlayer] set PlayEventlistener:" + listener);
        playEventListener = listener;
    }

    /**
     * Passing null unregisters the mixer level callback. Otherwise the digits in the mixer tag are
     * parsed as the channel number, for example "ch12" gives 12, and only the first level is
     * reported; a tag with no digits makes parseInt throw.
     */
    @Keep
    public void setPlayVolumeListener(YukiPlayVolumeListener listener, long updatePeriodUs) {
        playVolumeListener = listener;

        AudioEngine.getInstance().setVolumeListener(
            (listener == null) ? null : new AudioMixer.LevelListener() {
                @Override
                public void onLevels(String tag, int[] levels) {
                    if (playVolumeListener != null) {
                        int channelNumber = Integer.parseInt(tag.replaceAll("[^0-9]", ""));
                        playVolumeListener.onVolume(channelNumber, levels[0]);
                    }
                }
            },
            updatePeriodUs
        );
    }

    @Keep
    public void setExtraLog(String extraLog) {
        mRTMPReceiver.setExtraLog_native(mRTMPReceiver.nativeHandle, mUdid, extraLog);
    }

    @Keep
    public void clearExtraLog() {
        mRTMPReceiver.clearExtraLog_native(mRTMPReceiver.nativeHandle, mUdid);
    }

    @Override
    public void onAudioRecorded(byte[] buffer, int length, long pts, int sampleRate, int sampleFormatBits) {

    }

    @Override
    public void onAudioPlayed(byte[] buffer, int offset, int length) {

    }

    /**
     * Decoded PCM is handed to the shared AudioEngine under the decoder's unique key; this object
     * does no buffering of its own.
     */
    @Override
    public void onAudioDecoded(String uniqueKey, byte[] pcmBytes, int sampleRate, int length, int ptsOffset) {
        AudioEngine.getInstance().playAudio(uniqueKey, pcmBytes, sampleRate, length, ptsOffset);
    }

    /**
     * The logger enters Buffering whether or not it is running, unlike onBufferingFinished below.
     */
    public void onBufferingStarted(int channelKey) {
        DebugLog.logDebug(TAG, "[BufferedPacketQueue] onBufferStarted event is arrived.");
        if (playEventListener != null) {
            playEventListener.onBufferingStarted(channelKey);
        }

        if (playLogger != null) {
            playLogger.changeState(PlayLogger.PlayState.Buffering, 0);
        }
    }

    @Override
    public void onBufferingFinished(int channelKey) {
        DebugLog.logDebug(TAG, "[BufferedPacketQueue] onBufferFinished event is arrived.");
        if (playEventListener != null) {
            playEventListener.onBufferingFinished(channelKey);
        }

        // Play is restored only while the logger runs, which starts at the first decoded audio
        // frame.
        if (playLogger != null && playLogger.isRunning()) {
            playLogger.changeState(PlayLogger.PlayState.Play, 0);
        }
    }

    @Override
    public void onChannelCauseError(int channelKey, int errCode) {
        DebugLog.logDebug(TAG, "[RTMPPlayer] onChannelCauseError errorCode:" + errCode);
        if (playEventListener != null) {
            playEventListener.onChannelCauseError(channelKey, errCode);
        }
    }

    @Override
    public void onChannelStarted(int channelKey) {
        DebugLog.logDebug(TAG, "[RTMPPlayer] onChannelStarted playerEventListener:" + playEventListener);
        if (playEventListener != null) {
            playEventListener.onChannelStarted(channelKey);
        }
    }

    /**
     * The Stop state with its reason is recorded before the logger stops, so it is the last state
     * logged.
     */
    @Override
    public void onChannelClosed(int channelKey, int reason) {
        DebugLog.logDebug(TAG, "[RTMPPlayer] onChannelClosed channelKey:" + channelKey + "  reason:" + reason);
        if (playEventListener != null) {
            playEventListener.onChannelClosed(channelKey, reason);
        }

        if (playLogger != null) {
            playLogger.changeState(PlayLogger.PlayState.Stop, reason);
            playLogger.stop();
        }
    }

    /**
     * The status is stored in the entry's reserved field; an unknown key skips that but still
     * reaches the listener and debugParam.
     */
    @Override
    public void onChannelStatusChanged(int channelKey, int status) {
        DebugLog.logDebug(TAG, "[RTMPPlayer] onChannelStatusChanged channelKey:" + channelKey + "  status:" + status);
        ChannelService.ChannelEntry entry = ChannelService.instance().channelMap.get(channelKey);
        if (entry != null) {
            entry.reserved = status;
        }

        if (playEventListener != null) {
            playEventListener.onChannelStatusChanged(channelKey, status);
        }

        debugParam.setCurrentChannelStatus(status);
    }

    /**
     * Event 1 resumes a started slot's decoders, starts the speaker if it is not running, and
     * starts the debug thread if armed. Event 2 tears the channel down through the handler.
     * Unknown keys return early without notifying the app listener.
     */
    @Override
    public void onChannelPlayEvent(int channelKey, int event) {
        DebugLog.logDebug(TAG, "[RTMPPlayer] onChannelPlayEvent channelKey:" + channelKey + "  event:" + event);
        final int uiIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
        if (uiIndex < 0) {
            DebugLog.logWarning(TAG, "[ChannelPlayEvent] Invalid channel key received: " + channelKey);
            return;
        }

        if (event == 1) {
            if (mDecoderService.decoders[uiIndex] != null && mDecoderService.decoders[uiIndex].started) {
                ChannelDecoder decoder = mDecoderService.decoders[uiIndex];
                decoder.paused = false;
                BaseDecoder videoDecoder = decoder.videoDecoder;
                if (videoDecoder != null) {
                    videoDecoder.start();
                }
                BaseDecoder audioDecoder = decoder.audioDecoder;
                if (audioDecoder != null) {
                    audioDecoder.start();
                }
                // Clears the flag set by the restart checks in onDecoderDequeue, so drift and
                // delay checks apply again after resuming.
                decoder.closed = false;
                decoder.statusLogger.start();
            }

            if (!AudioEngine.getInstance().isSpeakerRun()) {
                AudioEngine.getInstance().startPlay();
            }

            if (runDebugThread) {
                startDebugThread(channelKey);
            }
        } else if (event == 2) {
            // Unlike stopReceiving, this path leaves the debug update thread running.
            playServiceHandler.stopChannel(channelKey, uiIndex);
        }

        debugParam.setCurrentPlayState(event);

        if (playEventListener != null) {
            playEventListener.onChannelPlayEvent(channelKey, event);
        }
    }

    /**
     * Returns null before init, for a key with no slot, or for an empty slot; the receiver reaches
     * this through the listener registered in handleMessage.
     */
    @Override
    public BaseVideoDecoder getVideoDecoder(int channelKey) {
        final ChannelDecoders decoderService = mDecoderService;
        BaseVideoDecoder videoDecoder = null;
        if (decoderService != null) {
            final int uiIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
            DebugLog.logDebug("PlayerDecoderService", "[MultiChannelPlayLog] getVideoDecoder index: " + uiIndex);
            if (uiIndex >= 0 && decoderService.decoders[uiIndex] != null) {
                videoDecoder = decoderService.decoders[uiIndex].videoDecoder;
            } else {
                DebugLog.logDebug("PlayerDecoderService", "[MultiChannelPlayLog] getVideoDecoder failed channelKey: " + channelKey);
            }
        }

        return videoDecoder;
    }

    /**
     * Same lookup rules as getVideoDecoder, returning the slot's audio decoder.
     */
    @Override
    public BaseAudioDecoder getAudioDecoder(int channelKey) {
        final ChannelDecoders decoderService = mDecoderService;
        BaseAudioDecoder audioDecoder = null;
        if (decoderService != null) {
            final int uiIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
            DebugLog.logDebug("PlayerDecoderService", "[MultiChannelPlayLog] getAudioDecoder index: " + uiIndex);
            if (uiIndex >= 0 && decoderService.decoders[uiIndex] != null) {
                audioDecoder = decoderService.decoders[uiIndex].audioDecoder;
            } else {
                DebugLog.logDebug("PlayerDecoderService", "[MultiChannelPlayLog] getAudioDecoder failed channelKey: " + channelKey);
            }
        }

        return audioDecoder;
    }

    @Override
    public void onFirstVideoFrameDecoded(int channelKey, int index) {
        // Connection time comes from the receiver's first video timestamp for this key.
        debugParam.setVideoConnectionTime(mRTMPReceiver.getFirstVideoTime(channelKey));

        if (playEventListener != null) {
            playEventListener.onFirstVideoFrame(channelKey);
        }
    }

    /**
     * The first decoded audio frame, not video, is what moves the logger to Play and starts it.
     */
    @Override
    public void onFirstAudioFrameDecoded(int channelKey, int index) {
        if (playLogger != null) {
            playLogger.changeState(PlayLogger.PlayState.Play, 0);
            playLogger.start();
        }

        debugParam.setAudioConnectionTime(mRTMPReceiver.getFirstAudioTime(channelKey));

        if (playEventListener != null) {
            playEventListener.onFirstAudioFrame(channelKey);
        }
    }

    @Override
    public void onLastFrameRendered(int channelKey, int index) {

    }


    /**
     * Only error code 105 reaches the app listener; every other code is only logged.
     */
    @Override
    public void onDecoderError(int channelKey, int index, int errCode, String errMsg, boolean critical) {
        DebugLog.logDebug(TAG, "[RTMPPlayer] onDecoderError  errCode:" + errCode + "  msg:" + errMsg);
        if (playEventListener != null) {
            if (errCode == 105) {
                playEventListener.onStartDecoderError(channelKey);
            }
        }
    }

    @Override
    public void onNeedToRestartReceiving(int channelKey) {
        // Negative keys, such as the -1 from channelKeyFromUIIndex, are ignored.
        if (channelKey >= 0)
            restartReceiving(channelKey);
    }

    /**
     * Runs on each dequeue of a slot's decoder, in three steps: restart on audio/video render
     * drift, restart on buffered delay over the limit, then shift first-frame output when queues
     * run long. Each restart sets closed, so a slot triggers at most one restart until play event
     * 1 clears it.
     */
    @Override
    public void onDecoderDequeue(int uiIndex) {
        ChannelDecoder decoder = mDecoderService.decoders[uiIndex];
        if (decoder != null) {
            // 1. audio, video buffered packet diff check method
            final long lastAudioRenderPtsUs = decoder.getAudioLastRenderPtsUs();
            final long lastVideoRenderPtsUs = decoder.getVideoLastRenderPtsUs();
            final long differencePts = lastVideoRenderPtsUs - lastAudioRenderPtsUs;
            // For example, video pts 25,000,000 against audio pts 12,000,000 gives a difference of
            // 13,000,000, which exceeds the bound and triggers a restart.
            if (!decoder.closed && Math.abs(differencePts) > 10000000L) {
                DebugLog.logDebug(ChannelDecoder.logTag, "restartReceiving because differencePts is very large at channel " + decoder.uiIndex + "  diff:" + differencePts);
                decoder.closed = true;
                decoder.stats.restartCount++;
                // The listener is handed the channel key that maps to decoder.uiIndex, or -1 if
                // none does, which onNeedToRestartReceiving ignores.
                decoder.listener.onNeedToRestartReceiving(channelKeyFromUIIndex(decoder.uiIndex));
            }

            // 2. check current play delay method
            if (!decoder.closed && decoder.playDelayLimitMs > 0 && decoder.getBufferedTimeMs() > decoder.playDelayLimitMs) {
                // Checked only when playDelayLimitMs is positive and no restart was already
                // triggered in step 1.
                DebugLog.logDebug(ChannelDecoder.logTag, "restartReceiving because delay time is larger than limit at channel " + decoder.uiIndex + "  " + decoder.getBufferedTimeMs());
                decoder.closed = true;
                decoder.stats.restartCount++;
                decoder.listener.onNeedToRestartReceiving(channelKeyFromUIIndex(decoder.uiIndex));
            }

            // 3. adjust buffer length when delay limit reached
            final long current = System.currentTimeMillis();
            // A missing decoder counts as zero buffered time; getBufferedDuration is divided by
            // 1000 to compare with the millisecond limit.
            final long audioBufferedTimeMs = decoder.audioDecoder == null ? 0 : decoder.audioQueue.getBufferedDuration() / 1000;
            final long videoBufferedTimeMs = decoder.videoDecoder == null ? 0 : decoder.videoQueue.getBufferedDuration() / 1000;
            if (Math.max(audioBufferedTimeMs, videoBufferedTimeMs) > decoder.playDelayLimitMs) {
                // For example, audio 3000 ms, video 2500 ms, limit 2000 ms and bufferLengthUs
                // 500,000 give a max of 3000, which exceeds the limit, so adjustMs = 2500 - 500 =
                // 2000.
                final long adjustMs = Math.min(audioBufferedTimeMs, videoBufferedTimeMs) - decoder.bufferLengthUs / 1000;
                // Rate limit: an adjustment applies only when more than adjustMs milliseconds have
                // passed since startTimeMs, which is then reset to now.
                if (adjustMs > 0 && current - decoder.startTimeMs > adjustMs) {
                    decoder.startTimeMs = current;

                    if (decoder.videoDecoder != null) {
                        decoder.videoDecoder.adjustFirstFrameOutputMsec(adjustMs);
                    }

                    if (decoder.audioDecoder != null) {
                        decoder.audioDecoder.adjustFirstFrameOutputMsec(adjustMs);
                    }

                    DebugLog.logDebug(ChannelDecoder.logTag, "adjust delay because many packet queueing " + decoder.uiIndex + "  video:" + decoder.getVideoQueueSize() +
                                                                "  audio:" + decoder.getAudioQueueSize() + "  storeAudio:" + audioBufferedTimeMs +
                                                                "  storeVideo:" + videoBufferedTimeMs + "  adjustTimeMs:" + adjustMs);
                }
            }
        }
    }

    /**
     * Linear scan over the current keys; returns the first key mapped to uiIndex, or -1 if none
     * is.
     */
    private int channelKeyFromUIIndex(int uiIndex) {
        for (int key : ChannelService.instance().getAllChannelKeySet()) {
            if (ChannelService.instance().getChannelUIIndexFromChannelKey(key) == uiIndex) {
                return key;
            }
        }
        return -1;
    }

    @Override
    public void onPlayTimeChanged(int sec) {

    }

    @Override
    public void onMusicStatusChanged(int status) {

    }

    @Override
    public void onDecoderReleased(int channelKey, int index) {

    }

    /**
     * Frame size is stored in the logger for its own reports before the app is told.
     */
    @Override
    public void onVideoSizeChanged(int channelKey, int width, int height) {
        DebugLog.logDebug(TAG, "onVideoSizeChanged channelKey:" + channelKey + " width height: " + width + ", " + height);
        if (playLogger != null) {
            playLogger.frameWidth = width;
            playLogger.frameHeight = height;
        }
        if (playEventListener != null) {
            playEventListener.onVideoSizeChanged(channelKey, width, height);
        }
    }

    /**
     * True while ChannelService holds any channel key, so a channel counts from startChannel until
     * stopChannel removes its data.
     */
    public boolean isChannelReceiving() {
        boolean isReceiving = ChannelService.instance().getAllChannelKeySet().size() > 0;
        return isReceiving;
    }

    /**
     * The udid is always filled in. Timing fields come only when a logger exists, and URL and
     * timing fields only when a DebugParam is set.
     */
    @Override
    public PlayLogger.PlayStatistics takePlayStatistics() {
        PlayLogger.PlayStatistics statistics = new PlayLogger.PlayStatistics();
        statistics.uniqueQuery = mUdid;
        if (playLogger != null) {
            // timestamp
            final TimeZone utc = TimeZone.getTimeZone("UTC");
            // UTC timestamp with milliseconds and a literal Z suffix; Locale.ENGLISH keeps the
            // digits ASCII.
            final DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(utc);
            statistics.timestamp = simpleDateFormat.format(new Date());

            statistics.mediaBytes = 2000;

            // playLogger.frameRate holds the channel key set in the one-argument startReceiving.
            statistics.transferRate = mRTMPReceiver.getChannelReceivingRate(playLogger.frameRate);
            statistics.roundTripTime = mRTMPReceiver.getRoundTripTime(playLogger.frameRate);
        }

        if (debugParam != null) {
            String url = debugParam.getUrl();
            if (url != null) {
                statistics.url = url;
                String[] split = url.split("/");
                statistics.sessionId = (split != null && split.length > 2) ?
                        String.format("/%s/%s", split[split.length - 2], split[split.length - 1]) : "";
                split = url.split(":");
                statistics.playerType = (split != null && split.length > 0) ?
                        split[0] : "";
            }

            final long playTimeUs = debugParam.getPlayTimeUs();
            // Play time is divided by 1000, so 12,345,000 becomes 12345.
            statistics.position = (int)(playTimeUs / 1000);

            final long audioTimeUsOffset = debugParam.getCurrentAudioBufferTimeUs();
            final long videoTimeUsOffset = debugParam.getCurrentVideoBufferTimeUs();
            final long ioTimeUsOffset = Math.min(audioTimeUsOffset, videoTimeUsOffset);
            // The cast binds before the division, so the smaller buffer time is narrowed to int
            // and then divided; for example, 1,500,000 gives 1500.
            int receivedBytes = (int)ioTimeUsOffset / 1000;
            statistics.receivedBytes = receivedBytes;
        }

        return statistics;
    }

    @Keep
    public interface YukiPlayVolumeListener {
        void onVolume(int channelKey, int level);
    }

    @Keep
    public interface YukiPlayEventListener {
        void onChannelStarted(int channelKey);
        void onVideoSizeChanged(int channelKey, int width, int height);
        void onFirstVideoFrame(int channelKey);
        void onFirstAudioFrame(int channelKey);
        void onChannelPlayEvent(int channelKey, int playEvent);
        void onChannelClosed(int channelKey, int reason);
        void onChannelCauseError(int channelKey, int errCode);
        void onBufferingStarted(int channelKey);
        void onBufferingFinished(int channelKey);
        void onStartDecoderError(int channelKey);
        void onChannelStatusChanged(int channelKey, int status);
    }

    /**
     * Unknown keys return without touching the current thread; otherwise the old thread is stopped
     * and joined before a new one starts with the current debugParam.
     */
    private void startDebugThread(int channelKey) {
        final int uiIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
        if (uiIndex < 0) {
            DebugLog.logWarning(TAG, "[ChannelPlayEvent] Invalid channel key received: " + channelKey);
            return;
        }
        final String url = ChannelService.instance().getChannelUrl(channelKey);
        stopDebugThread();
        debugParamUpdateThread = new DebugParamUpdateThread(debugParam, channelKey, uiIndex);
        debugParamUpdateThread.start();
        // Records the channel URL on the shared DebugParam; takePlayStatistics later reads it for
        // url, sessionId and playerType.
        debugParamUpdateThread.debugParam.setUrl(url);
    }

    /**
     * Blocks until the update thread exits, which takes at most about one 100 ms sleep plus one
     * polling pass.
     */
    private void stopDebugThread() {
        if (debugParamUpdateThread != null) {
            debugParamUpdateThread.stopUpdating();
            debugParamUpdateThread = null;
        }
    }

    /**
     * Polls its slot about every 100 ms and copies render pts, play time, buffer times, queue
     * sizes and frame rate into DebugParam. The slot is re-read on each pass, so a slot released
     * elsewhere yields zeros.
     */
    final class DebugParamUpdateThread extends Thread {
        DebugParam debugParam;
        int channelKey;
        int channelIndex;

        @Override
        public final void run() {
            // running is volatile and starts true, so a stop requested before this loop begins
            // is not lost.
            int second = 0;
            while (running) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                ++second;
                debugParam.setLastRenderVideoPtsUs(
                    mDecoderService.decoders[channelIndex] == null ?
                        0 :
                        mDecoderService.decoders[channelIndex].getVideoLastRenderPtsUs()
                );
                debugParam.setLastRenderAudioPtsUs(
                    mDecoderService.decoders[channelIndex] == null ?
                        0 :
                        mDecoderService.decoders[channelIndex].getAudioLastRenderPtsUs()
                );
                debugParam.setPlayTimeUs(
                    mDecoderService.decoders[channelIndex] == null ?
                        0 :
                        mDecoderService.decoders[channelIndex].getVideoPlayTimeUs()
                );
                debugParam.setCurrentVideoBufferTimeUs(
                    mDecoderService.decoders[channelIndex] == null ?
                        0 :
                        mDecoderService.decoders[channelIndex].videoTimeUs
                );
                debugParam.setCurrentAudioBufferTimeUs(
                    mDecoderService.decoders[channelIndex] == null ?
                        0 :
                        mDecoderService.decoders[channelIndex].audioTimeUs
                );
                debugParam.setCurrentVideoBufferSize(
                    mDecoderService.decoders[channelIndex] == null ?
                        0 :
                        mDecoderService.decoders[channelIndex].getVideoQueueSize()
                );
                debugParam.setCurrentAudioBufferSize(
                    mDecoderService.decoders[channelIndex] == null ?
                        0 :
                        mDecoderService.decoders[channelIndex].getAudioQueueSize()
                );

                // Every tenth pass, roughly once per second, queries the receiving rate by channel
                // key and stores it under index 0.
                if (second >= 10) {
                    int receivingRate = mRTMPReceiver.getChannelReceivingRate(channelKey);
                    debugParam.setReceivingRate(0, receivingRate);
                    second = 0;
                }

                debugParam.setFrameRatePerSecond(
                    (mDecoderService.decoders[channelIndex] != null && mDecoderService.decoders[channelIndex].videoDecoder != null) ?
                    mDecoderService.decoders[channelIndex].videoDecoder.getFrameRatePerSecond() : 0
                );
            }

            DebugLog.logDebug(TAG, "[DebugParam] Exiting param update thread.");
        }

        public DebugParamUpdateThread(DebugParam debugParam, int channelKey, int channelIndex) {
            this.debugParam = debugParam;
            this.channelKey = channelKey;
            this.channelIndex = channelIndex;
        }

        private volatile boolean running = true;

        /**
         * Waits for the loop to finish; an interrupted join prints the trace and returns without
         * waiting further.
         */
        public final void stopUpdating() {
            running = false;

            try {
                join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The thread must be started first, because HandlerThread.getLooper returns null for a thread
     * that is not running.
     */
    public YukiPlayService() {
        handlerThread.start();
        playServiceHandler = new PlayServiceHandler(handlerThread.getLooper(), this);
    }
}
