/*
 * Drives one player page: it joins the video player, the chat views, the pledge (mission) icon
 * pager, the placard and the landscape toggle, and it can hand its live player over to the
 * mini-player manager. Player callbacks come in through onProgress and onPlayerTimeUpdated, which
 * update the time labels and seekbars, keep highlight playback inside bookmarks, and refresh VIP
 * counts from the chat session for the current second. Pledge state flows from getPledgeInfo
 * through updatePledge into the icon holder, and on live streams milestone and result messages go
 * into the chat list. Several boolean fields act as shared guards: one stops overlapping balance
 * requests, one gates the landscape toggle, and one freezes progress updates while bookmarks are
 * edited. storePlayerForPip must run while commonPlayer still owns its video player, because it
 * takes that player away from the fragment.
 */
package com.linecorp.linecast.ui.p7player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.OnCheckedChanged;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.google.common.base.Predicate;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.BookmarkView;
import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;
import com.linecorp.linecast.apiservice.BillingService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveChatFragment;
import com.linecorp.linecast.p7chat.ArchiveControl;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.BaseChatFragment;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ChatEventListener;
import com.linecorp.linecast.p7chat.ChatEventListener2;
import com.linecorp.linecast.p7chat.ChatMessageReceiver;
import com.linecorp.linecast.p7chat.ChatSession;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.PledgeMessageData;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.player.PlayerStatusListener;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.Checkable2;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.common.tooltip.TooltipManager;
import com.linecorp.linecast.ui.p7player.bookmark.PlayerExtendSeekBar;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.p7player.pip.StorePlayerData;
import com.linecorp.linecast.ui.p7player.pledge.PledgeMilestones;
import com.linecorp.linecast.ui.p7player.pledge.PledgeOngoingFanListDialogFragment;
import com.linecorp.linecast.ui.p7player.pnr.PledgeOngoingIconViewHolder;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingDialogFragment;
import com.linecorp.linecast.ui.placard.PlacardManager;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.DeviceUtils;
import com.linecorp.linecast.util.LoginUtils;
import com.linecorp.linecast.util.ThrottleGate;
import com.linecorp.linecast.util.TimeFormatter;
import com.linecorp.videoplayer.VideoPlayer;
import com.viewpagerindicator.IconPageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the listener for chat, archive, playback, stream status, profile dialog, gift, VIP list
 * and control-helper events, so all of these callbacks run on this one fragment instance.
 */
public class PlayerFragment extends BaseFragment
        implements
        ChatEventDispatcher.Listener,
        ArchiveHost,
        ChatMessageReceiver.Listener,
        ChatEventListener,
        ChatEventListener2,
        CommonPlayerFragment.PlaybackCallback,
        Checkable2,
        UpcomingListFragment.Listener,
        VerticalLoopViewPager.OnLoopListener,
        CommentInputView.Listener,
        StreamStatusManager.StreamStatusListener,
        StreamerProfileDialogFragment.Listener,
        ViewerProfileDialogFragment.Listener,
        GiftContainerFragment.Listener,
        PlayerControlHelper.Listener,
        VipUserListFragment.Listener {

    private static final String TAG = "PlayerFragment";

    /**
     * Passed as the last frame when the player is stored for picture-in-picture.
     */
    private Bitmap cachedBitmap;
    /**
     * Passed as the thumbnail when the player is stored for picture-in-picture.
     */
    private Bitmap blurredPosterBitmap;
    @Nullable
    String downloadBasePath;
    private TooltipManager actionBinder;
    View contentView2;
    private PledgeMilestones pledgeController;

    private PlacardManager placardController;

    private ChatSession chatSession;
    @Nullable
    ViewerPlayInfoView playInfo;
    public ActiveViewerManager chatController;
    @Bind(com.linecorp.live.R.id.chat_input_view)
    CommentInputView commentInputView;
    @Bind(com.linecorp.live.R.id.current_position)
    TextView currentPositionView;
    /**
     * Its stream is copied into the container's play arguments before the player is stored.
     */
    PlayerContainerFragment.PlayerArguments containerListener;
    @Bind(com.linecorp.live.R.id.duration)
    TextView durationView;
    Bitmap thumbnail;
    /**
     * storePlayerForPip sets its videoPlayer to null, so later code must not assume the player is
     * still attached.
     */
    CommonPlayerFragment commonPlayer;
    @Bind(com.linecorp.live.R.id.flying_msg_bubble_layout)
    ViewGroup flyingMsgBubbleLayout;
    @Bind(com.linecorp.live.R.id.flying_msg_bubble_text)
    TextView flyingMsgBubbleText;
    public BroadCastingStatusNotificationFragment broadcastStatusFragment;
    @Bind(com.linecorp.live.R.id.player_header)
    View headerRoot;
    @Bind(com.linecorp.live.R.id.player_extend_seekbar)
    PlayerExtendSeekBar playerExtendSeekBar;
    @Bind(com.linecorp.live.R.id.pnr_icon_container)
    View pnrIconContainer;
    @Bind(com.linecorp.live.R.id.pnr_icon_viewpager)
    ViewPager pnrIconViewPager;
    @Bind(com.linecorp.live.R.id.pnr_icon_viewpager_indicator)
    IconPageIndicator pnrViewPagerIndicator;
    @Bind(com.linecorp.live.R.id.seekbar)
    PreviewSeekBar seekbar;
    @Bind(com.linecorp.live.R.id.toggle_fix_landscape)
    ToggleButton toggleFixLandscape;

    /**
     * Holds the pledge and ranking icon pages; updatePledge finds the pledge holder here, and the
     * page count decides whether the indicator is shown.
     */
    private RecyclingPagerAdapter<Object> pager;
    @NonNull
    HeaderViewController headerController;
    private OnAirInfoView onAirInfo;
    private WatchLogger watchLogger;

    private int guestStreamCount = 0;

    private boolean isLoading = false;

    private boolean isChatVisible = false;

    /**
     * Inflated only once, the first time getPlacardController runs, so it must be assigned before
     * the first placard update arrives.
     */
    private ViewStub placardStub = null;

    /**
     * Forwards each placard update to the controller, which creates and inflates the placard on
     * first use.
     */
    private Observer placardObserver = new Observer() {
        @Override
        public final void update(Observable observable, Object data) {
            getPlacardController().update(observable, data);
        }
    };

    /**
     * Set only by setLandscapeStream; while false, changes to the fix-landscape toggle are
     * ignored.
     */
    private boolean dialogShown = false;

    /**
     * Filled when a coin balance request in updateCoins succeeds; stays null until one does.
     */
    private BillingBalance billingBalance = null;

    /**
     * Used by updateCoins as an in-flight flag for the balance request; it is set before the call
     * and cleared on both success and error.
     */
    private boolean chatVisible = false;
    private boolean isChatEnabled = true;

    private boolean guestCallTracked = false;

    /**
     * Shown in the flying-message bubble; values above 99 are shown as "+99".
     */
    private int flyingMessageCount = 0;

    private boolean isFirstLoad = true;

    final ThrottleGate<Boolean> visibilityGate = new ThrottleGate<>();
    /**
     * skipTouchEvent holds this at TRUE for 300 ms and then sets it back to FALSE.
     */
    private final ThrottleGate<Boolean> clickDebouncer = new ThrottleGate<>();

    File captureFile = null;

    /**
     * While true, onProgress returns early, so the labels and seekbars stay frozen during bookmark
     * editing.
     */
    private boolean bookmarkEditFlag = false;

    /**
     * Unique per instance through the hex hash code, so logs from several player pages can be told
     * apart, e.g. hash 255 gives "PlayerFragment_ff".
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());


    /**
     * Plain refresh: not an auto click, and the archive data is not marked as available by the
     * caller.
     */
    private void refreshPledge(@Nullable final OnAirInfoView onAirInfo, @Nullable final Integer addedAmount) {
        updatePledge(onAirInfo, addedAmount, false, false);
    }

    private void updatePledge(@Nullable final OnAirInfoView onAirInfo,
                              @Nullable final Integer addedAmount,
                              final boolean isAutoClick,
                              final boolean isDataAvailable) {
        // Looks for the pager page whose item is a PledgeInfoView; with no pledge page there is
        // nothing to update.
        PledgeOngoingIconViewHolder pledgeHolder = (PledgeOngoingIconViewHolder) pager.findHolder(new Predicate<Object>() {
            @Override
            public boolean apply(@Nullable Object item) {
                return item instanceof PledgeInfoView;
            }
        });
        if (pledgeHolder == null) return;

        PledgeInfoView pledgeInfo = getPledgeInfo();

        // The gauge is read before the holder updates the pledge, so a change can be detected
        // afterwards.
        int prevGauge = pledgeInfo.getGauge();
        boolean isPledgeInit = false;
        // The first call seeds the milestone tracker with the current gauge and is marked as init,
        // so no milestone message is sent for the first reading.
        if (pledgeController == null) {
            isPledgeInit = true;
            pledgeController = new PledgeMilestones(prevGauge);
        }

        boolean pledgeValid = (pledgeInfo != null) && !pledgeInfo.isDeleted();

        // Live streams use server time; for archives this is replaced below by the elapsed time
        // within the recording.
        long currTime = GlobalConfigManager.getInstance().getServerTime2();

        if (!isOnAir3() && pledgeValid) {
            // vod
            currTime = getArchivedElapsedTime(pledgeInfo);

            ArchiveChatFragment f = getRankingChatFragment();
            // Archive data is not ready: the pledge is recomputed at this time with zero added
            // amount and shown, with no messages or completion effect. A FAILED status whose final
            // status is COMPLETED is shown as COMPLETED.
            if (!isDataAvailable && (f != null && !f.archiveState.isDataAvailable)) {
                AppLogger.d(logTag, "updatePledge isDataAvailable false");
                pledgeInfo.update(currTime, 0);
                if (pledgeInfo.getStatus() == PledgeStatus.FAILED && pledgeInfo.getFinalStatus() == PledgeStatus.COMPLETED) {
                    pledgeInfo.setStatus(PledgeStatus.COMPLETED);
                }
                pledgeHolder.updatePledge(pledgeInfo, currTime, onAirInfo, addedAmount);
                return;
            } else {
                if (isAutoClick && addedAmount != null) {
                    // reserve is what is still missing after the added amount, e.g. target 1000,
                    // current 900, added 50 gives 50, so the effect is left unplayed; with added
                    // 150 it gives -50 and the effect is marked as played.
                    int reserve = pledgeInfo.getTargetAmount() - (pledgeInfo.getCurrentAmount() + addedAmount);
                    if (reserve > 0) {
                        pledgeHolder.setEffectPlayed(false);
                    } else {
                        pledgeHolder.setEffectPlayed(true);
                    }
                }
            }
        }

        boolean isOver = pledgeHolder.updatePledge(pledgeInfo, currTime, onAirInfo, addedAmount);

        PledgeStatus status = pledgeInfo.getStatus();
        int gauge = pledgeInfo.getGauge();
        String title = pledgeInfo.getTitle();
        // When the holder reports true, the result is posted to chat, and the input is reset once
        // the gauge reaches 100.
        if (isOver) {
            sendPledgeMessage(title, gauge, status);

            if (pledgeInfo.getGauge() >= 100 && commentInputView != null) {
                commentInputView.resetInput();
            }

            // pledge complete action
            if (status == PledgeStatus.COMPLETED) {
                // In an archive, a completion whose effect has already played does not trigger the
                // completion callback again.
                if (!isOnAir3() && pledgeHolder.pledgeIcon.effectPlayed) {
                    return;
                }

                // The completion callback runs 2 seconds later on the main thread, and this
                // fragment is captured by the delayed task.
                new Handler(Looper.getMainLooper()).postDelayed(() -> onPledgeCompleted(this), 2000L);
            }
        } else {
            // For a pledge that has not failed and whose gauge changed, a chat message is sent
            // only when the tracker reports a new milestone, so small steps inside one milestone
            // stay silent.
            if (!status.isFailed()) {
                if (prevGauge != gauge) {
                    if (!isPledgeInit) {
                        if (pledgeController.isNewMilestone(gauge)) {
                            sendPledgeMessage(title, gauge, status);
                        }
                    }
                }
            }
        }
    }

    /**
     * Logged-out users are sent to login instead. isAuto calls skip the click log.
     */
    private void showPledgeFanList(boolean isAuto) {
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.startLogin(getContext());
            return;
        }

        PledgeInfoView pledgeInfo = getPledgeInfo();
        if (pledgeInfo == null) return;

        AppLogger.i(logTag, "showPledgeOnairFanListPopup:" + pledgeInfo);

        boolean isOwner = false;
        boolean ownerResolved = false;
        // Ownership is checked only for archives with known streamer data; ownerResolved tells the
        // dialog whether isOwner was actually worked out.
        if (!isOnAir3() && playInfo != null && playInfo.getStream() != null && playInfo.getStream().getStreamer() != null) {
            String streamerId = playInfo.getStream().getStreamer().getId();
            isOwner = LineCastApp.isCurrentUser(streamerId);
            ownerResolved = true;
        }

        PledgeOngoingFanListDialogFragment.showFanList(getChildFragmentManager(), pledgeInfo, isOwner, ownerResolved);
        if (!isAuto) logScreenEvent("Mission_Click", null);
    }

    /**
     * Requires playInfo and its stream to be non-null; the tracked event carries the selected user
     * id as a pair keyed by 4.
     */
    private void showRankingEvent(long selectUserId) {
        StreamerFollowingView streamer = playInfo.getStream().getStreamer();
        RankingEventOngoingDialogFragment.show(getChildFragmentManager(), streamer, selectUserId);

        LineCastApp.getEventTracker().logActionWithPairs("Player_Live", "Event_Click",
                null, new Pair<Integer, String>(4, String.valueOf(selectUserId)));
    }

    /**
     * Live only: it adds a local pledgeInformation payload to the chat list, and nothing is sent
     * when no chat fragment exists.
     */
    private void sendPledgeMessage(String title, int gauge, PledgeStatus pledgeStatus) {
        if (!isOnAir3()) return;

        BaseChatFragment chatFragment = (BaseChatFragment) getChatFragment();
        if (chatFragment == null) return;

        ArrayList<Payload> payloads = new ArrayList<>();
        payloads.add(new Payload(PayloadType.pledgeInformation,
                new PledgeMessageData(title, gauge, pledgeStatus)));

        chatFragment.addPayloads(payloads);
    }

    /**
     * Created and inflated lazily on first use; the stream id is set again on every call, so a
     * reused controller follows the current live id.
     */
    private PlacardManager getPlacardController() {
        if (placardController == null) {
            placardController = new PlacardManager(getLiveId());
            placardController.attach(placardStub.inflate(), null, false);
        }

        placardController.streamId = getLiveId();
        return placardController;
    }

    private void setPnrIconVisible(boolean b) {
        if (pnrIconContainer != null) {
            pnrIconContainer.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when the pager is empty; the indicator appears only with two or more pages, and
     * INVISIBLE keeps the layout space.
     */
    private void setPnrViewPagerVisible(boolean b) {
        if (pnrIconViewPager == null || pager.getCount() == 0) return;

        if (b) {
            pnrIconViewPager.setVisibility(View.VISIBLE);
            pnrViewPagerIndicator.setVisibility(pager.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
        } else {
            pnrIconViewPager.setVisibility(View.INVISIBLE);
            pnrViewPagerIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True allows sensor rotation and turns on the toggle handler. False forces portrait and
     * unchecks the toggle.
     */
    private void setLandscapeStream(boolean b) {
        AppLogger.i(logTag, "setLandscapeStream:" + b);

        // This is set before setChecked(false), so the toggle callback sees dialogShown as false
        // and returns instead of switching back to sensor orientation.
        dialogShown = b;
        if (b) {
            DeviceUtils.setSensorOrientation(getActivity());
        } else {
            DeviceUtils.setPortraitOrientation(getActivity());
            toggleFixLandscape.setChecked(false);
        }
    }

    /**
     * Checked locks the screen to sensor landscape if the activity is alive; unchecked returns to
     * sensor orientation.
     */
    @OnCheckedChanged(com.linecorp.live.R.id.toggle_fix_landscape)
    void onCheckedChangedToggleFixLandscape(boolean checked) {
        if (!dialogShown) return;

        if (checked) {
            Activity activity = getActivity();
            if (ComponentUtils.isActivityAlive(activity)) {
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            DeviceUtils.setSensorOrientation(getActivity());
        }
    }

    private boolean isHeaderVisible() {
        return headerRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * Allows only one balance request at a time; a call made while one is pending is logged and
     * dropped.
     */
    private void updateCoins() {
        if (chatVisible) {
            AppLogger.i(TAG, "updateCoins isBillingBalanceRunning " + chatVisible);
            return;
        }
        chatVisible = true;

        BillingService.getCoinBalance2(new ApiCallback3<ResultContainer<BillingBalance>>(getActivity()) {
            @Override
            public void onSuccess(ResultContainer<BillingBalance> result) {
                chatVisible = false;
                billingBalance = result.getResult();
            }

            @Override
            public void onError(Throwable t) {
                chatVisible = false;
                super.onError(t);
            }
        });
    }

    /**
     * Returns the cached flying-message price, or 0 while the gift list is not loaded, and in that
     * case asks the loader to refresh it.
     */
    private static int getFlyingMessagePrice() {
        GiftListView currentGiftList = (GiftListView) GlobalConfigManager.getInstance().giftStore.giftListLoader.getCachedData();
        if (currentGiftList != null && currentGiftList.getFlyingMessage() != null) {
            return currentGiftList.getFlyingMessage().getPrice();
        } else {
            GlobalConfigManager.getInstance().giftStore.giftListLoader.requestUpdate();
            return 0;
        }
    }

    /**
     * True when the mini-player manager already holds a player that matches this fragment.
     */
    private boolean canStorePlayerForPip() {
        return LineCastApp.getInstance().getMiniPlayerManager()
                .hasStoredPlayer(storePlayerData -> isStoredPlayerMatch(this, storePlayerData));
    }

    /**
     * The supplier returns null whenever the player cannot be stored, so each guard below cancels
     * the handover.
     */
    public final void storePlayerForPip() {
        LineCastApp.getInstance().getMiniPlayerManager()
                .storePlayer(() -> {
                    // For archives the check reduces to chat being disabled, e.g. an archive with
                    // isChatEnabled false is never stored.
                    boolean isVodPipButtonShowing = !isOnAir3() && isChatEnabled;
                    if (!isOnAir3() && !isVodPipButtonShowing) {
                        AppLogger.i(TAG, "storePlayerForPip vodPipButtonShowing  false!!");
                        return null;
                    }
                    if (commonPlayer == null) {
                        AppLogger.i(TAG, "storePlayerForPip commonPlayerFragment == null");
                        return null;
                    }
                    final PlayerContainerFragment playerContainerFragment = (PlayerContainerFragment) getParentFragment();

                    if (playerContainerFragment == null) {
                        AppLogger.i(TAG, "storePlayerForPip playerContainerFragment == null");
                        return null;
                    }

                    PlayerContainerFragment.PlayerArguments playArguments = playerContainerFragment.args;
                    if (playArguments == null) {
                        AppLogger.i(TAG, "storePlayerForPip playArguments == null");
                        return null;
                    }

                    // The current stream is written into the arguments so the stored player can be
                    // reopened on the same stream.
                    playArguments.withStream(containerListener.stream);

                    VideoPlayer videoPlayer = commonPlayer.videoPlayer;
                    if (videoPlayer == null) {
                        AppLogger.i(TAG, "storePlayerForPip videoPlayer == null");
                        return null;
                    }

                    if (playInfo == null) {
                        AppLogger.i(TAG, "storePlayerForPip playInfoView == null");
                        return null;
                    }

                    if (isFlowViewVisible()) {
                        AppLogger.i(TAG, "storePlayerForPip isShowFlowView");
                        return null;
                    }

                    PlayerStatusListener playerStatus = commonPlayer.listener;
                    // A paused archive at or past its end is not stored, e.g. duration 60000 and
                    // position 60000.
                    if (!isOnAir3() && playerStatus != null) {
                        if (playerStatus.status == PlayerStatusListener.PlayerStatus.PLAYER_STATUS_PAUSED) {
                            final long duration = videoPlayer.getDuration();
                            final long currentVodPlayPosition = videoPlayer.getCurrentPosition();
                            if (duration <= currentVodPlayPosition) {
                                return null;
                            }
                        }
                    }
                    // Unless a suspended error is shown, a player whose status is READY or earlier
                    // in the enum is not stored.
                    if (!isSuspendedErrorShown()) {
                        if (playerStatus != null
                                && playerStatus.status.ordinal() <= PlayerStatusListener.PlayerStatus.PLAYER_STATUS_READY.ordinal()) {
                            AppLogger.i(TAG, "storePlayerForPip player not init");
                            return null;
                        }
                    }

                    // The highlight state is read before saveState so that the restored player
                    // knows whether to resume playing.
                    boolean needsPlayOnRestore = isArchivePlayNormalShown();
                    commonPlayer.saveState();
                    commonPlayer.needPlayOnRestore = needsPlayOnRestore;
                    // the player is handed over, so the fragment drops its reference
                    commonPlayer.videoPlayer = null;

                    // Removes the surface listener from the player view so its surface callbacks
                    // no longer reach this fragment's player.
                    if (commonPlayer.videoPlayer == null && commonPlayer.playerView != null) {
                        commonPlayer.playerView.setSurfaceTextureListener(null);
                    }

                    playArguments.playHighlight = isArchivePlayNormalShown();
                    // The player is detached from this layout before the stored data is built;
                    // remaining watch times are null when there is no watch logger.
                    detachPlayerFromLayout(this);
                    StorePlayerData storedPlayerData =
                            new StorePlayerData(videoPlayer,
                                    playArguments,
                                    commonPlayer.playUrl,
                                    getPositionMillis(),
                                    playInfo,
                                    playerStatus,
                                    getPlayerFrame(),
                                    watchLogger != null ? watchLogger.getRemainingTimes() : null);
                    storedPlayerData.lastFrame = cachedBitmap;
                    storedPlayerData.thumbnail = blurredPosterBitmap;
                    storedPlayerData.onAirInfo = onAirInfo;

                    return storedPlayerData;
                });
    }

    /**
     * Runs on each player time tick and refreshes both the fan ranking and the VIP count.
     */
    @Override
    public final void onPlayerTimeUpdated() {
        updateVodFanRanking();
        updateHeaderSeekProgress();
    }

    /**
     * Hidden through alpha 0, so the group keeps its visibility and layout.
     */
    private void hideEntranceMessages() {
        BaseChatFragment baseEntranceMessageFragment = getBaseChatFragment();
        if (baseEntranceMessageFragment == null) return;
        final ViewGroup entranceMessageGroup = baseEntranceMessageFragment.entranceMessageGroup;
        if (entranceMessageGroup != null) {
            entranceMessageGroup.setAlpha(0f);
        }
    }

    private void showEntranceMessages() {
        BaseChatFragment baseEntranceMessageFragment = getBaseChatFragment();
        if (baseEntranceMessageFragment == null) return;
        final ViewGroup entranceMessageGroup = baseEntranceMessageFragment.entranceMessageGroup;
        if (entranceMessageGroup != null) {
            entranceMessageGroup.setAlpha(1f);
        }
    }

    /**
     * INVISIBLE hides the flying layout but keeps its space, so showing it again does not shift
     * other views.
     */
    private void hideFlyingLayout() {
        BaseChatFragment fragment = getBaseChatFragment();
        if (fragment == null) return;
        final ViewGroup flyingMessageGroup = fragment.flyingLayout;
        if (flyingMessageGroup != null) {
            flyingMessageGroup.setVisibility(View.INVISIBLE);
        }
    }

    private void showFlyingLayout() {
        BaseChatFragment fragment = getBaseChatFragment();
        if (fragment == null) return;
        final ViewGroup flyingMessageGroup = fragment.flyingLayout;
        if (flyingMessageGroup != null) {
            flyingMessageGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When show is requested but the message-type toggle exists and is not visible, the bubble is
     * left as it is. Otherwise it appears only when show is true and the count is positive.
     */
    private void updateFlyingMessageBubble(boolean show) {
        if (show && commentInputView != null
                && commentInputView.getMessageTypeToggleButton() != null
                && commentInputView.getMessageTypeToggleButton().getVisibility() != View.VISIBLE) return;
        flyingMsgBubbleText.setText(flyingMessageCount > 99 ? "+99" : String.valueOf(flyingMessageCount));
        flyingMsgBubbleLayout.setVisibility(show && flyingMessageCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Live chat uses a lazily created session owned here. An archive chat whose data is available
     * supplies its own session. Otherwise this returns null.
     */
    private ChatSession getChatSession() {
        if (getLiveChatFragment() != null) {
            if (chatSession == null) {
                chatSession = new ChatSession(false);
            }
            return chatSession;
        }
        if (getRankingChatFragment() != null && getRankingChatFragment().archiveState.isDataAvailable) {
            return getRankingChatFragment().archiveState.chatSession;
        }
        return null;
    }

    /**
     * Returns null when this fragment is not alive, so the child manager is not used, or when the
     * container holds some other fragment.
     */
    private VipUserListFragment getVipUserListFragment() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return null;
        }
        Fragment f = getChildFragmentManager().findFragmentById(com.linecorp.live.R.id.vip_list_container);
        if (f != null && f instanceof VipUserListFragment) {
            return (VipUserListFragment) f;
        }
        return null;
    }

    private void updateHeaderSeekProgress() {
        if (getChatSession() == null || headerController == null) return;

        // The VIP count is looked up by whole playback seconds, e.g. 125400 ms gives 125.
        int vipCount = getChatSession().getVipCount(getPositionMillis() / 1000L);
        if (vipCount > 0) {
            headerController.setVipCount(vipCount);
        } else {
            headerController.hideVip();
        }
    }

    @Override
    public final void skipTouchEvent() {
        clickDebouncer.setTemporarily(Boolean.TRUE, Boolean.FALSE, 300L);
    }

    /**
     * Assumes the parent is a non-null PlayerContainerFragment.
     */
    private boolean isPlayerContainerActive() {
        return ((PlayerContainerFragment) getParentFragment()).eventHelper.active;
    }

    /**
     * Passes the archive control to the player's lifecycle handler; it is ignored while there is
     * no player.
     */
    @Override
    public final void setListener2(ArchiveControl control) {
        CommonPlayerFragment player = commonPlayer;
        if (player != null) {
            player.lifecycleHandler = control;
        }
    }

    /**
     * True only when the container's current player fragment is this instance; a detached fragment
     * gives false.
     */
    public final boolean isActivePlayer() {
        PlayerContainerFragment playerContainerFragment = (PlayerContainerFragment) getParentFragment();
        if (playerContainerFragment == null) {
            return false;
        }
        return playerContainerFragment.playerFragment == this;
    }

    /**
     * Skips durations of zero or less, unbound views and bookmark editing. Position is clamped to
     * duration, e.g. 61000 with 60000 becomes 60000.
     */
    @Override
    public final void onProgress(long position, long duration) {
        if (duration <= 0) return;
        if (currentPositionView == null || bookmarkEditFlag) return;

        position = Math.min(position, duration);

        currentPositionView.setText(TimeFormatter.formatDuration(position));
        durationView.setText(TimeFormatter.formatDuration(duration));
        seekbar.setMax((int) duration);
        seekbar.setProgress((int) position);

        // Highlight playback plays only the bookmarked ranges and needs a non-empty bookmark list
        // whose ranges run in order.
        if (isArchivePlayNormalShown()) { // vod
            ArrayList<BookmarkView> bookmarkViews = playInfo.getBookmarks();

            // check end
            if (position < bookmarkViews.get(bookmarkViews.size() - 1).getEndPosition()) {
                // Stops at the first bookmark that contains the position; otherwise it seeks to
                // the first bookmark starting later. For example, with ranges 10-20 s and 40-50 s,
                // 25 s jumps to 40 s, and at or past 50 s the player pauses.
                for (BookmarkView bookmark : bookmarkViews) {
                    if (bookmark.contains(position)) break;
                    else {
                        if (position < bookmark.getStartPosition()) {
                            // before the next bookmark: jump to its start
                            onPlayerSeek((int) bookmark.getStartPosition());
                            break;
                        }
                    }
                }
            } else {
                commonPlayer.pausePlayer2();
            }
        }

        // sync
        final PlayerExtendSeekBar seekBar = playerExtendSeekBar;
        // Not synced while the user drags the extend seekbar, so playback does not fight the drag;
        // in bookmark edit mode the bookmark at the position is also checked.
        if (!seekBar.isSeeking) {
            playerExtendSeekBar.setPosition(position);
            if (isBookmarkEditMode()) {
                checkBookmarkAt(position);
            }
        }
    }
}
