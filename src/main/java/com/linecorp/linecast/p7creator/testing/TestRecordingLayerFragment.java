/*
 * Runs a muted test broadcast through the live service of a BroadcastingView, and plays the same
 * test RTMP URL back in a child player inside a full-screen dialog. show must set the view, width
 * and height before the dialog attaches. onActivityCreated sizes the window, adds the player,
 * starts a TimeUpdater whose ticks redraw a three-level transfer gauge, and posts a START event.
 * onResume schedules the broadcast. Player and broadcast callbacks drive a reload overlay and a
 * resume-or-end dialog. onDestroyView stops the broadcast, hands the live listener back to the
 * BroadcastingView and posts STOP.
 */
package com.linecorp.linecast.p7creator.testing;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.p7model.StreamingQuality;
import com.linecorp.linecast.apiclient.p7model.TestStreamSettingView;
import com.linecorp.linecast.apiclient.p7model.extension.StreamingQualityExtensionKt;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.BroadcastingView;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.yuki.debugging.debug.DebugPreferences;
import com.linecorp.linecast.yuki.debugging.debug.DebugState;
import com.linecorp.live.R;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService;
import com.linecorp.yuki.live.android.YukiLiveConstants;
import com.linecorp.yuki.live.android.YukiLiveCore;
import com.linecorp.yuki.live.android.YukiLiveService;
import com.linecorp.yuki.live.android.model.AspectRatio;
import com.linecorp.yuki.live.android.model.BroadcastInfo;
import com.linecorp.yuki.live.android.model.EncoderPreset;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TestRecordingLayerFragment extends DialogFragment implements TimeUpdater.TimeUpdateListener,
        CommonPlayerFragment.PlayerControllerEventListener, YukiLiveCore.YukiLiveEventListener {

    private static final String TAG = "TestRecordingLayerFragment";

    @Bind(R.id.player_reload_container)
    View playerReloadButtonContainer;

    @Bind(R.id.image_player_stopped)
    View playerStoppedImage;

    @Bind(R.id.buffering_progress)
    ProgressBar bufferingProgress;

    @Bind(R.id.transfer_panel)
    View transferPanel;

    @Bind(R.id.transfer_weak)
    View transferWeak;

    @Bind(R.id.transfer_normal)
    View transferNormal;

    @Bind(R.id.transfer_strong)
    View transferStrong;

    /**
     * Main-looper handler for the delayed broadcast start and for UI work posted from broadcast
     * callbacks; onDestroyView removes everything queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BroadcastingView recorderManager;
    private int width;
    private int height;
    private CommonPlayerFragment commonPlayerFragment;
    private TimeUpdater timeUpdater;

    private Dialog resumeDialog = null;

    /**
     * Held as a single instance so that removeCallbacks in onResume can match and cancel a start
     * that is still pending.
     */
    private final Runnable startRecordingRunnable = this::startTestRecording;

    /**
     * Sent on the default EventBus with START in onActivityCreated and STOP in onDestroyView; the
     * private constructor means only this fragment creates these events.
     */
    public static final class TestRecordingEvent {
        public final int value;

        public static final class EventType {
            public static final int START = 1;
            public static final int STOP = 2;
        }

        private TestRecordingEvent(int value) {
            this.value = value;
        }
    }

    /**
     * close runs first, so any earlier instance found under TAG is dismissed before the new one is
     * added. The fields are assigned before the transaction because onActivityCreated reads width
     * and height and every broadcast step uses recorderManager.
     */
    public static void show(FragmentManager fragmentManager, BroadcastingView broadcastingView,
            int width, int height) {
        close(fragmentManager);

        TestRecordingLayerFragment fragment = new TestRecordingLayerFragment();
        fragment.recorderManager = broadcastingView;
        fragment.width = width;
        fragment.height = height;

        fragmentManager.beginTransaction()
                .add(fragment, TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Does nothing when no fragment is registered under TAG; otherwise it dismisses through the
     * same path as the close button.
     */
    public static void close(FragmentManager fragmentManager) {
        TestRecordingLayerFragment fragment = (TestRecordingLayerFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment != null) fragment.onClose();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broad_casting_test_recording_layer, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // A window feature has to be requested before content is set, which is why this happens
        // here while the dialog is still being created.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The mask argument is FLAG_FULLSCREEN, so the FULLSCREEN bit is applied to the window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A color value of 0 is fully transparent, so only the inflated layout is visible inside
        // the window.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dialog.setCanceledOnTouchOutside(false);
        SystemUiUtils.applyImmersiveToDialog(dialog);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A dim amount of 0 keeps the screen behind the dialog undarkened, and the size comes from
        // the values passed to show.
        layoutParams.dimAmount = 0;
        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);

        commonPlayerFragment = new CommonPlayerFragment();
        // The player goes into the child fragment manager, so reusing TAG here does not collide
        // with the dialog's own tag in the parent manager.
        getChildFragmentManager().beginTransaction()
                .add(R.id.player_container, commonPlayerFragment, TAG)
                .commitAllowingStateLoss();

        commonPlayerFragment.setPlayOnReady(true);
        commonPlayerFragment.setPlayerControllerEventListener(this);

        timeUpdater = new TimeUpdater();
        long now = System.currentTimeMillis();
        // The updater is given a window from now to 100 minutes later, that is 100 * 60 * 1000 =
        // 6,000,000 ms; each tick reaches onUpdateTime, which redraws the transfer gauge.
        timeUpdater.setTimes(now, now + 100 * 60 * 1000, 0);
        timeUpdater.listener = this;
        timeUpdater.start();

        EventBus.getDefault().post(new TestRecordingEvent(TestRecordingEvent.EventType.START));
    }

    @Override
    public void onDestroyView() {
        // The updater listener is cleared before stopping so that no tick touches views after they
        // are unbound below.
        timeUpdater.listener = null;
        timeUpdater.stop();

        commonPlayerFragment.setPlayerControllerEventListener(null);
        // Stopping also hands the live event listener back to recorderManager. Clearing both
        // handlers afterwards keeps a pending start or buffering timeout from running once the
        // view is gone.
        stopTestRecording();
        handler.removeCallbacksAndMessages(null);
        bufferingHandler.removeCallbacks(bufferingRunnable);

        EventBus.getDefault().post(new TestRecordingEvent(TestRecordingEvent.EventType.STOP));
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SystemUiUtils.setDialogImmersiveMode(getDialog());
        // Recording starts 100 ms after a resume only when the test broadcast is not already on air.
        handler.removeCallbacks(startRecordingRunnable);
        if (!isTestRecordRunning()) handler.postDelayed(startRecordingRunnable, 100);
    }

    @OnClick(R.id.button_close)
    void onClose() {
        // Also reached through close and through the end button of the resume dialog; the
        // state-loss variant lets dismissal proceed even after the host state has been saved.
        dismissAllowingStateLoss();
    }

    /**
     * The player is stopped and prepared again on the same RTMP URL that startTestRecording
     * publishes to, so playback shows the test stream itself.
     */
    void reloadPlayer() {
        TestStreamSettingView testStreamSettingView = recorderManager.getTestStreamSetting();
        commonPlayerFragment.stopPlayer();
        commonPlayerFragment.preparePlayer(testStreamSettingView.getRtmpUrl());
    }

    // TimeUpdater.TimeUpdateListener callback
    @Override
    public void onUpdateTime(TimeUpdater updater, long startTime, long endTime) {
        updateUI();
    }

    private void updateUI() {
        // Ticks and posted callbacks can arrive after the view is gone, so nothing is touched
        // unless the fragment is still active.
        if (!FragmentUtils.isActive(this)) return;
        YukiLiveService liveService = recorderManager.getLiveService();
        if (isTestRecordRunning()) {
            int modStep = liveService.getTransferGauge();
            updateTranferUI(modStep);
        } else {
            updateTranferUI(0);
        }
    }

    private void updateTranferUI(int step) {
        // The gauge maps 0–33 to weak and 34–66 to normal; any other value shows strong. For
        // example a gauge of 50 shows only the normal view, and 80 shows only the strong view.
        if (0 <= step && step <= 33) {
            transferWeak.setVisibility(View.VISIBLE);
            transferNormal.setVisibility(View.INVISIBLE);
            transferStrong.setVisibility(View.INVISIBLE);
        } else if (34 <= step && step <= 66) {
            transferWeak.setVisibility(View.INVISIBLE);
            transferNormal.setVisibility(View.VISIBLE);
            transferStrong.setVisibility(View.INVISIBLE);
        } else {
            transferWeak.setVisibility(View.INVISIBLE);
            transferNormal.setVisibility(View.INVISIBLE);
            transferStrong.setVisibility(View.VISIBLE);
        }
    }

    private boolean isTestRecordRunning() {
        YukiLiveService liveService = recorderManager.getLiveService();
        return liveService.isBroadcastingOnAir();
    }

    /**
     * When the server supplies a quality, it becomes the encoder preset. Camera fps follows the
     * preset's video fps, and the preset is mirrored into DebugState. Without a quality the
     * service keeps its current preset.
     */
    private void startTestRecording() {
        TestStreamSettingView testStreamSettingView = recorderManager.getTestStreamSetting();
        YukiLiveService liveService = recorderManager.getLiveService();

        BroadcastInfo broadcastInfo = new BroadcastInfo();
        broadcastInfo.setUrl(testStreamSettingView.getRtmpUrl());
        StreamingQuality streamingQuality = testStreamSettingView.getQuality();
        if (streamingQuality != null) {
            Logger.log("yuki_log", "using server encode preset:" + streamingQuality);
            EncoderPreset serverEncoderPreset = StreamingQualityExtensionKt.convert(streamingQuality);
            liveService.updateEncoderPreset(serverEncoderPreset);
            ((CommonCameraEffectService) liveService.getCameraEffectService()).setFps(serverEncoderPreset.getVideoFps());
            // 동영상의 수준이 달린 컨텐츠에 대한 알림을 사용하겠다고 설정.
            liveService.getCameraEffectService().getStickerService().enableContentPublishLevel(true);
            DebugState.ensureInstance().setEncoderPreset(serverEncoderPreset);

            Boolean abp = streamingQuality.getAbp();
            // A null abp leaves adaptive bitrate control as it was. When abp is set but no minimum
            // bitrate is given, 0 is passed as the minimum.
            if (abp != null) {
                Integer abpMinVideoBitrate = streamingQuality.getAbpMinVideoBitrate();
                if (abpMinVideoBitrate == null) abpMinVideoBitrate = 0;

                liveService.enableAdaptiveBitrateControl(abp, abpMinVideoBitrate);
                DebugState.ensureInstance().useAdaptiveBitrate = abp;
            }
        }
        // The test broadcast runs muted and tagged through the extra log. The listener is switched
        // to this fragment only after the start call, and stopTestRecording reverses all four
        // steps.
        liveService.setMute(true);
        setExtraLog(liveService, true);
        liveService.startBroadcasting(broadcastInfo);
        liveService.setLiveEventListener(this);
    }

    private EncoderPreset getDebugEncoderPreset(Map<String, String> values) {
        int presetId = Integer.valueOf(values.get("broadcast.quality"));
        int videoBitrate = 1000 * Integer.valueOf(values.get("broadcast.bitrate.video"));
        int audioBitrate = DebugPreferences.PresetOptions.audioBitrates[Integer.valueOf(values.get("broadcast.bitrate.audio"))];
        int targetFps = Integer.valueOf(values.get("broadcast.streaming.fps"));
        int keyFrameIntervalInSeconds = Integer.valueOf(values.get("video.encoder.intervalMs"));
        int audioChannel = 3;
        EncoderPreset preset = EncoderPreset.newEncoderPreset(presetId,
                AspectRatio.Ratio16x9.getValue(), videoBitrate, audioBitrate, audioChannel,
                targetFps, keyFrameIntervalInSeconds);
        preset.useBaselineProfile(Boolean.valueOf(values.get("video.encoder.baseline_profile.enabled")));
        return preset;
    }

    /**
     * Called from onDestroyView and from onBroadcastEncoderError. Handing the listener back to
     * recorderManager means later broadcast events no longer reach this fragment.
     */
    private void stopTestRecording() {
        YukiLiveService liveService = recorderManager.getLiveService();
        liveService.stopBroadcasting();
        liveService.setMute(false);
        setExtraLog(liveService, false);
        liveService.setLiveEventListener(recorderManager);
    }

    private void resumeProcess() {
        // The guard allows only one resume dialog at a time, and none once the fragment is inactive.
        // The dismiss listener clears the reference so a later failure can show the dialog again.
        if (resumeDialog != null || !FragmentUtils.isActive(this)) return;
        Logger.log("TestRecordingLayerFragment", "resumeProcess");
        // The resume button restarts the test broadcast directly, and the end button closes the
        // whole test dialog.
        resumeDialog = UiUtil.showButtonDialog(getContext(), getString(R.string.recording_error_network_lessthan5min),
                new LabeledRunnable(R.string.recording_suspend_resume) {
                    @Override
                    public void run() {
                        startTestRecording();
                    }
                },
                new LabeledRunnable(R.string.recording_suspend_end) {
                    @Override
                    public void run() {
                        onClose();
                    }
                });
        resumeDialog.setOnDismissListener(dialog -> resumeDialog = null);
    }

    private void setExtraLog(@NonNull YukiLiveService liveService, boolean isTestRecording) {
        // For true the service receives the string  { "btest":"true" } , and for false the same
        // string with "false".
        liveService.setExtraLog(" { \"btest\":\"" + Boolean.toString(isTestRecording) + "\" } ");
    }

    /**
     * The container becomes visible in both cases; true shows the buffering spinner, and false
     * shows the stopped image instead.
     */
    private void showReloadContainer(boolean progress) {
        if (!FragmentUtils.isActive(this)) return;
        playerReloadButtonContainer.setVisibility(View.VISIBLE);
        if (progress) {
            bufferingProgress.setVisibility(View.VISIBLE);
            playerStoppedImage.setVisibility(View.INVISIBLE);
        } else {
            bufferingProgress.setVisibility(View.INVISIBLE);
            playerStoppedImage.setVisibility(View.VISIBLE);
        }
    }

    private void hideReloadContainer() {
        if (!FragmentUtils.isActive(this)) return;
        bufferingProgress.setVisibility(View.INVISIBLE);
        playerReloadButtonContainer.setVisibility(View.INVISIBLE);
        playerStoppedImage.setVisibility(View.INVISIBLE);
    }

    private void recoverPlayer() {
        recoverPlayer(200);
    }

    /**
     * A reload is only scheduled while the test broadcast is on air and the view exists. The
     * delayed lambda checks again that the fragment is active, because it can be dismissed during
     * the wait.
     */
    private void recoverPlayer(long onDelay) {
        if (!isTestRecordRunning()) return;
        if (getView() == null) return;
        getView().postDelayed(() -> {
            if (!FragmentUtils.isActive(this)) return;
            reloadPlayer();
        }, onDelay);
    }

    // CommonPlayerFragment.PlayerControllerEventListener
    @Override
    public void onPlayerReady(CommonPlayerFragment fragment, VideoPlayer videoPlayer) {
    }

    @Override
    public void onPrepared(CommonPlayerFragment fragment, VideoPlayer videoPlayer) {
    }

    @Override
    public void onBuffering(CommonPlayerFragment fragment, VideoPlayer videoPlayer) {
        // Every buffering event restarts a 10-second (10,000 ms) timeout. Playing, paused,
        // completion and error events cancel it; if it fires first, bufferingRunnable stops the
        // player.
        showReloadContainer(true);
        bufferingHandler.removeCallbacks(bufferingRunnable);
        bufferingHandler.postDelayed(bufferingRunnable, 10 * 1000);
    }

    @Override
    public void onPlaying(CommonPlayerFragment fragment, VideoPlayer videoPlayer) {
        hideReloadContainer();
        bufferingHandler.removeCallbacks(bufferingRunnable);
    }

    @Override
    public void onPaused(CommonPlayerFragment fragment, VideoPlayer videoPlayer) {
        showReloadContainer(false);
        bufferingHandler.removeCallbacks(bufferingRunnable);
    }

    @Override
    public void onCompletion(CommonPlayerFragment fragment, VideoPlayer videoPlayer) {
        showReloadContainer(false);
        bufferingHandler.removeCallbacks(bufferingRunnable);
        // After completion or an error the overlay shows the stopped image, and recoverPlayer
        // tries a reload 200 ms later if the broadcast is still on air.
        recoverPlayer();
    }

    @Override
    public void onError(CommonPlayerFragment fragment, VideoPlayer videoPlayer, String message) {
        showReloadContainer(false);
        bufferingHandler.removeCallbacks(bufferingRunnable);
        recoverPlayer();
    }

    @Override
    public void onIOError(CommonPlayerFragment fragment, VideoPlayer videoPlayer, String message) {
        showReloadContainer(false);
        bufferingHandler.removeCallbacks(bufferingRunnable);
        recoverPlayer();
    }

    @Override
    public void onTracksSelected(CommonPlayerFragment fragment, long trackGroupCount, long group0TracksCount, long group1TracksCount, long group2TracksCount, long group3TracksCount) {
    }

    @Override
    public void onVideoSizeChanged(CommonPlayerFragment fragment, int width, int height, float ratio) {

    }

    @Override
    public void onUpdatePosition(CommonPlayerFragment fragment, long position, long duration, long bufferedPosition) {
    }

    @Override
    public void onFpsChanged(CommonPlayerFragment fragment, int fps, int totalFrameCount) {

    }

    @Override
    public void onShouldStartPlayback(CommonPlayerFragment fragment, long currentPosition, boolean wasBuffering, boolean nowBuffering) {
    }

    @Override
    public void onShouldContinueLoading(CommonPlayerFragment fragment, long bufferedDuration, String message, boolean nowDownloading, boolean nowSuccess) {

    }

    /**
     * A separate main-looper handler holds only the buffering timeout, so it can be cancelled
     * without touching the broadcast start queued on handler.
     */
    final Handler bufferingHandler = new Handler(Looper.getMainLooper());
    final Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            // When buffering lasts the full timeout the player is stopped and the overlay switches
            // from spinner to stopped image; no reload is attempted here.
            commonPlayerFragment.stopPlayer();
            showReloadContainer(false);
        }
    };

    // YukiLiveCore.YukiLiveEventListener implemtation

    @Override
    public void onBroadcastBufferDurationChanged(int i) {

    }

    @Override
    public void onBroadcastError(int i) {

    }

    @Override
    public void onBroadcastSessionStatusChanged(int status) {
        // The converted status is logged and mirrored into DebugState for every change; only a raw
        // status of 3 leads to a player reload.
        Logger.log(TAG, "onBroadcastSessionStatusChanged " + YukiLiveConstants.SessionStatus.convert(status));

        DebugState.ensureInstance().sessionStatus = YukiLiveConstants.SessionStatus.convert(status);

        if (status != 3) {
            return;
        } else {
            recoverPlayer();
        }
    }

    @Override
    public void onBroadcastClosed(final int i) {
        // The player is stopped right away on the calling thread, and the view changes are posted
        // to the main-looper handler so they run on the main thread.
        commonPlayerFragment.stopPlayer();

        handler.post(new Runnable() {
            @Override
            public void run() {
                showReloadContainer(false);
                updateUI();
                // A nonzero close code offers the resume-or-end dialog, while a code of 0 only
                // refreshes the overlay and gauge.
                if (i != 0) {
                    resumeProcess();
                }
            }
        });
    }

    @Override
    public void onBroadcastEncoderError() {
        // Stopping first returns the live listener to recorderManager; unlike onBroadcastClosed,
        // an encoder error always offers the resume dialog.
        stopTestRecording();
        handler.post(new Runnable() {
            @Override
            public void run() {
                showReloadContainer(false);
                updateUI();
                resumeProcess();
            }
        });
    }

    @Override
    public void onChangeLowEncoderPreset() {

    }
}
