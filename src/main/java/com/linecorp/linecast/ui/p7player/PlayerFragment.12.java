/*
 * Drives a live or archived stream player screen and switches it in and out of a guest-call mode
 * where the viewer broadcasts alongside the streamer. Entering guest call dismisses overlays,
 * stops the shared CommonPlayerFragment and hides it by alpha, then adds a GuestCallFragment;
 * closing removes that fragment, restores the normal controls and optionally restarts playback
 * from getPlayUrl(). Error and confirm dialogs are kept in fields that are non-null only while
 * shown, which stops duplicates. Archive playback toggles between normal and highlight (bookmark)
 * modes, and that mode is read back from which play button is hidden. Poll, pledge, ranking-event
 * and flying-message state are derived from playInfo.
 */
package com.linecorp.linecast.ui.p7player;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.OnClick;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.p7model.BookmarkView;
import com.linecorp.linecast.apiclient.p7model.FlyingMessageView;
import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.InvitationMasterRequest;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.ArchiveState;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ChatEventListener;
import com.linecorp.linecast.p7chat.ChatEventListener2;
import com.linecorp.linecast.p7chat.ChatSession;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7creator.BroadCastingFilterStickerFragment;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.settings.SettingDefinitions;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.Checkable2;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.base.BaseViewController;
import com.linecorp.linecast.ui.common.component.ComponentController;
import com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.placard.PlacardManager;
import com.linecorp.linecast.ui.poll.windows.PollController;
import com.linecorp.linecast.ui.poll.windows.PollRole;
import com.linecorp.linecast.ui.p7player.dialog.RankingDialogs;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.event.PlayerCancelEvent;
import com.linecorp.linecast.ui.p7player.event.PlayerRetryEvent;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.ui.p7player.guestcall.RequestGuestCallFragment;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingIconViewHolder;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.ThrottleGate;
import com.linecorp.live.R;
import com.linecorp.yuki.camera.android.CameraFacing;
import com.linecorp.yuki.camera.effect.android.CameraEffectManager;
import com.linecorp.yuki.camera.effect.android.CameraSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerFragment extends BaseFragment implements
    ArchiveState.ArchiveStateListener, ArchiveHost, ChatEventDispatcher.Listener,
    ChatEventListener, ChatEventListener2,
    CommonPlayerFragment.PlaybackCallback, Checkable2, UpcomingListFragment.Listener,
    VerticalLoopViewPager.TouchEventSkipChecker, CommentInputView.Listener, ToggleController.ToggleListener,
    StreamerProfileDialogFragment.StreamerActionListener, ViewerProfileDialogFragment.ProfileActionListener,
    GiftContainerFragment.GiftContainerListener, StreamStatusManager.StreamStatusListener,
    VipUserListFragment.OnVipListClosedListener {

    @Bind(R.id.debug_player_status_view)
    TextView debugPlayerStatusView;

    @Bind(R.id.btn_switch_camera)
    View switchCameraButton;

    @Bind(R.id.btn_filter_sticker)
    View filterStickerButton;

    @Bind(R.id.click_guard)
    View clickGuard;


    /**
     * Hidden while highlight mode is active; isArchivePlayNormalShown reads the current archive
     * mode from this view's visibility.
     */
    @Bind(R.id.archive_play_highlight)
    View archivePlayHighlight; //하이라이트 모드 재생버튼

    @Bind(R.id.archive_play_highlight_rtl)
    View archivePlayHighlightRtl;

    @Bind(R.id.archive_play_normal)
    View archivePlayNormal; //기본 모드 재생버튼

    @Bind(R.id.archive_play_normal_rtl)
    View archivePlayNormalRtl;


    @Bind(R.id.guestcall_container)
    ViewGroup guestCallContainer;

    /**
     * Owns the header views (profile containers, guest-call profile images, radio mode button,
     * close button) that guest-call mode and poll events toggle.
     */
    @NonNull
    HeaderViewController headerController;

    CommonPlayerFragment commonPlayer;

    View contentView, contentView2;

    @Nullable
    String downloadBasePath;

    PlayerContainerFragment.PlayerArguments containerListener;

    private RecyclingPagerAdapter<Object> pager;

    private BaseViewController baseViewController;

    private ComponentController componentController;

    AnimatorSet animatorSet;

    Boolean lastVisibilityBackup;

    /**
     * Default null.
     */
    File savedFile = null;

    /**
     * Null until play info has loaded. Methods that build the profile popup, the pledge or the
     * ranking event check it before reading from it.
     */
    @Nullable
    ViewerPlayInfoView playInfo;



    private boolean forcePlayUrl = false;





    /**
     * Defaults to false.
     */
    boolean chatEnabled = false;

    private boolean isLoading = false;

    private boolean guestCallTracked = false;

    /**
     * Used by getScreenName: on a channel player, true selects the connection screen name
     * regardless of guest-call state.
     */
    boolean isConnecting = false;
    private boolean bufferingErrorShown = false;

    private boolean focusCommentOnResume = false;

    public ActiveViewerManager chatController2;

    private ChatSession chatSession;

    private ViewStub placardStub = null;
    private PlacardManager placardController;

    /**
     * A private bus handed to the poll window; it is separate from EventBus.getDefault(), which
     * carries the retry and cancel events.
     */
    private EventBus eventBus = new EventBus();

    private boolean chatVisible = false;


    private boolean isChatVisible = false;

    private boolean isPipSwitching = false;

    private PledgeInfoView pledgeInfo = null;
    /**
     * Chooses the flying-message hint: above zero shows the send placeholder, otherwise the cost
     * placeholder with the price.
     */
    private int flyingMessageCount = 0;

    /**
     * Gives each instance its own log tag from the hex identity hash, so lines logged by several
     * player pages can be told apart.
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());

    /**
     * Shows at most one buffering error dialog. No dialog is shown once the ended view is visible,
     * during a guest call, or while another error dialog is open. Both actions post to the default
     * bus and clear errorDialog, so a later buffering error can open a new dialog.
     */
    private void showBufferErrorDialog() {
        if (isEndedVisible()) {
            return;
        }

        if (GuestCallFragment.findGuestCall(this) != null) {
            // guest call mode
            return;
        }

        if (errorDialog != null) {
            return;
        }

        errorDialog = DialogHelper.showDialog(getContext(), getString(R.string.player_error_buffer),
            new DialogAction(getString(R.string.common_retry)) {
                @Override public void run() {
                    EventBus.getDefault().post(new PlayerRetryEvent());
                    errorDialog = null;
                }
            },
            new DialogAction(getString(R.string.common_cancel)) {
                @Override public void run() {
                    EventBus.getDefault().post(new PlayerCancelEvent(""));
                    errorDialog = null;
                }
            });
    }


    /**
     * Uses the same errorDialog slot as the buffering dialog, so either one blocks the other while
     * it is open. One callback posts a cancel event, and the other resets the field so a new error
     * can be shown later.
     */
    public final void showNetworkErrorDialog() {
        if (errorDialog != null) {
            return;
        }
        errorDialog = DialogHelper.showDialog(getContext(),
            null,
            getString(R.string.player_error_network),
            (Runnable) () -> EventBus.getDefault().post(new PlayerCancelEvent("")),
            (Runnable) () -> errorDialog = null);
    }

    /**
     * Dismisses and forgets the current error dialog; calling it with nothing shown does nothing.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    Bitmap thumbnail;



    /**
     * The order matters here. The pending request dialog, the VIP list, the player state and the
     * child dialogs are cleared before the player is stopped. The frame is captured only when no
     * thumbnail exists yet, so a thumbnail taken earlier is kept. The player is stopped and set to
     * alpha 0 rather than removed, and the guest container is shown before the guest fragment is
     * added into it.
     */
    public final void showGuestCall(GuestStreamPlayInfoView guestPlayInfo) {
        AppLogger.debug(logTag, "showGuestCall:" + getLiveId());

        RequestGuestCallFragment fragment = RequestGuestCallFragment.findFragment(this);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
        VipUserListFragment vipFragment = getVipUserListFragment();
        if (vipFragment != null) {
            vipFragment.dismissVipList();
        }
        resetPlayerState();

        dismissChildDialogs();
        if (thumbnail == null) {
            thumbnail = getPlayerFrame();
        }
        if (commonPlayer != null) {
            commonPlayer.stopPlayer2();
            commonPlayer.setViewAlpha(0.0F);
        }
        guestCallContainer.setVisibility(View.VISIBLE);
        GuestCallFragment.showGuestCall(this, playInfo, guestPlayInfo);
        // Tracks the guest-call screen at most once per fragment instance, and only when the
        // parent has no program id. The cast assumes the parent is a PlayerContainerFragment.
        if (!guestCallTracked) {
            guestCallTracked = true;
            if (!((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
                LineCastApp.getEventTracker().logPage("LIVE Player(PF) - Guestcall");
            }
        }
        setDebugStatusVisibility(View.GONE);
    }

    /**
     * Maps slots 0 to 2 onto the three header guest profile images; any other index yields null,
     * so callers must handle a missing slot.
     */
    public final ImageView getGuestCallProfileImage(int index) {
        switch (index) {
            case 0:
                return headerController.guestcallProfileImage1;
            case 1:
                return headerController.guestcallProfileImage2;
            case 2:
                return headerController.guestcallProfileImage3;
            default:
                return null;
        }
    }

    /**
     * Entering shows the guest header and radio button, hides the guest-call, dummy and capture
     * buttons, and shows the filter/sticker and camera-switch buttons. Leaving reverses all of
     * these. Only the leaving branch calls setControlsEnabled2(false), which turns radio mode off
     * and re-enables the filter and camera buttons.
     */
    public final void setGuestCallMode(boolean isVisible) {
        if (isVisible) {
            guestCallContainer.setVisibility(View.VISIBLE);
            headerController.profileContainer.setVisibility(View.GONE);
            headerController.guestProfileContainer.setVisibility(View.VISIBLE);
            headerController.radioModeButton.setVisibility(View.VISIBLE);
            setGuestCallVisible(false);
            setDummyButtonsVisible(false);
            setCaptureButtonVisible(false);
            setFilterStickerVisible(true);
            setSwitchCameraVisible(true);
        } else {
            guestCallContainer.setVisibility(View.GONE);
            headerController.profileContainer.setVisibility(View.VISIBLE);
            headerController.guestProfileContainer.setVisibility(View.GONE);
            headerController.radioModeButton.setVisibility(View.GONE);
            setGuestCallVisible(true);
            setDummyButtonsVisible(true);
            setCaptureButtonVisible(true);
            setFilterStickerVisible(false);
            setSwitchCameraVisible(false);
            setControlsEnabled2(false);
        }
    }

    /**
     * Does nothing once the fragment is no longer alive, because the child fragment manager and
     * views would be unusable. The guest fragment is removed with state loss allowed, so this
     * works even after the state has been saved.
     */
    public final void closeGuestCall(boolean needStartPlayer) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        GuestCallFragment f = GuestCallFragment.findGuestCall(this);

        final String tag = logTag;
        AppLogger.debug(tag, "closeGuestCall:" + (f != null));
        if (f != null) {
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        // Dismissing the dialog here is enough: the dismiss listener set in showStopGuestDialog
        // clears confirmDialog.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        setGuestCallMode(false);
        setFunctionButtonsVisible(true);

        // Playback restarts only when the caller asks for it and the player is not already
        // playing; this avoids preparing a stream that is already running.
        if (needStartPlayer && commonPlayer != null) {
            if (!commonPlayer.isPlaying()) {
                commonPlayer.preparePlayer(getPlayUrl());
            }
        }

        setDebugStatusVisibility(!SettingDefinitions.playerStatusInfoVisible.get() ? View.GONE : View.VISIBLE);
        // Assumes broadcastStatusFragment has already been assigned; it is not null-checked here.
        broadcastStatusFragment.notificationController.fadeIn();
    }

    public BroadCastingStatusNotificationFragment broadcastStatusFragment;

    /**
     * Passing true puts the header into radio mode and disables the filter/sticker and
     * camera-switch buttons; false does the reverse.
     */
    private void setControlsEnabled2(boolean isVisible) {
        headerController.setRadioMode(isVisible);
        filterStickerButton.setEnabled(!isVisible);
        switchCameraButton.setEnabled(!isVisible);
    }

    @OnClick(R.id.btn_switch_camera)
    void onClickSwitchCamera() {

        // The camera is flipped only during a guest call and only when both front and back cameras
        // exist. It toggles to the facing the effect service is not currently using. The two log
        // calls below run even when no flip happened.
        GuestCallFragment fragment = GuestCallFragment.findGuestCall(this);
        if (fragment != null) {
            boolean supportDualPreview = CameraSupport.Checker.isFacingAvailable(CameraFacing.FRONT) &&
                CameraSupport.Checker.isFacingAvailable(CameraFacing.BACK);
            if (supportDualPreview) {
                fragment.cameraEffectService.setFacing(
                    fragment.cameraEffectService.isFront()
                        ? CameraEffectManager.Settings.FacingType.BACK
                        : CameraEffectManager.Settings.FacingType.FRONT);
            }
        }
        logEvent(getLogLabel(), "camera_switch");

        logScreenEvent("SwitchCamera_Click", (String) null);
    }

    private Dialog errorDialog = null;
    private Dialog confirmDialog = null;

    /**
     * Allows only one stop confirmation. Confirming disconnects the guest and logs the end, and
     * the empty action simply closes the dialog.
     */
    public final void showStopGuestDialog() {
        if (confirmDialog != null) {
            return;
        }
        confirmDialog = DialogHelper.showDialog(getContext(),
            getString(R.string.liveglobal_stopconfirmpopup_desc_stopgueststream),
            new DialogAction(R.string.liveglobal_removeguestpopup_button_disconnect) {
                @Override
                public void run() {
                    disconnectGuest();
                    logEvent(getLogLabel(), "end");
                    logScreenEvent("EndGuest_Popup_Click", (String) null);
                }
            },
            DialogAction.empty());
        // Clears the field on every kind of dismissal, including the dismiss() call from
        // closeGuestCall, so the dialog can be opened again later.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmDialog = null;
            }
        });
    }

    /**
     * Ignored after the fragment dies. Passing true sets the guard view to GONE, and false sets it
     * to VISIBLE.
     */
    public final void setClickGuardVisible(boolean visible) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        clickGuard.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends the current user id as the request's first argument, together with the live id.
     * Success and failure both end in closeGuestCall(true), so the local guest mode is always left
     * and playback restarts; on failure an alert comes first.
     */
    public final void disconnectGuest() {
        String accessToken = LineCastApp.getSession().getUserId();

        GuestStreamService.endGuestStream(new InvitationMasterRequest(accessToken, getLiveId()),
            new ApiCallback(this) {
                @Override
                public final void onError(Throwable ex) {
                    DialogHelper.showAlert(ErrorMessages.stringResForError(ex));
                    closeGuestCall(true);
                }

                @Override
                public final void onSuccess(Object result) {
                    closeGuestCall(true);
                }
            });
    }

    @OnClick(R.id.btn_filter_sticker)
    void onClickFaceSticker() {
        // Acts only during a guest call. The effect tab is opened and the player view hidden only
        // when stickers are already loaded. The chat area is hidden during a guest call even if
        // the stickers are not loaded yet.
        GuestCallFragment fragment = GuestCallFragment.findGuestCall(this);
        if (fragment != null) {
            if (fragment.filterStickerFragment.ensureStickersLoaded()) {
                fragment.filterStickerFragment.showEffectTab(BroadCastingFilterStickerFragment.TabIndex.TAB_COUNT, true);
                fragment.setPlayerVisibility(false);
            }
            hideChatArea();
        }

        logScreenEvent("Effecter_Click", (String) null);
    }

    /**
     * Removes every child fragment except this exact commonPlayer instance, all in one transaction
     * that tolerates saved state.
     */
    private void removeChildFragments() {
        if (getChildFragmentManager() != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                if (ft != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null && fragment != commonPlayer) {
                            ft.remove(fragment);
                        }
                    }
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Unlike removeChildFragments, this keeps every CommonPlayerFragment and every
     * LiveChatFragment, matched by type rather than by the commonPlayer reference.
     */
    private void removeNonPlayerChildFragments() {
        if (getChildFragmentManager() != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                if (ft != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null && !(fragment instanceof CommonPlayerFragment) &&
                            !(fragment instanceof LiveChatFragment)) {
                            ft.remove(fragment);
                        }
                    }
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Returns true only when a live chat exists and was closed. It returns false when there is no
     * chat fragment, when it is another type, or when its controller is busy, and in that last
     * case the chat is left open.
     */
    public final boolean closeLiveChatIfOpen() {
        Fragment chat = getChatFragment();
        if (chat == null || !(chat instanceof LiveChatFragment)) {
            return false;
        }
        LiveChatFragment liveChatFragment = (LiveChatFragment) chat;
        if (!liveChatFragment.chatController.isBusy()) {
            liveChatFragment.setChatOpen(false);
            return true;
        }
        return false;
    }

    /**
     * The view may not be bound, so a null view is skipped silently.
     */
    private void setDebugStatusVisibility(int visibility) {
        if (debugPlayerStatusView != null) {
            debugPlayerStatusView.setVisibility(visibility);
        }
    }

    /**
     * Needs both the player and playInfo; without either nothing happens. The restore callback
     * rejoins the stream when the player reports that a join is needed.
     */
    public final void resumePlay() {
        if (commonPlayer == null || playInfo == null) {
            return;
        }
        commonPlayer.restorePlayer(commonPlayer.playUrl, () -> {
            AppLogger.debug(logTag, "resumePlay need join again!");
            rejoinStream();
        });
        // The mode is changed only when the shown mode differs from needPlayOnRestore, and then
        // the XOR passed in is true. For example, normal mode (false) with needPlayOnRestore true
        // switches to highlight mode. hasNoBookmarks also forces normal mode when no bookmarks
        // exist.
        if (!isOnAir3() && !hasNoBookmarks() && isArchivePlayNormalShown() ^ commonPlayer.needPlayOnRestore) {
            setArchivePlayMode(isArchivePlayNormalShown() ^ commonPlayer.needPlayOnRestore);
        }
        isPipSwitching = false;
        // The player is re-prepared with its own stored URL, not getPlayUrl(), so the same stream
        // resumes.
        commonPlayer.preparePlayer(commonPlayer.playUrl);
    }

    private boolean isPendingGiftShow = false;

    /**
     * The comment input is hidden first, even when userId turns out to be null.
     */
    @Override
    public final void openProfilePopup(String userId) {
        if (isPlayerContainerActive()) {
            hideCommentInput();
        }

        if (userId == null) {
            return;
        }
        // Treated as the user's own info during a guest call or in bookmark edit mode. isMyChannel
        // needs a program id and no loaded playInfo. isBookMark is true when the tapped user is
        // not the streamer, compared case-insensitively.
        boolean isMyInfo = GuestCallFragment.findGuestCall(this) != null || isBookmarkEditMode();

        boolean hasProgramId = ((PlayerContainerFragment) getParentFragment()).hasProgramId();
        boolean isMyChannel = hasProgramId && playInfo == null;
        boolean isBookMark = playInfo != null &&
            playInfo.getStream() != null &&
            playInfo.getStream().getStreamer() != null &&
            !userId.equalsIgnoreCase(playInfo.getStream().getStreamer().getId());
        getChildFragmentManager().beginTransaction().add(
            StreamerProfileDialogFragment.newInstance(userId, getLiveId(), isOnAir3(), isMyInfo, hasProgramId, isMyChannel, isBookMark, true),
            "dialog_tag_channel_profile").commitAllowingStateLoss();
    }

    /**
     * Switches to highlight mode and restarts from the first bookmark if playback is already past
     * the last one. For example, with bookmarks 10000–20000 and 50000–60000 ms and the position at
     * 65000, it seeks to 10000. It then resumes if paused.
     */
    @OnClick({R.id.archive_play_highlight, R.id.archive_play_highlight_rtl})
    void onClickArchivePlayHighlight() {
        if (hasNoBookmarks()) {
            DialogHelper.showAlert("bookmark does not exist");
            return;
        }

        setArchivePlayMode(true);
        long positionMillis = getPositionMillis();

        ArrayList<BookmarkView> bookmarks = playInfo.getBookmarks();
        if (positionMillis >= bookmarks.get(bookmarks.size() - 1).getEndPosition()) {
            onPlayerSeek((int) bookmarks.get(0).getStartPosition());
        }
        if (!isPlaying()) {
            commonPlayer.resumePlayer2();
        }

        logScreenEvent("Autoplay_Click", "Bookmark_" + bookmarks.size());
    }

    @OnClick({R.id.archive_play_normal, R.id.archive_play_normal_rtl})
    void onClickArchivePlayNormal() {
        setArchivePlayMode(false);
    }

    /**
     * @param highlight true - 아카이브 하이라이트 모드, false - 아카이브 일반모드
     */
    final void setArchivePlayMode(boolean highlight) {
        if (highlight) {
            archivePlayHighlight.setVisibility(View.GONE);
            archivePlayHighlightRtl.setVisibility(View.GONE);
            archivePlayNormal.setVisibility(View.VISIBLE);
            archivePlayNormalRtl.setVisibility(View.VISIBLE);
        } else {
            archivePlayHighlight.setVisibility(View.VISIBLE);
            archivePlayHighlightRtl.setVisibility(View.VISIBLE);
            archivePlayNormal.setVisibility(View.GONE);
            archivePlayNormalRtl.setVisibility(View.GONE);
        }
    }

    /**
     * if archivePlayNormalShown : returns true -> Playing highlight mode
     * else : returns false -> Playing normal mode
     */
    final boolean isArchivePlayNormalShown() {
        if (playInfo == null) {
            return false;
        }
        if (hasNoBookmarks()) {
            return false;
        }
        return archivePlayHighlight.getVisibility() == View.GONE;
    }

    /**
     * Has a side effect: with no bookmarks it forces normal mode before returning true. It assumes
     * playInfo is non-null.
     */
    private boolean hasNoBookmarks() {
        ArrayList<BookmarkView> bookmarks = playInfo.getBookmarks();

        if (bookmarks == null || bookmarks.size() == 0) {
            setArchivePlayMode(false);
            return true;
        }
        return false;
    }

    private PollController pollWindow;


    /**
     * Created lazily on the first call, bound to the private eventBus. The live id is re-applied
     * on every call, so the returned controller follows the current stream.
     */
    final PollController getPollWindow() {
        if (pollWindow == null) {
            pollWindow = new PollController(this, PollRole.PLAYER, getLiveId(), eventBus);
            pollWindow.callback = new PollController.PollCallback() {
                @Override
                public final boolean canShow() {
                    return RankingDialogs.isDialogShown(PlayerFragment.this,
                        "dialog_screenshot_saved");
                }
            };
        }
        return pollWindow.withLiveId(getLiveId());
    }

    /**
     * Channel players report "Player_Live_Channel_Connection" while connecting, otherwise the
     * guest or plain channel name. Other players report the guest or plain live name when on air,
     * and "Player_Archive" otherwise. For example, an on-air non-channel stream with an active
     * guest call gives "Recorder_Onair_Guest".
     */
    private String getScreenName() {
        String screenName;

        boolean isChannel = ((PlayerContainerFragment) getParentFragment()).hasProgramId();
        if (isChannel) {
            if (!isConnecting) {
                if (GuestCallFragment.findGuestCall(this) == null) {
                    screenName = "Player_Live_Channel";
                } else {
                    screenName = "Recorder_Onair_Channel_Guest";
                }
            } else {
                screenName = "Player_Live_Channel_Connection";
            }
        } else {
            if (isOnAir3()) {
                if (GuestCallFragment.findGuestCall(this) == null) {
                    screenName = "Player_Live";
                } else {
                    screenName = "Recorder_Onair_Guest";
                }
            } else {
                screenName = "Player_Archive";
            }
        }
        return screenName;
    }

    /**
     * Events from pages that are not the active player are ignored. Click and vote events are
     * tracked under the current screen name, and HIDE and SHOW only toggle the header close
     * button.
     */
    @Subscribe
    public void onPollEvent(PollController.PollEvent event) {
        if (!isActivePlayer()) {
            return;
        }
        String screenName = getScreenName();
        if (event.type == PollController.PollEvent.PollEventType.CLICK) {
            LineCastApp.getEventTracker().logAction(screenName, "Poll_Click");
        } else if (event.type == PollController.PollEvent.PollEventType.VOTE_YESNO) {
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "Poll_Vote", "Type_Yesno");
        } else if (event.type == PollController.PollEvent.PollEventType.VOTE_LIKE) {
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "Poll_Vote", "Type_Like");
        } else if (event.type == PollController.PollEvent.PollEventType.VOTE_GENERAL) {
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "Poll_Vote", "Type_General");
        } else if (event.type == PollController.PollEvent.PollEventType.HIDE) {
            headerController.setCloseButtonVisible(false);
        } else if (event.type == PollController.PollEvent.PollEventType.SHOW) {
            headerController.setCloseButtonVisible(true);
        }
    }

    /**
     * If the gift list is not cached yet, a fetch is requested and the toggle stays disabled until
     * a later call finds the list. A list without a flying message also disables it. For example,
     * a price of 100 with a count of 0 shows the cost placeholder filled with "100".
     */
    private void updateFlyingMessageHint(CommentInputView inputView) {
        GiftListView giftListView = (GiftListView) GlobalConfigManager.getInstance().revisionUpdator.giftHolder.getGiftList();
        if (giftListView == null) {
            GlobalConfigManager.getInstance().revisionUpdator.giftHolder.requestGiftList();
            inputView.setEnableToggleButton(false);
            return;
        }

        FlyingMessageView flyingMessageView = giftListView.getFlyingMessage();
        if (flyingMessageView == null) {
            inputView.setEnableToggleButton(false);
            return;
        }

        int price = flyingMessageView.getPrice();
        inputView.setFlyingMessageModeHint(flyingMessageCount > 0 ?
            getString(R.string.liveglobal_chat_placeholder_sendflyingmessage)
            : getString(R.string.liveglobal_chat_placeholder_flyingmessagecost, String.valueOf(price)));
        inputView.setEnableToggleButton(true);

    }

    final ThrottleGate<Boolean> booleanSubject = new ThrottleGate<>();

    /**
     * Live streams use the live pledge and archives use the archived pledge; the result is null
     * before playInfo loads.
     */
    final PledgeInfoView getPledgeInfo() {
        return playInfo != null ? (isOnAir3() ? playInfo.getPledge() : playInfo.getArchivedPledge()) : null;
    }

    private RankingEventTinyInfoView getRankingEventInfo() {
        if (playInfo != null) {
            return playInfo.getRankingEvent();
        }
        return null;
    }

    /**
     * While the header is visible, the icon follows whether the pager has items. With an empty
     * pager the icon is always hidden and the stat and pledge refresh are skipped.
     */
    public final void onAirInfoChanged(
        @Nullable OnAirInfoView onAirInfoView, @Nullable Integer archiveDuration) {
        boolean isDanmukuSupported = pager.getCount() > 0;
        if (isHeaderVisible()) {
            setPnrIconVisible(isDanmukuSupported);
        }

        if (!isDanmukuSupported) {
            setPnrIconVisible(false);
            return;
        }

        if (onAirInfoView != null) {
            updateRankingEventStat(onAirInfoView.getEventStat());
        }

        refreshPledge(onAirInfoView, archiveDuration);
    }

    /**
     * Live streams are skipped. For archives it keeps the copy() result of the archived pledge, or
     * null when it is absent.
     */
    private void updateArchivedPledge(PlayInfoView playInfo) {
        if (isOnAir3()) {
            return;
        }

        if (playInfo != null && playInfo.getArchivedPledge() != null) {
            pledgeInfo = playInfo.getArchivedPledge().copy();
        } else {
            pledgeInfo = null;
        }
    }

    /**
     * The last non-negative player position, used while the player reports a negative one.
     */
    private long lastPlayPosition;
    /**
     * Adds the playback position to the pledge's archived time. For example, an archived time of
     * 120000 and a position of 30000 give 150000. A negative reported position reuses the last
     * good one, and a null pledge gives 0.
     */
    private long getArchivedElapsedTime(PledgeInfoView pledgeInfo) {
        if (pledgeInfo == null) {
            return 0L;
        }
        long positionMillis = getPositionMillis();
        // falls back to the last known position while the player reports none
        if (positionMillis < 0L) {
            positionMillis = lastPlayPosition;
        } else {
            lastPlayPosition = positionMillis;
        }
        return pledgeInfo.getArchivedTime() + positionMillis;
    }

    /**
     * Looks up the pager holder of the first page whose item is a RankingEventTinyInfoView. The
     * stat is bound only when both that holder and the stat exist; otherwise the call does
     * nothing.
     */
    private void updateRankingEventStat(@Nullable RankingEventStatView eventStat) {
        RankingEventOngoingIconViewHolder holder =
            (RankingEventOngoingIconViewHolder) pager.findHolder(o -> o instanceof RankingEventTinyInfoView);
        if (holder != null && eventStat != null) {
            holder.bindStat(eventStat);
        }
    }
}
