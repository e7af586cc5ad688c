/*
 * Runs one stream's viewer screen inside a pager-hosted container. It picks the play URL, reacts
 * to on-air status poll results, and moves the screen between live, archive, channel-waiting,
 * suspended, banned and ended states, wiring chat, gifts, header and analytics along the way. The
 * parent must be a PlayerContainerFragment, because many paths cast getParentFragment() to it to
 * test channel mode or read its chat config and launch params. Once loaded, playInfo is the main
 * source of stream facts; before that, isOnAir, isBookmarked and getPlayUrl fall back to the
 * stream held by containerListener. Polling runs through statusManager, which asks canPoll first
 * and reports through onStatusResult, where pollFailureCount counts toward POLL_FAILURE_LIMIT.
 */
package com.linecorp.linecast.ui.p7player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.error.NetworkError;
import com.linecorp.linecast.apiclient.p7model.ChannelProgramCountView;
import com.linecorp.linecast.apiclient.p7model.ChannelProgramPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.OnAirResultView;
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.ProgramScheduleView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerBannedView;
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiservice.InventoryService;
import com.linecorp.linecast.apiservice.PlayerService;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.ArchiveState;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ChatMessageListener;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.model.data.VIPUserListData;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.p7creator.util.DateFormatUtil;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.network.obs.DefaultImageSize;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.settings.SettingDefinitions;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.PagerItemListener;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.UiUtils;
import com.linecorp.linecast.ui.common.binder.ActionBinder;
import com.linecorp.linecast.ui.common.component.TopOneToast;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.p7player.dialog.BannedFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.ui.p7player.pledge.PledgeMilestones;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.BitmapImageSpan;
import com.linecorp.live.R;

import java.io.File;
import java.util.Locale;
import java.util.Random;

import rx.g_2;

/**
 * Implements many listener interfaces so that chat, the pager, profile dialogs, the gift
 * container, the VIP list and the status manager all call back into this one fragment.
 */
public class PlayerFragment extends BaseFragment implements
                                                 ArchiveState.ArchiveStateListener, ArchiveHost, ChatEventDispatcher.ChatEventListener,
                                                 ChatConnectionListener, ChatMessageListener,
                                                 CommonPlayerFragment.PlaybackCallback, PagerItemListener,
                                                 UpcomingListFragment.Listener, VerticalLoopViewPager.TouchEventSkipChecker,
                                                 CommentInputView.Listener, ToggleController.ToggleListener,
                                                 StreamerProfileDialogFragment.StreamerActionListener,
                                                 ViewerProfileDialogFragment.ProfileActionListener, GiftContainerFragment.GiftContainerListener,
                                                 StreamStatusManager.StreamStatusListener, VipUserListFragment.OnVipListClosedListener
{
    /**
     * Number of counted poll outcomes tolerated before polling stops and onPlaybackFailed runs.
     * Both a stalled prepare and a non-network error count, and onPollingStarted and
     * onPollingStopped reset the count to zero.
     */
    private static final int POLL_FAILURE_LIMIT = 5;

    /**
     * Asks canPoll before polling and delivers results to onStatusResult. onAirResultReceived
     * resets it when a channel program ends.
     */
    StreamStatusManager statusManager;

    /**
     * Taken from channel play info and also handed to the chat fragment for the waiting state.
     */
    @Nullable
    String downloadBasePath;

    private ActionBinder actionBinder;

    View contentView;

    private TopOneToast componentHolder;

    View rootView;

    private PledgeMilestones pledgeController;

    @Bind(R.id.archive_play_highlight) View archivePlayHighlight;
    @Bind(R.id.archive_play_normal) View archivePlayNormal;

    private long lastTimestamp;

    /**
     * Null until play info arrives. It is set back to null when a channel program ends, so every
     * reader must handle null or fall back to containerListener.stream.
     */
    @Nullable
    ViewerPlayInfoView playInfo;

    public ActiveViewerManager activeViewerManager;

    @Bind(R.id.btn_capture) ImageButton captureButton;
    @Bind(R.id.btn_comment) View commentButton;
    @Bind(R.id.chat_input_view) CommentInputView commentInputView;

    @Bind(R.id.current_status_pause) ImageButton currentStatusPause;
    @Bind(R.id.current_status_play) ImageButton currentStatusPlay;

    /**
     * Supplies liveId and the stream summary from the container. It is the fallback for on-air,
     * bookmark and URL checks while playInfo is null.
     */
    PlayerContainerFragment.PlayerArguments containerListener;

    /**
     * Cached player frame. prepareSuspendImage consumes it, and onStreamerBanned passes it to
     * BannedFragment and then clears this field. Code that reuses it must check isRecycled first.
     */
    Bitmap thumbnail;

    @Bind(R.id.ended_container) FrameLayout endedContainer;

    CommonPlayerFragment commonPlayer;

    @Bind(R.id.function_btn_group) View functionButtonAndLoveGroup;

    public BroadCastingStatusNotificationFragment broadcastingStatusFragment;

    @Bind(R.id.btn_gift) ImageButton giftButton;
    @Bind(R.id.player_gradation_group) View gradationGroup;
    @Bind(R.id.btn_guestcall) View guestCallButton;
    @Bind(R.id.btn_love) ImageButton heartButton;
    @Bind(R.id.loading) ProgressBar loadingView;
    @Bind(R.id.player_controller_container) View playerControllerContainer;
    @Bind(R.id.player_image) ImageView playerImageView;

    /**
     * Boxed so that null means "not decided yet". It is decided once per instance in getPlayUrl,
     * so retries keep the same choice.
     */
    Boolean testStreamSelected;

    @Bind(R.id.btn_share) ImageButton shareButton;
    @Bind(R.id.suspended_error_message) View suspendedErrorMessageView;
    @Bind(R.id.text_suspended_error) TextView textSuspendErrorView;
    @Bind(R.id.waiting_container) View waitingChannelContainerView;

    @NonNull
    HeaderViewController headerController;

    private PromptlyStatsManager watchLogger;

    /**
     * When true, getPlayUrl skips the real-time URL and always returns the regular play URL.
     */
    private boolean forcePlayUrl = false;
    private int guestStreamCount = 0;
    boolean chatEnabled = false;
    private boolean guestCallTracked = false;
    private boolean channelInfoLoaded = false;
    private int pollFailureCount = 0;
    private boolean dialogShown = false;
    private boolean canRestoreForFlowView = false;
    boolean channelWaiting = false;
    private boolean chatVisible = false;
    private boolean restoreRequested = false;
    /**
     * When set, the next live channel load does not call startChat. onChannelPlayInfoLoaded always
     * clears it, including on its early return.
     */
    private boolean skipChatStart = false;
    /**
     * Filled asynchronously by the inventory fetch in loadViewerData.
     */
    private int itemCount = 0;

    private UserAppDataView userAppData = null;

    File captureFile = null;

    private Dialog errorDialog = null;

    private Dialog confirmDialog = null;

    private final ViewState viewState = new ViewState();

    /**
     * The hash suffix tells apart log lines from the several instances a vertical pager can hold
     * at once.
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());

    /**
     * A null list is ignored outright. Otherwise the list reaches the chat session only while on
     * air or waiting for a channel program, and the header seek progress is refreshed in every
     * non-null case.
     */
    @Override
    public final void onVipUserList(VIPUserListData data) {
        AppLogger.debug(logTag, "onVIPUserList");
        if (data == null) {
            return;
        }
        if (isOnAir() || channelWaiting) {
            if (getChatSession() != null) {
                getChatSession().setVipUsers(data.getUserList());
            }
        }
        updateHeaderSeekProgress();
    }

    /**
     * Block result. It is ignored unless this is the active pager item and the fragment is alive.
     * Outside channel mode, if the current streamer is now blocked, a refresh is posted with zero
     * delay so the screen leaves that stream; the confirmation toast shows in every case.
     */
    @Override
    public final void onResult(String method, ResultContainer result) {
        if (!isActivePlayer()) {
            return;
        }
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        // In channel mode the program rotates, so blocking its streamer does not reload the
        // screen.
        if(playInfo != null && !((PlayerContainerFragment)getParentFragment()).isChannelMode()) {
            if(ViewerBlockListManager.getInstance().isBlocked(playInfo.getStream().getStreamer().getId())) {
                postDelayedRefresh(0L);
            }
        }
        LineCastApp.getConfig().showRes(R.string.player_block_done, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onRequestStarted() {
        if (!isActivePlayer()) {
            return;
        }
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
    }

    /**
     * Unblock result: after the same active and alive checks, only a confirmation toast is shown.
     */
    @Override
    public final void onUpdate(String method, ResultContainer result) {
        if (!isActivePlayer()) {
            return;
        }
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        LineCastApp.getConfig().showRes(R.string.linelivede_unblockuser_toast_unblocked, Toast.LENGTH_SHORT);
    }

    /**
     * Maps the failure to a message resource through ErrorMessages, so unknown errors still
     * produce a toast.
     */
    @Override
    public final void onRequestError(Throwable error) {
        if (!isActivePlayer()) {
            return;
        }

        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        LineCastApp.getConfig().showRes(ErrorMessages.stringResForError(error), Toast.LENGTH_SHORT);
    }

    /**
     * Request code 1 returning RESULT_OK completes a follow that first needed another screen.
     * Every result still reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                followStreamer();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared cleanup before showing an overlay. If the flow view was up, it hides it and logs the
     * screen now revealed: live (not logged in channel mode), bookmarked archive, or plain
     * archive. It then hides the spinner, dismisses any error dialog and resets actionBinder.
     */
    protected final void resetPlayerState()
    {
        if (isFlowViewVisible())
        {
            hideFlowView();
            if (isOnAir())
            {
                if (!((PlayerContainerFragment) getParentFragment()).isChannelMode())
                {
                    sendPlayerStatLog("LIVE Player(PF)");
                }
            }
            else if (isBookmarked())
            {
                sendPlayerStatLog("ARCHIVE Player(PF) - bookmarked");
            }
            else
            {
                sendPlayerStatLog("ARCHIVE Player(PF)");
            }
        }

        if (loadingView != null)
        {
            if (loadingView.getVisibility() != View.GONE)
            {
                loadingView.setVisibility(View.GONE);
            }

        }

        dismissErrorDialog();

        actionBinder.reset();
    }

    /**
     * Fills playerImageView with a still image for the suspended overlay. It prefers the cached
     * thumbnail, then a fresh player frame, and finally the stream cover image when playInfo
     * exists. If none is available, the image view is left unchanged.
     */
    private void prepareSuspendImage()
    {
        Bitmap image;
        if (thumbnail == null) {
            thumbnail = getPlayerFrame();
        }
        image = thumbnail;
        AppLogger.debug(logTag, "prepareSuspendUIImage image == null :" + (image == null));
        if (image == null) {
            if (playInfo != null) {
                String imageUrl = playInfo.getStream().getCoverImageUrl();
                AppLogger.debug(logTag, "prepareSuspendUIImage default imageUrl: " + imageUrl);
                if (!TextUtils.isEmpty(imageUrl)) {
                    DefaultImageSize.CoverL.load(playerImageView, imageUrl, DiskCacheStrategy.SOURCE);
                }
            }
        } else {
            // The bitmap is JPEG-encoded, then recycled and cleared at once, so the loader works
            // only from the bytes and each frame is shown once.
            ImageLoader.loadBytes(BitmapUtils.toJpegBytes(image), new jp.a.a.a.a_2(getContext()), playerImageView);
            image.recycle();
            thumbnail = null;
        }
    }

    /**
     * Frees the cached frame when the suspended overlay goes away. The isRecycled check avoids
     * recycling the same bitmap twice.
     */
    private void recycleSuspendImage() {
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
            thumbnail = null;
        }
    }

    /**
     * onStatusResult uses this to choose between the comeback message and a plain view reset when
     * the stream returns.
     */
    protected final boolean isSuspendedErrorShown() {
        return suspendedErrorMessageView.getVisibility() == View.VISIBLE;
    }

    /**
     * Resets player state first, then shows the overlay with its still image and hides the
     * placard, which would otherwise sit over the message.
     */
    private void showErrorMessage(int resId)
    {
        resetPlayerState();
        // Leading spaces leave room for the error icon span.
        SpannableStringBuilder ssb = new SpannableStringBuilder("  " + getText(resId));
        // The span covers only the first of the two leading spaces; the second stays as a gap
        // between the icon and the text.
        ssb.setSpan(new BitmapImageSpan(getContext(), R.drawable.img_live_ic_player_error), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSuspendErrorView.setText(ssb);
        suspendedErrorMessageView.setVisibility(View.VISIBLE);
        playerImageView.setVisibility(View.VISIBLE);
        getPlacardController().hide();
    }

    /**
     * The placard returns only if the header is visible, keeping the two in step.
     */
    private void hideErrorMessage()
    {
        recycleSuspendImage();
        suspendedErrorMessageView.setVisibility(View.GONE);
        playerImageView.setVisibility(View.GONE);
        if (headerController.isHeaderVisible()) {
            getPlacardController().show();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps both icons' space reserved, so toggling does not shift the
     * layout.
     */
    private void updateStatusIcons(boolean playing) {
        if (playing) {
            currentStatusPause.setVisibility(View.VISIBLE);
            currentStatusPlay.setVisibility(View.INVISIBLE);
        } else {
            currentStatusPause.setVisibility(View.INVISIBLE);
            currentStatusPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns early when the fragment is not alive, so bound views are never touched after
     * teardown.
     */
    protected final void setControlsEnabled(boolean enabled) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        functionButtonAndLoveGroup.setEnabled(enabled);
        gradationGroup.setEnabled(enabled);
        playerControllerContainer.setEnabled(enabled);
        currentStatusPause.setEnabled(enabled);
        currentStatusPlay.setEnabled(enabled);
        archivePlayHighlight.setEnabled(enabled);
        archivePlayNormal.setEnabled(enabled);
    }

    /**
     * Picks the URL in this order. First comes the debug test stream, when that setting is on and
     * this instance's coin flip chose it. Next comes playInfo: its real-time URL when the RTMP
     * setting is on and the URL is non-empty, otherwise its regular play URL. Then, for a non-live
     * container stream, its auto-play URL, and otherwise null. Example: RTMP on with an empty
     * real-time URL leaves url empty, so the regular play URL is returned.
     */
    protected final String getPlayUrl() {
        String testStreamUrl = "http://qthttp.apple.com.edgesuite.net/1010qwoeiuryfg/sl.m3u8";

        // Debug option: plays a sample stream for a randomly chosen half of the sessions.
        if (SettingDefinitions.useTestStream.isEnabled()) {
            if (testStreamSelected == null) {
                testStreamSelected = new Random().nextBoolean();
            }
            if (testStreamSelected) {
                return testStreamUrl;
            }
        }

        if (playInfo != null) {
            String url = "";
            if (SettingDefinitions.enableRtmpPlayer.isEnabled()) {
                if (!TextUtils.isEmpty(playInfo.getRealTimePlayUrl())) {
                    url = playInfo.getRealTimePlayUrl();
                } else {
                    AppLogger.debug(logTag, "rtmp url is empty");
                }
            }

            if (forcePlayUrl || TextUtils.isEmpty(url)) {
                url = playInfo.getPlayUrl();
            }

            AppLogger.debug(logTag, "getPlayUrl playInfo:" + url);
            return url;
        } else if (containerListener != null && containerListener.stream != null && !containerListener.stream
          .isOnAir()) {
            String url = containerListener.stream.getAutoPlayUrl();
            AppLogger.debug(logTag, "getPlayUrl autoPlay:" + url);
            return url;
        }
        return null;
    }

    @Override
    public final String getLiveId() {
        return containerListener != null ? containerListener.liveId : null;
    }

    /**
     * Polling is allowed only for the active pager item whose player exists and is not playing,
     * whose play info is loaded, and whose stream is on air. Any failed check returns false.
     */
    @Override
    public final boolean canPoll() {
        if (!isActivePlayer()) {
            return false;
        }

        CommonPlayerFragment controller = commonPlayer;
        if (controller == null) {
            AppLogger.warn(logTag, "needStartGetStatusPolling: controller == null");
            return false;
        }

        if (controller.isPlaying()) {
            AppLogger.warn(logTag, "needStartGetStatusPolling: controller.isPlaying()");
            return false;
        }

        if (playInfo == null) {
            AppLogger.warn(logTag, "needStartGetStatusPolling: getPlayInfoView()");
            return false;
        }

        if (!isOnAir()) {
            return false;
        }

        return true;
    }

    /**
     * Each polling run starts with the full failure budget.
     */
    @Override
    public final void onPollingStarted() {
        pollFailureCount = 0;
    }

    @Override
    public final void onPollingStopped() {
        pollFailureCount = 0;
    }

    /**
     * While ON_AIR: if the player is already playing, polling stops. If it is not preparing,
     * polling stops, the views are restored and playback starts. If it is still preparing, the
     * result counts as a failure. With the limit at 5, the fifth such result stops the player and
     * reports failure, because the counter is incremented before the compare. SUSPEND stops
     * playback and shows the hidden-streamer message. A null status with a NetworkError opens a
     * dialog; any other error counts toward the same limit.
     */
    @Override
    public final void onStatusResult(OnAirStatusView status, Throwable error) {
        CommonPlayerFragment controller = commonPlayer;
        if (controller == null) {
            return;
        }

        if (status != null) {
            if (status.getStatus() == StreamStatus.ON_AIR) {
                if (controller.isPlaying()) {
                    AppLogger.info("onGetStatusResult: playerController.isPlaying()");
                    statusManager.stopPolling();
                    return;
                }

                if (!controller.preparing) {
                    statusManager.stopPolling();
                    if (isSuspendedErrorShown()) {
                        showErrorMessage(R.string.player_comeback_streamer);
                    } else {
                        resetPlayerViews();
                    }

                    // A guest call occupies the player, so playback is not restarted and only the
                    // error overlay is cleared.
                    boolean isGuestInsert = GuestCallFragment.findGuestCall(this) != null;
                    if (!isGuestInsert) {
                        controller.play(getPlayUrl());
                    } else {
                        hideErrorMessage();
                    }
                } else if (++pollFailureCount >= POLL_FAILURE_LIMIT) {
                    statusManager.stopPolling();
                    controller.stop();
                    resetPlayerViews();
                    onPlaybackFailed();
                }
            } else if (status.getStatus() == StreamStatus.SUSPEND) {
                if (controller.isPlaying()) {
                    controller.stop();
                }

                if (controller.preparing) {
                    controller.stop();
                }
                showErrorMessage(R.string.player_hide_streamer);
            }

        } else if (error instanceof NetworkError) {
            // A network failure ends the screen instead of counting toward the limit; the dialog's
            // action closes the activity.
            UiUtils.showErrorDialog(getContext()
              , getString(R.string.common_error_network)
              , new Runnable() {

                  @Override
                  public final void run() {
                      AppNavigator.closeScreen(getActivity());
                  }
              });
        } else if (++pollFailureCount >= POLL_FAILURE_LIMIT) {
            statusManager.stopPolling();
            onPlaybackFailed();
        }
    }

    /**
     * In channel mode a ban is handled as the program ending. Otherwise playback and chat stop,
     * and unless the ended view is already up, BannedFragment takes over ended_container. It
     * receives the thumbnail, which is then dropped here so this fragment never recycles it.
     * Actions are released and leave requests are sent.
     */
    @Override
    public final void onStreamerBanned(StreamerBannedView view) {
        if (((PlayerContainerFragment) getParentFragment()).isChannelMode()) {
            onAirResultReceived(null);
            return;
        }

        CommonPlayerFragment controller = commonPlayer;

        if (controller != null) {
            controller.stop();
        }

        releaseChat();
        if (!isEndedViewShown()) {
            resetPlayerState();
            closeGuestCall(false);
            removeChildFragments();
            BannedFragment fragment = BannedFragment.newInstance(thumbnail, containerListener.stream, view);
            // State loss is allowed because this callback can arrive after the activity has saved
            // its state.
            getChildFragmentManager().beginTransaction().replace(R.id.ended_container, fragment)
              .commitAllowingStateLoss();
            thumbnail = null;
            actionBinder.release();
            endedContainer.setVisibility(View.VISIBLE);
            sendLeaveRequests();
        }
    }

    /**
     * In channel mode an ended program returns the fragment to a waiting state. Playback stops;
     * play info, guest count, viewers, chat, guest call, non-player children, poll state and the
     * watch-log stream id are cleared; the parent then shows channel waiting. Outside channel mode
     * the finished-stream dialog appears instead.
     */
    @Override
    public final void onAirResultReceived(OnAirResultView result) {
        if (((PlayerContainerFragment) getParentFragment()).isChannelMode()) {
            CommonPlayerFragment controller = commonPlayer;
            if (controller != null) {
                controller.stop();
            }

            playInfo = null;
            guestStreamCount = 0;

            scrollChatToIndex();
            if (activeViewerManager != null) {
                activeViewerManager.clear();
            }

            if (componentHolder != null) {
                componentHolder.user = null;
            }

            releaseChat();
            closeGuestCall(false);
            removeNonPlayerChildFragments();
            showWaitingState(null, null, null);
            statusManager.reset();
            watchLogger.streamId = null;
            ((PlayerContainerFragment) getParentFragment()).showChannelWaiting();

            getPlacardController().clear();
            return;
        }
        showFinishedStreamDialog(result);
    }

    /**
     * playInfo wins when loaded; otherwise the container's stream decides, and false is returned
     * when neither exists.
     */
    protected final boolean isOnAir()
    {
        if (playInfo != null) {
            return playInfo.getStream().isOnAir();
        }
        return containerListener != null && containerListener.stream != null && containerListener.stream
          .isOnAir();
    }

    private boolean isBookmarked() {
        if (playInfo != null) {
            return playInfo.getStream().isBookmark();
        }
        return containerListener != null && containerListener.stream != null && containerListener.stream
          .isBookmark();
    }

    /**
     * A running guest call overrides the live or archive label.
     */
    private String getLogLabel()
    {
        if (GuestCallFragment.findGuestCall(this) == null) {
            if (isOnAir()) {
                return "LIVE Player(PF)";
            }
            return "ARCHIVE Player(PF)";
        }
        return "Guest Recorder";
    }

    private void logEvent(String name, String option) {
        final String channelId = LineCastApp.getSession().getChannelId();
        LineCastApp.getTracker().sendEvent(name, channelId, getLiveId(), option, null, null);
    }

    /**
     * Delegates with invokeNow false, so the event is dropped while the fragment is not resumed.
     */
    final void logScreenEvent(String action, String label) {
        sendPlayerLog(action, label, null, false);
    }

    /**
     * Dropped when not resumed unless invokeNow is set. In channel mode the screen name is the
     * connection screen while waiting, otherwise live channel or channel guest. Outside channel
     * mode it is live or guest recorder when on air, and archive otherwise.
     */
    private void sendPlayerLog(String action, String label, Long value, boolean invokeNow)
    {
        if ((!isResumed() && !invokeNow)) {
            return;
        }

        String screen;
        if (((PlayerContainerFragment) getParentFragment()).isChannelMode()) {
            if (!channelWaiting) {
                if (GuestCallFragment.findGuestCall(this) == null) {
                    screen = "Player_Live_Channel";
                } else {
                    screen = "Recorder_Onair_Channel_Guest";
                }
            } else {
                screen = "Player_Live_Channel_Connection";
            }

        } else if (isOnAir()) {
            if (GuestCallFragment.findGuestCall(this) == null) {
                screen = "Player_Live";
            } else {
                screen = "Recorder_Onair_Guest";
            }
        } else {
            screen = "Player_Archive";
        }

        LineCastApp.getEventTracker().logActionWithValue(screen, action, label, value);
    }

    /**
     * Outside channel mode nothing is sent before play info loads or once the stream is finished.
     * Channel mode always sends, including while waiting with no playInfo. It sends both the
     * player status, with URL and referrer, and the screen view.
     */
    private void sendPlayerStatLog(@NonNull String screen) {
        if (!((PlayerContainerFragment) getParentFragment()).isChannelMode()
                && (playInfo == null || playInfo.getStatus() == StreamStatus.FINISHED)) {
            return;
        }
        String url = getPlayUrl();
        String channelId = LineCastApp.getSession().getChannelId();
        LineCastApp.getTracker().sendPlayerStatus(screen, url, channelId, getLiveId(),
                ((PlayerContainerFragment) getParentFragment()).launchParams.referrer, null);
        LineCastApp.getEventTracker().logPage(screen);
    }

    /**
     * Entry point for channel data. A response with neither play info nor a next schedule only
     * clears skipChatStart. With no current program, it shows the next streamer's image, time
     * range and name, a read-only comment input, and an inactive chat joined to the program's
     * room. With a program, it binds the stream, sets up the player, starts chat unless skipped,
     * enables controls and the live header, and points watch logging and the gift container at the
     * stream id.
     */
    public final void onChannelPlayInfoLoaded(@NonNull ChannelProgramPlayInfoView view) {
        playInfo = view.getPlayInfo();
        if (playInfo == null && view.getNextSchedule() == null) {
            skipChatStart = false;
            return;
        }
        onPlayInfoChanged(playInfo);
        channelInfoLoaded = true;
        // A frame cached from the previous program must not appear as the new program's still
        // image.
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
            thumbnail = null;
        }
        downloadBasePath = view.getDownloadBasePath();
        ChannelView channel = view.getChannelWithFollowing().getChannel();
        ChannelProgramCountView programCount = view.getProgramCount();
        ProgramScheduleView nextSchedule = view.getNextSchedule();
        String chatRoomUrl = view.getProgramChatRoomUrl().getUrl();
        // Non-player children from the previous program go before either state builds its own.
        removeNonPlayerChildFragments();
        if (playInfo == null) {
            channelWaiting = true;
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            // The range reads like "20:00 - 21:00" and is wrapped as LTR so it keeps that order in
            // right-to-left locales.
            showWaitingState(nextSchedule.getStreamer().getProfileImageUrl(),
                    bidiFormatter.unicodeWrap(DateFormatUtil.format("HH:mm", Locale.getDefault(),
                    nextSchedule.getTimeInfo().getStartTime()) + " - "
                    + DateFormatUtil.format("HH:mm", Locale.getDefault(),
                    nextSchedule.getTimeInfo().getEndTime()), TextDirectionHeuristicsCompat.LTR),
                    nextSchedule.getStreamer().getName());
            updateChannelHeader(channel.getName(), programCount.getViewerCount(), programCount.getHeartCount(),
                    view.getChannelWithFollowing().isFollowing());
            hideLiveControls();
            showChannelWaitingView();
            String basePath = view.getDownloadBasePath();
            if (!TextUtils.isEmpty(chatRoomUrl)) {
                // An existing fragment tagged "chat_fragment" is reused, so repeated loads do not
                // stack chat fragments.
                Fragment fragment = findChatFragment();
                if (fragment == null) {
                    fragment = Fragment.instantiate(getActivity(), LiveChatFragment.class.getName());
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.chat_content, fragment, "chat_fragment")
                            .commitAllowingStateLoss();
                }
                LiveChatFragment chatFragment = (LiveChatFragment) fragment;
                chatFragment.init(((PlayerContainerFragment) getParentFragment()).chatConfig, null, chatRoomUrl);
                chatFragment.chatListener = this;
                chatFragment.connectionListener = this;
                chatFragment.setDownloadBasePath(basePath);
                // Chat stays inactive while waiting; the live branch starts it through startChat.
                chatFragment.setActive(false);
            }
            showComponents(true);
            CommentInputView inputView = this.commentInputView;
            inputView.mode = CommentInputView.Mode.NORMAL;
            // Viewers can see but not send comments until a program is live; the live branch sets
            // readOnly back to false.
            inputView.readOnly = true;
            inputView.refresh();
            sendPlayerStatLog("Channel Player(PF) - Connection");
        } else {
            channelWaiting = false;
            if (containerListener != null) {
                containerListener.setStream(playInfo.getStream());
            }
            bindPlayInfo(playInfo.getStream());
            setupPlayer();
            showComponents(true);
            updateChannelHeader(channel.getName(), programCount.getViewerCount(), programCount.getHeartCount(),
                    view.getChannelWithFollowing().isFollowing());
            updatePlayInfo(playInfo, false);
            if (!skipChatStart) {
                startChat();
            }
            UiUtils.setEnabled(true, commentButton, shareButton, guestCallButton, captureButton, heartButton, giftButton);
            UiUtils.setVisibility(View.GONE, waitingChannelContainerView);
            headerController.showLiveHeader();
            headerController.updateCounts(programCount.getViewerCount(), programCount.getHeartCount(), playInfo.getRubyCount());
            watchLogger.streamId = playInfo.getStream().getStreamId();
            watchLogger.setTransmissionInterval(playInfo.getWatchLogTransmissionIntervalSecs());
            GiftContainerFragment giftFragment = findGiftContainer();
            if (giftFragment != null) {
                giftFragment.streamId = playInfo.getStream().getStreamId();
            }
            CommentInputView inputView = this.commentInputView;
            inputView.readOnly = false;
            inputView.refresh();
            sendPlayerStatLog("Channel Player(PF) - Live");
        }
        skipChatStart = false;
    }

    /**
     * Skipped in channel mode and once playInfo is loaded. Otherwise it requests the streamer's
     * app data and the item count in parallel, and a successful count result is stored in
     * itemCount.
     */
    private void loadViewerData(String streamerId, boolean refresh) {
        if (((PlayerContainerFragment) getParentFragment()).isChannelMode()) {
            return;
        }
        if (playInfo != null) {
            return;
        }
        PlayerService.fetchAppData(streamerId, new PlayerFragment$56(this, getActivity(), refresh));
        InventoryService.fetchItemCount(new g_2() {
            @Override
            public final void b(Object result) {
                ResultContainer container = (ResultContainer) result;
                PlayerFragment.this.itemCount = (Integer) container.getResult();
            }

            @Override
            public final void b(Throwable error) {}
        });
    }
}
