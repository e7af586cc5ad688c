/*
 * A viewer-side player screen for live and archived streams that turns taps on its buttons (share,
 * love, play/pause, comment, screenshot, gift, guest call) into actions. Most handlers first check
 * login or whether playInfo is null, then work through one of three paths: the parent
 * PlayerContainerFragment (program id, share URL, started flag), the live chat fragment's
 * ChatConnectionManager (restriction data, love count, websocket payloads), or the child fragment
 * manager (gift panel, dialogs). Shared state includes playInfo, the chatOptions toggle, the
 * clickDebouncer window and the lazily created watchLogger. Every handler casts
 * getParentFragment() to PlayerContainerFragment, so the fragment must be hosted by one.
 */
package com.linecorp.linecast.ui.p7player;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.analytics.click.ClickLogger;
import com.linecorp.linecast.apiclient.api.P7ChannelApi;
import com.linecorp.linecast.apiclient.callback.ActivityApiCallback;
import com.linecorp.linecast.apiclient.p7model.BookmarkView;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiservice.StreamService;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.ArchiveState;
import com.linecorp.linecast.p7chat.BaseChatFragment;
import com.linecorp.linecast.p7chat.ChatConnectionManager;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ChatEventListener;
import com.linecorp.linecast.p7chat.ChatEventListener2;
import com.linecorp.linecast.p7chat.ChatSession;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.RestrictionConstants;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.SystemMessageData;
import com.linecorp.linecast.p7chat.model.data.request.LoveRequestData;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.Checkable2;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.AnimatedCounter;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.common.tooltip.Tooltip;
import com.linecorp.linecast.ui.heartanim.HeartAnimator;
import com.linecorp.linecast.ui.p7player.dialog.RankingDialogs;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.screenshot.ScreenshotSavedDialog;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.ui.p7player.guestcall.RequestGuestCallFragment;
import com.linecorp.linecast.ui.placard.PlacardManager;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.DeviceSpecChecker;
import com.linecorp.linecast.util.LoginUtils;
import com.linecorp.linecast.util.ShareHelper;
import com.linecorp.linecast.util.ThrottleGate;
import com.linecorp.linecast.util.review.ReviewEvent;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements many listener interfaces so that chat, playback, archive state, profile dialogs, the
 * gift panel and stream status can all call back into this one fragment.
 */
public class PlayerFragment extends BaseFragment implements
        ArchiveState.ArchiveStateListener,
        ArchiveHost,
        ChatEventDispatcher.ChatEventListener,
        ChatEventListener,
        ChatEventListener2,
        CommonPlayerFragment.PlaybackCallback,
        Checkable2,
        UpcomingListFragment.Listener,
        VerticalLoopViewPager.TouchEventSkipChecker,
        CommentInputView.Listener,
        ToggleController.ToggleListener,
        StreamerProfileDialogFragment.StreamerActionListener,
        ViewerProfileDialogFragment.ProfileActionListener,
        GiftContainerFragment.GiftContainerListener,
        StreamStatusManager.StreamStatusListener,
        VipUserListFragment.OnVipListClosedListener {

    /**
     * Adding the per-instance hash in hex lets log lines from several live PlayerFragment
     * instances be told apart.
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());
    private boolean guestCallTracked = false;
    /**
     * Static, so it is shared by every instance in the process: once one fragment has set it, no
     * later guest-call tap in any PlayerFragment shows the low-spec warning.
     */
    private static boolean guestCallWarningShown;

    /**
     * Chooses the love timestamp source in onClickLoveButton: wall-clock time since the stream was
     * created when true, player position when false.
     */
    private boolean isLivePlayback;

    /**
     * Cached after the first successful fetch in shareStream, so later shares run at once without
     * waiting for the network.
     */
    private ShareUrl shareUrl;

    @NonNull
    HeaderViewController headerController;

    @Nullable
    ViewerPlayInfoView playInfo;

    PlayerContainerFragment.Callback containerCallback;

    Boolean pendingState;

    @Bind(R.id.seekbar)
    PreviewSeekBar seekbar;

    @Bind(R.id.chat_input_view)
    CommentInputView commentInputView;

    @Bind(R.id.click_blocking_view)
    View clickBlockingView;

    @Bind(R.id.function_btn_group)
    View functionButtonAndLoveGroup;

    @Bind(R.id.gift_content)
    View giftGroup;

    @Bind(R.id.player_gradation_group)
    View gradationGroup;

    boolean playerReady = false;

    /**
     * Created by createWatchLogger and dropped by destroyWatchLogger; onClickLoveButton calls
     * addLoveTimestamp on it directly, so it must exist whenever a logged-in user can press love.
     */
    private PromptlyStatsManager watchLogger;

    // Chat layout
    private ToggleController chatOptions;

    private boolean chatVisible = false;

    public ActiveViewerManager chatController2;

    private boolean isChatVisible = false;

    public BroadCastingStatusNotificationFragment broadcastStatusFragment;

    View contentView2;

    /**
     * When true, the next gift tap replaces any existing gift fragment with a fresh one instead of
     * reusing it, and the flag is then cleared.
     */
    private boolean isGiftPanelPending = false;
    boolean isGiftShown = false;
    private UserAppDataView userAppData = null;

    boolean acceptGuestCallRunning = false;

    /**
     * Wraps initPreviewPlayer in a Runnable so it can be posted to a Handler.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerFragment.this.initPreviewPlayer();
        }
    };

    private Tooltip bottomSheetHandle;
    private PlacardManager placardController;
    View.OnLayoutChangeListener gradationLayoutListener;

    View.OnLayoutChangeListener layoutChangeListener;

    /**
     * toggleControls returns early while its value is TRUE; the comment, blocking-view and toggle
     * taps call hold(TRUE, FALSE, 300L) first, so a tap handled there within that window is not
     * also taken as a controls toggle.
     */
    private final ThrottleGate<Boolean> clickDebouncer = new ThrottleGate<>();

    File cacheFile = null;
    Bitmap thumbnail;

    CommonPlayerFragment commonPlayer;
    private ChatSession chatSession;

    /**
     * The error toast shows only when the fragment is alive and resumed, so pages that are not in
     * front stay silent; the 300 ms delayed refresh is posted either way.
     */
    private void handleErrorAndClosePlayer(String source) {
        if (ComponentUtils.isFragmentAlive(this) && isResumed()) {
            AppLogger.debug(logTag, "handleErrorAndClosePlayer: " + source);
            LineCastApp.getSession().showToast(R.string.common_error_unknown, Toast.LENGTH_SHORT);
        }

        postDelayedRefresh(300L);
    }

    /**
     * Dismisses only DialogFragment children and leaves other children in place;
     * dismissAllowingStateLoss lets this run even after the instance state has been saved.
     */
    private void dismissChildDialogs() {
        if (getChildFragmentManager() != null) {
            final List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment f : fragmentList) {
                    if (f instanceof DialogFragment) {
                        ((DialogFragment) f).dismissAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * A Handler on the main looper makes the runnable run on the UI thread whatever thread calls
     * this; nothing here removes the posted callback, so it cannot be cancelled through this
     * method.
     */
    private void postDelayedRefresh(long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(resumeRunnable, ms);
    }

    /**
     * Can be called again and again: the tooltip is hidden only if it is showing, then the
     * reference is cleared, and the gradation layout listener is removed once and nulled, so a
     * second call does nothing.
     */
    final void releaseGradationHelper() {
        if (bottomSheetHandle == null) {
            return;
        }
        if (!bottomSheetHandle.showing) {
            bottomSheetHandle = null;
        }

        if (bottomSheetHandle != null) {
            bottomSheetHandle.hide();
        }
        bottomSheetHandle = null;

        if (gradationLayoutListener != null) {
            gradationGroup.removeOnLayoutChangeListener(gradationLayoutListener);
            gradationLayoutListener = null;
        }
    }

    private void pauseWatchLog() {
        if (watchLogger != null) {
            watchLogger.pause();
        }
    }

    protected final void resumeWatchLog() {
        if (watchLogger != null) {
            watchLogger.resume();
        }
    }

    /**
     * Creates the logger only when none exists, so repeated calls keep the same instance and its
     * listener registration.
     */
    private void createWatchLogger() {
        if (watchLogger == null) {
            // Starts from the parent's program-id state; when playInfo is present its status
            // overrides this, and any status other than ARCHIVED counts as on air.
            boolean isOnAir = ((PlayerContainerFragment) getParentFragment()).hasProgramId();
            String programId = ((PlayerContainerFragment) getParentFragment()).programId;
            String streamId = null;
            List<Long> watchLogTransmissionIntervalSecs = null;
            if (playInfo != null) {
                streamId = playInfo.getStream().getStreamId();
                isOnAir = playInfo.getStatus() != StreamStatus.ARCHIVED;
                watchLogTransmissionIntervalSecs = playInfo.getWatchLogTransmissionIntervalSecs();
            }

            watchLogger = new PromptlyStatsManager(
                    this,
                    streamId,
                    programId,
                    isOnAir,
                    watchLogTransmissionIntervalSecs);

            // destroyWatchLogger removes this same listener before dropping the reference, so the
            // pair must stay matched.
            watchLogger.addListener(promptlyStatsListener);
        }
    }

    private void destroyWatchLogger() {
        if (watchLogger != null) {
            watchLogger.removeListener(promptlyStatsListener);
            watchLogger = null;
            return;
        }
    }

    /**
     * Limits a seek to the span from the first bookmark's start to the last bookmark's end, which
     * assumes the bookmarks are in order; gaps between bookmarks are not skipped. With bookmarks
     * 10000–20000 and 50000–60000, a seek to 70000 becomes 60000 and 30000 stays 30000. With a
     * null or empty list the position comes back unchanged.
     */
    final long clampToBookmarks(long seekPosition) {
        if (playInfo == null || playInfo.getBookmarks() == null || playInfo.getBookmarks().size() == 0) {
            return seekPosition;
        }

        long minPosition = playInfo.getBookmarks().get(0).getStartPosition();
        long maxPosition = playInfo.getBookmarks()
                .get(playInfo.getBookmarks().size() - 1)
                .getEndPosition();

        long clampedPosition = Math.min(seekPosition, maxPosition);
        clampedPosition = Math.max(clampedPosition, minPosition);
        return clampedPosition;
    }

    @OnClick(R.id.share_btn)
    void onClickShareButton() {
        // A program page shares program info, not this fragment's playInfo; with no current play
        // info it falls back to the next schedule's streamer name and title.
        if (((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            PlayerContainerFragment parentFragment = (PlayerContainerFragment) getParentFragment();
            if (parentFragment.programPlayInfo != null) {
                String author = null;
                String title = null;

                ViewerPlayInfoView playInfo = parentFragment.programPlayInfo.getPlayInfo();
                if (playInfo == null) {
                    author = parentFragment.programPlayInfo.getNextSchedule().getStreamer().getName();
                    title = parentFragment.programPlayInfo.getNextSchedule().getTitle();
                } else {
                    author = playInfo.getStream().getStreamer().getName();
                    title = playInfo.getStream().getTitle();
                }

                // With no cached URL, the callback gets the author and title so it can share once
                // the fetch finishes; with a cached URL the share happens at once.
                if (parentFragment.urlInfo == null) {
                    String programId = parentFragment.programId;
                    PlayerContainerFragment.ShareUrlCallback shareUrlCallback = new PlayerContainerFragment.ShareUrlCallback(
                            parentFragment, parentFragment.getActivity(), author, title);
                    TokenRefresher.getInstance().execute(
                            LineCastApp.getService(P7ChannelApi.class).getProgramShareUrl(programId),
                            shareUrlCallback,
                            false);
                } else {
                    ShareHelper.share(parentFragment.getContext(), author, title, parentFragment.urlInfo.getUrl());
                }
            }

            // The program path returns here, so it logs only the Share_Click screen event and
            // skips the generic "share" event at the end.
            logScreenEvent("Share_Click", null);
            return;
        }

        if (playInfo == null) {
            return;
        }

        // An archived stream with bookmarks offers a choice between sharing the stream and its
        // highlights; the "Bookmark" label tells the highlight share apart in logs.
        if (!isStreamOnAir() && !hasNoBookmarks()) {
            DialogHelper.showActions(getContext(),
                    new DialogAction(R.string.liveglobal_stream_button_sharestream) {
                        @Override
                        public void run() {
                            logScreenEvent("Share_Click", null);
                            shareStream();
                        }
                    },
                    new DialogAction(R.string.liveglobal_stream_button_sharehighlights) {
                        @Override
                        public void run() {
                            logScreenEvent("Share_Click", "Bookmark");
                            shareHighlights();
                        }
                    }, DialogAction.cancelAction());
        } else {
            logScreenEvent("Share_Click", null);
            shareStream();
        }

        logEvent(getLogLabel(), "share");
    }

    /**
     * With a cached URL the share is immediate and the URL is fetched again with no callback;
     * otherwise the share waits for a successful fetch, which also fills the cache. A failed fetch
     * is ignored, so the user sees nothing.
     */
    private void shareStream() {
        if (shareUrl != null) {
            String author = playInfo.getStream().getStreamer().getName();
            String title = playInfo.getStream().getTitle();
            ShareHelper.share(getContext(), author, title, shareUrl.getUrl());
            StreamService.fetchShareUrl(playInfo.getStream().getStreamId(), null);
        } else {
            StreamService.fetchShareUrl(playInfo.getStream().getStreamId(), new ActivityApiCallback<ResultContainer<ShareUrl>>(getActivity()) {
                @Override
                public void onFailure(Throwable e) {
                }

                @Override
                public void onSuccess(ResultContainer<ShareUrl> data) {
                    shareUrl = data.getResult();

                    String author = playInfo.getStream().getStreamer().getName();
                    String title = playInfo.getStream().getTitle();
                    ShareHelper.share(getHostActivity(), author, title, shareUrl.getUrl());
                }
            });
        }
    }

    /**
     * Restricted means the live chat's connection manager holds non-null restriction data; with no
     * live chat fragment the user counts as unrestricted.
     */
    private boolean isCommentRestricted() {
        return getCommentRestriction() != null;
    }

    private LiveChatFragment.RestrictionData getCommentRestriction() {
        LiveChatFragment fragment = getLiveChatFragment();
        if (fragment == null) {
            return null;
        }

        return fragment.connectionManager.commentRestriction;
    }

    /**
     * Checks run in this order: the debounce window, an active player container (which only closes
     * comment input), then a guest call that takes the back press and shows the chat area again if
     * options are on; only after all of these does the chat toggle flip.
     */
    public final void toggleControls() {
        if (Boolean.TRUE.equals(clickDebouncer.value)) {
            return;
        }

        clickDebouncer.hold(Boolean.TRUE, Boolean.FALSE, 300L);
        if (isPlayerContainerActive()) {
            hideCommentInput();
            return;
        }

        GuestCallFragment guestCallFragment = GuestCallFragment.findGuestCall(this);
        if (guestCallFragment != null && guestCallFragment.handleBackPress()) {
            if (chatOptions.enabled) {
                showChatArea();
            }
            return;
        }

        if (chatOptions.enabled) {
            chatOptions.disable();
        } else {
            chatOptions.enable();
        }

        ((PlayerContainerFragment) getParentFragment()).hasStarted = chatOptions.enabled;
    }

    /**
     * Holding the debouncer first keeps the same tap from also toggling the controls; the overlay
     * is then hidden along with the comment input.
     */
    @OnClick(R.id.click_blocking_view)
    void onClickBlockingView() {
        clickDebouncer.hold(Boolean.TRUE, Boolean.FALSE, 300L);
        hideCommentInput();
        clickBlockingView.setVisibility(View.GONE);
    }

    @OnClick(R.id.love_btn)
    void onClickLoveButton() {
        LineCastApp.getReviewTracker().track(ReviewEvent.LOVE);
        // Before login the click is logged at once with label false, and again with label true
        // from the callback passed to requestLogin.
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.requestLogin(getActivity(), () -> sendPlayerLog("Heart_Click", ClickLogger.label(null, true), null));
            logScreenEvent("Heart_Click", ClickLogger.label(null, false));
            return;
        }

        // The heart animation event is posted on the default EventBus before the counters and chat
        // are updated.
        EventBus.getDefault().post(new HeartAnimator.HeartEvent(true, 1, 0));
        long playTimestamp = 0;
        // Live uses the time since the stream was created and archive uses the playhead; a
        // negative value, for example when the device clock is behind createdTime, is not
        // recorded. Division by 1000 truncates to seconds, so 12345 ms becomes 12.
        if (isLivePlayback) {
            if (isLivePlayback && playInfo != null) {
                playTimestamp = System.currentTimeMillis() - playInfo.getStream().getCreatedTime();
            }
        } else {
            playTimestamp = getPositionMillis();
        }

        if (playTimestamp >= 0) {
            watchLogger.addLoveTimestamp(playTimestamp / 1000);
        }

        // The count always goes up, but display is called only when the counter is not animating.
        AnimatedCounter loveCounter = headerController.counters
                .getCounter(ViewCounters.CounterSlot.SECONDARY);
        loveCounter.count += 1;
        if (!loveCounter.animating) {
            loveCounter.display(loveCounter.count);
        }

        // Add to chat
        Fragment chatFragment = getChatFragment();
        if (chatFragment instanceof LiveChatFragment && playInfo != null) {
            ChatConnectionManager chatManager = ((LiveChatFragment) chatFragment).connectionManager;
            chatManager.loveCount++;

            // The cumulative count is sent only at taps 1, 100, 500 and 1000, and only while
            // connected; if a milestone tap happens while disconnected, nothing is sent until the
            // next milestone.
            final int count = chatManager.loveCount;
            final boolean shouldSync = (count == 1) || (count == 100) || (count == 500) || (count == 1000);
            if (shouldSync && chatManager.isConnected()) {
                String json = Payload.toJson(new Payload<>(PayloadType.LOVE, new LoveRequestData(chatManager.loveCount)));
                chatManager.webSocket.send(json);
            }
        }

        logEvent(getLogLabel(), "heart");
    }

    @OnClick({R.id.play_icon, R.id.pause_icon})
    void onClickPlayPause() {
        if (commonPlayer == null) {
            return;
        }

        CommonPlayerFragment player = this.commonPlayer;
        if (player.isPlaying()) {
            player.pause();
        } else {
            // If the playhead is at or past the end, the player seeks back to the start before
            // playing. End is the seekbar max, or in normal archive mode the last bookmark's end,
            // with start the first bookmark's start: at 60000 with bookmarks spanning 10000–60000
            // it seeks to 10000.
            long playheadPosition = getPositionMillis();
            long startPosition = 0;
            long endPosition = seekbar.getMax();
            if (isArchivePlayNormalShown()) {
                ArrayList<BookmarkView> bookmarks = playInfo.getBookmarks();
                startPosition = bookmarks.get(0).getStartPosition();
                endPosition = bookmarks.get(bookmarks.size() - 1).getEndPosition();
            }

            if (playheadPosition >= endPosition) {
                onPlayerSeek((int) startPosition);
            }

            player.play();
        }

        logScreenEvent("Player_Click", "PlayPause");
    }

    @OnClick(R.id.comment_btn)
    void onClickCommentButton() {
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.requestLogin(getActivity(), () -> sendPlayerLog("Chat_Click", ClickLogger.label(null, true), null));
            logScreenEvent("Chat_Click", ClickLogger.label(null, false));
            return;
        }

        // violationType is fixed to CHAT here, so the description is always the chat help text,
        // under the chat-violated title.
        if (isCommentRestricted()) {
            LiveChatFragment.RestrictionData restriction = getCommentRestriction();
            int violationType = RestrictionConstants.CHAT;
            Long restrictedUntil = restriction.restrictedUntil;
            SystemMessageData.CommentRestrictedReason reason = restriction.reason;
            new Date(restrictedUntil.longValue() * 1000L);
            if (reason != null) {
                switch (reason) {
                    default:
                        break;
                }
            }
            int resTitle = R.string.player_chat_violated;
            int resDesc = violationType == RestrictionConstants.CHAT ?
                    R.string.player_chat_violated_help : R.string.player_gift_violated_help;
            DialogHelper.showMessage(getContext(), getString(resTitle),
                    new RankingDialogs.ViolationHelpAction(getString(resDesc), this), DialogAction.closeAction());

            return;
        }

        // Hold the debouncer before the keyboard opens so that the tap is not also handled as a
        // controls toggle.
        clickDebouncer.hold(Boolean.TRUE, Boolean.FALSE, 300L);
        commentInputView.showKeyboard();

        logEvent(getLogLabel(), "chat");
        logScreenEvent("Chat_Click", null);
    }

    @Nullable
    @OnClick(R.id.screenshotShareBtn)
    void onClickScreenshotShare() {
        // Needs either play info or a program id; with neither, only an error toast is shown.
        if (playInfo == null && !((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            LineCastApp.getSession().showToast(R.string.common_error_unknown, Toast.LENGTH_SHORT);
            return;
        }

        // Tell the live chat that a screenshot was taken
        Fragment chatFragment = getChatFragment();
        // Sends a SCREEN_CAPTURE payload with an empty body to the live chat, only while the
        // socket is connected.
        if (chatFragment instanceof LiveChatFragment) {
            ChatConnectionManager chatManager = ((LiveChatFragment) chatFragment).connectionManager;
            if (chatManager.isConnected()) {
                Payload payload = new Payload<>(PayloadType.SCREEN_CAPTURE, new Object());
                String json = Payload.toJson(payload);
                chatManager.webSocket.send(json);
            }
        }

        // Passes the fragment view's visible area in screen coordinates to the saved-screenshot
        // dialog.
        Rect screenRect = new Rect();
        getView().getGlobalVisibleRect(screenRect);

        // && binds tighter than ||, so this is on air if the parent has a program id, or if
        // playInfo is non-null and its stream is on air.
        final boolean isOnAir = ((PlayerContainerFragment) getParentFragment()).hasProgramId() || playInfo != null && playInfo.getStream().isOnAir();
        final String dialogTag = "dialog_screenshot_saved";
        // The tag check keeps repeated taps from stacking dialogs; committing with state loss
        // allowed lets the add go through even after state has been saved.
        if (!RankingDialogs.isDialogShown(this, dialogTag)) {
            DialogFragment dialog = ScreenshotSavedDialog.newInstance(screenRect, isOnAir);
            getChildFragmentManager().beginTransaction().add(dialog, dialogTag).commitAllowingStateLoss();
        }

        logEvent(getLogLabel(), "capture");
        logScreenEvent("Screenshot_Click", null);
    }

    @OnClick(R.id.gift_btn)
    void onClickGiftButton() {
        if (playInfo == null) {
            return;
        }

        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.requestLogin(getActivity(), () -> sendPlayerLog("Gift_Click", ClickLogger.label(null, true), null));
            logScreenEvent("Gift_Click", ClickLogger.label(null, false));
            return;
        }

        // A missing fragment, or a pending flag, builds a new panel; otherwise the existing one is
        // shown, reset, loaded again only if it needs gifts, and moved to the basic tab.
        GiftContainerFragment giftFragment = findGiftFragment();
        if (giftFragment == null || isGiftPanelPending) {
            // Show gift panel
            showGiftFragment(playInfo);
            isGiftPanelPending = false;
        } else { // already added
            giftFragment.show();

            giftFragment.reset();

            if (giftFragment.needsGiftLoad) {
                giftFragment.loadGifts();
            }

            // select basic gift tab
            if (giftFragment.tabLayout != null) {
                // The tab constant minus one is used as getTabAt's zero-based index.
                final TabLayout.Tab basicTab = giftFragment.tabLayout
                        .getTabAt(GiftContainerFragment.GiftTab.BASIC - 1);

                if (basicTab != null) {
                    basicTab.select();
                    if (giftFragment.basicGiftList != null) {
                        giftFragment.basicGiftList.refresh();
                    }
                }
            }
        }

        // Takes the current user app data from the global config store each time the panel opens.
        userAppData = GlobalConfigManager.getInstance().userStore.userAppData.getValue();

        ViewFadeUtil.fadeIn(giftGroup);

        // Hides the function buttons and love while the gift panel shows; the chat area uses
        // INVISIBLE, so it keeps its layout space.
        functionButtonAndLoveGroup.setVisibility(View.GONE);
        if (chatOptions.enabled) {
            Fragment chatFragment = getChatFragment();
            if (chatFragment != null) {
                ((BaseChatFragment) chatFragment).hidableChatArea.setVisibility(View.INVISIBLE);
            }
        }

        // The gift button stays visible only while the stream is on air.
        setGiftButtonVisible(isStreamOnAir());

        logEvent(getLogLabel(), "gift_icon");
        logScreenEvent("Gift_Click", null);
    }

    /**
     * Does nothing unless the stream and its streamer are present; replace swaps out whatever is
     * in the gift container for a panel keyed by stream id and streamer id.
     */
    private void showGiftFragment(PlayInfoView playInfo) {
        if (playInfo == null || playInfo.getStream() == null || playInfo.getStream().getStreamer() == null) {
            return;
        }

        getChildFragmentManager().beginTransaction().replace(R.id.gift_content,
                GiftContainerFragment.newInstance(
                        playInfo.getStream().getStreamId(),
                        playInfo.getStream().getStreamer().getId()))
                .commitAllowingStateLoss();
    }

    /**
     * Returns null when the container is empty or holds a different fragment type.
     */
    private GiftContainerFragment findGiftFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.gift_content);
        if (fragment instanceof GiftContainerFragment) {
            return (GiftContainerFragment) fragment;
        }
        return null;
    }

    //region Guest call

    @OnClick(R.id.guest_btn)
    void onClickGuestCallButton() {
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.requestLogin(getActivity(), () -> sendPlayerLog("GuestCallRequest_Click", ClickLogger.label(null, true), null));
            logScreenEvent("GuestCallRequest_Click", ClickLogger.label(null, false));
            return;
        }

        // Ignores the tap while an accept is in progress or a guest call fragment is already
        // attached, so only one guest call flow can start.
        if (acceptGuestCallRunning) {
            AppLogger.log(logTag, "onClickGuestCallButton: acceptGuestcallRunning == true");
            return;
        }

        if (GuestCallFragment.findGuestCall(this) != null) {
            AppLogger.log(logTag, "onClickGuestCallButton: guestCallFragment != null");
            return;
        }

        if (playInfo != null) {
            // The flag is set before the spec check, so devices that are not low spec never see
            // the warning. On a low-spec device, confirming calls this method again; the flag is
            // now set, so that call goes on to the request. The first call returns before logging,
            // so only the call after confirming logs the click.
            if (!guestCallWarningShown) {
                guestCallWarningShown = true;
                if (DeviceSpecChecker.getInstance().isLowSpec()) {
                    DialogHelper.showConfirm(getContext(), null,
                            getString(R.string.liveglobal_lowspecguestpopup_desc_guestperformance),
                            () -> onClickGuestCallButton());

                    return;
                }
            }

            RequestGuestCallFragment.show(this, playInfo);
        }

        // Also reached when playInfo is null, so the click is logged even though no request is
        // shown.
        logScreenEvent("GuestCallRequest_Click", null);
        logEvent(getLogLabel(), "guest_call");
    }

    //endregion

}
