package com.linecorp.linecast.p7creator;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitingUserView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendGuestcallInvitationRequest;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.ChatEventHandler;
import com.linecorp.linecast.p7chat.VipActiveUserManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.AcceptGuestStreamInvitationData;
import com.linecorp.linecast.p7chat.model.data.AcceptPKInvitationData;
import com.linecorp.linecast.p7chat.model.data.ApplyPKGameItemData;
import com.linecorp.linecast.p7chat.model.data.CancelPKInvitationData;
import com.linecorp.linecast.p7chat.model.data.EndGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.EndPKGameData;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo;
import com.linecorp.linecast.p7chat.model.data.PledgeMessageData;
import com.linecorp.linecast.p7chat.model.data.PollData;
import com.linecorp.linecast.p7chat.model.data.ReStartPKGameData;
import com.linecorp.linecast.p7chat.model.data.RejectGuestStreamInvitationData;
import com.linecorp.linecast.p7chat.model.data.ResumeGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.SendPKGameInvitationData;
import com.linecorp.linecast.p7chat.model.data.SendPKInvitationData;
import com.linecorp.linecast.p7chat.model.data.StartGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.StartPKGameData;
import com.linecorp.linecast.p7chat.model.data.StreamerRankingEventResultMessageData;
import com.linecorp.linecast.p7chat.model.data.UpdatePKGamePointData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.data.VIPUserActivityData;
import com.linecorp.linecast.p7chat.model.data.VIPUserListData;
import com.linecorp.linecast.p7creator.pk.ActivityStateChecker;
import com.linecorp.linecast.p7creator.pk.PkInvitationManager;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.ui.p7player.dialog.PlayerDialogHelper;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;
import com.linecorp.linecast.ui.player.pk.PkGameManager;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingResultDialogFragment;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;
import com.linecorp.yuki.live.android.YukiLiveService;
import java.util.ArrayList;

import kotlin.Pair;

/**
 * Host activity for a live broadcast session: routes chat events (guest calls, PK battles, VIP
 * activity, polls, gifts, ranking results) to the guest-call slots, PK managers and fragments it
 * owns.
 */
public class BroadCastingMainActivity extends AppCompatActivity
        implements GestureDetector.OnGestureListener,
        ChatEventHandler,
        ChatConnectionListener,
        BaseFragment.InteractionListener,
        BroadCastingCollaboFragment.Listener,
        BroadCastingDecorateMenuFragment.DecorateMenuPageListener,
        BroadCastingEndViewFragment.OnEndViewFragmentInteractionListener,
        BroadCastingFilterStickerFragment.FilterStickerListener,
        BroadCastingInvitationFragment.InvitationListener,
        BroadCastingReadyToStartFragment.ReadyToStartListener,
        BroadCastingSelectChannelFragment.SelectChannelListener,
        BroadCastingStatusFragment.StatusInteractionListener,
        TimeUpdater.TimeUpdateListener,
        MarkerInterface,
        UpcomingListFragment.OnUpcomingEventListener,
        CommentInputView.CommentInputListener,
        StreamerProfileDialogFragment.StreamerProfileDialogListener,
        ViewerProfileOnRecordingDialogFragment.Listener {

    static final String TAG = "BroadCastingMainActivity";

    FrameLayout statusBottomContainer;
    public CommentInputView commentInput;
    FrameLayout inviteNotificationContainer;
    FragmentManager fragmentManager;
    PkGameManager pkManager;
    ActiveViewerManager activeLogger;

    public boolean autoStart = true;
    public boolean isAudioOnly = false;

    RecorderState broadcastSettings;

    PKCreatorViewModel viewModel;
    Fragment currentFragment = null;
    OnAirEndedInfo onAirEndedInfo;

    String currentTitle = "";

    FrameLayout overlayContainer = null;
    private ViewStub overlayStub = null;
    private FrameLayout dimView = null;
    BroadCastingStatusFragment statusFragment = null;
    BroadCastingMenuFragment menuFragment = null;
    BroadCastingFilterStickerFragment filterStickerFragment = null;
    private BroadCastingCategoryFragment categoryFragment = null;
    BroadCastingStatusNotificationFragment statusNotificationFragment = null;
    BroadcastStreamController broadcastController = null;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    CollaboViewController.ControllerPool guestCallManager;
    PkInvitationManager pkController;

    /**
     * Two entries, one per guest slot, indexed the same way as guestCallManager.peek(0) and
     * peek(1); an entry may be null until that slot has a timer.
     */
    TimeUpdater[] guestStreamSlots = new TimeUpdater[2];
    private boolean guestStreamStarted = false;

    VipActiveUserManager chatUiHelper = new VipActiveUserManager(false);

    /**
     * Sends a guest invitation only while at least one slot is not ready. On success it binds the
     * returned inviting users to their slots and stores the sub-stream recorder.
     */
    private void sendGuestInvitation(@NonNull String userId) {
        // every slot already taken means no more guests can be invited
        boolean maximum = true;
        // If getPairCount() is 0 the loop never runs and maximum stays true, so the "max guests"
        // popup is shown and nothing is sent.
        for (int i = 0; i < guestCallManager.getPairCount(); i++) {
            if (!guestCallManager.peek(i).isReady) {
                maximum = false;
                break;
            }
        }

        if (maximum) {
            UiUtil.showInformWithCallbacks(this,
                    getString(R.string.liveglobal_maxguestspopup_desc_maxguestsinvited),
                    null, null);
            return;
        }

        // The recorder state is persisted before the request, so it stays at 1 even when the
        // request later fails.
        broadcastSettings.state = 1;
        broadcastSettings.save(this);

        // The mode sent is the enum name of the current guest-call mode LiveData value, so that
        // value must be set before any invitation is made.
        GuestStreamService.sendInvitation(
                new SendGuestcallInvitationRequest(
                        userId,
                        broadcastController.playInfo.getStream().getStreamId(),
                        YukiLiveService.getVersion(),
                        viewModel.guestCallMode.guestCallModeLiveData.getValue().name()
                ),
                new LifecycleObservedApiSubscriber(this) {
                    @Override
                    public final void onResult(Object response) {
                        ResultContainer container = (ResultContainer) response;
                        // A null result leaves slots and subStreamRecorder untouched.
                        if (container.getResult() != null) {
                            ArrayList<GuestStreamInvitingUserView> invitingList =
                                    ((GuestStreamPlayInfoView) container.getResult()).getInvitingList();
                            if (invitingList != null) {
                                for (GuestStreamInvitingUserView invitingUserView : invitingList) {
                                    // User IDs are compared case-insensitively. Every matching
                                    // entry is bound, not only the first.
                                    if (invitingUserView.getViewer().getId().equalsIgnoreCase(userId)) {
                                        // Server slot IDs start at 1 and local slot indexes start
                                        // at 0; slotId 1 maps to acquire(0) and slotId 2 to
                                        // acquire(1).
                                        guestCallManager.acquire(invitingUserView.getSlotId() - 1)
                                                .bindUser(invitingUserView.getViewer(), false);
                                        onGuestOnAir(invitingUserView);
                                    }
                                }

                                showInvitingList2();
                            }

                            // This is assigned whenever a result exists, even when invitingList is
                            // null, so the recorder can become null here.
                            broadcastController.subStreamRecorder =
                                    ((GuestStreamPlayInfoView) container.getResult()).getRecorder();
                        }
                    }

                    @Override
                    public final boolean onTooManyRequests() {
                        UiUtil.showInformWithCallbacks(getContext(),
                                BroadCastingMainActivity.this.getString(R.string.liveglobal_maxguestspopup_desc_maxguestsinvited),
                                null, null);
                        return true;
                    }

                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        UiUtil.showToast(ErrorMapper.messageForError(e));
                    }
                }
        );
    }

    @Override
    public final void blockViewer(UserView userView) {
        // Blocking goes through the profile dialog with a prefilled BlockRequest for the same ID
        // rather than blocking directly.
        showUserProfile(userView.getId(), new BlockRequest(userView.getId(), null));
    }

    @Override
    public final void inviteGuest(@NonNull String userId) {
        sendGuestInvitation(userId);
    }

    /**
     * Frees the slot bound to this user. The guest area is hidden only once both slots are not
     * ready, so this assumes exactly two slots.
     */
    @Override
    public final void cancelGuestCall(String userId) {
        CollaboViewController controller = guestCallManager.findByUserId(userId);
        if (controller != null) {
            guestCallManager.release(controller);
            if (!guestCallManager.peek(0).isReady && !guestCallManager.peek(1).isReady) {
                setGuestAreaVisible(0);
            }
        }
    }

    /**
     * Resets loading and finished to false and the item state to initialState on every call, so
     * any earlier values are dropped.
     */
    @Override
    public final ItemState provideViewmodel() {
        // isReady stores chat-area visibility at this moment. restoreSettings later copies it into
        // isLoading.
        viewModel.itemState.isReady = isChatAreaVisible();
        viewModel.isLoading.setValue(false);
        viewModel.isFinished.setValue(false);

        viewModel.itemState.state = viewModel.initialState;
        return viewModel.itemState;
    }

    @Override
    public final void onFilterStickerSelected(BroadCastingFilterStickerFragment.TabType type) {
        showFilterSticker(type);
    }

    @Override
    public final void restoreSettings() {
        viewModel.isLoading.setValue(viewModel.itemState.isReady);
        viewModel.isFinished.setValue(true);
    }

    @Override
    public final void endGuestStream(String userId) {
        endGuestCallById(userId);
    }

    @Override
    public final boolean showStampMenu() {
        // Stamps are blocked while viewModel.isRunning is true, which the toast text ties to a
        // battle in progress.
        if (viewModel.isRunning) {
            UiUtil.showToast(getString(R.string.liveglobal_battle_toast_notshownduringbattle));
            return false;
        }

        BroadCastingStampMenuFragment.Companion companion = BroadCastingStampMenuFragment.Companion;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        BroadCastingStampMenuFragment myFragment = BroadCastingStampMenuFragment.Companion.findByTag(
                supportFragmentManager);

        // Any existing stamp menu dialog is dismissed before a new one is shown, so at most one
        // instance is attached under DIALOG_STAMP_MENU.
        if (myFragment != null) {
            myFragment.dismissAllowingStateLoss();
        }
        BroadCastingStampMenuFragment f = new BroadCastingStampMenuFragment();
        f.show(supportFragmentManager, BroadCastingStampMenuFragment.DIALOG_STAMP_MENU);
        return true;
    }

    @Override
    public void startActiveLogs() {
        if (activeLogger != null) {
            activeLogger.start();
        }
    }

    @Override
    public void clearActiveLogs() {
        if (activeLogger != null) {
            activeLogger.clear();
        }
    }

    @Override
    public void addActiveEvent(User user) {
        if (activeLogger != null) {
            // Events from the broadcaster's own account are not logged as viewer activity; IDs are
            // compared case-insensitively.
            if (!user.getHashedId().equalsIgnoreCase(broadcastController.userView.getId())) {
                activeLogger.addEvent(user);
            }
        }
    }

    @Override
    public void onClickChatMessage(User sender, BlockRequest request, PayloadType type, int position) {
        showUserProfile(sender.getHashedId(), request);
        sendRecorderGa("OnAir Recorder", "user_chat");
        // Positions 1 to 3 count as top senders; 0 and negative values do not. The general
        // Viewer_Chat event is still sent for top senders, so they produce two events.
        boolean topSender = position > 0 && position <= 3;
        if (topSender) {
            sendRecorderEvent("UserPopup_Click", "TopSender_Viewer_Chat", null);
        }
        sendRecorderEvent("UserPopup_Click", "Viewer_Chat", null);

        if (type == PayloadType.topOneActiveUser) {
            final String url = getOnAirScreenName();
            LineCastApp.getEventTracker().track(url, "UserPopup_Click", "TopSender_ChatNoti");
        }
    }

    @Override
    public void onClickFlyingMessage(User sender, BlockRequest request, PayloadType type, int position) {
        showUserProfile(sender.getHashedId(), request);
        sendRecorderGa("OnAir Recorder", "user_chat");
        boolean topSender = position > 0 && position <= 3;
        if (topSender) {
            sendRecorderEvent("UserPopup_Click", "TopSender_FlyingChat", null);
        }
        sendRecorderEvent("UserPopup_Click", "FlyingChat", null);
    }

    @Override
    public void onClickGiftAnimation(User sender, BlockRequest request, PayloadType type, int position) {
        showUserProfile(sender.getHashedId(), request);
        boolean topSender = position > 0 && position <= 3;
        if (topSender) {
            sendRecorderEvent("UserPopup_Click", "TopSender_Viewer_Gift", null);
        }
        sendRecorderEvent("UserPopup_Click", "Viewer_Gift", null);
    }

    @Override
    public void onClickCasterMessage(User caster) {
        showStreamerProfile(caster.getHashedId());
    }

    @Override
    public void onClickPledgeMessage(Payload<PledgeMessageData> payload) {
        handlePledge();
    }

    @Override
    public void onVIPUserActivity(VIPUserActivityData data) {
        Logger.log(TAG, "onVIPUserActivity");
        if (data == null) {
            return;
        }
        // The VIP entry is updated with a zero timestamp.
        chatUiHelper.updateUser(data.getSender(), data.getActivityType(), 0L);
        refreshVipUsers();
    }

    @Override
    public void onVIPUserList(VIPUserListData data) {
        Logger.log(TAG, "onVIPUserList");
        if (data == null) {
            return;
        }
        // init replaces the VIP state with the full list, while onVIPUserActivity applies one
        // change at a time.
        chatUiHelper.init(data.getUserList());
        refreshVipUsers();
    }


    @Override
    public void onClickClosePollMessage(Payload<PollData> payload) {
        if (payload == null) {
            return;
        }
        getPollWindow().onPollDataReceived(payload.getData());
        final String url = getOnAirScreenName();
        LineCastApp.getEventTracker().track(url, "Poll_ViewResult");
    }

    @Override
    public void onGuestCallEvent(Payload payload) {
        // Events are dropped when the activity is not active, so guest-call state changes that
        // arrive then are lost, not queued.
        if (payload == null || payload.getType() == null) return;
        if (!ActivityStateChecker.isActive(this)) {
            return;
        }

        switch (payload.getType()) {
            case guestCallInvitationAllowed:
                menuFragment.guestCallNewIconVisibility(View.VISIBLE);
                return;
            case acceptGuestStreamInvitation:
                AcceptGuestStreamInvitationData acceptData = (AcceptGuestStreamInvitationData) payload.getData();
                // An accept for a user with no bound slot is ignored.
                CollaboViewController controller = guestCallManager.findByUserId(acceptData.getUser().getHashedId());
                if (controller == null) {
                    return;
                }
                // The slot's timer is stopped once the guest accepts, and only if that slot has a
                // timer.
                if (guestCallManager.peek(0) == controller && guestStreamSlots[0] != null) {
                    guestStreamSlots[0].stop();
                } else if (guestCallManager.peek(1) == controller && guestStreamSlots[1] != null) {
                    guestStreamSlots[1].stop();
                }

                controller.hideLiveContainer();

                // Play info is fetched again after the accept so the view mode and sub-stream
                // recorder come from the server before the sub-stream starts.
                GuestStreamService.fetchPlayInfo(
                        broadcastController.getPlayInfo().getStream().getStreamId(),
                        new LifecycleObservedApiSubscriber(this) {
                            @Override
                            public final void onResult(Object response) {
                                ResultContainer container = (ResultContainer) response;
                                GuestStreamPlayInfoView guestStreamPlayInfoView =
                                        (GuestStreamPlayInfoView) container.getResult();
                                if (guestStreamPlayInfoView == null ||
                                        guestStreamPlayInfoView.getPlayerList() == null
                                ) {
                                    return;
                                }

                                // With no recorder in the response the mode falls back to
                                // STANDARD, and subStreamRecorder is then set to null.
                                viewModel.guestCallMode.setGuestCallMode(
                                        guestStreamPlayInfoView.getRecorder() != null ?
                                                guestStreamPlayInfoView.getRecorder().getViewMode() :
                                                GuestCallModeType.STANDARD
                                );
                                broadcastController.subStreamRecorder = guestStreamPlayInfoView.getRecorder();
                                broadcastController.startSubStreamBroadcast();
                                showInvitingList2();
                            }
                        }
                );
                return;
            case guestCallInvitationRejected:
                RejectGuestStreamInvitationData rejectData = (RejectGuestStreamInvitationData) payload.getData();
                // A null reason or "NONE" gives the plain declined toast, and "UNSUPPORTED_DEVICE"
                // gives its own toast. Any other reason shows no toast but still frees the slot.
                if (rejectData.getReasonType() == null || rejectData.getReasonType().equalsIgnoreCase("NONE")) {
                    UiUtil.showToast(String.format(
                            getString(R.string.liveglobal_gueststream_desc_declined),
                            ViewLayoutUtils.wrapLtr(rejectData.getUser().getDisplayName())
                    ));
                } else if (rejectData.getReasonType().equalsIgnoreCase("UNSUPPORTED_DEVICE")) {
                    UiUtil.showToast(String.format(
                            getString(R.string.liveglobal_gueststream_desc_unsupporteddevice),
                            ViewLayoutUtils.wrapLtr(rejectData.getUser().getDisplayName())
                    ));
                }
                cancelGuestCall(rejectData.getUser().getHashedId());
                return;
            case startGuestStream:
                // Only startGuestStream sets guestStreamStarted; a resume reconnects without
                // changing it.
                connectGuestStream(((StartGuestStreamData) payload.getData()).getUser());
                guestStreamStarted = true;
                return;
            case resumeGuestStream:
                ResumeGuestStreamData resumeGuestStreamData = (ResumeGuestStreamData) payload.getData();
                connectGuestStream(resumeGuestStreamData.getUser());
                return;
            case endGuestStream:
                EndGuestStreamData endGuestStreamData = (EndGuestStreamData) payload.getData();
                endGuestCallById(endGuestStreamData.getUser().getHashedId());
                return;
            default:
                // ignore all other events
                return;
        }
    }

    @Override
    public void onPKEvent(Payload payload) {
        if (payload == null || payload.getType() == null) return;
        if (!ActivityStateChecker.isActive(this)) {
            return;
        }

        switch (payload.getType()) {
            case pkAllowed:
                // A new invitation is ignored while a battle is live.
                if (pkManager.isLive()) {
                    // 이미 배틀 진행 중
                    return;
                }

                SendPKInvitationData sendPKInvitationData = (SendPKInvitationData) payload.getData();
                User sender = sendPKInvitationData.getUser();
                // Senders on the ignore list or the viewer block list are dropped before anything
                // is stored or shown.
                if (PkInvitationManager.isIgnoredUser(sender.getHashedId()) ||
                        ViewerBlockListManager.getInstance().isBlocked(sender.getHashedId())) {
                    // 내 배틀카드 보낸 사람이면 무시
                    // 블락한 사람이면 무시
                    return;
                }
                PlayerDialogHelper.dismissPkResultDialog(statusFragment);
                PKInvitationInfo invitationInfo = sendPKInvitationData.getPkInvitationInfo();

                // Invitations are keyed by invitation ID so cancelPKInvitation can remove the same
                // entry later.
                pkController.putInvitation(invitationInfo.getId(), new Pair<User, PKInvitationInfo>(sender, invitationInfo));
                pkController.showFlyingInvitation(this,
                        broadcastController.playInfo.getDownloadBasePath(),
                        sender, invitationInfo);
                // If the invite list is open, the invitation is added to it directly; otherwise
                // only the new-item icon on the menu is shown.
                if (BroadCastingPKInviteFragment.isShow(fragmentManager)) {
                    BroadCastingPKInviteFragment.addReceivedPK(sender, invitationInfo,
                            fragmentManager);
                } else {
                    menuFragment.pkNewIconVisibility(View.VISIBLE);
                }
                return;
            case cancelPKMatching:
                pkController.clearGameInvitation();
                BroadCastingPKInviteFragment.close(fragmentManager);
                return;

            case acceptPKMatching:
                if (pkManager.isLive()) {
                    // 이미 배틀 진행 중
                    return;
                }

                AcceptPKInvitationData acceptPKInvitationData = (AcceptPKInvitationData) payload.getData();
                PKInfoView pkInfoView = acceptPKInvitationData.getPkInfo();
                pkManager.setAcceptedPkInfo(pkInfoView);
                pkController.clearGameInvitation();
                // The request timer runs until the ready expiry time from the accepted PK info.
                pkController.startRequestTimer(pkInfoView.getReadyExpiresTime());
                BroadCastingPKInviteFragment.close(fragmentManager);
                return;

            case cancelPKInvitation:
                CancelPKInvitationData cancelPKInvitationData = (CancelPKInvitationData) payload.getData();
                pkController.removeInvitation(cancelPKInvitationData.getPkInvitationInfo().getId());
                BroadCastingPKInviteFragment.cancelReceivedPK(cancelPKInvitationData.getPkInvitationInfo(), fragmentManager);
                if (BroadCastingPKAcceptFragment.isShow(fragmentManager)) {
                    UiUtil.showToast(getString(R.string.liveglobal_yourbattles_toast_battlerequestcanceled));
                    BroadCastingPKAcceptFragment.cancelReceivedPK(cancelPKInvitationData.getPkInvitationInfo(), fragmentManager);
                }
                return;

            case startPKMatching:
                // Every guest slot is cleared before the match is set, so guest calls and a PK
                // battle never run together here.
                for (int i = 0; i < guestCallManager.getPairCount(); i++) {
                    CollaboViewController controller = guestCallManager.peek(i);
                    clearGuestSlot(controller);
                }

                StartPKGameData startPKGameData = (StartPKGameData) payload.getData();
                // Matching stops the request timer that was started in acceptPKMatching.
                pkManager.setMatchedPkInfo(startPKGameData.getPkInfo(), true);
                pkController.stopRequestTimer();
                menuFragment.pkNewIconVisibility(View.INVISIBLE);

                // 배틀 인트로
                LineCastApp.getEventTracker().track("OnAir PK Intro");
                return;

            case reStartPKGame:
                ReStartPKGameData reStartPKGameData = (ReStartPKGameData) payload.getData();
                pkManager.setRematch(reStartPKGameData.getPkGameInfo());
                pkController.clearGameInvitation();

                // 배틀 인트로
                LineCastApp.getEventTracker().track("OnAir PK Intro");
                return;

            case updatePKGamePoint:
                UpdatePKGamePointData updatePKGamePointData = (UpdatePKGamePointData) payload.getData();
                PkGameManager.updateScoreBoard(pkManager, updatePKGamePointData.getPkPoint());
                return;

            case endPKGame:
                EndPKGameData endPKGameData = (EndPKGameData) payload.getData();
                pkManager.setGameResult(endPKGameData.getPkGameResult());
                return;

            case sendRematchInvitation:
                PlayerDialogHelper.dismissPkResultDialog(statusFragment);
                SendPKGameInvitationData sendPKGameInvitationData = (SendPKGameInvitationData) payload.getData();
                String imageBasePath = broadcastController.playInfo.getDownloadBasePath();
                // The stream's end time from its time info is passed to the rematch dialog as the
                // server time.
                long serverTime = broadcastController.playInfo.getTimeInfo().getEndTime();
                commentInput.hideInput();
                BroadCastingPKAcceptFragment.showRematch(sendPKGameInvitationData.getUser(), imageBasePath,
                        sendPKGameInvitationData.getPkGameInvitationInfo(), serverTime, fragmentManager);
                // The rematch invitation is kept as pending so it can be acted on after the dialog
                // is shown.
                pkController.pendingGameInvitation = new Pair<>(
                        sendPKGameInvitationData.getUser(),
                        sendPKGameInvitationData.getPkGameInvitationInfo());
                return;

            case cancelRematchInvitation:
                // Cancelling a rematch resets PK info and closes the invite, user and rematch
                // views.
                pkManager.resetPkInfo();
                BroadCastingPKInviteFragment.close(fragmentManager);
                BroadCastingPKUserFragment.close(fragmentManager);
                BroadCastingPKAcceptFragment.closeRematch(fragmentManager);
                return;

            case applyPKGameItem:
                ApplyPKGameItemData applyPKGameItemData = (ApplyPKGameItemData) payload.getData();
                pkManager.setAppliedPkGameItem(applyPKGameItemData);
                return;

            default:
                return;
        }
    }

    @Override
    public void onGiftReceived(GiftDataBase payload) {
        // The on-air ruby total only changes while viewModel.isRunning is false.
        if (!viewModel.isRunning) {
            updateOnAirInfo(null, Integer.valueOf(payload.getRubyAmount()));
        }
    }

    @Override
    public void onStreamerRankingEventResultEvent(Payload<StreamerRankingEventResultMessageData> payload) {
        RankingEventStatView rankingEventStatView = payload.getData().getRankingEventResult();
        // The result dialog only appears for ranks 1 to 30; a rank of 0 or below, or above 30,
        // shows nothing.
        if ((rankingEventStatView.getRankPosition() > 0) && (rankingEventStatView.getRankPosition() <= 30)) {
            RankingEventOngoingResultDialogFragment.show(getSupportFragmentManager(),
                    broadcastController.playInfo.getStream().getStreamer(),
                    broadcastController.playInfo.getRankingEvent(),
                    payload.getData().getRankingEventResult());
        }
    }
}
