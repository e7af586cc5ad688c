/*
 * Drives one live broadcast from preview setup to the end screen. attachPreview builds the
 * streaming and camera-effect engine around a texture view. startStream uploads or copies a cover
 * image, then starts the countdown animation together with registerStream, and connectRtmp2 opens
 * the RTMP session whose status callbacks lead to onRtmpConnected and onRtmpSendingStarted. A
 * single StreamState field, changed only through transitionState, records progress; once it is
 * Ended no further transition is accepted and callers fall back to endStream2. The isCancelled
 * flag is checked by the registration callback, the countdown end and the send retries, so a
 * cancelled start winds down instead of going on air. Suspension and ending are confirmed by
 * polling the server status, and engine callbacks post UI work to a main-looper handler.
 */
package com.linecorp.linecast.p7creator;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.linecorp.andromeda.render.view.RenderTextureView;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ChannelStreamOnAirView;
import com.linecorp.linecast.apiclient.p7model.ChannelStreamRegistrationRequest;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.EquipItemView;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.OnAirRegisterRequest;
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.RecorderSettingView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.StreamOnAirView;
import com.linecorp.linecast.apiclient.p7model.StreamingQuality;
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo;
import com.linecorp.linecast.apiclient.p7model.SubStreamRecorderView;
import com.linecorp.linecast.apiclient.p7model.TestStreamSettingView;
import com.linecorp.linecast.apiclient.p7model.UserTinyView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.Gender;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiclient.p7model.extension.StreamingQualityExtensionKt;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.apiservice.OnAirService;
import com.linecorp.linecast.apiservice.RelayPoller;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.network.obs.ObsClient;
import com.linecorp.linecast.p7chat.BlockListManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.VipActiveUserManager;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7creator.common.StreamQuality;
import com.linecorp.linecast.p7creator.filtersticker.FilterType;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.prototype.VoiceEffectListFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingDialogFragment;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingResultDialogFragment;
import com.linecorp.linecast.util.AppPreferences;
import com.linecorp.linecast.yuki.debugging.debug.DebugPreferences;
import com.linecorp.linecast.yuki.debugging.debug.DebugState;
import com.linecorp.yuki.andromeda.video.filter.FilterScene;
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents;
import com.linecorp.yuki.camera.effect.android.model.EffectConfig;
import com.linecorp.yuki.camera.effect.android.model.EffectOptions;
import com.linecorp.yuki.camera.effect.android.preview.ContentVideoFilter;
import com.linecorp.yuki.content.android.ContentService;
import com.linecorp.yuki.content.android.common.Dimensions;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.live.android.YukiLiveConstants;
import com.linecorp.yuki.live.android.YukiLiveService;
import com.linecorp.yuki.live.android.YukiLiveServiceFactory;
import com.linecorp.yuki.live.android.model.AspectRatio;
import com.linecorp.yuki.live.android.model.BroadcastInfo;
import com.linecorp.yuki.live.android.model.ChannelParam;
import com.linecorp.yuki.live.android.model.EncoderPreset;
import com.linecorp.yuki.live.android.model.LiveParam;
import com.linecorp.yuki.sensetime.model.SkipFramePolicy;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts both as the broadcasting-view contract the screen uses and as the engine's live and
 * collaboration listener, so session, channel, collaboration and block callbacks all arrive on
 * this one object; several fields are package-visible and the static helpers at the end also
 * operate on a passed-in controller.
 */
public class BroadcastStreamController implements BroadcastingView, YukiLiveService.YukiLiveCollaboEventListener {
    static final String TAG = "n";

    /**
     * Fixed capture rate handed to the camera effect options; the effect service's own fps is
     * later set from whichever encoder preset is active.
     */
    private final int frameRate = 24;

    private final int tryCount = 5;
    /**
     * maxChannels and timeoutSec feed the ChannelParam built in attachPreview: up to 10 receiving
     * channels with a 4 second default timeout.
     */
    private final int maxChannels = 10;
    private final int timeoutSec = 4;


    BroadCastingMainActivity activity = null;
    LiveChatFragment chatFragment = null;
    BroadCastingStatusFragment statusFragment = null;
    private BroadCastingCameraFragment cameraFragment = null;
    BroadCastingMenuFragment menuFragment = null;
    private BroadCastingInvitationFragment invitationFragment = null;
    private BroadcastingView.ShareUrlLoader shareUrlLoader;
    boolean isStopped = false;
    /**
     * Defaults read by registerStream; a null accessPolicy falls back to PUBLIC there.
     */
    AccessPolicy accessPolicy = AccessPolicy.PUBLIC;
    /**
     * Set through setMuted and returned by isAllowed. registerStream sends its inverse, and
     * updateMaxTimeMessage picks the archive OFF limit when it is true and the ON limit otherwise.
     */
    Boolean offDurationMode = false;
    /**
     * Filled by the cover upload or copy callbacks just before registerStream; when no cover step
     * succeeds it is sent as whatever it held, null on a first start.
     */
    private OnAirRegisterRequest.CoverImageInfo coverImageInfo;
    /**
     * Stored by setOnAirDuration and sent by registerStream as the on-air duration, with null sent
     * as 0.
     */
    private Long reservationId;
    private LiveMode liveMode = LiveMode.NULL;
    String description;
    TestStreamSettingView testStreamSetting;

    /**
     * Steps of one broadcast in order. isStreaming, isEnded and
     * startSendRtmpWithHideCountdownAnimation compare ordinals, so the declaration order is part
     * of the logic: moving or inserting a constant changes which states count as connected,
     * streaming or ended.
     */
    enum StreamState {
        Prepare, PrepareResume,
        Register, Resume,
        RTMPConnecting, RTMPConnected,
        Streaming,
        WaitSuspended, WaitEnded,
        Ended,
    }

    /**
     * Starts at Prepare and is written only by transitionState, which freezes it once Ended is
     * reached.
     */
    StreamState state = StreamState.Prepare;
    private final SkipFramePolicy skipFramePolicy = SkipFramePolicy.ONE_THIRD;
    private CommonCameraEffectService cameraEffectService;
    private DebugPreferences debugSettings = null;

    /**
     * isRtmpStarted gates the timeOffset calculation and is cleared by prepareScreen. isCancelled
     * is set by cancelStartStream and showStartErrorDialog and makes pending steps end or reset
     * instead of continuing. needsNetworkNotice is set by doResume so the next
     * onRtmpSendingStarted shows a single network toast.
     */
    boolean isRtmpStarted = false;
    boolean isCancelled = false;
    boolean needsNetworkNotice = false;

    /**
     * Created by attachPreview. prepareScreen, handleResume and every streaming step dereference
     * it, so attachPreview must have returned true before any of them runs.
     */
    YukiLiveService liveService;

    /**
     * Main-looper handler; engine callbacks post UI work through it, the status notice is shown
     * and hidden through it, and PlayInfoLoadTask and SendRtmpRetryAction are scheduled on it.
     */
    final Handler handler;

    /**
     * Built lazily on the first startStatusPolling and reused afterwards, so it keeps the stream
     * id it was built with; statusPollFailures is shared by its success and error paths and reset
     * at each start.
     */
    private RelayPoller<OnAirStatusView> statusPoller;
    /**
     * Built on the first onRtmpSendingStarted and reused on later starts, so it also keeps the id
     * it was first given.
     */
    private RelayPoller currentInfoPoller;
    private int statusPollFailures = 0;

    /**
     * Only stores collaborators and builds local state; the streaming engine is not created until
     * attachPreview. userView is a minimal user record holding the session's id, name and profile
     * image, with its remaining fields blank, zero or NONE.
     */
    public BroadcastStreamController(
            BroadCastingMainActivity parentActivity,
            LiveChatFragment chatFragment,
            BroadCastingStatusFragment statusFragment,
            BroadCastingCameraFragment cameraFragment,
            BroadCastingMenuFragment menuFragment,
            BroadCastingInvitationFragment invitationFragment) {

        Logger.debug(TAG, "ctor");
        activity = parentActivity;
        this.chatFragment = chatFragment;
        this.statusFragment = statusFragment;
        this.cameraFragment = cameraFragment;
        this.menuFragment = menuFragment;
        this.invitationFragment = invitationFragment;

        // Posted runnables run on the main thread no matter which thread posts them.
        handler = new Handler(Looper.getMainLooper());


        AppPreferences pref = LineCastApp.getSession();
        userView = new UserTinyView(pref.getUserId(), pref.getUserName(), pref.getProfileImageUrl(), "", 0, 0, Gender.NONE, "", new EquipItemView(0L, 0L, 0L), 0L, false, "", "");

        debugSettings = new DebugPreferences(activity);
    }

    @Override
    public final void setOnAirDuration(Long reservationId) {
        // The value goes into reservationId, which registerStream sends as the on-air duration.
        this.reservationId = reservationId;
    }

    @Override
    public final void setTitle(String description) {
        // Stored in description; getLiveTitle reads the title from broadcastSettings, not from
        // this field.
        this.description = description;
    }

    @Override
    public final StreamingUrlInfo getUrlInfo() {
        return urlInfo;
    }

    @Override
    public final ObsInfo getObsInfo() {
        return obsInfo;
    }

    @Override
    public final void release() {
        // Clearing obsInfo makes the next startStream skip the OBS copy branch and go on to the
        // local-file or session-image cover paths.
        obsInfo = null;
    }

    @Override
    public final TestStreamSettingView getTestStreamSetting() {
        return testStreamSetting;
    }

    @Override
    public final UserView getUser() {
        return userView;
    }

    @Override
    public final PlayInfoView getPlayInfo() {
        return playInfo;
    }

    @Override
    public final AccessPolicy getAccessPolicy() {
        return accessPolicy;
    }

    @Override
    public final void setAccessPolicy(AccessPolicy accessPolicy) {
        this.accessPolicy = accessPolicy;
    }

    @Override
    public final Boolean isAllowed() {
        // Returns the flag stored by setMuted.
        return offDurationMode;
    }

    @Override
    public final void setMuted(Boolean offDurationMode) {
        this.offDurationMode = offDurationMode;
    }

    @Override
    public final CommonCameraEffectService getCameraEffectService() {
        return cameraEffectService;
    }

    @Override
    public final YukiLiveService getLiveService() {
        return liveService;
    }

    @Override
    public final LiveMode getLiveMode() {
        return liveMode;
    }

    @Override
    public final void setLiveMode(LiveMode liveMode) {
        this.liveMode = liveMode;
        // The activity applies the mode as well; showEndStreamView2 resets it to NULL through this
        // method.
        activity.applyLiveMode(liveMode);
    }

    /**
     * Non-null for scheduled program broadcasts; it switches registration, info polling and the
     * suspend handling in resumeProcess to their program variants.
     */
    CheckScheduleView scheduleView;

    private void loadDebugSettings() {
        debugSettings.getDefaultValues();
    }

    @Override
    public final boolean attachPreview(FrameLayout layout) {
        // Returns false without touching the layout when the factory cannot prepare or create a
        // service; in the second case liveService is left null.
        Logger.debug(TAG, "initYukiService");

        if (!YukiLiveServiceFactory.prepare(activity)) {
            return false;
        }

        liveService = YukiLiveServiceFactory.createLiveSerivce();
        if (liveService == null) {
            return false;
        }

        EncoderPreset preset;

        // Boolean.valueOf is true only for the string true in any letter case, so a missing or
        // other value keeps the MIDDLE preset and only an explicit true selects the preset built
        // from debug values.
        Map<String, String> values = debugSettings.getDefaultValues();
        Boolean usePreset = Boolean.valueOf(values.get("use.custom.encode.preset"));
        if (!usePreset) {
            preset = StreamQuality.MIDDLE.createPreset();
        } else {
            preset = buildEncoderPreset(values);
        }

        // The collaboration sub stream gets its own fixed preset, independent of the debug flag.
        EncoderPreset collaboPreset = StreamQuality.COLLABO.createPreset();

        // for camera
        EffectOptions cameraOptions = new EffectOptions();
        // like an action in startActivityForResult
        cameraOptions.label = "android.media.action.IMAGE_AND_VIDEO_CAPTURE";
        cameraOptions.mode = 1;
        cameraOptions.startTimeUs = -1L;
        cameraOptions.endTimeUs = -1L;
        cameraOptions.fps = this.frameRate;

        // Effect engine configuration: stickers come from FilterType, the content base URL from
        // the global config's country value and the frame skip policy from skipFramePolicy.
        EffectConfig effectConfig = new EffectConfig();
        effectConfig.serviceType = YukiEffectService.ServiceType.Live;
        effectConfig.name = "line_live_de";
        effectConfig.quality = 5;
        effectConfig.released = true;
        effectConfig.priority = 1;
        effectConfig.stickerConfig.stickers = FilterType.toEffectList();
        effectConfig.serviceConfig.zone = ContentService.LIVE_DE;
        effectConfig.serviceConfig.serverZone = ContentService.ServerZone.kServerZoneReal;
        effectConfig.serviceConfig.baseUrl = GlobalConfigManager.getInstance().getCountry2();
        effectConfig.serviceConfig.path = "";
        effectConfig.filterConfig.path = "makeup";
        effectConfig.skipPolicy = skipFramePolicy;

        // Two debug flags control segmentation: env picks enableSegmentation with the bundled
        // model file instead of disableSegmentation, and asyncFrameSegmentationEnabled is passed
        // through to it; both are also written into DebugState.
        boolean env = Boolean.valueOf(values.get("debug.dlkit.segmentation.enabled"));
        boolean asyncFrameSegmentationEnabled = Boolean.valueOf(values.get("debug.dlkit.seg.async.enabled"));

        effectConfig.engineConfig.vendor = "DLKit";

        // Receiving channels carry guest streams; connect and recovery are each tried once per
        // channel.
        ChannelParam channelParam = new ChannelParam();
        channelParam.setReceivingChannelMax(maxChannels);
        channelParam.setDefaultTimeoutSec(timeoutSec);
        channelParam.setRecoveryTryCnt(1);
        channelParam.setConnectTryCnt(1);

        // A 90x160 solid black bitmap is handed to the channel parameters as the connecting image.
        Bitmap connectingImage = createColorBitmap(90, 160, Color.BLACK);

        channelParam.setConnectingImage(connectingImage);

        LiveParam param = new LiveParam();
        param.setEncoderPreset(preset);
        param.setCameraParam(cameraOptions);
        param.setEffectParam(effectConfig);
        param.setChannelParam(channelParam);
        param.setCollaboEncoderPreset(collaboPreset);

        // Adaptive bitrate starts enabled; startBroadcast and startSubStreamBroadcast may change
        // it later through enableAdaptiveBitrateControl.
        param.setAdaptiveBitrateEnabled(true);

        FilterScene filter = new ContentVideoFilter(ContentService.LIVE_DE);
        filter.released = true;
        ArrayList<FilterScene> filters = new ArrayList<>();
        filters.add(filter);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // removeAllViews runs first, so calling attachPreview again swaps in a fresh render view
        // instead of stacking views in the layout.
        RenderTextureView surfaceView = new RenderTextureView(activity);
        surfaceView.setLayoutParams(lp);
        layout.removeAllViews();
        layout.addView(surfaceView);

        loadDebugSettings();

        // The service is initialized with the params, the single content filter and the view, and
        // this controller registers as both its live and collaboration listener, so every engine
        // callback below arrives here.
        liveService.initialize(activity, param, filters, surfaceView);
        liveService.setLiveEventListener(this);
        liveService.updateEncoderPreset(preset);
        liveService.setCollaboEventListener(this);
        liveService.setVoiceEffectType(VoiceEffectListFragment.NONE_SELECT_EFFECT);

        // The cast requires the engine to return a CommonCameraEffectService; the camera fragment
        // then receives effect and face-trigger events, and the camera fps follows the chosen
        // preset.
        cameraEffectService = (CommonCameraEffectService) liveService.getCameraEffectService();

        cameraEffectService.setCameraEffectListener(this.cameraFragment);
        cameraEffectService.setFaceTriggerListener(this.cameraFragment.getTriggerEventManager());
        cameraEffectService.screenRatio = CaptureIntents.AspectRatio2.RATIO_16x9;
        cameraEffectService.setFps(preset.getVideoFps());

        cameraEffectService.getStickerService().enableContentPublishLevel(true);
        // The capture name is generated only while empty, so repeated attachPreview calls on one
        // controller keep writing to the same file in the external cache directory.
        if (captureFileName.isEmpty()) {
            captureFileName = "capture_" + System.currentTimeMillis();
        }
        cameraEffectService.setCapturePath(new File(activity.getExternalCacheDir(), captureFileName).getPath());


        // DebugState receives the preview size and a description of the segmentation mode for the
        // debug display.
        DebugState.ensureInstance().contentStatus = new Dimensions(cameraEffectService.getPreviewWidth(), cameraEffectService.getPreviewHeight());
        DebugState.ensureInstance().segmentType = (env ? "DLKit" : "SenseTime") + " (isSegAsyncEnabled:" + asyncFrameSegmentationEnabled + ")";

        if (env) {
            cameraEffectService.enableSegmentation("seg/seg_unet_1.1.0.tflite", asyncFrameSegmentationEnabled);
        }
        else {
            cameraEffectService.disableSegmentation();
        }

        return true;
    }

    public final void prepareScreen() {
        // Returns the screen to the pre-broadcast state: stops sending, recording, chat and both
        // pollers and clears playInfo and the countdown, but keeps urlInfo, which callers
        // abandoning a stream set to null first. When the state is already Ended the transition is
        // refused and endStream2 shows the end view instead.
        Logger.debug(TAG, "prepareScreen");

        if (!transitionState(StreamState.Prepare)) {
            endStream2();
            return;
        }

        activity.setBroadcastBackground((Bitmap) null);
        activity.showLoading(false, 0);
        activity.hideStartAnimation();
        activity.setTouchable(true);
        activity.setFrameVisibility(View.INVISIBLE);

        if (menuFragment != null) {
            menuFragment.setButtonClickable(true);
            menuFragment.setPlaying(false);
        }

        liveService.stopBroadcasting();

        if (statusFragment != null) {
            statusFragment.stopRecord();
        }
        if (chatFragment.isChatConnected()) {
            chatFragment.disconnectChat();
        }
        stopCurrentInfoPolling();
        stopStatusPolling();

        isRtmpStarted = false;

        // The view switch is skipped once the activity is finishing or destroyed.
        if (FragmentUtils.isAlive(activity)) {
            activity.selectView(0);
        }

        activity.applyVoiceEffect(activity.broadcastSettings.voiceEffect);

        countdownSec = 0;
        playInfo = null;
    }

    public final void startStream() {
        // A cancelled start that still holds urlInfo is waiting for endStream2's server call,
        // whose callback clears urlInfo and calls prepareScreen; starting again before that
        // happens is ignored.
        if (isCancelled && urlInfo != null) {
            Logger.debug(TAG, "onAirUrlInfo is not ended");
            return;
        }

        // Without urlInfo the state becomes Register and the stream must be registered; with
        // urlInfo from an earlier registration it becomes Resume and only the RTMP connection is
        // reopened.
        if (!transitionState(urlInfo == null ? StreamState.Register : StreamState.Resume)) {
            endStream2();
            return;
        }

        Logger.debug(TAG, "startStream");

        isCancelled = false;

        if (menuFragment != null) {
            menuFragment.setButtonClickable(false);
        }

        // A prepared OBS object takes priority: its image is copied as the cover, and the copy
        // callback continues with the countdown and registration whether the copy succeeds or not.
        if (obsInfo != null) {
            copyCoverImageFromObs(obsInfo.getSvc(), obsInfo.getSid(), obsInfo.getOid());
            return;
        }

        // broadcastSettings.sessionId is used here as the path of a local image to upload as the
        // cover; the upload callbacks then continue the start flow.
        String profileImageUrl = activity.broadcastSettings.sessionId;

        if (profileImageUrl != null) {
            if (urlInfo == null) {
                activity.showLoading(true, com.linecorp.live.R.string.preview_ready);
                updateCoverImage(profileImageUrl);
                return;
            }
        } else {
            // Without a local image, the session's stored main image is copied when the user has a
            // profile image URL and a main OBS id; a URL without an id only logs a warning and
            // falls through to the no-cover path.
            if (!TextUtils.isEmpty(LineCastApp.getSession().getProfileImageUrl())) {
                if (urlInfo == null) {
                    if (!TextUtils.isEmpty(LineCastApp.getSession().getMainObsOid())) {
                        copyCoverImageFromObs("p7", "p", LineCastApp.getSession().getMainObsOid());
                        return;
                    } else {
                        Logger.warn(TAG, "profileImage is not empty but mainObsOid is empty");
                    }
                }
            }

        }

        Logger.debug(TAG, "skip upload cover image");

        // The countdown starts together with the request: registerStream or connectRtmp2 runs
        // while the animation plays, and the countdown's end waits through
        // startSendRtmpWithHideCountdownAnimation until the connection has been made.
        updateMaxTimeMessage();
        if (urlInfo == null) {
            registerStream();
        } else {
            connectRtmp2();
        }
    }


    public final void stopCollaboBroadcasting() {
        // Ends the sub stream and persists selectedIndex 6, a value onRtmpSendingStarted treats
        // like 0 by skipping the guest play-info fetch.
        liveService.stopCollaboBroadcasting();

        DebugState.ensureInstance().collaboUrl = null;
        activity.broadcastSettings.selectedIndex = 6;
        activity.broadcastSettings.save(activity);
        activity.updateMicState();
    }

    public final void stopChannelReceiving(int key, boolean clearImage) {
        // Negative keys stand for no channel and are ignored; with clearImage the channel's
        // picture is cleared before receiving stops.
        if (key < 0) {
            return;
        }

        Logger.debug(TAG, "stopChannelReceiving:" + key + " clearImage:" + clearImage);
        if (clearImage) {
            liveService.clearChannelImage(key);
        }
        liveService.stopChannelReceiving(key);
    }

    /**
     * Posted two seconds after session status 4 and whenever the buffer reaches 3000 ms; shows the
     * status notice unless a user notification is already on screen, and does nothing once the
     * activity is gone.
     */
    final Runnable showMessageTask = new Runnable() {
        @Override
        public void run() {
            if (!FragmentUtils.isAlive(activity)) {
                return;
            }

            if (!activity.userNotificationFragment.isNotiVisible()) {
                activity.statusNotificationFragment.showMessage();
            }
        }
    };

    /**
     * Posted on session status 3 or 6, on short buffers and before the finish check after a close
     * or encoder error.
     */
    final Runnable hideMessageTask = new Runnable() {
        @Override
        public void run() {
            if (!FragmentUtils.isAlive(activity)) {
                return;
            }
            activity.statusNotificationFragment.hideMessage();
        }
    };

    int countdownSec = 0;
    /**
     * Local clock minus the stream start time from playInfo, in milliseconds, set in
     * startSendRtmpWithHideCountdownAnimation.
     */
    long timeOffset;

    private void updateMaxTimeMessage() {
        // Shows the countdown with the maximum broadcast length in whole hours. The limit comes
        // from recorderSettingView, else from archiveDuration's OFF or ON value, else 7200 s, and
        // non-positive values fall back to 7200. Integer division drops the remainder: 7200 gives
        // 2, 5400 gives 1 and 3000 gives 0.
        activity.showLoading(false, 0);

        long maxSec = 7200; // 2hour
        RecorderSettingView settings = activity.recorderSettingView;
        if (settings != null) {
            maxSec = activity.recorderSettingView.getMaxOnAirDurationSec();
        } else if (activity.archiveDuration != null) {
            maxSec = offDurationMode ? activity.archiveDuration.getOFF(): activity.archiveDuration.getON();
        }
        if (maxSec <= 0) {
            maxSec = 2 * 60 * 60;
        }

        long count = maxSec / 3600;
        showCountdownMessage(activity.getString(com.linecorp.live.R.string.liveglobal_countdown_desc_maxtime, String.valueOf(count)));
    }

    private void showCountdownMessage(String message) {
        // The runnable runs when the start animation finishes: a cancelled start ends the stream,
        // audio-only mode applies the mode transfer, then sending is attempted with 100 ms retries
        // and the invitation fragment starts recording.
        activity.showStartAnimation(message, new Runnable() {
            @Override
            public void run() {
                if (isCancelled) {
                    endStream2();
                    return;
                }

                if (activity.isAudioOnly) {
                    activity.liveModeTransferManager.applyMode(true, true, true);
                }

                startSendRtmpWithHideCountdownAnimation(BroadcastStreamController.this, 100);

                if (invitationFragment != null) {
                    invitationFragment.startRecord();
                }
            }
        });
    }
    final void doStopStream(boolean success) {
        // With success the server is polled after one second until it stops reporting the stream
        // on air, and the state becomes WaitSuspended; without success the stream is ended at
        // once. The ending panel's elapsed time is captured before the loading overlay appears.
        Logger.debug(TAG, "doStopStream:" + success);
        statusFragment.stopRecord();
        cameraFragment.stopBroadCast();

        activity.resetOverlayTimer();
        activity.setTouchable(false);
        activity.setFrameVisibility(View.INVISIBLE);
        BroadCastingMainActivity mainActivity = activity;
        if (mainActivity.endingPanel != null) {
            mainActivity.endingPanel.summary.elapsedTime = mainActivity.getElapsedTime();
        }
        activity.showLoading(true, com.linecorp.live.R.string.end_live_loading);
        stopCurrentInfoPolling();

        if(success) {
            startStatusPolling(1000);
        } else {
            endStream2();
        }
    }


    public final void cancelStartStream() {
        // Once Streaming, cancelling is refused. Otherwise a registered stream is ended on the
        // server, and that callback resets the screen because isCancelled is set; with no
        // registration yet the screen resets directly.
        if (state == StreamState.Streaming) {
            return;
        }
        Logger.debug(TAG, "cancelStartStream");
        isCancelled = true;
        if (urlInfo != null) {
            endStream2();
        } else {
            urlInfo = null;
            prepareScreen();
        }
    }

    private String captureFileName = "";

    /**
     * Non-null while the suspend dialog from resumeProcess is showing; handleResume and
     * resumeProcess go no further while it is set, and clearResumeDialog resets it.
     */
    Dialog resumeDialog = null;

    public final void handleResume() {
        Logger.debug(TAG, "onResume status:" + state + ", resumeDialog" + resumeDialog + " currentView:" + activity.overlayIndex);

        // The engine resumes on every call, before any dialog or state check.
        liveService.resume();

        if (resumeDialog != null) {
            return;
        }

        // A suspended stream restarts status polling with no delay.
        if (state == StreamState.WaitSuspended) {
            startStatusPolling(0);
        } else if (state == StreamState.Ended) {
            // The end view is not shown while overlayIndex is 8, the same check showEndStreamView2
            // makes.
            if (activity.overlayIndex == 8) {
                return;
            }
            // The end view is shown 100 ms later on the main looper rather than directly from the
            // resume callback.
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(this::showEndedDelayed, 100);
        } else {
            // Without playInfo the RTMP connection is reopened, which does nothing when urlInfo is
            // null; with playInfo, doResume asks the server for the stream status first.
            if (playInfo == null) {
                connectRtmp2();
            } else {
                if (resumeDialog != null) {
                    resumeDialog.dismiss();
                }
                if (state != StreamState.Ended) {
                    doResume();
                }
            }
        }
    }

    private void showEndedDelayed() {
        showEndStreamView2();
    }

    public final boolean isStreaming() {
        // True for Streaming and every later state, including WaitSuspended, WaitEnded and Ended,
        // because it compares ordinals.
        return state.ordinal() >= StreamState.Streaming.ordinal();
    }

    public final boolean isEnded() {
        // Ended is the last constant, so this holds only for Ended.
        return state.ordinal() >= StreamState.Ended.ordinal();
    }

    @Override
    public final void reset() {
        // Does nothing before playInfo exists; the loader is built with the playInfo of the first
        // call and reused for later shares.
        if (playInfo == null) {
            return;
        }

        if (shareUrlLoader == null) {
            shareUrlLoader = new BroadcastingView.ShareUrlLoader(playInfo);
        }

        shareUrlLoader.share(activity);
    }

    @Override
    public final String getLiveTitle() {
        RecorderState broadcastSettings = activity.broadcastSettings;
        String nick = userView.getName();
        String title = broadcastSettings.title;
        // An empty or null title is replaced by the default text formatted with the user's name.
        if (TextUtils.isEmpty(title)) {
            title = activity.getString(com.linecorp.live.R.string.info_title_default_text, nick);
        }
        return title;
    }

    final void connectRtmp2() {
        // Needs urlInfo from registration; without it nothing happens and the state is left
        // unchanged.
        Logger.debug(TAG, "connectRtmp(), " + urlInfo);
        if (urlInfo == null) {
            return;
        }

        if (!transitionState(
                StreamState.RTMPConnecting)) {
            endStream2();
            return;
        }

        startBroadcast(urlInfo);

        // When the activity is paused, the session is opened but paused;
        // startSendRtmpWithHideCountdownAnimation resumes it once the countdown has ended.
        if (activity.isPaused()) {
            Logger.debug(TAG, "yukiLiveService.pauseBroadcasting()");
            liveService.pauseBroadcasting();
        }
    }

    /**
     * Builds a preset from debug preference strings. Each numeric key goes through
     * Integer.valueOf, so a missing or non-numeric value throws NumberFormatException. The stored
     * video value is multiplied by 1000, so 2500 becomes 2500000, and the audio value is an index
     * into PresetOptions.audioBitrates and must lie within that array.
     */
    private static EncoderPreset buildEncoderPreset(final Map<String, String> values) {
        int quality = Integer.valueOf(values.get("broadcast.quality"));
        int videoBitrate = Integer.valueOf(values.get("broadcast.bitrate.video")) * 1000;
        int audioBitrate = DebugPreferences.PresetOptions.audioBitrates[Integer.valueOf(values.get("broadcast.bitrate.audio"))];
        int fps = Integer.valueOf(values.get("broadcast.streaming.fps"));
        // yuki service internal encoder
        int iFrameInterval = Integer.valueOf(values.get("video.encoder.intervalMs"));
        EncoderPreset preset = EncoderPreset.newEncoderPreset(
                quality,
                AspectRatio.Ratio16x9.getValue(),
                videoBitrate,
                audioBitrate,
                3,
                fps,
                iFrameInterval
        );
        // Missing baseline or landscape keys read as false through Boolean.valueOf.
        preset.useBaselineProfile(Boolean.valueOf(values.get("video.encoder.baseline_profile.enabled")));
        preset.useLandscapeMode(Boolean.valueOf(values.get("broadcast.landscape")));
        return preset;
    }

    private void startBroadcast(final StreamingUrlInfo onAir){
        // Opens the main RTMP session for the registered URL unless one is already on air. The
        // encoder preset is chosen again here because the server's quality answer is now known.
        if (liveService.isBroadcastingOnAir()) {
            Logger.debug("recorder_debug", "startBroadCast - skip isBroadcastingOnAir");
            return;
        }
        final String url = onAir.getRtmpUrl();
        Logger.debug("recorder_debug", "recordUrl(" + url + ")");

        final BroadcastInfo broadcastInfo = new BroadcastInfo();
        broadcastInfo.setUrl(url);

        final Map<String, String> debugValues = debugSettings.getDefaultValues();
        Boolean usePreset = Boolean.valueOf(debugValues.get("use.custom.encode.preset"));
        // Without the debug preset flag, the server quality decides the preset and camera fps, and
        // with no quality the preset from attachPreview stays. Adaptive bitrate changes only when
        // the server sends the flag, with a missing minimum taken as 0.
        if (!usePreset) {
            StreamingQuality quality = onAir.getQuality();
            if (quality != null) {
                Logger.debug("yuki_log", "using server encode preset:" + quality);

                EncoderPreset preset = StreamingQualityExtensionKt.convert(quality);
                liveService.updateEncoderPreset(preset);
                cameraEffectService.setFps(preset.getVideoFps());
                DebugState.ensureInstance().setEncoderPreset(preset);

                Boolean abp = quality.getAbp();

                if (abp != null) {
                    Integer minBitrate = quality.getAbpMinVideoBitrate();
                    if (minBitrate == null) {
                        minBitrate = 0;
                    }
                    liveService.enableAdaptiveBitrateControl(abp, minBitrate);
                    DebugState.ensureInstance().useAdaptiveBitrate = abp;
                }
            }
        } else {
            // With the debug preset flag, adaptive bitrate follows the debug setting with a
            // minimum of 0, and the preset is rebuilt from the same debug values.
            Boolean adaptiveBitrate = Boolean.valueOf(debugValues.get("broadcast.adaptive_bitrate_publishing.enabled"));
            liveService.enableAdaptiveBitrateControl(adaptiveBitrate, 0);
            DebugState.ensureInstance().useAdaptiveBitrate = adaptiveBitrate;

            EncoderPreset preset = buildEncoderPreset(debugValues);
            liveService.updateEncoderPreset(preset);
            cameraEffectService.setFps(preset.getVideoFps());
            DebugState.ensureInstance().setEncoderPreset(preset);
        }

        // Preset and bitrate settings are applied before startBroadcasting so the session opens
        // with them; DebugState keeps the URL for the debug display.
        liveService.startBroadcasting(broadcastInfo);
        DebugState.ensureInstance().broadcastUrl = broadcastInfo.getUrl();
    }

    SubStreamRecorderView subStreamRecorder;
    /**
     * Last collaboration status from onCollaboStatusChanged; startSubStreamBroadcast refuses to
     * start while it is 3.
     */
    private int collaboStatus;
    public final void startSubStreamBroadcast() {
        // Opens the collaboration sub stream from subStreamRecorder's URL. It does nothing while a
        // collaboration stream is on air or no recorder view has been set, and only the server
        // quality is used here; the debug preset flag plays no part.
        if (liveService.isCollaboOnAir() || subStreamRecorder == null) {
            return;
        }

        if (collaboStatus == 3) {
            return;
        }

        StreamingUrlInfo onAir = subStreamRecorder.getRecorderInfo();
        final String url = onAir.getRtmpUrl();
        Logger.debug("recorder_debug", "sub stream recordUrl(" + url + ")");

        final BroadcastInfo broadcastInfo = new BroadcastInfo();
        broadcastInfo.setUrl(url);

        {
            StreamingQuality quality = onAir.getQuality();
            if (quality != null) {
                Logger.debug("yuki_log", "using server encode preset:" + quality);

                EncoderPreset preset = StreamingQualityExtensionKt.convert(quality);
                liveService.updateCollaboEncoderPreset(preset);
                DebugState.ensureInstance().setCollaboEncoderPreset(preset);

                Boolean abp = quality.getAbp();

                if (abp != null) {
                    Integer minBitrate = quality.getAbpMinVideoBitrate();
                    if (minBitrate == null) {
                        minBitrate = 0;
                    }
                    // Adaptive bitrate follows the server flag whenever the server sends it.
                    liveService.enableAdaptiveBitrateControl(abp, minBitrate);
                    DebugState.ensureInstance().useAdaptiveBitrate = abp;
                }
            }
        }

        liveService.startCollaboBroadcasting(broadcastInfo);
        DebugState.ensureInstance().collaboUrl = broadcastInfo.getUrl();
    }


    /**
     * Shared callback for both registration calls. On success it resets selectedIndex to 0, stores
     * urlInfo (for channel streams also the channel, which is passed to the activity) and opens
     * the RTMP session; a result of any other type leaves urlInfo as it was before connectRtmp2,
     * which returns at once if it is null.
     */
    private <T> LifecycleObservedApiSubscriber<ResultContainer<T>> createStreamCallback() {
        return new LifecycleObservedApiSubscriber<ResultContainer<T>>(activity) {
            @Override
            public final void onResult(ResultContainer<T> response) {
                if (isCancelled) {
                    endStream2();
                    return;
                }

                activity.broadcastSettings.selectedIndex = 0;
                activity.broadcastSettings.save(activity);

                if (response.getResult() instanceof ChannelStreamOnAirView) {
                    ChannelStreamOnAirView streamingInfo = (ChannelStreamOnAirView) response.getResult();
                    urlInfo = streamingInfo.getUrlInfo();
                    channel = streamingInfo.getChannel();
                    activity.setChannelView(channel);
                } else if (response.getResult() instanceof StreamOnAirView) {
                    StreamOnAirView streamingInfo = (StreamOnAirView) response.getResult();
                    urlInfo = streamingInfo.getUrlInfo();
                }

                connectRtmp2();
            }

            // After the base handling, a cancelled start stops here. Otherwise the start animation
            // is hidden and the server code picks the message: 451 and 471 show nothing, 503, 473,
            // 400 and 404 each have their own message, and any other error, including throwables
            // that are not a BaseResponse, shows the generic one.
            @Override
            public final void handleUnhandledError(Throwable error) {
                super.handleUnhandledError(error);

                if (isCancelled) {
                    return;
                }
                activity.hideStartAnimation();
                if (error instanceof BaseResponse) {
                    BaseResponse errorResponse = (BaseResponse) error;
                    if (errorResponse.code == 451) {
                        return;
                    } else if (errorResponse.code == 503) {
                        showStartErrorDialog(BroadcastStreamController.this, com.linecorp.live.R.string.preview_error_ch_full);
                        return;
                    } else if (errorResponse.code == 471) {
                        return;
                    } else if (errorResponse.code == 473) {
                        showStartErrorDialog(BroadcastStreamController.this, com.linecorp.live.R.string.preview_error_simulcasting);
                        return;
                    } else if (errorResponse.code == 400) {
                        showStartErrorDialog(BroadcastStreamController.this, com.linecorp.live.R.string.preview_title_error_banned);
                        return;
                    } else if (errorResponse.code == 404) {
                        showStartErrorDialog(BroadcastStreamController.this, com.linecorp.live.R.string.liveglobal_noti_toast_streamtimepassed);
                        return;
                    }
                }

                showStartErrorDialog(BroadcastStreamController.this, com.linecorp.live.R.string.preview_error_cms_certification);
            }
        };
    }
    private ChannelView channel;


    private void registerStream() {
        // Scheduled program broadcasts register against the schedule id; all others send an on-air
        // request built from this controller's settings. Both requests carry the engine version
        // and use createStreamCallback.
        Logger.debug(TAG, "registerStream " + "isUserChannel " + (scheduleView != null));

        if (scheduleView != null) {
            ChannelStreamRegistrationRequest request = new ChannelStreamRegistrationRequest(scheduleView.getProgramSchedule().getScheduleId(), YukiLiveService.getVersion());
            ChannelService2.registerStream(request, createStreamCallback());
        } else {
            AccessPolicy currentAccessPolicy = this.accessPolicy != null ? this.accessPolicy : AccessPolicy.PUBLIC;
            // offDurationMode is sent inverted: false gives true, true gives false and null gives
            // true.
            Boolean currentOffDurationMode = this.offDurationMode != null ? !this.offDurationMode : true;
            String currentLiveTitle = getLiveTitle();
            long currentOnAirDuration = this.reservationId != null ? this.reservationId : 0L;
            OnAirRegisterRequest request = new
                    OnAirRegisterRequest(LineCastApp.getSession().getUserId(), currentLiveTitle, this.coverImageInfo, currentOnAirDuration, currentAccessPolicy, currentOffDurationMode, YukiLiveService.getVersion(), registrationId, activity.isAudioOnly ? LiveMode.AUDIO : LiveMode.VIDEO, null, null);

            OnAirService.register(request, createStreamCallback());
        }
    }


    /**
     * endedInfo is set from the end call's result and shown by showEndStreamView2; registrationId
     * is sent as-is in the on-air request.
     */
    private OnAirEndedInfo endedInfo;
    Long registrationId;

    final UserView userView;
    /**
     * urlInfo is set by the registration callback and cleared when a cancelled stream's end call
     * returns; playInfo supplies time info, sharing and guest stream ids and is cleared by
     * prepareScreen.
     */
    StreamingUrlInfo urlInfo;
    PlayInfoView playInfo;

    ObsInfo obsInfo;

    final void endStream2() {
        // Without urlInfo there is no server stream to end, and WaitEnded means an end request is
        // already in flight; in both cases the call returns at once.
        if (urlInfo == null || state == StreamState.WaitEnded) {
            return;
        }
        if (state == StreamState.Ended) {
            showEndStreamView2();
            return;
        }

        // WaitEnded is set before the request, so repeated calls while it runs return at the first
        // check.
        transitionState(StreamState.WaitEnded);
        Logger.debug(TAG, "endStream()");

        final String streamId = this.urlInfo.getStreamId();
        StreamIdRequest streamIdRequest = new StreamIdRequest(streamId);
        OnAirService.endOnAir(streamIdRequest, new LifecycleObservedApiSubscriber<ResultContainer<OnAirEndedInfo>>(activity) {
            @Override
            public final void onResult(ResultContainer<OnAirEndedInfo> response) {
                // On any result, the viewer block list's refresh timer stops and the list is
                // refreshed once.
                ViewerBlockListManager.getInstance().stopRefreshTimer();
                ViewerBlockListManager.getInstance().refresh(true);

                // A cancelled start returns to the preview; clearing urlInfo makes the next
                // startStream register a new stream.
                if (isCancelled) {
                    urlInfo = null;
                    prepareScreen();
                    return;
                }

                transitionState(StreamState.Ended);
                endedInfo = response.getResult();
                showEndStreamView2();
            }

            @Override
            public final void handleUnhandledError(Throwable error) {
                Logger.debug(TAG, "endStream(onErrorResponse())");

                // A failed end call shows the generic dialog, which also marks the start
                // cancelled; the state stays WaitEnded, so later endStream2 calls return at once.
                showStartErrorDialog(BroadcastStreamController.this, com.linecorp.live.R.string.preview_error_cms_certification);
            }
        });
    }


    private void showEndStreamView2() {
        // Shows the ended result only while the activity is at least RESUMED and overlayIndex is
        // not 8; otherwise it returns, and handleResume's Ended branch calls it again later. It
        // clears the voice effect, overlays, poll icons, guest calls and ranking dialogs, then
        // captures the background and shows the result over it.
        boolean resumed = activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        int currentView = activity.overlayIndex;
        Logger.debug(TAG, "showEndStreamView() resumed:" + resumed + " currentView:" + currentView);
        if (!resumed) {
            return;
        }
        if (currentView == 8) {
            return;
        }

        activity.applyVoiceEffect(VoiceEffectListFragment.NONE_SELECT_EFFECT);

        activity.resetOverlayTimer();
        activity.hideDimView();
        activity.getPollWindow().closeAllIcons();
        activity.hideGuestCalls();

        RankingEventOngoingDialogFragment.close(activity.getSupportFragmentManager());

        RankingEventOngoingResultDialogFragment.close(activity.getSupportFragmentManager());

        // endedInfo and the profile URL are read before the asynchronous capture, so the callback
        // uses the values current at this point.
        final OnAirEndedInfo info = endedInfo;
        final String profileImageUrl = LineCastApp.getSession().getProfileImageUrl();
        activity.captureBackground(bm -> {
            showEndedInfo(profileImageUrl, info, bm);
        });

        if (activity.isAudioOnly) {
            activity.liveModeTransferManager.hideWithProfile();
        }
        setLiveMode(LiveMode.NULL);

        // The camera fragment is reset last, after the live mode has been set back to NULL.
        cameraFragment.reset();
    }

    private void showEndedInfo(String profileImageUrl, OnAirEndedInfo info, @Nullable Bitmap bm) {
        // The captured bitmap may be null, and is then passed on as null for the background.
        activity.setBroadcastBackground(bm);
        activity.showBroadcastResult(profileImageUrl, info);
        activity.showLoading(false, 0);
    }

    // Cover Image --------------------------------------------------------------------------------
    private void updateCoverImage(String filePath) {
        // Uploads the file under a fresh random object id in the cover namespace, and on success
        // coverImageInfo records where it landed. Success, callback error and a synchronous
        // IOException all continue with the countdown and registerStream, so a failed cover only
        // shows a toast and registration proceeds without a new one.
        Logger.debug(TAG, "updateCoverImage:" + filePath);
        String reqId = UUID.randomUUID().toString();
        String svc = "p7";
        String sid = "cv";
        String oid = reqId;
        ObsClient obsClient = new ObsClient(svc, sid, oid);
        try {
            obsClient.uploadFromUri(Uri.parse(filePath), new ObsClient.UploadCallback() {
                @Override
                public void onSuccess(String mainObsOid, String subObsOid) {
                    coverImageInfo = new OnAirRegisterRequest.CoverImageInfo(svc, sid, mainObsOid, subObsOid);
                    updateMaxTimeMessage();
                    registerStream();
                }

                @Override
                public void onError(Throwable e) {
                    Logger.error(TAG, "obs uploadImage error");
                    UiUtil.showToastResource(com.linecorp.live.R.string.livestart_setting_coverimage_error);
                    updateMaxTimeMessage();
                    registerStream();
                }
            });
        } catch (IOException e) {
            Logger.exception(e);
            UiUtil.showToastResource(com.linecorp.live.R.string.livestart_setting_coverimage_error);
            updateMaxTimeMessage();
            registerStream();
        }
    }


    private void copyCoverImageFromObs(String fromSvc, String fromSid, String fromOid) {
        // Same flow as updateCoverImage, but the server copies an existing object to a new random
        // id instead of uploading a file; a failed copy still continues the start.
        Logger.debug(TAG, "copyCoverImageFromObs: fromSvc:" + fromSvc + " fromSid:" + fromSid + " fromOid:" + fromOid);
        String reqId = UUID.randomUUID().toString();
        String svc = "p7";
        String sid = "cv";
        String oid = reqId;
        ObsClient obsClient = new ObsClient(svc, sid, oid);
        obsClient.copyImage(fromSvc, fromSid, fromOid, new ObsClient.UploadCallback() {
            @Override
            public void onSuccess(String mainObsOid, String subObsOid) {
                coverImageInfo = new OnAirRegisterRequest.CoverImageInfo(svc, sid, mainObsOid, subObsOid);
                updateMaxTimeMessage();
                registerStream();
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "obs uploadImage error");
                UiUtil.showToastResource(com.linecorp.live.R.string.livestart_setting_coverimage_error);
                updateMaxTimeMessage();
                registerStream();
            }
        });
    }

    final void onRtmpSendingStarted() {
        // Called from startSendRtmpWithHideCountdownAnimation after the countdown, and from
        // onRtmpConnected when the activity is not paused, so it can run more than once for one
        // stream; the battery receiver and the info poller are created only when missing and are
        // otherwise reused.
        Logger.debug(TAG, "onRtmpSendingStarted");

        if (!transitionState(StreamState.Streaming)) {
            endStream2();
            return;
        }

        menuFragment.setPlaying(true);
        if (statusFragment != null) {
            statusFragment.startRecord();
        }

        // The battery receiver is registered once per activity, guarded by mainListener being
        // null.
        if (activity.mainListener == null) {
            activity.mainListener = new BatteryStatusReceiver();
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            activity.registerReceiver(activity.mainListener, ifilter);
        }

        activity.setFrameVisibility(View.VISIBLE);

        BroadCastingMainActivity ovManager = activity;

        // On air (INSIDE_LIVE, as the shown menu sets it): a running poll's icon shows.
        ovManager.getPollWindow().showPollIcon(2);

        // While the comment input is hidden, a further poll icon is shown as well.
        if (ovManager.commentInput != null) {
            if (ovManager.commentInput.getVisibility() != View.VISIBLE) {
                ovManager.getPollWindow().showPollIcon(4);
            }
        }

        activity.showBroadcastingUi();
        Logger.debug(TAG, "startGetCurrentInfoPolling");
        // Built on the first start only: normal broadcasts poll on-air info by stream id and
        // scheduled programs poll by program id; later starts restart the same poller with no
        // delay.
        if (currentInfoPoller == null) {
            if (scheduleView == null) {
                RelayPoller poller = new RelayPoller<>(new OnAirInfoRequest(this), new OnAirRetryPeriod(this), urlInfo.getStreamId());
                poller.listener = new OnAirInfoPollListener(this);
                currentInfoPoller = poller;
            } else {
                RelayPoller poller = new RelayPoller<>(new ProgramInfoRequest(this), new ProgramRetryPeriod(this), scheduleView.getProgramSchedule().getProgramId());
                poller.listener = new ProgramInfoPollListener(this);
                currentInfoPoller = poller;
            }
        }
        currentInfoPoller.startWithDelay(0);

        BroadCastingMainActivity mainActivity = activity;
        int selectedIndex = mainActivity.broadcastSettings.selectedIndex;
        // Guest play info is fetched when playInfo has a stream and selectedIndex is neither 0,
        // set after registration, nor 6, set when the collaboration stops; a stored 3 from
        // onCollaboStatusChanged therefore triggers the fetch.
        if (mainActivity.broadcastController.getPlayInfo() != null && mainActivity.broadcastController.getPlayInfo().getStream() != null && selectedIndex != 6 && selectedIndex != 0) {
            GuestStreamService.fetchPlayInfo(mainActivity.broadcastController.getPlayInfo().getStream().getStreamId(), new GuestPlayInfoCallback(mainActivity, mainActivity));
        }

        Map<String, String> values = debugSettings.getDefaultValues();
        // The debug time overlay opens a receiving channel on a placeholder URL and repaints its
        // timestamp image on each TimeUpdater tick.
        Boolean displayTimeInfo = Boolean.valueOf(values.get("debug.timeinfo.display"));
        if (displayTimeInfo) {
            BroadcastInfo broadcastInfo = new BroadcastInfo();
            broadcastInfo.setUrl("rtmp://dum.my");
            final int channelKey = liveService.startChannelReceiving(broadcastInfo);

            updateChannelPreview(channelKey);

            TimeUpdater timeUpdater = new TimeUpdater();
            timeUpdater.listener = new TimeUpdater.TimeUpdateListener() {
                @Override
                public void onUpdateTime(TimeUpdater updater, long currentTime, long currentDuration) {
                    updateChannelPreview(channelKey);
                }
            };

            timeUpdater.start(0, 60 * 60 * 1000, 0);
        }

        if (needsNetworkNotice) {
            // The flag is cleared first, so a resume produces one toast.
            needsNetworkNotice = false;
            UiUtil.showToastResource(com.linecorp.live.R.string.recording_error_network_stable);
        }
    }


    public final void updateChannelPreview(int channelKey) {
        // Draws the local time, formatted HH:mm:ss.SSS, onto a 500x40 image and places it on the
        // given channel with fixed rectangle values. drawTimestamp paints the whole image white,
        // so the transparent fill only fixes its size.
        int barHeight = 40;
        int width = 500;
        Bitmap bitmap = createColorBitmap(width, barHeight, Color.TRANSPARENT);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date());
        drawTimestamp(bitmap, currentDateandTime);

        liveService.setChannelRect(channelKey, 0.5f, 0.95f, 0.95f, 1.0f);
        liveService.setChannelImage(channelKey, bitmap);
    }

    private static Bitmap createColorBitmap(int width, int height, int color) {
        // Returns an ARGB_8888 bitmap of the given size filled with one colour.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    private static void drawTimestamp(Bitmap targetBitmap, String timestamp) {
        // The text is centred at half the width with its baseline 10 px above the bottom edge: on
        // the 500x40 image that is x=250, y=30.
        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(timestamp, targetBitmap.getWidth()/2, targetBitmap.getHeight() - 10, paint);
    }

    final void initChatSession() {
        // Called from onRtmpConnected once playInfo is present; it re-enables the menu buttons,
        // reloads the viewer block list if it has not loaded, then asks the activity to connect
        // chat.
        Logger.debug(TAG, "initChatSession");

        if (menuFragment != null) {
            menuFragment.setButtonClickable(true);
        }

        urlInfo.getStreamId();

        if (!ViewerBlockListManager.getInstance().loaded) {
            Logger.debug(TAG, "blocked list load again");
            ViewerBlockListManager.getInstance().refresh(false);
        }

        activity.tryToConnectChat();
    }

    final void stopCurrentInfoPolling() {
        // Stops the info poller when it exists; it stays built and is restarted by the next
        // onRtmpSendingStarted.
        Logger.debug(TAG, "stopGetCurrentInfoPolling");
        if (currentInfoPoller != null) {
            currentInfoPoller.stop();
        }
    }

    private void startStatusPolling(final long delay) {
        // Moves to WaitSuspended and polls the server status for the stream, first after delay ms
        // and then at the period the last response gives, getRetryPeriodSec times 1000, so 3 s
        // becomes 3000 ms. When the state is already Ended, endStream2 shows the end view instead.
        Logger.debug(TAG, "startGetStatusPolling");
        if (!transitionState(StreamState.WaitSuspended)) {
            endStream2();
            return;
        }
        statusPollFailures = 0;
        if (statusPoller == null) {
            statusPoller = new RelayPoller<>(
                    (streamId, callback) -> {
                        OnAirService.loadStatus((String) streamId, (rx.SingleSubscriber) callback);
                    },
                    data -> {
                        OnAirStatusView view = (OnAirStatusView) data;
                        return view != null ? view.getRetryPeriodSec() * 1000L : null;
                    },
                    urlInfo.getStreamId());
            statusPoller.listener = new RelayPoller.PollListener<OnAirStatusView>() {
                @Override
                public void onSuccess(ResultContainer<OnAirStatusView> response) {
                    // Any status other than ON_AIR ends the stream at once. ON_AIR counts toward
                    // the same limit of five as errors, whichever path adds to it, and here the
                    // fifth count ends the stream: three errors followed by two ON_AIR replies end
                    // it on the second reply.
                    OnAirStatusView result = response.getResult();

                    // still on air: counted as a failure
                    if (result.getStatus() == StreamStatus.ON_AIR) {
                        statusPollFailures++;
                        if (statusPollFailures < 5) {
                            return;
                        }
                    }

                    stopStatusPolling();
                    endStream2();
                }

                @Override
                public void onError(Throwable error) {
                    Logger.debug(TAG, "getStatus onPollingFailed(onErrorResponse())");

                    // The fifth counted failure stops polling and shows the generic dialog instead
                    // of ending the stream.
                    statusPollFailures++;
                    if (statusPollFailures >= 5) {
                        stopStatusPolling();

                        showStartErrorDialog(BroadcastStreamController.this, com.linecorp.live.R.string.preview_error_cms_certification);
                    }
                }
            };
        }
        statusPoller.startWithDelay(delay);
    }

    final void stopStatusPolling() {
        // Stops the status poller when it exists; the poller is kept for the next
        // startStatusPolling.
        Logger.debug(TAG, "stopStatusPolling");
        if (statusPoller != null) {
            statusPoller.stop();
        }
    }

    private void updatePlayInfoView(int deltaTime) {
        // Schedules PlayInfoLoadTask for the current stream after deltaTime ms on the main
        // handler; nothing is scheduled once the start is cancelled.
        if (isCancelled) {
            return;
        }

        Logger.debug(TAG, "updatePlayInfoView:" + deltaTime);
        final String streamId = urlInfo.getStreamId();
        handler.postDelayed(new PlayInfoLoadTask(this, streamId), deltaTime);
    }

    final void doResume() {
        // needsNetworkNotice is set before the status request, so the toast appears when sending
        // starts again; ResumeStatusCallback handles the server's answer.
        Logger.debug(TAG, "doResume");
        needsNetworkNotice = true;
        OnAirService.loadStatus(urlInfo.getStreamId(), new ResumeStatusCallback(this, activity));
    }

    final boolean transitionState(StreamState newState) {
        // The only writer of state: any move is accepted, forward or backward, except out of
        // Ended. A false result means the broadcast has already ended, and callers then call
        // endStream2, which shows the end view.
        if (state == StreamState.Ended) {
            return false;
        }
        Logger.debug(TAG, "updateRecordingStatus:" + newState.name());
        state = newState;
        return true;
    }

    private void scheduleMessageHide(int bufferDuration) {
        // A buffer of 3000 ms or more shows the notice and anything lower hides it: 3500 shows,
        // 2999 hides. Main and collaboration buffer callbacks both use it, so either stream can
        // toggle the notice.
        if (bufferDuration >= 3000) {
            handler.post(showMessageTask);
        } else {
            handler.post(hideMessageTask);
        }
    }

    @Override
    public void onBroadcastSessionStatusChanged(int status) {
        // Status 3 schedules onRtmpConnected on the main thread and cancels a pending show; status
        // 4 shows the notice after two seconds unless a later 3 or 6 cancels it; 6 hides it. Other
        // values are only logged and recorded in DebugState.
        Logger.debug("yuki_log", "onBroadcastSessionStatusChanged " + YukiLiveConstants.SessionStatus.convert(status));
        DebugState.ensureInstance().sessionStatus = YukiLiveConstants.SessionStatus.convert(status);

        if (status == 3) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRtmpConnected(BroadcastStreamController.this);
                }
            });
        }

        if (status == 4) {
            handler.postDelayed(showMessageTask, 2000);
        } else if (status == 3 || status == 6) {
            handler.removeCallbacks(showMessageTask);
            handler.post(hideMessageTask);
        }
    }

    @Override
    public void onBroadcastBufferDurationChanged(int bufferDuration) {
        Logger.debug("yuki_log", "onBroadcastBufferDurationChanged " + bufferDuration);
        scheduleMessageHide(bufferDuration);
    }

    @Override
    public void onBroadcastError(int errorCode) {
        // Only logged; closing and encoder failures are handled by the callbacks below.
        Logger.debug("yuki_log", "onBroadcastError " + YukiLiveConstants.ErrorCode.convert(errorCode));
    }

    @Override
    public void onBroadcastClosed(int reasonCode) {
        // A reason of 0 is only logged; any other reason hides the notice on the main thread and
        // asks the server why the stream finished.
        Logger.debug("yuki_log", "onBroadcastClosed " + YukiLiveConstants.CloseReason.convert(reasonCode));
        if (reasonCode != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideMessageTask.run();
                    checkTheReasonOfStreamFinish(BroadcastStreamController.this);
                }
            });
        }
    }

    @Override
    public void onBroadcastEncoderError() {
        Logger.debug("yuki_log", "onBroadcastEncoderError");
        // The session is stopped right away on the calling thread, then the notice is hidden and
        // the finish check runs on the main thread.
        liveService.stopBroadcasting();

        handler.post(new Runnable() {
            @Override
            public void run() {
                hideMessageTask.run();
                checkTheReasonOfStreamFinish(BroadcastStreamController.this);
            }
        });
    }

    @Override
    public void onCompletedBlock(String userMid, ResultContainer blocked) {
        // A null result is ignored; code 202 shows the already-blocked message and any other code
        // the block-done message.
        if (blocked == null) {
            return;
        }
        Logger.debug(TAG, "onCompletedBlock:" + userMid);

        if (blocked.getCode() == 202) {
            UiUtil.showToastResource(com.linecorp.live.R.string.liveglobal_blockuser_toast_alreadyblocked);
            return;
        }

        UiUtil.showToastResource(com.linecorp.live.R.string.player_block_done);
    }

    @Override
    public void onFailedBlock(Throwable e) {
        Logger.debug(TAG, "onFailedBlock");
    }

    @Override
    public void onCompletedUnBlock(String userMid, ResultContainer unblocked) {
        // A null result is ignored; otherwise the unblocked message is shown through the app
        // config.
        if (unblocked == null) {
            return;
        }
        Logger.debug(TAG, "onCompletedUnBlock:" + userMid);

        LineCastApp.getConfig().showRes(com.linecorp.live.R.string.linelivede_unblockuser_toast_unblocked, 0);
    }

    @Override
    public void onFailedUnBlock(Throwable e) {
        Logger.debug(TAG, "onUnFailedBlock");
        // The error is turned into a message resource by ErrorMapper.
        UiUtil.showToastResource(ErrorMapper.messageForError(e));
    }

    public final boolean restartChannelReceiving(String id, int channelKey, String rtmpUrl){
        // Returns the engine's result; id and rtmpUrl are only logged.
        boolean ret = liveService.restartChannelReceiving(channelKey);
        Logger.debug(TAG, "restartChannelReceiving(" + id + ")  : channelKey " + channelKey + " url:" + rtmpUrl + " ret:" + ret);
        return ret;
    }

    public final int startChannelReceiving(String id, String rtmpUrl) {
        BroadcastInfo broadcastInfo = new BroadcastInfo();
        broadcastInfo.setUrl(rtmpUrl);
        // The returned key identifies the channel in later stop, restart, image and rectangle
        // calls.
        int channelKey = liveService.startChannelReceiving(broadcastInfo);
        Logger.debug(TAG, "startChannelReceiving(" + id + ")  : channelKey " + channelKey + ", rtmpUrl " + rtmpUrl);
        return channelKey;
    }

    @Override
    public void onChannelStarted(final int channelKey) {
        Logger.info("onChannelStarted : " + channelKey);
    }

    @Override
    public void onChannelClosed(final int channelKey, int reasonCode) {
        Logger.info("onChannelClosed : " + channelKey + ", reason" + YukiLiveConstants.CloseReason.convert(reasonCode));

        // On the main thread, while a guest call is active and a slot owns the channel, the host
        // stream's play info is fetched for GuestSlotPlayInfoCallback; playInfo and its stream are
        // dereferenced, so both must be loaded by then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BroadCastingMainActivity mainActivity = activity;
                if (mainActivity.guestCallActive) {
                    CollaboViewController slot = mainActivity.guestCallManager.findByChannelId(channelKey);
                    if (slot != null) {
                        GuestStreamService.fetchPlayInfo(mainActivity.broadcastController.getPlayInfo().getStream().getStreamId(),
                                new GuestSlotPlayInfoCallback(mainActivity, mainActivity, slot, channelKey));
                    }
                }
            }
        });
    }

    @Override
    public void onChannelStopFinished(final int channelKey, boolean b) {
    }

    @Override
    public void onChannelCauseError(final int channelKey, int errorCode) {
        Logger.info("onChannelCauseError : " + channelKey + ", reason" + YukiLiveConstants.ErrorCode.convert(errorCode));
    }

    @Override
    public void onChannelStatusChanged(final int channelKey, int status) {
        Logger.debug(TAG, "onChannelStatusChanged : channelKey " + channelKey + ", status " + YukiLiveConstants.SessionStatus.convert(status));
        // Status 6 is ignored and status 4 stops the guest call on the main thread; other values
        // are only logged.
        if (status == 6) {
            return;
        }
        if (status == 4) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.stopGuestCall(channelKey);
                }
            });
        }
    }

    @Override
    public void onChannelPlayEvent(final int channelKey, int playEvent) {
        Logger.debug(TAG, "onChannelPlayEvent : channelKey " + channelKey + ", playEvent " + YukiLiveConstants.ChannelPlayEvent.convert(playEvent));
        // Event 0 clears the channel image and resets its slot and user on the main thread; event
        // 2 stops the guest call; event 100 stops receiving directly on the calling thread without
        // clearing the image.
        if (playEvent == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    liveService.clearChannelImage(channelKey);
                    CollaboViewController slot = activity.guestCallManager.findByChannelId(channelKey);
                    if (slot != null) {
                        slot.reset();
                        slot.user = null;
                    }
                }
            });
        } else if (playEvent == 2) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.stopGuestCall(channelKey);
                }
            });
        } else if (playEvent == 100) {
            stopChannelReceiving(channelKey, false);
        }
    }

    @Override
    public void onCollaboBufferDurationChanged(int duration) {
        Logger.debug("yuki_log", "onCollaboBufferDurationChanged " + duration);
        scheduleMessageHide(duration);
    }

    @Override
    public void onChangeLowEncoderPreset() {
    }

    @Override
    public void onCollaboStatusChanged(int status) {
        Logger.debug(TAG, "onCollaboStatusChanged : status " + YukiLiveConstants.SessionStatus.convert(status));
        // Stored for startSubStreamBroadcast's check; status 3 is also persisted as selectedIndex,
        // which onRtmpSendingStarted later reads.
        collaboStatus = status;
        DebugState.ensureInstance().collaboSessionStatus = YukiLiveConstants.SessionStatus.convert(status);
        if (status == 3) {
            activity.broadcastSettings.selectedIndex = status;
            activity.broadcastSettings.save(activity);
        }
    }

    @Override
    public void onCollaboClosed(int reason) {
        Logger.debug(TAG, "onCollaboClosed : status " + YukiLiveConstants.CloseReason.convert(reason));
    }

    @Override
    public void onCollaboCauseError(int error) {
        Logger.debug(TAG, "onCollaboCauseError : status " + YukiLiveConstants.ErrorCode.convert(error));
    }

    /**
     * Sets the notice flag for the next sending start and always returns true.
     */
    static boolean markNetworkNoticeNeeded(BroadcastStreamController controller) {
        controller.needsNetworkNotice = true;
        return true;
    }

    /**
     * Clears resumeDialog so handleResume and resumeProcess proceed again; always returns null.
     */
    static Dialog clearResumeDialog(BroadcastStreamController controller) {
        controller.resumeDialog = null;
        return null;
    }

    /**
     * Forwards to the private updatePlayInfoView.
     */
    static void access$19300(BroadcastStreamController controller, int deltaTime) {
        controller.updatePlayInfoView(deltaTime);
    }

    static void startSendRtmpWithHideCountdownAnimation(BroadcastStreamController controller, int delay) {
        // Sending starts only after the RTMP connection: any state past RTMPConnecting hides the
        // animation, resumes the paused session and runs onRtmpSendingStarted. Before that,
        // SendRtmpRetryAction is posted after delay ms, 100 from the countdown, to try again, and
        // a cancellation seen on any attempt ends the stream instead.
        if (controller.isCancelled) {
            controller.endStream2();
            return;
        }
        Logger.debug(TAG, "startSendRtmpWithHideCountdownAnimation " + controller.state);
        if (controller.state.ordinal() > StreamState.RTMPConnecting.ordinal()) {
            Logger.debug(TAG, "Countdownload animation ended - start sent rtmp packet yukiLiveService.resumeBroadcasting()");
            controller.activity.hideStartAnimation();
            controller.liveService.resumeBroadcasting();
            controller.onRtmpSendingStarted();

            // Local time minus the server start time: local 1000500 ms and start 1000000 ms give
            // an offset of 500.
            if (!controller.isRtmpStarted && controller.playInfo != null) {
                ServerTime serverTime = controller.playInfo.getTimeInfo();
                controller.timeOffset = System.currentTimeMillis() - serverTime.getStartTime();
            }
            return;
        }
        controller.handler.postDelayed(new SendRtmpRetryAction(controller, delay), delay);
    }

    static void showStartErrorDialog(BroadcastStreamController controller, int messageResId) {
        // Marks the start cancelled first, so pending callbacks wind down even when the activity
        // is finishing and no dialog appears; FinishWithResultOkAction is the dialog's only
        // callback.
        controller.isCancelled = true;
        if (!controller.activity.isFinishing()) {
            UiUtil.showInformWithCallbacks(
                    controller.activity,
                    controller.activity.getString(messageResId),
                    null,
                    new FinishWithResultOkAction(controller));
        }
    }

    static void resumeProcess(BroadcastStreamController controller) {
        // Runs only when no suspend dialog is showing. It stops info polling and chat, and for
        // each guest slot with a channel key of 0 or more stops receiving, releases the slot and
        // shows its former user again. Normal broadcasts then ask through a resume/end dialog with
        // a dismiss listener; scheduled programs resume at once.
        if (controller.resumeDialog == null) {
            Logger.debug(TAG, "resumeProcess");
            controller.stopCurrentInfoPolling();
            BroadCastingMainActivity mainActivity = controller.activity;
            for (int i = 0; i < mainActivity.guestCallManager.controllers.length; i++) {
                CollaboViewController slot = mainActivity.guestCallManager.controllers[i];
                int channelKey = slot.channelId;
                if (channelKey >= 0) {
                    mainActivity.broadcastController.stopChannelReceiving(channelKey, false);
                    // The user is read before release so it can be shown in the slot after
                    // release.
                    UserView user = slot.user;
                    mainActivity.guestCallManager.release(slot);
                    if (user != null) {
                        slot.show(user, false, false);
                    }
                }
            }
            if (controller.chatFragment.isChatConnected()) {
                controller.chatFragment.disconnectChat();
            }
            if (controller.scheduleView == null) {
                controller.resumeDialog = UiUtil.showButtonDialog(controller.activity,
                        controller.activity.getString(com.linecorp.live.R.string.recording_error_network_lessthan5min),
                        new SuspendResumeAction(controller),
                        new SuspendEndAction(controller));
                controller.resumeDialog.setOnDismissListener(new ResumeDialogDismissListener(controller));
                return;
            }
            controller.doResume();
        }
    }

    static void onRtmpConnected(BroadcastStreamController controller) {
        // Runs on the main thread after session status 3; a cancelled start or missing urlInfo
        // skips everything.
        Logger.debug(TAG, "onRtmpConnected");
        if (!controller.isCancelled && controller.urlInfo != null) {
            if (!controller.transitionState(StreamState.RTMPConnected)) {
                controller.endStream2();
                return;
            }
            // Without playInfo it is loaded after 100 ms; with it, chat starts now. Sending starts
            // here only while the activity is not paused.
            if (controller.playInfo == null) {
                controller.updatePlayInfoView(100);
            } else {
                controller.initChatSession();
            }
            if (!controller.activity.isPaused()) {
                controller.onRtmpSendingStarted();
            }
        }
    }

    static void checkTheReasonOfStreamFinish(BroadcastStreamController controller) {
        // Skipped once Ended; otherwise the server status for the current stream, handled by
        // StreamFinishStatusCallback, decides how the closed session is treated, and urlInfo must
        // be set.
        if (controller.state != StreamState.Ended) {
            Logger.debug(TAG, "checkTheReasonOfStreamFinish");
            OnAirService.loadStatus(controller.urlInfo.getStreamId(), new StreamFinishStatusCallback(controller, controller.activity));
        }
    }

    /** The activity's VIP active-user manager, handed over in video mode. */
    VipActiveUserManager activeUserManager;
}
