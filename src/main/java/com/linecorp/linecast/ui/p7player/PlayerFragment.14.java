/*
 * Static helpers that drive a stream player screen. They switch the comment-input overlay on and
 * off, show or hide the bookmark buttons, event banners and tooltips, and open profile and VIP
 * dialogs as child fragments. They also send guest-call, channel, share and VIP requests to API
 * services, with callbacks built as inner classes of the fragment. Each helper takes the fragment
 * as a parameter and reads its shared state: mainly playInfo, the parent PlayerContainerFragment's
 * waiting-for-channel flag, and guard flags such as isGiftShown and acceptGuestCallRunning. Live
 * counts pass through updatePromptlyStatsViews into the header, which posts like events on
 * EventBus.
 */
package com.linecorp.linecast.ui.p7player;

import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnLongClick;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7GuestStreamApi;
import com.linecorp.linecast.apiclient.api.P7StreamApi;
import com.linecorp.linecast.apiclient.p7model.AcceptGuestcallInvitationRequest;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.BookmarkView;
import com.linecorp.linecast.apiclient.p7model.InvitationRejectRequest;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.UserRankingView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiservice.ApiRequestManager;
import com.linecorp.linecast.apiservice.ApiTaskRunner;
import com.linecorp.linecast.apiservice.ChannelApiService;
import com.linecorp.linecast.apiservice.GuestCallApiService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.ArchiveState;
import com.linecorp.linecast.p7chat.BaseChatFragment;
import com.linecorp.linecast.p7chat.ChatEventListener;
import com.linecorp.linecast.p7chat.ChatEventListener2;
import com.linecorp.linecast.p7chat.ChatStateNotifier;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.RankingUser;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.player.PlayerState;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.Checkable2;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.component.TopOneToast;
import com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.common.tooltip.Tooltip;
import com.linecorp.linecast.ui.like.LikeEvent;
import com.linecorp.linecast.ui.p7player.dialog.profile.ChannelProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.ui.p7player.pip.StoredPlayerData;
import com.linecorp.linecast.ui.p7player.pledge.PledgeCompletedFragment;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.LoginUtils;
import com.linecorp.linecast.util.TooltipPreferences;
import com.linecorp.live.R;
import com.linecorp.yuki.live.android.YukiLiveService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements chat, playback, profile-dialog, gift, stream-status and pager callbacks, so one
 * fragment instance receives all of them. Several of these callbacks have empty bodies further
 * down.
 */
public class PlayerFragment extends BaseFragment implements
        ArchiveState.ArchiveStateListener, ArchiveHost, ChatStateNotifier.Listener,
        ChatEventListener, ChatEventListener2,
        CommonPlayerFragment.PlaybackCallback, Checkable2, UpcomingListFragment.Listener,
        VerticalLoopViewPager.TouchEventSkipChecker,
        CommentInputView.Listener, ToggleController.ToggleListener,
        StreamerProfileDialogFragment.StreamerActionListener, ViewerProfileDialogFragment.ProfileActionListener,
        GiftContainerFragment.GiftContainerListener, StreamStatusManager.StreamStatusListener, VipUserListFragment.OnVipListClosedListener {

    private PromptlyStatsManager watchLogger;

    /**
     * The hex identity hash lets log lines from separate instances be told apart;
     * updatePromptlyStatsViews logs under this tag.
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());

    @Bind(R.id.waiting_progress_container) View waitingChannelProgress;
    @Bind(R.id.suspended_error_message_container) View suspendedErrorMessageContainer;

    /**
     * Receives the ranking list that updateRankingUsers builds from server views.
     */
    public ActiveViewerManager chatController2;

    /**
     * updatePromptlyStatsViews checks its currentInfo and asks it to refresh when an all-zero
     * count update arrives.
     */
    StreamStatusManager chatController;

    /**
     * May be null, in which case clearEventInfo only hides the event area.
     */
    private RecyclingPagerAdapter<Object> pager;

    /**
     * checkRestorePlayerParameter compares its streamId with the stored player's stream id, so it
     * must be set before that check runs.
     */
    PlayerContainerFragment.PlayerArguments containerListener;

    /**
     * Holds the stats whose viewer, like and point counts updatePromptlyStatsViews reads and
     * updates.
     */
    @NonNull
    HeaderViewController headerController;

    /**
     * Stays null until play info arrives, and many helpers branch on that null to detect the
     * waiting-for-channel state. The guest-call, share and bookmark helpers read it without a
     * check, so they need it set.
     */
    @Nullable
    ViewerPlayInfoView playInfo;

    View contentView2;

    @Bind(R.id.function_btn_group) View functionButtonAndLoveGroup;

    /**
     * Set to true by markChatEnabled; nothing in this code sets it back to false.
     */
    boolean chatEnabled = false;

    private boolean isLoading = false;

    AnimatorSet animatorSet;

    Boolean pendingFlag;

    private boolean guestCallTracked = false;

    private TopOneToast componentHolder;

    /**
     * An alternative to playInfo time info: either one lets showVipUserList open the list.
     */
    boolean streamInfoReady = false;
    private boolean chatVisible = false;
    @Bind(R.id.btn_comment) View commentButton;
    @Bind(R.id.click_blocking_view) View clickBlockingView;
    @Bind(R.id.chat_input_view) CommentInputView commentInputView;
    public BroadCastingStatusNotificationFragment broadcastStatusFragment;
    /**
     * Its isOpened flag decides whether closing comment input also hides the chat area.
     */
    private ToggleController chatOptions;
    /**
     * reshowTooltip acts only while this tooltip exists and is showing.
     */
    Tooltip bottomSheetHandle;
    /**
     * Acts as a re-entry guard in showVipUserList. It is set to true before the VIP task runs, so
     * further taps are ignored until it is cleared.
     */
    boolean isGiftShown = false;
    private boolean isReplyVisible = false;
    @Bind(R.id.player_header) View headerRoot;
    /**
     * Set to true as soon as an accept request starts.
     */
    boolean acceptGuestCallRunning = false;

    File cacheFile = null;
    Bitmap thumbnail;

    @Bind(R.id.remove_bookmark) View removeBookmarkButton;
    @Bind(R.id.start_bookmark) View startBookmarkButton;
    @Bind(R.id.stop_bookmark) View stopBookmarkButton;

    /**
     * May be null; it is passed as-is to the viewer profile dialog.
     */
    @Nullable
    String downloadBasePath;

    /**
     * Decides whether stored player data can be reused for this fragment. The data, its player and
     * its arguments must be non-null, and its stream id must be non-empty and equal this
     * fragment's. The player must also be paused or still playing. Example: same stream with a
     * PAUSED state gives true, while the same stream with a stopped player and a non-paused state
     * gives false.
     */
    static boolean checkRestorePlayerParameter(PlayerFragment fragment, StoredPlayerData storePlayerData) {
        if (storePlayerData == null) {
            Logger.debug("PlayerFragment", "checkRestorePlayerParameter storePlayerData == null!!!!");
            return false;
        }
        if (storePlayerData.videoPlayer == null) {
            Logger.debug("PlayerFragment",
                    "checkRestorePlayerParameter storePlayerData.videoPlayer == null!!!!");
            return false;
        }
        if (storePlayerData.arguments == null) {
            Logger.debug("PlayerFragment",
                    "checkRestorePlayerParameter storePlayerData.arguments == null!!!!");
            return false;
        }
        // The isEmpty test runs first, so equals is never called on a null stream id.
        if (!TextUtils.isEmpty(storePlayerData.arguments.streamId)
                && storePlayerData.arguments.streamId.equals(fragment.containerListener.streamId)) {
            // A paused player may be restored even though it is not playing
            if (storePlayerData.playerState != null
                    && storePlayerData.playerState.status == PlayerState.Status.PLAYER_STATUS_PAUSED) {
                Logger.debug("PlayerFragment", "checkRestorePlayerParameter PLAYER_STATUS_PAUSED");
            } else if (!storePlayerData.videoPlayer.isPlaying()) {
                Logger.debug("PlayerFragment",
                        "checkRestorePlayerParameter !storePlayerData.videoPlayer.isPlaying()!!!!");
                return false;
            }
            // Reached when the state is paused, or when the player is playing and the state is not
            // paused.
            return true;
        }
        Logger.debug("PlayerFragment",
                "checkRestorePlayerParameter TextUtils.isEmpty(storePlayerData.arguments.getStreamId()) || !storePlayerData.arguments.getStreamId().equals(playArguments.getStreamId())!!!!");
        return false;
    }

    /**
     * componentHolder may be null; these two toggles then do nothing.
     */
    static void disableTopOneToast(PlayerFragment fragment) {
        if (fragment.componentHolder != null) {
            fragment.componentHolder.setEnabled(false);
        }
    }

    static void enableTopOneToast(PlayerFragment fragment) {
        if (fragment.componentHolder != null) {
            fragment.componentHolder.setEnabled(true);
        }
    }

    /**
     * With show true, it hides the header, the error message and the function buttons, opens the
     * input with the soft keyboard, and reveals the chat area. With show false, it reverses each
     * step and restores the chat area. The parent fragment must be a PlayerContainerFragment, or
     * the casts below throw.
     */
    static void switchCommentInputMode(PlayerFragment fragment, boolean show) {
        if (show) {
            fragment.headerRoot.setVisibility(View.GONE);
            fragment.suspendedErrorMessageContainer.setVisibility(View.GONE);
            fragment.commentInputView.setVisibility(View.VISIBLE);
            fragment.showSoftKeyboard(fragment.commentInputView);
            fragment.adjustLayoutForInput(true);
            // Shown only together with the input and hidden when the input closes.
            fragment.clickBlockingView.setVisibility(View.VISIBLE);
            fragment.functionButtonAndLoveGroup.setVisibility(View.GONE);
            Fragment chatFragment = fragment.findChatFragment();
            if (chatFragment != null) {
                ((BaseChatFragment) chatFragment).hidableChatArea.setVisibility(View.VISIBLE);
            }
            // While the channel is still awaited and no play info exists, the waiting spinner
            // would sit under the input, so it is hidden here and shown again on close.
            if (((PlayerContainerFragment) fragment.getParentFragment()).isWaitingForChannel() && fragment.playInfo == null) {
                fragment.waitingChannelProgress.setVisibility(View.GONE);
            }
            fragment.getContext();
            // The flying tooltip shows only if it was never shown before and play info exists
            // without channel data. Posting to a Handler runs it after the current message, once
            // these visibility changes have been processed.
            if (!TooltipPreferences.isShown("flying") && fragment.playInfo != null
                    && fragment.playInfo.getChannelWithFollowing() == null) {
                new Handler().post(fragment.new FlyingTooltipTask());
            }
            fragment.setEventInfoVisible(false);
            // When the input is already in flying-message mode, its explanation is shown at once.
            if (fragment.commentInputView.getMessageMode() == CommentInputView.MessageMode.FLYINGMESSAGE) {
                fragment.showFlyingMessageInfo();
            }
            return;
        }
        fragment.headerRoot.setVisibility(View.VISIBLE);
        fragment.suspendedErrorMessageContainer.setVisibility(View.VISIBLE);
        fragment.commentInputView.setVisibility(View.GONE);
        fragment.adjustLayoutForInput(false);
        fragment.clickBlockingView.setVisibility(View.GONE);
        fragment.functionButtonAndLoveGroup.setVisibility(View.VISIBLE);
        // If chat options are open, the chat area stays visible after the input closes.
        if (!fragment.chatOptions.isOpened) {
            Fragment chatFragment = fragment.findChatFragment();
            if (chatFragment != null) {
                ((BaseChatFragment) chatFragment).hidableChatArea.setVisibility(View.INVISIBLE);
            }
        }
        if (((PlayerContainerFragment) fragment.getParentFragment()).isWaitingForChannel() && fragment.playInfo == null) {
            fragment.waitingChannelProgress.setVisibility(View.VISIBLE);
        }
        fragment.restoreChatArea();
        // Event banners return only when pledge or ranking info exists; otherwise they stay hidden
        // as set when the input opened.
        if (fragment.getPledgeInfo() != null || fragment.getRankingEventTinyInfo() != null) {
            fragment.setEventInfoVisible(true);
        }
    }

    static void markChatEnabled(PlayerFragment fragment) {
        fragment.chatEnabled = true;
    }

    static void hideBookmarkButtons(PlayerFragment fragment) {
        fragment.startBookmarkButton.setVisibility(View.GONE);
        fragment.stopBookmarkButton.setVisibility(View.GONE);
        fragment.removeBookmarkButton.setVisibility(View.GONE);
    }

    /**
     * While the channel is awaited, the channel id comes from the parent fragment; otherwise it
     * comes from playInfo. If that is missing, the method logs a warning and opens nothing.
     */
    static void showChannelProfile(PlayerFragment fragment) {
        String channelId;
        if (((PlayerContainerFragment) fragment.getParentFragment()).isWaitingForChannel()) {
            channelId = ((PlayerContainerFragment) fragment.getParentFragment()).getChannelId();
        } else {
            if (fragment.playInfo == null || fragment.playInfo.getChannelWithFollowing() == null) {
                Logger.warn("can't call channel-profile-popup");
                return;
            }
            channelId = fragment.playInfo.getChannelWithFollowing().getChannel().getChannelId();
        }
        // Counts as in a guest call if a GuestCallFragment is attached or a call is in progress;
        // the dialog receives this flag.
        boolean inGuestCall = GuestCallFragment.findIn(fragment) != null || fragment.isGuestCallInProgress();
        // commitAllowingStateLoss lets the dialog be added even after state was saved, but it is
        // then not restored with that state.
        fragment.getChildFragmentManager().beginTransaction()
                .add(ChannelProfileDialogFragment.newInstance(channelId, false, inGuestCall), "ChannelProfileDialogFragment")
                .commitAllowingStateLoss();
    }

    /**
     * An empty channel id logs a warning and sends no request. Otherwise the ChannelInfoCallback
     * receives the result for that id.
     */
    static void requestChannelInfo(PlayerFragment fragment) {
        String channelId = ((PlayerContainerFragment) fragment.getParentFragment()).getChannelId();
        if (TextUtils.isEmpty(channelId)) {
            Logger.warn("empty channelId..");
            return;
        }
        ChannelApiService.requestChannel(channelId,
                fragment.new ChannelInfoCallback(fragment.getActivity(), channelId));
    }

    /**
     * Logged-out users are sent to login instead. The list opens only if it is not already open
     * and either play info has time info or stream info is ready. A null VIP holder means nothing
     * happens.
     */
    static void showVipUserList(PlayerFragment fragment, boolean fromHeader) {
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.startLogin(fragment.getContext());
            return;
        }
        if (fragment.findVipUserListFragment() == null
                && (fragment.playInfo != null && fragment.playInfo.getTimeInfo() != null || fragment.streamInfoReady)) {
            // Live streams query VIPs at position 0. Archives use the playback position in whole
            // seconds: for example, 65432 ms gives 65 through integer division.
            long positionSec = 0L;
            if (!fragment.isLive()) {
                positionSec = fragment.getCurrentPosition() / 1000L;
            }
            if (fragment.getVipUserHolder() != null) {
                ArrayList<User> vipUsers = fragment.getVipUserHolder().getVipUsers(positionSec);
                // With no VIPs at that position, the empty-state message is shown and no task
                // runs.
                if (vipUsers.isEmpty()) {
                    fragment.showNoVipUsers();
                    return;
                }
                // Guards against opening the list twice while the request is running
                if (!fragment.isGiftShown) {
                    fragment.trackEvent("VipJoinedList_Click", (String) null);
                    fragment.isGiftShown = true;
                    ApiTaskRunner.run(fragment.new VipUserListTask(vipUsers, fromHeader));
                }
            }
        }
    }

    /**
     * The running flag is set before the request is sent. The request carries the stream id and
     * YukiLiveService's version, and the result goes to an AcceptInvitationObserver bound to this
     * fragment.
     */
    static void acceptGuestCallInvitation(PlayerFragment fragment) {
        fragment.acceptGuestCallRunning = true;
        String streamId = fragment.playInfo.getStream().getStreamId();
        AcceptGuestcallInvitationRequest request = new AcceptGuestcallInvitationRequest(streamId,
                YukiLiveService.getVersion());
        AcceptInvitationObserver observer = fragment.new AcceptInvitationObserver(fragment);
        ApiRequestManager.getInstance()
                .request(LineCastApp.getApi(P7GuestStreamApi.class).acceptInvitation(request), observer, false);
    }

    /**
     * Sends the reason "NONE" with the current stream id; the result goes to a
     * RejectInvitationCallback for this fragment.
     */
    static void rejectGuestCallInvitation(PlayerFragment fragment) {
        GuestCallApiService.rejectInvitation(
                new InvitationRejectRequest("NONE", fragment.playInfo.getStream().getStreamId()),
                fragment.new RejectInvitationCallback(fragment));
    }

    // Returns true when the counts were not applied to the header
    static boolean updatePromptlyStatsViews(PlayerFragment fragment, long viewerCount, long likeCount, long pointCount,
            int durationSec) {
        // A fragment that is no longer alive gets no update.
        if (!FragmentUtils.isAlive(fragment)) {
            return true;
        }
        // An all-zero update while the header already shows counts is treated as a reset and
        // dropped; the point count is not considered. Example: the header shows 120 viewers plus
        // 30 likes, 150 in all, so an update of 0 and 0 is skipped, even with 500 points. If the
        // header total is also 0, the update goes through and writes the zeros.
        if (viewerCount + likeCount == 0L) {
            HeaderViewController header = fragment.headerController;
            long prevTotalCount = header.stats.getViewerStat().count + header.stats.getLikeStat().count;
            Logger.debug(fragment.logTag,
                    "updatePromptlyStatsViews newTotalCount: 0, prevTotalCount: ".concat(String.valueOf(prevTotalCount)));
            if (prevTotalCount != 0L) {
                // A refresh is requested only when the status manager holds no current info.
                if (fragment.chatController.currentInfo == null) {
                    fragment.chatController.refresh("currentInfo reset to zero");
                }
                return true;
            }
        }
        HeaderViewController header = fragment.headerController;
        header.stats.update(PromptlyStats.Type.VIEWER, fragment, viewerCount);
        // Only the like update's returned change is used. A positive change posts a LikeEvent with
        // the duration in milliseconds: for example, a change of 5 over 3 seconds posts 5 and
        // 3000.
        int changedValue = header.stats.update(PromptlyStats.Type.LIKE, fragment, likeCount);
        Logger.info("like changedValue:".concat(String.valueOf(changedValue)));
        if (changedValue > 0) {
            EventBus.getDefault().post(LikeEvent.Factory.create(changedValue, durationSec * 1000));
        }
        header.stats.update(PromptlyStats.Type.POINT, fragment, pointCount);
        return false;
    }

    /**
     * A null list leaves the ranking untouched, and an empty list sets an empty ranking. The raw
     * list is cast to UserRankingView items, and every item needs a non-null equip item.
     */
    static void updateRankingUsers(PlayerFragment fragment, List list) {
        if (list != null) {
            ArrayList<RankingUser> rankingUsers = new ArrayList<>();
            for (UserRankingView rankingView : (List<UserRankingView>) list) {
                RankingUser user = new RankingUser();
                user.setHashedId(rankingView.getId());
                user.setDisplayName(rankingView.getName());
                user.setProfileImagePath(rankingView.getProfileImageUrl());
                user.setRankingScore(rankingView.getRankingScore());
                // The frame item id travels in a map under the key "frameItemId".
                Map<String, Long> equipItem = new HashMap<>();
                equipItem.put("frameItemId", rankingView.getEquipItem().getFrameItemId());
                user.setEquipItem(equipItem);
                rankingUsers.add(user);
            }
            fragment.chatController2.setRankingUsers(rankingUsers);
        }
    }

    /**
     * Forwards the three counts to the poll window in order; getPollWindow must return a window.
     */
    static void updatePollCounts(PlayerFragment fragment, long first, long second, long third) {
        fragment.getPollWindow().update(first, second, third);
    }

    /**
     * Replaces the pager items with a new empty list before hiding the event area.
     */
    static void clearEventInfo(PlayerFragment fragment) {
        if (fragment.pager != null) {
            fragment.pager.setItems(new ArrayList());
        }
        fragment.setEventInfoVisible(false);
    }

    /**
     * The re-show is posted, so it runs after the current message instead of inside it.
     */
    static void reshowTooltip(PlayerFragment fragment) {
        if (fragment.bottomSheetHandle != null && fragment.bottomSheetHandle.isShowing) {
            new Handler().post(fragment.new ReshowTooltipTask());
        }
    }

    /**
     * Shares from the first bookmark's start position, so play info must hold at least one
     * bookmark. The share URL is fetched on the io scheduler and delivered on the main thread to
     * the subscriber.
     */
    static void shareBookmark(PlayerFragment fragment) {
        long startPosition = fragment.playInfo.getBookmarks().get(0).getStartPosition();
        String streamId = fragment.playInfo.getStream().getStreamId();
        ShareUrlSubscriber subscriber = fragment.new ShareUrlSubscriber(fragment.getActivity());
        LineCastApp.getApi(P7StreamApi.class).getShareUrl(streamId, startPosition, true)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The tag lookup keeps a second viewer profile dialog from opening.
     */
    static void showViewerProfile(PlayerFragment fragment, User user, BlockRequest request) {
        if (fragment.getChildFragmentManager().findFragmentByTag("dialog_tag_viewer_profile") == null) {
            boolean notArchived;
            // With play info, the flag follows the stream status. Without it, the dialog opens
            // only while the channel is awaited, and then counts as not archived.
            if (fragment.playInfo != null) {
                notArchived = fragment.playInfo.getStatus() != StreamStatus.ARCHIVED;
            } else {
                if (!((PlayerContainerFragment) fragment.getParentFragment()).isWaitingForChannel()) {
                    return;
                }
                notArchived = true;
            }
            // Open comment input is closed first, so the dialog is not shown over the keyboard.
            if (fragment.isCommentInputVisible()) {
                fragment.closeCommentInput();
            }
            boolean inGuestCall = GuestCallFragment.findIn(fragment) != null || fragment.isGuestCallInProgress();
            fragment.getChildFragmentManager().beginTransaction()
                    .add(ViewerProfileDialogFragment.newInstance(user, fragment.downloadBasePath,
                            fragment.getCurrentStreamId(), request, notArchived, inGuestCall),
                    "dialog_tag_viewer_profile").commitAllowingStateLoss();
        }
    }

    /**
     * All four must hold: the user is logged in, input is not blocked, and the comment button is
     * both enabled and visible.
     */
    static boolean canOpenCommentInput(PlayerFragment fragment) {
        return LoginUtils.isLoggedIn() && !fragment.isCommentInputBlocked() && fragment.commentButton.isEnabled()
                && fragment.commentButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Renders the name into a bitmap without attaching the view to the screen. The layout params
     * use wrap-content, and the zero measure specs are unspecified, so the text is measured at its
     * natural size and laid out to that size. The result is the view's drawing cache.
     */
    static Bitmap createReplyNameBitmap(PlayerFragment fragment, String name) {
        TextView view = new TextView(fragment.getContext());
        view.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        view.setDrawingCacheEnabled(true);
        TextViewCompat.setTextAppearance(view, R.style.text_input_reply_name);
        view.setText(name);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Passes false as the second argument of applyPlayInfo.
     */
    static void updatePlayInfo(PlayerFragment fragment, ViewerPlayInfoView view) {
        fragment.applyPlayInfo(view, false);
    }

    /**
     * Scans the bookmarks from last to first and stops at the first one that contains the position
     * or for which the position is before the bookmark. A null or empty list gives false; play
     * info itself must be non-null.
     */
    static boolean hasBookmarkAtOrAfter(PlayerFragment fragment, long position) {
        ArrayList<BookmarkView> bookmarks = fragment.playInfo.getBookmarks();
        boolean found = false;
        if (bookmarks != null && !bookmarks.isEmpty()) {
            for (int index = bookmarks.size() - 1; index >= 0; index--) {
                BookmarkView view = bookmarks.get(index);
                if (view.contains(position) || view.isBeforePositionThanBookmark(position)) {
                    found = true;
                    break;
                }
            }
            return found;
        }
        return false;
    }

    /**
     * Shows the completion screen only when pledge info exists.
     */
    static void showPledgeCompleted(PlayerFragment fragment) {
        PledgeInfoView view = fragment.getPledgeInfo();
        if (view != null) {
            PledgeCompletedFragment.show(fragment.getChildFragmentManager(), view);
        }
    }

    /**
     * Chat payloads are not handled here; the body is empty.
     */
    @Override
    public final void onPayloadReceived(Payload payload, boolean localPayload) {
    }

    @Override
    public final void onChatConnected() {
    }

    /**
     * Returning false leaves the long-press unconsumed, so normal click handling still applies.
     */
    @OnLongClick(2131361965)
    boolean onLongClickLoveButton() {
        return false;
    }

    @OnLongClick(2131361931)
    boolean onLongClickCommentButton() {
        return false;
    }

    @OnLongClick({2131361859, 2131361862, 2131361863, 2131361864})
    boolean onLongClickArchiveBookmarkPlay() {
        return false;
    }

    @Override
    public final void onFirstFrameRendered() {
    }

    /**
     * Has an empty body; binding any click listener makes the view clickable, so taps on it stop
     * there.
     */
    @OnClick(2131362097)
    void onClickGuard() {

    }

    /**
     * Holds player buffering and playback diagnostics as a value, with equality and hashing over
     * every field.
     */
    static final class PlayerDebugStatusInfo {

        String playerName;
        String url;
        long minBufferMs;
        long maxBufferMs;
        long bufferPlaybackMs;
        long reBufferPlaybackMs;
        boolean rebuffer;
        boolean shouldStartPlayback;
        boolean shouldContinueLoading;
        long targetBufferSize;
        boolean targetBufferReached;
        long bufferDurationMs;
        String bufferTimeState;
        String status;
        int fps;

        public PlayerDebugStatusInfo() {
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PlayerDebugStatusInfo)) return false;
            final PlayerDebugStatusInfo other = (PlayerDebugStatusInfo) o;
            if (this.playerName == null ? other.playerName != null : !this.playerName.equals(other.playerName)) return false;
            if (this.url == null ? other.url != null : !this.url.equals(other.url)) return false;
            if (this.minBufferMs != other.minBufferMs) return false;
            if (this.maxBufferMs != other.maxBufferMs) return false;
            if (this.bufferPlaybackMs != other.bufferPlaybackMs) return false;
            if (this.reBufferPlaybackMs != other.reBufferPlaybackMs) return false;
            if (this.rebuffer != other.rebuffer) return false;
            if (this.shouldStartPlayback != other.shouldStartPlayback) return false;
            if (this.shouldContinueLoading != other.shouldContinueLoading) return false;
            if (this.targetBufferSize != other.targetBufferSize) return false;
            if (this.targetBufferReached != other.targetBufferReached) return false;
            if (this.bufferDurationMs != other.bufferDurationMs) return false;
            if (this.bufferTimeState == null ? other.bufferTimeState != null : !this.bufferTimeState.equals(other.bufferTimeState)) return false;
            if (this.status == null ? other.status != null : !this.status.equals(other.status)) return false;
            if (this.fps != other.fps) return false;
            return true;
        }

        @Override
        public final int hashCode() {
            // Follows one fixed pattern: prime 59, null fields count as 0, each long folds its
            // upper half into its lower half by XOR, and booleans map to 79 or 97. Equal objects
            // therefore get equal hashes.
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.playerName == null ? 0 : this.playerName.hashCode());
            result = result * PRIME + (this.url == null ? 0 : this.url.hashCode());
            result = result * PRIME + (int) (this.minBufferMs ^ (this.minBufferMs >>> 32));
            result = result * PRIME + (int) (this.maxBufferMs ^ (this.maxBufferMs >>> 32));
            result = result * PRIME + (int) (this.bufferPlaybackMs ^ (this.bufferPlaybackMs >>> 32));
            result = result * PRIME + (int) (this.reBufferPlaybackMs ^ (this.reBufferPlaybackMs >>> 32));
            result = result * PRIME + (this.rebuffer ? 79 : 97);
            result = result * PRIME + (this.shouldStartPlayback ? 79 : 97);
            result = result * PRIME + (this.shouldContinueLoading ? 79 : 97);
            result = result * PRIME + (int) (this.targetBufferSize ^ (this.targetBufferSize >>> 32));
            result = result * PRIME + (this.targetBufferReached ? 79 : 97);
            result = result * PRIME + (int) (this.bufferDurationMs ^ (this.bufferDurationMs >>> 32));
            result = result * PRIME + (this.bufferTimeState == null ? 0 : this.bufferTimeState.hashCode());
            result = result * PRIME + (this.status == null ? 0 : this.status.hashCode());
            result = result * PRIME + this.fps;
            return result;
        }

        @Override
        public final String toString() {
            // Lists every field by name in declaration order, nulls included.
            return "PlayerFragment.PlayerDebugStatusInfo(playerName=" + this.playerName + ", url=" + this.url + ", minBufferMs=" + this.minBufferMs + ", maxBufferMs=" + this.maxBufferMs + ", bufferPlaybackMs=" + this.bufferPlaybackMs + ", reBufferPlaybackMs=" + this.reBufferPlaybackMs + ", rebuffer=" + this.rebuffer + ", shouldStartPlayback=" + this.shouldStartPlayback + ", shouldContinueLoading=" + this.shouldContinueLoading + ", targetBufferSize=" + this.targetBufferSize + ", targetBufferReached=" + this.targetBufferReached + ", bufferDurationMs=" + this.bufferDurationMs + ", bufferTimeState=" + this.bufferTimeState + ", status=" + this.status + ", fps=" + this.fps + ")";
        }
    }
}
