package com.linecorp.linecast.p7creator;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.linecorp.linecast.analytics.ga.GaParams;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.OnAirVerifyInfo;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.apiclient.p7model.RecorderSettingView;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.ChatEventHandler;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7creator.filtersticker.FilterType;
import com.linecorp.linecast.p7creator.pk.PkMatchTimer;
import com.linecorp.linecast.p7creator.ui.TouchableWrapperView;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.prototype.VoiceEffectListFragment;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;
import com.linecorp.linecast.ui.p7player.pledge.PledgeRegisterFragment;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.DeviceUtils;
import com.linecorp.linecast.util.KeyboardDetector;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;
import java.util.ArrayList;

import kotlin.Pair;
import org.greenrobot.eventbus.Subscribe;

public class BroadCastingMainActivity extends AppCompatActivity
        implements GestureDetector.OnGestureListener, ChatEventHandler, ChatConnectionListener,
        BaseFragment.InteractionListener, BroadCastingCollaboFragment.Listener,
        BroadCastingDecorateMenuFragment.DecorateMenuPageListener, BroadCastingEndViewFragment.OnEndViewFragmentInteractionListener,
        BroadCastingFilterStickerFragment.FilterStickerListener, BroadCastingInvitationFragment.InvitationListener,
        BroadCastingReadyToStartFragment.ReadyToStartListener, BroadCastingSelectChannelFragment.SelectChannelListener,
        BroadCastingStatusFragment.StatusInteractionListener, PkMatchTimer.OnTimeUpdateListener,
        MarkerInterface, UpcomingListFragment.OnUpcomingEventListener, CommentInputView.CommentInputListener,
        StreamerProfileDialogFragment.StreamerProfileDialogListener, ViewerProfileOnRecordingDialogFragment.Listener {
    static final String TAG = BroadCastingMainActivity.class.getSimpleName();


    private RelativeLayout bottomArea;
    FrameLayout guestCallSlot1;
    FrameLayout categoryFrame;

    private KeyboardDetector lifecycleManager;
    public CommentInputView commentInput;
    public boolean autoStart = true;
    public boolean isAudioOnly = false;

    Fragment currentFragment = null;
    String currentTitle = "";

    private TouchableWrapperView touchWrapper = null;
    FrameLayout overlayLayer = null;
    FrameLayout overlayContainer = null;
    private FrameLayout frameView = null;
    private RelativeLayout contentLayout = null;

    LiveChatFragment chatFragment = null;
    BroadCastingStatusFragment statusFragment = null;
    BroadCastingCameraFragment cameraFragment = null;
    BroadCastingMenuFragment menuFragment = null;
    BroadCastingFilterStickerFragment filterStickerFragment = null;
    private BroadCastingCategoryFragment categoryFragment = null;
    BroadCastingUserNotificationFragment userNotificationFragment = null;
    BroadCastingStatusNotificationFragment statusNotificationFragment = null;

    private View cancelLiveView = null;

    RecorderState broadcastSettings;

    private LiveMode liveMode = LiveMode.NULL;

    Handler mainHandler = new Handler(Looper.getMainLooper());
    BroadcastStreamController broadcastController = null;

    int overlayIndex = -1;
    private long lastOverlayTapTime = 0;
    private boolean isTouchEnabled = true;
    FragmentManager fragmentManager;
    private Dialog guestDialog;
    private Dialog alertDialog;
    com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController.ControllerPool guestCallManager;
    com.linecorp.linecast.ui.player.pk.PkGameManager pkManager;
    PKCreatorViewModel viewModel;
    com.linecorp.linecast.p7creator.pk.PkInvitationManager pkController;
    private BroadCastingInvitationFragment invitationFragment;

    LiveModeTransferManager liveModeTransferManager;
    private String pendingTitle;
    private boolean filterSwipeActive;

    ViewPager viewPager;
    RecyclePagerAdapter<Object> pagerAdapter;
    IconPageIndicator pageIndicator;
    CheckScheduleView checkScheduleView;
    RecorderSettingView recorderSettingView;
    OnAirVerifyInfo.OnAirDurationSecByArchiving archiveDuration;
    boolean isArchivingEnabled;
    OnAirEndedInfo onAirEndedInfo;

    private static boolean sPendingFlag;

    @Subscribe
    public void OnCollaboViewEvent(View v) {
        // Guest slot taps are ignored while the filter/sticker panel is open.
        if (this.filterStickerFragment.isFilterStickerShowing()) {
            return;
        }
        int index;
        // guestCallSlot1 maps to controller index 0 and categoryFrame maps to index 1. Taps from
        // any other view are ignored. Keep this mapping in step with guestCallManager.peek.
        if (guestCallSlot1 == v) {
            isGuestSpeaking(1);
            index = 0;
        } else if (categoryFrame == v) {
            isGuestSpeaking(0);
            index = 1;
        } else {
            return;
        }
        final CollaboViewController controller = guestCallManager.peek(index);
        // An empty slot (no user) opens no dialog.
        if (controller.user == null) {
            return;
        }
        String title;
        String positiveLabel;
        String negativeLabel;
        // A channelKey of 0 or more is treated as a connected guest. If no loading indicator is
        // shown, the tap opens the live container instead of asking to disconnect.
        if (controller.channelKey >= 0) {
            if (!controller.isLoadingVisible()) {
                controller.showLiveContainer();
                sendRecorderGa("OnAir Recorder", index == 0 ? "guest_miniplayer_1" : "guest_miniplayer_2");
                return;
            }

            title = getString(R.string.liveglobal_removeguestpopup_desc_confirmdisconnect);
            positiveLabel = getString(R.string.common_ok);
            negativeLabel = getString(R.string.common_no);
            sendRecorderEvent("GuestCallMiniPlayer_Disconnect_Click", "Connected", null);
        } else {
            if (controller.isLoadingVisible()) {
                title = getString(R.string.liveglobal_cancelguestconfirmpopup_desc_cancelinvite);
                positiveLabel = getString(R.string.liveglobal_cancelguestconfirmpopup_button_yes);
                negativeLabel = getString(R.string.liveglobal_cancelguestconfirmpopup_button_no);
            } else {
                title = getString(R.string.liveglobal_removeguestpopup_desc_confirmdisconnect);
                positiveLabel = getString(R.string.common_ok);
                negativeLabel = getString(R.string.common_no);
            }
            sendRecorderEvent("GuestCallMiniPlayer_Disconnect_Click", "Connecting", null);
        }
        // Only one guest dialog at a time. The analytics event above has already been sent, so a
        // tap while the dialog is open is still logged. The field is cleared in onDismiss, which
        // allows the next dialog.
        if (guestDialog != null) {
            return;
        }
        guestDialog = UiUtil.showButtonDialog(this, title,
                new LabeledRunnable(positiveLabel) {
                    @Override
                    public void run() {
                        captureBackground(controller);
                    }
                },
                new LabeledRunnable(negativeLabel) {
                    @Override
                    public void run() {
                    }
                });
        // Clearing the reference on dismiss, not in the button callbacks, also covers back-press
        // and outside-tap dismissal.
        guestDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                guestDialog = null;
            }
        });

    }

    public void onCameraFlipClick(View v) {
        boolean enabled = broadcastController.getCameraEffectService().isFrontCamera();
        cameraFragment.switchCamera();
        broadcastSettings.frontCamera = enabled;
        if (this.broadcastController.isStreaming()) {
            broadcastSettings.save(this);
        }
        if (broadcastController != null) {
            broadcastController.isStreaming();
        }
    }

    public void onFlashClick(View v) {
        cameraFragment.toggleFlash();
        broadcastSettings.flashOn = cameraFragment.isFlashOn();
        if (this.broadcastController.isStreaming()) {
            broadcastSettings.save(this);
        }
    }

    public final void applyVoiceEffect(String name) {
        this.filterStickerFragment.selectVoiceEffect(name);
    }

    private void showCollaboFragment() {
        // sPendingFlag is static, so the low-spec warning appears at most once per process. The OK
        // callback calls this method again; the flag is already set then, so the second call skips
        // the warning and goes straight to adding the fragment. On normal-spec devices the flag is
        // set too, but nothing else changes.
        if (!sPendingFlag) {
            sPendingFlag = true;
            if (DeviceUtils.getDeviceLevel().isLowSpec()) {
                UiUtil.askOk(this, null, getString(R.string.liveglobal_lowspecguestpopup_desc_performanceissues), new Runnable() {
                    @Override
                    public void run() {
                        BroadCastingMainActivity.this.showCollaboFragment();
                    }
                });
                return;
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup stops a repeated tap from stacking a second collaboration sheet.
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved.
        if (fm.findFragmentByTag("BroadCastingCollaboFragment") == null) {
            BroadCastingCollaboFragment fragment = BroadCastingCollaboFragment.newInstance(guestCallManager);
            fragment.setListener(this);
            fragment.setRecorderManager(broadcastController);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit)
                    .add(fragment, "BroadCastingCollaboFragment")
                    .commitAllowingStateLoss();

            sendRecorderGa("OnAir Recorder", "guest_call");
        }
    }

    private void showPkFragment() {
        if (getSupportFragmentManager().findFragmentByTag("BroadCastingPKInviteFragment") != null) {
            Logger.debug(TAG, "Already BroadCastingPKInviteFragment");
            return;
        }

        String basePath = broadcastController.playInfo.getDownloadBasePath();
        long endTime = broadcastController.playInfo.getTimeInfo().getEndTime();
        // When PK is not running, the invite list is shown with no match. When it is running, a
        // READY or LIVE match shows the opponent's profile. Any other status shows the invite list
        // with the current match. A null pkInfoView shows nothing.
        if (!viewModel.isRunning) {
            BroadCastingPKInviteFragment.showNoMatch(pkController.getCurrentInvitation(),
                    new ArrayList<>(pkController.getInvitations().values()), basePath, endTime, fragmentManager);
        } else {
            PKInfoView pkInfo = pkManager.pkInfoView;
            if (pkInfo != null && (pkInfo.getStatus() == PKInfoView.MatchStatus.READY
                    || pkInfo.getStatus() == PKInfoView.MatchStatus.LIVE)) {
                BroadCastingPKUserFragment.show(pkInfo.getPkStream().getStreamer(), pkInfo.getPkMatchId(), fragmentManager);
            } else {
                if (pkInfo != null) {
                    BroadCastingPKInviteFragment.showWithMatch(new Pair<>(pkInfo.getPkStream().getStreamer(), pkInfo.getPkMatchId()),
                            new ArrayList<>(pkController.getInvitations().values()), basePath, endTime, fragmentManager);
                }
            }
        }
    }

    final boolean isChatAreaVisible() {
        // A missing chat fragment counts as visible.
        return chatFragment == null || chatFragment.getHidableChatArea().getVisibility() == View.VISIBLE;
    }

    @Override
    public final void onFilterClick() {
        sendRecorderGa(this.broadcastController.isStreaming() ? "OnAir Recorder" : "Preview Recorder", "filter_button");
        sendRecorderEvent("Filter_Click", null, null);
    }

    @Override
    public final void onStickerClick() {
        sendRecorderGa(this.broadcastController.isStreaming() ? "OnAir Recorder" : "Preview Recorder", "sticker_button");
        sendRecorderEvent("Sticker_Click", null, null);
    }

    @Override
    public final void onVoiceClick() {
        sendRecorderEvent("Voice_Click", null, null);
    }

    @Override
    public final void onFilterSelected(FilterType type) {
        this.broadcastSettings.filterName = type.label;
        // Settings are written to storage only while streaming. In preview the value changes only
        // in memory.
        if (this.broadcastController.isStreaming()) {
            broadcastSettings.save(this);
        }
        pendingTitle = type.label;

        String screen = broadcastController.isStreaming()
                ? "OnAir Recorder" : "Preview Recorder";
        // The flag is reset after every selection, so only a selection caused directly by a fling
        // is labelled filter_swipe. Later picks made by tapping report plain filter.
        if (filterSwipeActive) {
            sendGaEventWithStream(screen, "filter_swipe");
        } else {
            sendGaEventWithStream(screen, "filter");
        }
        sendRecorderEvent("Filter_Select", type.label, (long) type.ordinal());
        filterSwipeActive = false;
    }

    @Override
    public final void onVoiceEffectSelected(String effect) {
        sendRecorderEvent("Voice_Select", effect.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT)
                ? "No effect" : effect, null);
    }

    /**
     * Back is handled in priority order: VIP list, then category picker, then pledge editor, then
     * the current overlay fragment. Only when none of these is active does the broadcast-level
     * back logic run.
     */
    @Override
    public void onBackPressed() {
        VipUserListFragment vipList = findVipUserListFragment();
        if (vipList != null) {
            vipList.handleOnBackPressed();
        } else if (categoryFragment != null && categoryFragment.isCategoryShowing()) {
            restoreFromCategory();
        } else if (PledgeRegisterFragment.getCurrent(getSupportFragmentManager()) != null) {
            showOverlay();
        } else if (currentFragment != null) {
            Fragment fragment = currentFragment;
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).processOnBack();
            }
        } else {
            handleBackAction();
        }
    }

    /**
     * The invitation fragment and then the filter/sticker panel can each consume back first. The
     * stop, cancel or exit logic runs only when checkScheduleView is null.
     */
    private void handleBackAction() {
        if (invitationFragment == null || !invitationFragment.processOnBack()) {
            if (filterStickerFragment.processOnBack()) {
                // overlayIndex 0 means the second overlay view belongs to the active overlay. It
                // is hidden and restored together with contentLayout.
                if (overlayIndex == 0) {
                    findViewById(R.id.container_overlay_view2).setVisibility(View.VISIBLE);
                }
                contentLayout.setVisibility(View.VISIBLE);
                chatFragment.getHidableChatArea().setVisibility(View.VISIBLE);
            } else if (checkScheduleView == null) {
                // While the cancel-live view is visible, a stream start is pending. Back cancels
                // that start instead of ending or leaving.
                if (cancelLiveView.getVisibility() == View.VISIBLE) {
                    broadcastController.cancelStartStream();
                    sendGaEvent("Recorder_Onair", "CancelLive_Click");
                } else if (menuFragment.isPlaying()) {
                    onStopClick(null);
                } else {
                    // The cancel event is logged only when not streaming. The activity then
                    // releases the controller and finishes with no hardware error.
                    if (broadcastController != null && !broadcastController.isStreaming()) {
                        sendRecorderEvent("CancelLive_Click", null, null);
                    }
                    broadcastController.release();
                    finishWithError(false);
                }
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        handleTap();
        return true;
    }

    private void setMenuDisplayed(boolean displayed) {
        if (displayed) {
            if (overlayContainer != null) {
                overlayContainer.setVisibility(View.VISIBLE);
            }
            if (chatFragment != null) {
                chatFragment.getHidableChatArea().setVisibility(View.VISIBLE);
            }
            showTopMenu();
            showBottomMenu();
            getPollWindow().show(2);
            setPagerVisible(true);
            touchWrapper.setBackgroundResource(R.drawable.main_dimmed);

            getPlacardController().show();
            setOverlayMenusVisible(true);
            sendRecorderEvent("DisplayMenu_Click", GaParams.Labels.of(true), null);
        } else {
            if (overlayContainer != null) {
                overlayContainer.setVisibility(View.INVISIBLE);
            }
            if (chatFragment != null) {
                chatFragment.getHidableChatArea().setVisibility(View.INVISIBLE);
            }
            hideTopMenu();
            hideBottomMenu();
            getPollWindow().hide(2);
            setPagerVisible(false);

            touchWrapper.setBackgroundResource(0);
            getPlacardController().hide();
            setOverlayMenusVisible(false);

            sendRecorderEvent("DisplayMenu_Click", GaParams.Labels.of(false), null);
        }
    }

    private void setChatAreaVisible(boolean visible) {
        if (visible) {
            if (chatFragment != null) {
                chatFragment.getHidableChatArea().setVisibility(View.VISIBLE);
            }
        } else {
            if (chatFragment != null) {
                chatFragment.getHidableChatArea().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * With forceHide, autoStart is recomputed from shouldShowChat, but the chat is still hidden.
     * Without it, the stored autoStart decides whether the chat is shown.
     */
    public final void updateChatVisibility(boolean forceHide) {
        if (forceHide) {
            autoStart = shouldShowChat();
        } else if (autoStart) {
            setChatAreaVisible(true);
            return;
        }
        setChatAreaVisible(false);
    }

    public final void setGuestLayoutVisible(boolean visible) {
        if (visible) {
            if (overlayContainer != null) {
                overlayContainer.setVisibility(View.VISIBLE);
            }
        } else if (overlayContainer != null) {
            overlayContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void applyChatVisibility(Boolean visible) {
        setChatAreaVisible(visible.booleanValue());
    }

    private void setOverlayVisible(Boolean visible) {
        contentLayout.setVisibility(visible.booleanValue() ? View.VISIBLE : View.INVISIBLE);
    }

    private void refreshReddot(Boolean updateVip) {
        if (menuFragment != null) {
            menuFragment.updateReddotState();
        }
    }

    private void applyGuestCallMode(GuestCallModeType type) {
        guestCallManager.expanded = (type == GuestCallModeType.EXPANDED);
        // Settings are saved only when the stored mode actually changes, which avoids a write on
        // every mode callback. Any type other than EXPANDED or STANDARD leaves the settings
        // unchanged.
        if (type == GuestCallModeType.EXPANDED && !broadcastSettings.guestCallExpanded) {
            broadcastSettings.guestCallExpanded = true;
            broadcastSettings.save(this);
        } else if (type == GuestCallModeType.STANDARD && broadcastSettings.guestCallExpanded) {
            broadcastSettings.guestCallExpanded = false;
            broadcastSettings.save(this);
        }
    }

    protected final void setFrameVisibility(int visible) {
        if (frameView != null) {
            frameView.setVisibility(visible);
        }
    }

    /**
     * touch 가능여부 설정
     */
    protected final void setTouchable(boolean touchable) {
        if (touchWrapper != null) {
            touchWrapper.setTouchable(touchable);
        }
    }

    /**
     * Walks PermissionType in declaration order and returns the rationale resource of the first
     * permission not granted. A result of 0 means every permission is granted, so callers must
     * treat 0 as "nothing missing", not as a resource.
     */
    private int checkPermissions() {
        RecorderNavigationActivity.PermissionType[] permissionTypes = RecorderNavigationActivity.PermissionType.values();
        for (RecorderNavigationActivity.PermissionType permission : permissionTypes) {
            String permName = permission.permissionName;
            int reason = permission.rationaleRes;
            if (PermissionChecker.checkSelfPermission(this, permName) != PackageManager.PERMISSION_GRANTED) {
                return reason;
            }
        }
        return 0;
    }

    private void showFilterSticker(BroadCastingFilterStickerFragment.FilterTab tab) {
        if (PledgeRegisterFragment.getCurrent(getSupportFragmentManager()) != null) {
            return;
        }
        if (!isTouchEnabled) {
            Toast.makeText(this, R.string.recording_error_disabled_sticker, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!filterStickerFragment.isStickerModuleAvailable()) {
            return;
        }
        // The second overlay view is hidden only when overlayIndex is 0. handleBackAction and
        // handleTap restore it under the same condition.
        if (overlayIndex == 0) {
            findViewById(R.id.container_overlay_view2).setVisibility(View.INVISIBLE);
        }
        contentLayout.setVisibility(View.INVISIBLE);
        filterStickerFragment.showFilterStickerLayout(tab, false);
        chatFragment.getHidableChatArea().setVisibility(View.INVISIBLE);
    }

    private void restoreFromCategory() {
        // The fade-in animation object is shared between contentLayout and the second overlay, so
        // both fade together.
        if (this.categoryFragment.isCategoryShowing()) {
            this.categoryFragment.hideCategoryLayout();
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.broadcasting_overlay_fade_in_anim);
            contentLayout.setAnimation(anim);
            contentLayout.setVisibility(View.VISIBLE);
            if (overlayIndex == 0) {
                View overlay = findViewById(R.id.container_overlay_view2);
                overlay.setAnimation(anim);
                overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void resetOverlays() {
        overlayIndex = -1;
        View view1 = findViewById(R.id.container_overlay_view);
        View view2 = findViewById(R.id.container_overlay_view2);
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        currentFragment = null;
        this.touchWrapper.setBackgroundResource(R.drawable.main_dimmed);
        // AUDIO mode survives a reset and is reapplied after the transfer finishes. Any other
        // mode, including NULL, is forced to VIDEO.
        if (liveMode != null && liveMode.equals(LiveMode.AUDIO)) {
            this.isAudioOnly = true;
            finishTransfer();
            applyLiveMode(LiveMode.AUDIO);
        } else {
            liveMode = LiveMode.VIDEO;
        }
    }

    private void finishTransfer() {
        if (liveModeTransferManager != null) {
            liveModeTransferManager.applyMode(true, false, true);
            applyRecordingMode();
        }
    }

    public void onStopClick(View view) {
        // A non-null alertDialog blocks a second end popup. It is cleared on dismiss.
        if (alertDialog != null) {
            return;
        }

        String message;
        String positiveLabel;
        String negativeLabel;

        // Without PK info the plain end-broadcast text is used. During PK the wording depends on
        // whether the match is live or in its results phase.
        if (pkManager.pkInfoView == null) {
            message = getString(R.string.recording_end_unpublished);
            positiveLabel = getString(R.string.recording_endpopup_confirm);
            negativeLabel = getString(R.string.recording_end_cancel);
        } else {
            message = pkManager.isLive()
                    ? getString(R.string.liveglobal_battle_popupdesc_confirmleave)
                    : getString(R.string.liveglobal_battleresults_popupdesc_confirmleave);
            positiveLabel = getString(R.string.liveglobal_battle_popupbutton_leave);
            negativeLabel = getString(R.string.common_cancel);
        }
        alertDialog = UiUtil.showButtonDialog(this, message,
                new LabeledRunnable(positiveLabel) {
                    @Override
                    public void run() {
                        disconnectGuests();
                        handleScreenChange("EndLive_Popup_Click");
                    }
                },
                new LabeledRunnable(negativeLabel) {
                    @Override
                    public void run() {
                    }
                });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertDialog = null;
            }
        });
    }

    public final void disconnectGuests() {
        // Nothing is stopped unless urlInfo is present. For each ready slot, a channelKey of -1
        // cancels by user id, because the guest has no channel yet. Otherwise the slot's
        // controller is looked up by channel key. Collaboration stops before the stream itself.
        if (broadcastController.urlInfo != null) {
            for (int i = 0; i < guestCallManager.getPairCount(); ++i) {
                CollaboViewController controller = guestCallManager.peek(i);
                if (controller.ready) {
                    if (controller.channelKey == -1) {
                        cancelGuestCall(controller.user.getId());
                    } else {
                        cancelGuestCall(guestCallManager.findByChannelKey(controller.channelKey));
                    }
                }
            }
            broadcastController.stopCollaboBroadcasting();
            broadcastController.doStopStream(true);
        }
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings with more than 250 px of vertical travel are rejected as non-horizontal. A valid
        // swipe below also needs more than 120 px of horizontal travel, and the check is on
        // velocityY, not velocityX. Example: dx = 150, dy = 40, velocityY = 300 counts as a swipe.
        if (Math.abs(e1.getY() - e2.getY()) > 250) {
            return false;
        }

        // 카테고리 변경 중에는 제스쳐 막음
        if (categoryFragment != null && this.categoryFragment.isCategoryShowing()) {
            return false;
        }

        // Pledge 변경 중일 때,
        if (PledgeRegisterFragment.getCurrent(getSupportFragmentManager()) != null) {
            return false;
        }

        // A right-to-left swipe selects live mode with true and steps the filter with
        // flingFilter(false). Left-to-right does the opposite. filterSwipeActive is set before the
        // fling, so onFilterSelected reports the change as a swipe.
        if (e1.getX() - e2.getX() > 120 && Math.abs(velocityY) > 200) {
            if (this.menuFragment != null && !isChannelBroadcast()) {
                this.menuFragment.selectLiveMode(true);
                if (this.filterStickerFragment.isFilterStickerShowing()) {
                    this.handleTap();
                }

            }
            if (this.menuFragment != null && this.menuFragment.isPlaying() && !this.isAudioOnly &&
                    this.filterStickerFragment != null) {
                this.filterSwipeActive = true;
                this.filterStickerFragment.flingFilter(false);
            }
        } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityY) > 200) {
            if (this.menuFragment != null && !isChannelBroadcast()) {
                this.menuFragment.selectLiveMode(false);
            }
            if (this.menuFragment != null && this.menuFragment.isPlaying() && !this.isAudioOnly &&
                    this.filterStickerFragment != null) {
                this.filterSwipeActive = true;
                this.filterStickerFragment.flingFilter(true);
            }

        }
        return true;
    }

    /**
     * Tap priority order: a speaking guest swallows the tap, then the keyboard is closed, then the
     * filter/sticker panel is closed. Only after that do menus toggle.
     */
    public final void handleTap() {
        if (isGuestSpeaking(0) || isGuestSpeaking(1)) {
            return;
        }

        if (isKeyboardShown()) {
            commentInput.hideKeyboard();
            return;
        }

        if (this.filterStickerFragment.isFilterStickerShowing()) {
            endGuestCallById(viewModel.itemState.selectedItemId);
            this.filterStickerFragment.hideFilterStickerLayout();
            if (overlayIndex == 0) {
                findViewById(R.id.container_overlay_view2).setVisibility(View.VISIBLE);
            }
            return;
        }
        // Menus toggle only while streaming. The new state is the opposite of the overlay
        // container's current visibility.
        if (broadcastController.isStreaming()) {
            boolean open = !(overlayContainer.getVisibility() == View.VISIBLE);
            setMenuDisplayed(open);
        }
    }

    /**
     * Zeroing lastOverlayTapTime restarts the overlay timing from scratch.
     */
    public final void resetOverlayTimer() {
        contentLayout.setVisibility(View.INVISIBLE);
        lastOverlayTapTime = 0;
    }

    private boolean isKeyboardShown() {
        return lifecycleManager != null ? lifecycleManager.keyboardShown : false;
    }

    /**
     * Buttons are disabled first so no clicks land while finishing. The hardware flag goes onto
     * this activity's own intent, and the result is always RESULT_CANCELED.
     */
    public final void finishWithError(boolean hardwareError) {
        menuFragment.setButtonClickable(false);
        getIntent().putExtra("broadcasting_hardware_error", hardwareError);
        setResult(RESULT_CANCELED);
        finish();
    }

    public final void showNotification(String message, int limit) {
        this.userNotificationFragment.showMessage(message, limit);
    }



}
