/*
 * Handles what reaches the player fragment during playback: chat payloads, profile-dialog actions
 * and guest-stream events. Decoration payloads go to the placard manager. Guest-stream payloads
 * update guestStreamCount, the GuestCallFragment slots and the header close button. Block and
 * unblock choices go either to the admin API or to the local block list. Gift and ranking payloads
 * update the ruby count and onAirInfo. Most handlers depend on playInfo being set, and the payload
 * handlers first check that the fragment is alive and, where it matters, not paused.
 */
package com.linecorp.linecast.ui.p7player;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7AdminApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.apiclient.p7model.InvitationRejectRequest;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.StreamAdminRequest;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.filedownloader.FileDownloadManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.ArchiveState;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ChatEventListener;
import com.linecorp.linecast.p7chat.ChatEventListener2;
import com.linecorp.linecast.p7chat.ChatSession;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.AdminAppointmentData;
import com.linecorp.linecast.p7chat.model.data.DecorationData;
import com.linecorp.linecast.p7chat.model.data.EndGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.p7chat.model.data.PollData;
import com.linecorp.linecast.p7chat.model.data.ResumeGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.SendGuestStreamInvitationData;
import com.linecorp.linecast.p7chat.model.data.StartGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.StreamerRankingEventResultMessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.data.VIPUserActivityData;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.prototype.CustomPayloadContainer;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.Checkable2;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.p7player.dialog.RankingDialogs;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.p7player.guestcall.AcceptGuestCallFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingResultDialogFragment;
import com.linecorp.linecast.ui.placard.PlacardManager;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.CpuArchUtils;
import com.linecorp.linecast.util.ThrottleGate;
import com.linecorp.live.R;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class PlayerFragment extends BaseFragment implements ArchiveState.ArchiveStateListener, ArchiveHost, ChatEventDispatcher.ChatEventListener, ChatEventListener, ChatEventListener2, CommonPlayerFragment.PlaybackCallback, Checkable2, UpcomingListFragment.Listener, VerticalLoopViewPager.TouchEventSkipChecker, CommentInputView.Listener, ToggleController.ToggleListener, StreamerProfileDialogFragment.StreamerActionListener, ViewerProfileDialogFragment.ProfileActionListener, GiftContainerFragment.GiftContainerListener, StreamStatusManager.StreamStatusListener, VipUserListFragment.OnVipListClosedListener {
    /**
     * Adds the hex identity hash so that logs from several player instances can be told apart; for
     * example, a hashCode of 255 gives "PlayerFragment_ff".
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());
    private final ThrottleGate<Boolean> clickDebouncer = new ThrottleGate<>();
    @NonNull
    HeaderViewController headerController;
    public ActiveViewerManager chatController2;
    CommonPlayerFragment commonPlayer;
    @Nullable
    ViewerPlayInfoView playInfo;
    public BroadCastingStatusNotificationFragment broadcastStatusFragment;
    StreamStatusManager chatController;
    Bitmap thumbnail;
    View contentView2;
    PlayerContainerFragment.PlayerArguments containerListener;
    Boolean pendingFlag;
    File cacheFile = null;
    /**
     * Read by onVipUserActivity, where it lets VIP activities show even when isOnAir3() is false.
     */
    boolean vipActivityEnabled = false;
    private boolean coverLoading = false;
    private com.linecorp.linecast.ui.common.tooltip.TooltipManager actionBinder;
    private long lastPlayPosition;
    private String coverImageUrl;
    private ChatSession chatSession;
    private com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter<Object> pager;
    private boolean guestCallTracked = false;
    private String pendingSubtitle;
    private boolean isLoading = false;
    /**
     * Changed only in onPayload: +1 for each startGuestStream and −1 for each endGuestStream, and
     * each change is followed by scrollChatToIndex.
     */
    private int guestStreamCount = 0;
    private ShareUrl shareUrl;
    private Bitmap blurredPosterBitmap;
    private Bitmap cachedBitmap;
    /**
     * Replaced as a whole in onRankingEvent rather than changed in place, so any holder of the old
     * instance keeps the old ranking result.
     */
    private OnAirInfoView onAirInfo;
    /**
     * Forwards every observed update to the placard controller. The controller is fetched on each
     * call rather than captured when this field is built.
     */
    private Observer playerObserver = new Observer() {
        @Override
        public final void update(Observable observable, Object o) {
            getPlacardController().update(observable, o);
        }
    };
    private boolean dialogShown = false;
    private com.linecorp.linecast.ui.heartanim.HeartAnimationHelper adminMenuHelper;
    /**
     * Keeps the last admin-status dialog so that a newer appointment notice can dismiss it first,
     * leaving at most one on screen.
     */
    private Dialog adminDialog = null;
    /**
     * Set when a gift arrives while isOnAir3() is false; only the flag is kept, not the ruby
     * amount of that gift.
     */
    private boolean giftPending = false;
    private boolean bookmarkEditFlag = false;

    /**
     * Reports a tap on the new-chat indicator to two log channels: a labelled event and a screen
     * event with no detail.
     */
    @Override
    public final void onScrollToBottom() {
        this.logEvent("LIVE Player(PF)", "chat_new");
        logScreenEvent("Chat_New_Click", (String) null);
    }

    /**
     * Routes decoration payloads (create, update, delete) to the placard manager, and drops null
     * payloads and other types after logging them. Create and update need the resource to be
     * already downloaded; otherwise the placard of that type is closed instead of shown.
     */
    @Override
    public final void onPayloadReceived(final Payload payload) {
        AppLogger.debug("PlayerFragment", "onDecorationEvent ");
        // Fetched before the null check, so the controller lookup runs even for a null payload.
        final PlacardManager placardManager = getPlacardController();
        if (payload == null) {
            AppLogger.error("PlacardManager", "onReceivedPlacardFromChatMessage payload == null!!!");
            return;
        }
        final PayloadType type = payload.getType();
        // Only the three decoration types get past this point; any other type falls to the else
        // branch and is just logged.
        if (type == PayloadType.createDecoration || type == PayloadType.updateDecoration || type == PayloadType.deleteDecoration) {
            final DecorationData decorationData = (DecorationData) payload.getData();
            if (decorationData == null) {
                AppLogger.error("PlacardManager", "onReceivedPlacardFromChatMessage decorationData == null !!!!");
                return;
            }
            switch (type) {
                case createDecoration:
                case updateDecoration: {
                    // A null result means the payload could not be turned into decoration info,
                    // and nothing is changed on screen.
                    final DecorationInfoView extractDecorationInfo = PlacardManager.extractDecorationInfo(decorationData);
                    if (extractDecorationInfo == null) {
                        AppLogger.error("PlacardManager", "onReceivedPlacardFromChatMessage decorationInfoView == null !!!!");
                        return;
                    }
                    // The instance returned here is discarded; the resource lookup on the next
                    // line is a static call.
                    FileDownloadManager.getInstance();
                    final DecorationResourceInfoView resourceInfo = FileDownloadManager.getResourceInfo(extractDecorationInfo);
                    // A newly created text decoration with no resource info closes the text
                    // placard and tells the user, by toast, to update the app to view it. An
                    // update of a text decoration with no resource info falls through to the plain
                    // log below instead.
                    if (resourceInfo == null && type == PayloadType.createDecoration && "text".equals(extractDecorationInfo.getType())) {
                        placardManager.closePlacard(extractDecorationInfo.getType());
                        DialogHelper.showToast(LineCastApp.getInstance().getString(R.string.linelivede_chat_error_updatetoview));
                        return;
                    }
                    // A stamp with no resource info, on either create or update, closes the stamp
                    // placard and reloads the stamp store; no toast is shown.
                    if (resourceInfo == null && "stamp".equals(extractDecorationInfo.getType())) {
                        placardManager.closePlacard(extractDecorationInfo.getType());
                        GlobalConfigManager.getInstance().stores.stampStore.reload();
                        return;
                    }
                    // Any other type with no resource info is only logged, and the placard is left
                    // as it is.
                    if (resourceInfo == null) {
                        AppLogger.error("PlacardManager", "onReceivedPlacardFromChatMessage decorationResourceInfoView == null!!!!!");
                        return;
                    }
                    // Once downloaded, a create is accepted only for stamp or text resources,
                    // while an update of any resource type reaches createItem. For example, a
                    // create of type "image" gets a toast, but an update of the same type is
                    // shown.
                    if (FileDownloadManager.getInstance().isDownloaded(resourceInfo)) {
                        final String type2 = resourceInfo.getType();
                        if (type == PayloadType.createDecoration && !"stamp".equals(type2) && !"text".equals(type2)) {
                            AppLogger.error("PlacardManager", "onReceivedPlacardFromChatMessage type error!!!!!");
                            DialogHelper.showToast(LineCastApp.getInstance().getString(R.string.linelivede_chat_error_updatetoview));
                            return;
                        }
                        placardManager.createItem(extractDecorationInfo);
                        return;
                    }
                    // The resource is known but not yet on disk, so this handler closes the
                    // placard of that type and does not show it later.
                    placardManager.closePlacard(extractDecorationInfo.getType());
                    return;
                }
                case deleteDecoration: {
                    // Deletion needs only the decoration id; the id is boxed into a Long before
                    // the placard item is removed.
                    placardManager.deleteItemById(new Long(decorationData.getDecorationId()));
                    return;
                }
                default: {
                    return;
                }
            }
        } else {
            AppLogger.error("PlacardManager", "onReceivedPlacardFromChatMessage PayloadType error!!!!");
        }
    }

    /**
     * Opens the viewer profile, then logs the flying-chat click. A rank n from 1 to 3 also logs
     * the top-sender label first; for example, n=2 logs both events, while n=0 or n=4 logs only
     * "FlyingChat".
     */
    @Override
    public final void onUserBlockResult(final User user, final BlockRequest blockRequest, final int n) {
        this.showViewerProfile(user.getHashedId(), blockRequest);
        this.logEvent(this.getLogLabel(), "user_chat");
        if (n > 0 && n <= 3) {
            this.logScreenEvent("UserPopup_Click", "TopSender_FlyingChat");
        }
        this.logScreenEvent("UserPopup_Click", "FlyingChat");
    }

    /**
     * The activity is shown only when the stream is on air or vipActivityEnabled is set, and a
     * chat session exists. The header seek progress is refreshed for every non-null payload, even
     * when the activity is not shown.
     */
    @Override
    public final void onVipUserActivity(final VIPUserActivityData vipUserActivityData) {
        AppLogger.debug(this.logTag, "onVIPUserActivity");
        if (vipUserActivityData == null) {
            return;
        }
        if ((this.isOnAir3() || this.vipActivityEnabled) && this.getChatSession() != null) {
            this.getChatSession().showActivity(vipUserActivityData.getSender(), vipUserActivityData.getActivityType(), 0L);
        }
        this.updateHeaderSeekProgress();
    }

    /**
     * The payload data is cast to AdminAppointmentData without a type check, and the handler acts
     * only when the appointed user is the current user. b selects the text: true means newly made
     * admin, false means removed as admin.
     */
    @Override
    public final void onPayloadFlagged(final Payload payload, final boolean b) {
        if (LineCastApp.isCurrentUser(((AdminAppointmentData)payload.getData()).getUser().getHashedId())) {
            // Runs when the user confirms the dialog and calls getAdminDialog with this fragment.
            final Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    getAdminDialog(PlayerFragment.this);
                }
            };
            // Dismisses a still-visible earlier notice before the new one replaces the adminDialog
            // reference.
            if (this.adminDialog != null && this.adminDialog.isShowing()) {
                this.adminDialog.dismiss();
            }
            if (b) {
                this.adminDialog = DialogHelper.showDialog(this.getContext(), null, this.getString(R.string.liveglobal_chat_popupdesc_newadmin), runnable, null);
            }
            else {
                this.adminDialog = DialogHelper.showDialog(this.getContext(), null, this.getString(R.string.liveglobal_chat_popupdesc_userremovedasadmin), runnable, null);
            }
        }
    }

    /**
     * b2 chooses the scope and b chooses the direction. With b2 true, the stream-level admin API
     * is called through TokenRefresher; with b2 false, the local ViewerBlockListManager is used.
     * For example, b2=true and b=false sends an admin unblock, and b2=false and b=true blocks
     * locally and logs "block".
     */
    @Override
    public final void onBlockConfirmed(final BlockRequest blockRequest, final boolean b, final boolean b2) {
        AppLogger.debug(this.logTag, "onConfirmUserBlock");
        this.showProfileDialogs();
        if (b2) {
            if (b) {
                final StreamAdminRequest streamAdminRequest = new StreamAdminRequest(this.getLiveId(), blockRequest.getUserId());
                final ApiCallback3 callback = new ApiCallback3(this) {
                    @Override
                    public final boolean onConflict() {
                        DialogHelper.showToast(PlayerFragment.this.getString(R.string.liveglobal_blockuser_toast_alreadyblocked));
                        return true;
                    }

                    @Override
                    public final void onError(final Throwable t) {
                        // Other failures show the message resource that ErrorMessages maps from
                        // the throwable.
                        DialogHelper.showToast(ErrorMessages.stringResForError(t));
                    }

                    @Override
                    public final void onSuccess(final Object o) {
                        AppLogger.debug(PlayerFragment.this.logTag, "Admin Block Success, UserId : " + blockRequest.getUserId());
                    }
                };
                // The request runs through TokenRefresher, which passes the result to callback.
                // Success is only logged, so the screen shows no confirmation.
                TokenRefresher.getInstance().execute(LineCastApp.getService(P7AdminApi.class).block(streamAdminRequest), callback, false);
            }
            else {
                final StreamAdminRequest streamAdminRequest2 = new StreamAdminRequest(this.getLiveId(), blockRequest.getUserId());
                final ApiCallback3 callback2 = new ApiCallback3(this) {
                    @Override
                    public final void onError(final Throwable t) {
                        DialogHelper.showToast(ErrorMessages.stringResForError(t));
                    }

                    @Override
                    public final void onSuccess(final Object o) {
                        AppLogger.debug(PlayerFragment.this.logTag, "Admin UnBlock Success, UserId : " + blockRequest.getUserId());
                    }
                };
                TokenRefresher.getInstance().execute(LineCastApp.getService(P7AdminApi.class).unblock(streamAdminRequest2), callback2, false);
            }
        }
        else if (b) {
            // A local block needs the activity and is the only branch here that logs an analytics
            // event.
            ViewerBlockListManager.getInstance().blockUser(this.getActivity(), blockRequest);
            this.logEvent(this.getLogLabel(), "block");
        }
        else {
            ViewerBlockListManager.getInstance().unblockUser(blockRequest);
        }
    }

    /**
     * Same flow as onUserBlockResult but with gift labels, and it logs no "user_chat" event. Ranks
     * 1 to 3 also log "TopSender_Viewer_Gift".
     */
    @Override
    public final void onUserUnblockResult(final User user, final BlockRequest blockRequest, final int n) {
        this.showViewerProfile(user.getHashedId(), blockRequest);
        if (n > 0 && n <= 3) {
            this.logScreenEvent("UserPopup_Click", "TopSender_Viewer_Gift");
        }
        this.logScreenEvent("UserPopup_Click", "Viewer_Gift");
    }

    /**
     * The report dialog opens even without playInfo; in that case streamId stays null.
     */
    @Override
    public final void onReportConfirmed(final User user, final BlockRequest blockRequest) {
        this.showProfileDialogs();
        String streamId = null;
        if (this.playInfo != null) {
            streamId = this.playInfo.getStream().getStreamId();
        }
        RankingDialogs.showReportDialog(this, user.getHashedId(), streamId, blockRequest);
        this.logEvent(this.getLogLabel(), "report");
    }

    /**
     * The profile dialogs are reshown before sendLeaveRequests runs and the profile event is
     * logged.
     */
    @Override
    public final void onUserPageOpened() {
        this.showProfileDialogs();
        this.sendLeaveRequests();
        this.logEvent(this.getLogLabel(), "profile");
    }

    @Override
    public final void onFollowChanged(final boolean b) {
        this.showProfileDialogs();
        this.logEvent(this.getLogLabel(), b ? "follow" : "unfollow");
    }

    @Override
    public final void onVipBadgeTapped() {
        this.storePlayerForPip();
    }

    /**
     * Does nothing once the fragment is no longer alive. When playInfo is present, it blocks the
     * current streamer locally with a BlockRequest that has a null second field.
     */
    @Override
    public final void onProfileReloaded() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        AppLogger.debug(this.logTag, "onConfirmBlock");
        if (this.playInfo != null) {
            final String id = this.playInfo.getStream().getStreamer().getId();
            final BlockRequest blockRequest = new BlockRequest(id, (String)null);
            ViewerBlockListManager.getInstance().blockUser(this.getActivity(), blockRequest);
            this.logEvent(this.getLogLabel(), "block");
        }
    }

    /**
     * Opens the report dialog for the streamer and current stream with no BlockRequest. The
     * "report" event is logged even when playInfo is null and no dialog opens.
     */
    @Override
    public final void onProfileDismissed() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        AppLogger.debug(this.logTag, "onConfirmReport");
        if (this.playInfo != null) {
            RankingDialogs.showReportDialog(this, this.playInfo.getStream().getStreamer().getId(), this.playInfo.getStream().getStreamId(), null);
        }
        this.logEvent(this.getLogLabel(), "report");
    }

    /**
     * Same leave-and-log steps as onUserPageOpened, but without reshowing the profile dialogs.
     */
    @Override
    public final void onUserPageRequested() {
        this.sendLeaveRequests();
        this.logEvent(this.getLogLabel(), "profile");
    }

    @Override
    public final void onVipRequested() {
        this.storePlayerForPip();
    }

    @Override
    public final void onGuestCallRequested() {
        this.onClickGuestCallButton();
    }

    /**
     * Does nothing without playInfo; the stream dialog is opened with the flag false.
     */
    @Override
    public final void onStreamDialogRequested() {
        if (this.playInfo == null) {
            return;
        }
        RankingDialogs.showStreamDialog(this, this.playInfo.getStream().getStreamId(), false);
    }

    @Override
    public final void onViewerListReset() {
        if (this.chatController2 != null) {
            this.chatController2.clearViewers();
        }
    }

    /**
     * Adds the user to the viewer list unless it is the streamer; the ids are compared ignoring
     * case. Nothing happens before playInfo or chatController2 exists.
     */
    @Override
    public final void onUserUpdate(final User user) {
        if (this.playInfo == null) {
            return;
        }
        if (this.chatController2 == null) {
            return;
        }
        if (!user.getHashedId().equalsIgnoreCase(this.playInfo.getStream().getStreamer().getId())) {
            this.chatController2.addViewer(user);
        }
    }

    /**
     * Opens chat for the user's hashed id, and falls back to the streamer's id when the user is
     * null or its id is empty. With neither available, it logs an error and returns before any
     * analytics event.
     */
    @Override
    public final void onUserRemoved(final User user) {
        String streamerId;
        if (user != null && !TextUtils.isEmpty((CharSequence)user.getHashedId())) {
            streamerId = user.getHashedId();
        }
        else {
            if (this.playInfo == null) {
                AppLogger.error("empty streamerId..");
                return;
            }
            streamerId = this.playInfo.getStream().getStreamer().getId();
        }
        this.openChatForUser(streamerId);
        this.logEvent(this.getLogLabel(), "user_chat");
        this.logScreenEvent("UserPopup_Click", "Viewer_Chat");
    }

    /**
     * Logs the same events as the other profile-opening handlers. A topOneActiveUser payload also
     * sends a "TopSender_ChatNoti" event to the launch tracker.
     */
    @Override
    public final void onUserBlockRequested(final User user, final BlockRequest blockRequest, final PayloadType payloadType, final int n) {
        this.showViewerProfile(user.getHashedId(), blockRequest);
        this.logEvent(this.getLogLabel(), "user_chat");
        if (n > 0 && n <= 3) {
            this.logScreenEvent("UserPopup_Click", "TopSender_Viewer_Chat");
        }
        this.logScreenEvent("UserPopup_Click", "Viewer_Chat");
        if (payloadType == PayloadType.topOneActiveUser) {
            final String screenName = this.getScreenName();
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "UserPopup_Click", "TopSender_ChatNoti");
        }
    }

    /**
     * A null payload is ignored; otherwise the poll window shows the result and the view is
     * tracked.
     */
    @Override
    public final void onPollResult(final Payload<PollData> payload) {
        if (payload != null) {
            this.getPollWindow().showResult(payload.getData());
            final String screenName = this.getScreenName();
            LineCastApp.getEventTracker().logAction(screenName, "Poll_ViewResult");
        }
    }

    /**
     * Dispatches guest-stream payloads by type. While paused, only a sendGuestStreamInvitation
     * gets through, and only when isLoading is false; every other paused payload is dropped.
     */
    @Override
    public final void onPayload(final Payload payload) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        if (this.isFragmentPaused()) {
            AppLogger.debug(this.logTag, "onGuestCallEvent(pause): " + payload.getType() + " leaved:" + this.isLoading);
            if (payload.getType() != PayloadType.sendGuestStreamInvitation || this.isLoading) {
                return;
            }
        }
        AppLogger.debug(this.logTag, "onGuestCallEvent:" + payload.getType());
        // On a non-ARM device, every payload that reaches this point, of any type, triggers an
        // "UNSUPPORTED_DEVICE" rejection for this live. The response is ignored and nothing else
        // is done.
        if (!CpuArchUtils.isArmDevice()) {
            GuestStreamService.rejectInvitation2(new InvitationRejectRequest("UNSUPPORTED_DEVICE", this.getLiveId()), new ApiCallback() {
                @Override
                public final void onResponse(final Object o) {
                }
            });
            return;
        }
        if (payload.getType() == PayloadType.sendGuestStreamInvitation) {
            final SendGuestStreamInvitationData sendGuestStreamInvitationData = (SendGuestStreamInvitationData)payload.getData();
            // Builds a ServerTime from the invitation's current, start and end times before
            // showing the accept screen, which may itself decline to show.
            this.showAcceptGuestCall(sendGuestStreamInvitationData.getApplicant(), new ServerTime(sendGuestStreamInvitationData.getTimeInfo().getCurrentTime(), sendGuestStreamInvitationData.getTimeInfo().getStartTime(), sendGuestStreamInvitationData.getTimeInfo().getEndTime()));
        }
        else if (payload.getType() == PayloadType.startMasterGuestStream) {
            final GuestCallFragment guestCall = GuestCallFragment.findGuestCall(this);
            if (guestCall != null) {
                guestCall.updateCollabo();
            }
            // Switches the header close button to the player-close drawable; endGuestStream
            // switches it back to the PiP image.
            this.headerController.setChannelCloseBackground(R.drawable.live_actionbar_close_player);
        }
        else if (payload.getType() == PayloadType.startGuestStream) {
            final StartGuestStreamData startGuestStreamData = (StartGuestStreamData)payload.getData();
            // The count and the chat scroll are updated before the self check, so the current
            // user's own start is still counted.
            ++this.guestStreamCount;
            this.scrollChatToIndex();
            final String d = LineCastApp.getAppSettings().getHashedUserId();
            // The current user's own start does not refresh the guest call; the user is compared
            // by hashed id from app settings.
            if (startGuestStreamData.getUser() != null && d.equals(startGuestStreamData.getUser().getHashedId())) {
                return;
            }
            final GuestCallFragment guestCall2 = GuestCallFragment.findGuestCall(this);
            if (guestCall2 != null) {
                guestCall2.updateCollabo();
            }
        }
        else if (payload.getType() == PayloadType.resumeGuestStream) {
            final ResumeGuestStreamData resumeGuestStreamData = (ResumeGuestStreamData)payload.getData();
            final String d2 = LineCastApp.getAppSettings().getHashedUserId();
            // A null user is treated as another participant, so the guest call is refreshed; only
            // the current user's own resume skips it.
            if (resumeGuestStreamData.getUser() == null || !d2.equals(resumeGuestStreamData.getUser().getHashedId())) {
                final GuestCallFragment guestCall3 = GuestCallFragment.findGuestCall(this);
                if (guestCall3 != null) {
                    guestCall3.updateCollabo();
                }
            }
        }
        else if (payload.getType() == PayloadType.endGuestStream) {
            // Decremented before the data is read, as the mirror of the increment on
            // startGuestStream.
            --this.guestStreamCount;
            this.scrollChatToIndex();
            final EndGuestStreamData endGuestStreamData = (EndGuestStreamData)payload.getData();
            final String d3 = LineCastApp.getAppSettings().getHashedUserId();
            final GuestCallFragment guestCall4 = GuestCallFragment.findGuestCall(this);
            if (guestCall4 != null) {
                // If the ended user is the current user or the streamer, the whole guest call
                // closes; otherwise only that user's slot stops.
                if (endGuestStreamData.getUser() != null && d3.equals(endGuestStreamData.getUser().getHashedId())) {
                    this.closeGuestCall(true);
                }
                else if (endGuestStreamData.getUser() != null && this.playInfo.getStream().getStreamer().getId().equals(endGuestStreamData.getUser().getHashedId())) {
                    this.closeGuestCall(true);
                }
                else {
                    guestCall4.stopSlotByUserId(endGuestStreamData.getUser().getHashedId());
                }
            }
            // Reset whether or not a guest call fragment was found.
            this.headerController.setChannelCloseBackground(R.drawable.img_live_pip);
        }
        else if (payload.getType() == PayloadType.cancelGuestStreamInvitation) {
            final AcceptGuestCallFragment accept = AcceptGuestCallFragment.find(this);
            if (accept != null) {
                // Allowing state loss lets this dismissal run even after the fragment state has
                // been saved.
                accept.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Ends viewing after a kickout. It keeps the first captured frame as the thumbnail (later
     * calls leave it as is), stops the player if one exists, then shows the unavailable and
     * invite-canceled texts through endBroadcast.
     */
    final void onInvitationCanceled() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        if (this.thumbnail == null) {
            this.thumbnail = this.getPlayerFrame();
        }
        if (this.commonPlayer != null) {
            this.commonPlayer.stopPlayer2();
        }
        this.endBroadcast(this.getString(R.string.linelivede_error_title_unavailable), this.getString(R.string.liveglobal_error_desc_invitecanceled));
    }

    /**
     * Hands the payload and its continuation to the poll window, which decides when runnable runs.
     */
    @Override
    public final void onPayloadThen(final Payload payload, final Runnable runnable) {
        this.getPollWindow().handlePayload(payload, runnable);
    }

    /**
     * Shows the pledge fan list with the flag true.
     */
    @Override
    public final void onRefresh() {
        this.showPledgeFanList(true);
    }

    @Override
    public final void onFollowChanged2(final boolean b) {
        this.logEvent(this.getLogLabel(), b ? "follow" : "unfollow");
    }

    /**
     * Unlike onPayload, this makes no exception while paused: every paused event is dropped.
     * Otherwise it always ends playback through onInvitationCanceled.
     */
    @Override
    public final void onPayloadSent(final Payload payload) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        if (this.isFragmentPaused()) {
            AppLogger.debug(this.logTag, "onKickoutEvent(pause): " + payload.getType());
            return;
        }
        this.onInvitationCanceled();
    }

    /**
     * Rebuilds onAirInfo with every field copied except the ranking result, which is replaced by
     * the new one. Without an existing onAirInfo, only the stat view is updated.
     */
    @Override
    public final void onRankingEvent(final Payload<StreamerRankingEventResultMessageData> payload) {
        final RankingEventStatView rankingEventResult = payload.getData().getRankingEventResult();
        if (this.onAirInfo != null) {
            this.onAirInfo = new OnAirInfoView(this.onAirInfo.getStreamId(), this.onAirInfo.getStreamerLevel(), this.onAirInfo.getHeartCount(), this.onAirInfo.getRubyCount(), this.onAirInfo.getViewerCount(), this.onAirInfo.getViewers(), this.onAirInfo.getGuestStreamCount(), this.onAirInfo.getRetryPeriodSec(), this.onAirInfo.getStreamerType(), this.onAirInfo.getPollId(), this.onAirInfo.getPollCreatedTime(), this.onAirInfo.getPledgeAmount(), this.onAirInfo.getPledgeStatus(), rankingEventResult);
        }
        this.updateRankingEventStat(rankingEventResult);
        // The result dialog opens only for ranks 1 to 30; for example, rank 30 shows it, while 0
        // or 31 does not.
        if (rankingEventResult.getRankPosition() > 0 && rankingEventResult.getRankPosition() <= 30) {
            RankingEventOngoingResultDialogFragment.showResultDialog(this.getChildFragmentManager(), this.playInfo.getStream().getStreamer(), this.playInfo.getRankingEvent(), payload.getData().getRankingEventResult());
        }
    }

    /**
     * While on air, the gift's ruby amount is added at once. Otherwise only giftPending is set.
     */
    @Override
    public final void onGift(final GiftDataBase giftDataBase) {
        if (this.isOnAir3()) {
            this.updateRubyCount(null, giftDataBase.getRubyAmount());
        }
        else {
            this.giftPending = true;
        }
    }

    @Override
    public final void onPrototypeMessage(final CustomPayloadContainer customPayloadContainer) {
        AppLogger.debug(this.logTag, "onCustomChatPayload:" + customPayloadContainer.type);
    }

    /**
     * Shows the ranking event using only the event id from the result.
     */
    @Override
    public final void onRankingResult(final Payload<StreamerRankingEventResultMessageData> payload) {
        this.showRankingEvent(payload.getData().getRankingEventResult().getEventId());
    }

    /**
     * Requires playInfo and an idle pager in the parent, which is cast to PlayerContainerFragment.
     * If either check fails, it logs and returns with nothing shown. Before the accept screen
     * opens, it hides the comment input and the tooltip; afterwards it dismisses other child
     * dialogs and closes the poll window.
     */
    public final void showAcceptGuestCall(final Boolean b, final ServerTime serverTime) {
        if (this.playInfo == null) {
            AppLogger.debug(this.logTag, "showAcceptGuestCall - playInfoView == null");
            return;
        }
        if (!((PlayerContainerFragment)this.getParentFragment()).viewPagerDrawState.isIdle()) {
            AppLogger.debug(this.logTag, "showAcceptGuestCall - viewPagerDrawState is not idle");
            return;
        }
        this.hideCommentInput();
        this.actionBinder.dismiss();
        AcceptGuestCallFragment.show(this, this.playInfo.getStream().getStreamer(), b, serverTime);
        this.dismissChildDialogs();
        this.getPollWindow().close();
    }
}
