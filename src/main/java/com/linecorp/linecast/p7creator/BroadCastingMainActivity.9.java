package com.linecorp.linecast.p7creator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.common.base.Predicate;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoViewList;
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.apiclient.p7model.PKInvitationView;
import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;
import com.linecorp.linecast.apiservice.LiveApiService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.ChatEventHandler;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.VipActiveUserManager;
import com.linecorp.linecast.p7chat.util.scheduler.ScheduledTask;
import com.linecorp.linecast.p7chat.util.scheduler.TaskScheduler;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.GuideExtMessageData;
import com.linecorp.linecast.p7chat.model.data.PledgeMessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7creator.pk.PkDialogs;
import com.linecorp.linecast.p7creator.pk.PkInvitationManager;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.ui.p7player.dialog.PlayerDialogHelper;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;
import com.linecorp.linecast.ui.player.pk.PkGameManager;
import com.linecorp.linecast.ui.player.pk.PkItem;
import com.linecorp.linecast.ui.player.pk.PkOverlayLayer;
import com.linecorp.linecast.ui.p7player.pledge.GaugeThresholds;
import com.linecorp.linecast.ui.p7player.pledge.PledgeOngoingFanListDialogFragment;
import com.linecorp.linecast.ui.p7player.pnr.PledgeOngoingIconViewHolder;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingIconViewHolder;
import com.linecorp.linecast.ui.placard.PlacardManager;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.widget.FrameAnimationView;
import com.linecorp.live.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.greenrobot.eventbus.Subscribe;

public class BroadCastingMainActivity extends AppCompatActivity implements GestureDetector.OnGestureListener,
        ChatEventHandler, ChatConnectionListener, BaseFragment.InteractionListener,
        BroadCastingCollaboFragment.Listener, BroadCastingDecorateMenuFragment.DecorateMenuPageListener,
        BroadCastingEndViewFragment.OnEndViewFragmentInteractionListener, BroadCastingFilterStickerFragment.FilterStickerListener,
        BroadCastingInvitationFragment.InvitationListener,
        BroadCastingReadyToStartFragment.ReadyToStartListener,
        BroadCastingSelectChannelFragment.SelectChannelListener, BroadCastingStatusFragment.StatusInteractionListener,
        TimeUpdater.TimeUpdateListener, MarkerInterface,
        UpcomingListFragment.OnUpcomingEventListener, CommentInputView.CommentInputListener, StreamerProfileDialogFragment.StreamerProfileDialogListener, ViewerProfileOnRecordingDialogFragment.Listener {
    static final String TAG = BroadCastingMainActivity.class.getSimpleName();

    public CommentInputView commentInput;

    PkGameManager pkManager;

    Guideline guideline;
    ViewGroup mainVideoContainer;
    ViewGroup bottomBarContainer;
    private ViewGroup pkItemBoxPanel;

    LiveModeTransferManager liveModeTransferManager;
    String coverImagePath;

    CheckScheduleView checkScheduleView;
    ActiveViewerManager activeViewerManager;
    CreatorHelper creatorHelper;

    /**
     * 방송 준비 정보
     */
    public boolean autoStart = true;
    public boolean isAudioOnly = false;

    // view pager
    RecyclePagerAdapter<Object> pagerAdapter;

    Fragment currentFragment = null;
    String currentTitle = "";

    FrameLayout overlayContainer = null;
    private ViewStub overlayStub = null;
    private RelativeLayout bottomArea;
    private FrameLayout guestCallLayer = null;
    private RelativeLayout contentLayout = null;

    LiveChatFragment chatFragment = null;
    BroadCastingStatusFragment statusFragment = null;
    BroadCastingMenuFragment menuFragment = null;
    BroadCastingFilterStickerFragment filterStickerFragment = null;
    private BroadCastingCategoryFragment categoryFragment = null;
    BroadCastingStatusNotificationFragment statusNotificationFragment = null;

    private View headerView = null;
    private View footerView = null;
    private TextView scheduleTimeText = null;
    private FrameAnimationView liveAnimationView = null;
    private TaskScheduler chatController;

    boolean hasShownGuide = false;
    private GaugeThresholds pledgeManager;

    BatteryStatusReceiver mainListener = null;
    BroadcastStreamController broadcastController = null;
    TimeUpdater[] guestStreamSlots = new TimeUpdater[2];
    Handler mainHandler = new Handler(Looper.getMainLooper());
    VipActiveUserManager vipActiveUserManager = new VipActiveUserManager(false);
    private DecorationResourceInfoViewList decorationList = null;
    LiveModeTransferManager competitorModeTransferManager = null;

    PKCreatorViewModel viewModel;
    OnAirEndedInfo onAirEndedInfo;
    PkInvitationManager pkController;
    private ObjectAnimator fadeAnimator = null;
    private boolean isPkMatching = false;
    private boolean isPkInvitePending = false;
    private boolean isPkAcceptPending = false;

    CollaboViewController.ControllerPool guestCallManager;
    PkOverlayLayer pkOverlayLayer;
    private PlacardManager placardController;
    FrameLayout guestCallSlot4;

    public final void setRankingEventStat(@Nullable RankingEventStatView rankingEventStat) {
        // Finds the pager holder for the ranking event item; the stat is bound only when both the
        // holder and the stat exist.
        RankingEventOngoingIconViewHolder holder = (RankingEventOngoingIconViewHolder) pagerAdapter.findHolder(new Predicate<Object>() {
            @Override
            public final boolean apply(Object userListItem) {
                return userListItem instanceof RankingEventTinyInfoView;
            }
        });

        if (holder != null && rankingEventStat != null) {
            holder.bindRankingStat(rankingEventStat);
        }
    }

    private void updatePledgeIcon(@Nullable OnAirInfoView onAirInfo, @Nullable Integer diff) {
        final PledgeOngoingIconViewHolder holder = (PledgeOngoingIconViewHolder) pagerAdapter.findHolder(new Predicate<Object>() {
            @Override
            public final boolean apply(Object userListItem) {
                return userListItem instanceof PledgeInfoView;
            }
        });

        if (holder == null) {
            return;
        }

        // The pledge info is used without a null check, so a pager holder for a pledge implies
        // that pledge info is present.
        PledgeInfoView pledgeInfo = getPledgeInfo();
        int prev = holder.pledgeIcon.getPercent();

        // A new GaugeThresholds is seeded with the icon's current percent, so this first call only
        // sets the baseline and posts no gauge-change message.
        boolean manualUpdate = false;
        if (pledgeManager == null) {
            pledgeManager = new GaugeThresholds(prev);
            manualUpdate = true;
        }

        boolean initialized = holder.updatePledge(pledgeInfo, GlobalConfigManager.getInstance().getServerTime2(), onAirInfo, diff);
        PledgeStatus status = pledgeInfo.getStatus();
        int gauge = pledgeInfo.getGauge();
        String title = pledgeInfo.getTitle();
        if (initialized) {
            showPledgeInfo(title, gauge, status);
            // A gauge at or above 100 hides the keyboard so the completion message is not covered.
            if (pledgeInfo.getGauge() >= 100) {
                if (commentInput != null) {
                    commentInput.hideKeyboard();
                }
            }
            // Completion handling runs two seconds later on the main looper, after the pledge
            // message has been shown.
            if (status == PledgeStatus.COMPLETED) {
                new Handler(Looper.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                onPledgeCompleted();
                            }
                        }, 2000L);
            }
        } else if (!status.isFailed() && prev != gauge && !manualUpdate) {
            if (this.pledgeManager.consume(gauge)) {
                showPledgeInfo(title, gauge, status);
            }
        }
    }

    public final boolean isOverlayVisible() {
        return overlayContainer.getVisibility() == View.VISIBLE;
    }

    private void showPledgeInfo(String title, int gauge, PledgeStatus status) {
        // Pledge messages are not added to chat while the PK view model is running.
        if (viewModel.isRunning) {
            return;
        }
        List<Payload> payloads = new ArrayList<>();
        payloads.add(new Payload(PayloadType.pledgeInformation, new PledgeMessageData(title, gauge, status)));
        chatFragment.addLogs(chatFragment.getChatConnectionManager(), payloads);
    }

    private void showPledgeFanList() {
        PledgeInfoView pledgeInfoView = getPledgeInfo();
        if (pledgeInfoView == null) {
            return;
        }
        Logger.log(TAG, "showPledgeOnairFanListPopup:" + pledgeInfoView);
        sendRecorderEvent("Mission_Click", null, null);
        FragmentManager fragmentManager = getSupportFragmentManager();
        PledgeOngoingFanListDialogFragment.show(fragmentManager, pledgeInfoView, true, false);
    }

    public final void registerDecoration(DecorationResourceInfoView decoration) {
        getPlacardManager().requestRegisterPlacardItem(decoration);
    }

    /**
     * The placard manager is created lazily and attached to the overlay stub the first time; its
     * stream id is refreshed on every call in case the stream changed.
     */
    private PlacardManager getPlacardManager() {
        if (this.placardController == null) {
            this.placardController = new PlacardManager(getStreamId2());
        }
        // A ViewStub can be inflated only once, so this runs only while the manager is unattached
        // and the stub is still set.
        if (!this.placardController.isAttached() && overlayStub != null) {
            this.placardController.attach(this.overlayStub.inflate(), this, true);
        }
        PlacardManager result = this.placardController;
        result.streamId = this.getStreamId2();
        return result;
    }

    public final void clearPlacards() {
        getPlacardManager().clearItems();
    }

    /**
     * The content area is always made visible; the chat area is shown too only when the flag is
     * set.
     */
    private void setContentVisible(boolean sendExit) {
        contentLayout.setVisibility(View.VISIBLE);
        if (sendExit) {
            setChatAreaVisible(true);
        }
    }

    /**
     * Stores the list only when the activity is a BroadCastingMainActivity; a null or different
     * activity is ignored.
     */
    public static void setDecorationList(Activity context, DecorationResourceInfoViewList list) {
        if (context == null) {
            return;
        }
        if (context instanceof BroadCastingMainActivity) {
            ((BroadCastingMainActivity) context).decorationList = list;
        }
    }

    /**
     * Returns null for a null activity, an activity of another type, or when no list has been set.
     */
    public static DecorationResourceInfoViewList getDecorationList(Activity context) {
        if (context == null) {
            return null;
        }
        if (context instanceof BroadCastingMainActivity) {
            return ((BroadCastingMainActivity) context).decorationList;
        }
        return null;
    }

    private void hideEntranceMessage() {
        if (chatFragment != null) {
            View entranceLayer = chatFragment.getEntranceMessageGroup();
            if (entranceLayer != null) {
                entranceLayer.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showEntranceMessage() {
        if (chatFragment != null) {
            View entranceLayer = chatFragment.getEntranceMessageGroup();
            if (entranceLayer != null) {
                entranceLayer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideFlyingLayer() {
        if (chatFragment != null) {
            ViewGroup flyingLayer = chatFragment.getFlyingLayout();
            if (flyingLayer != null) {
                flyingLayer.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showFlyingLayer() {
        if (chatFragment != null) {
            ViewGroup flyingLayer = chatFragment.getFlyingLayout();
            if (flyingLayer != null) {
                flyingLayer.setVisibility(View.VISIBLE);
            }
        }
    }

    private VipUserListFragment getVipUserListFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vip_list_container);
        if (fragment != null && fragment instanceof VipUserListFragment) {
            return ((VipUserListFragment) fragment);
        }

        return null;
    }

    private void updateVipButton() {
        if (statusFragment != null) {
            // The VIP button visibility comes from the VIP user count evaluated at 0L.
            statusFragment.setVipButtonVisible(vipActiveUserManager.getVipUserCount(0L));
        }
    }

    private void requestRematch(PKInfoView info) {
        // The rematch button is disabled while the request is in flight and enabled again only on
        // error, which stops duplicate rematch requests.
        this.pkOverlayLayer.setEnableRematchButton(false);
        // This is read before the request is sent, so the toast reflects whether an invitation was
        // pending at click time, not when the reply arrives.
        final boolean currentAlone = pkController.pendingGameInvitation == null;
        LiveApiService.rematch2(new PKMatchIdRequest(info.getPkMatchId()),
                new LifecycleObservedApiSubscriber(this) {
                    @Override
                    public void onResult(Object item) {
                        if (currentAlone) {
                            showToastMessage(getString(R.string.liveglobal_yourbattles_toast_battlerequestsent));
                        }
                    }

                    @Override
                    public void handleUnhandledError(Throwable t) {
                        pkOverlayLayer.setEnableRematchButton(true);
                        UiUtil.showToast(ErrorMapper.messageForError(t));
                    }
                });
    }

    private void updateGuideline(float localGnFactor, float remoteGnFactor) {
        // Layout is only adjusted while the PK view model is running and all three views exist;
        // otherwise the call does nothing.
        if (!viewModel.isRunning || guideline == null || mainVideoContainer == null || bottomBarContainer == null) {
            return;
        }
        ConstraintLayout.LayoutParams guidelineParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        ConstraintLayout.LayoutParams videoParams = (ConstraintLayout.LayoutParams) mainVideoContainer.getLayoutParams();
        ConstraintLayout.LayoutParams bottomBarParams = (ConstraintLayout.LayoutParams) bottomBarContainer.getLayoutParams();
        guidelineParams.guidePercent = localGnFactor;

        // The side with the larger guide fraction keeps MATCH_PARENT (-1) and the other gets
        // height 0, so it is sized by its constraints; when both are equal, both stay
        // MATCH_PARENT.
        if (localGnFactor > remoteGnFactor) {
            videoParams.height = -1;
            bottomBarParams.height = 0;
        } else if (localGnFactor < remoteGnFactor) {
            videoParams.height = 0;
            bottomBarParams.height = -1;
        } else {
            videoParams.height = -1;
            bottomBarParams.height = -1;
        }
        guideline.setLayoutParams(guidelineParams);
        mainVideoContainer.setLayoutParams(videoParams);
        bottomBarContainer.setLayoutParams(bottomBarParams);

        // The local and remote fractions are doubled and capped at 1, so a guide at 0.5 gives each
        // side a full height fraction of 1.0, and 0.3 gives 0.6.
        liveModeTransferManager.setHeightFraction(Math.min(localGnFactor * 2.0f, 1f));
        competitorModeTransferManager.setHeightFraction(Math.min(remoteGnFactor * 2, 1f));
    }

    final void dismissPlayerDialogs() {
        PlayerDialogHelper.dismissRankingDialog(statusFragment);
        PlayerDialogHelper.dismissPkResultDialog(statusFragment);
    }

    private void animatePkItem(View targetView, final int animationType) {
        // Only types 1, 2 and 3 are valid; any other value returns without animating.
        if (animationType <= 0 || animationType >= 4) {
            return;
        }
        // Each animation type runs only once until stopPkAnimation clears its flag, so repeated
        // triggers of the same kind do nothing while that kind is pending.
        if (animationType == 1 && isPkMatching || animationType == 2 && isPkInvitePending || animationType == 3 && isPkAcceptPending) {
            return;
        }
        // The shake offsets are in dp units and are scaled by one dp in pixels, so an offset of 4
        // moves the view 4 dp.
        final float gap = DisplayUtil.dpToPx(1.0f);
        List<Float> offsetList;
        if (animationType == 1) {
            isPkMatching = true;
            offsetList = PkItem.Companion.getStrongShakeOffsets();
        } else if (animationType == 2) {
            isPkInvitePending = true;
            offsetList = PkItem.Companion.getMediumShakeOffsets();
        } else {
            isPkAcceptPending = true;
            offsetList = PkItem.Companion.getWeakShakeOffsets();
        }
        float[] offsets = new float[offsetList.size()];
        for (int i = 0; i < offsetList.size(); i++) {
            offsets[i] = offsetList.get(i) * gap;
        }
        fadeAnimator = ObjectAnimator.ofFloat(targetView, "translationX", offsets);
        fadeAnimator.setDuration(360);
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator p1) {
            }

            @Override
            public final void onAnimationEnd(Animator p1) {
                targetView.setTranslationX(0);
                clearFadeAnimator();
            }

            @Override
            public final void onAnimationCancel(Animator p1) {
                targetView.setTranslationX(0);
                clearFadeAnimator();
            }

            @Override
            public final void onAnimationRepeat(Animator p1) {
            }
        });
        fadeAnimator.start();
    }

    /**
     * end() snaps the animator to its final frame and runs the end listener; the pending flags are
     * then cleared even when no animator exists.
     */
    final void stopPkAnimation() {
        if (fadeAnimator != null) {
            fadeAnimator.end();
        }
        isPkMatching = false;
        isPkInvitePending = false;
        isPkAcceptPending = false;
    }

    private void updatePkLayer(boolean showing) {
        pkOverlayLayer.setLayerVisible(showing);
        if (showing) {
            pkItemBoxPanel.setVisibility(View.VISIBLE);
        } else {
            pkItemBoxPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void showPkRanking(boolean isMe) {
        final PKInfoView info = pkManager.pkInfoView;
        if (info == null) {
            return;
        }
        String url;
        String name;
        // For the streamer's own ranking the stream id is passed as the image argument, and for
        // the opponent the stored cover image path is used.
        if (isMe) {
            url = this.getStreamId2();
            name = broadcastController.userView.getName();
        } else {
            url = coverImagePath;
            name = info.getPkStream().getStreamer().getName();
        }
        PlayerDialogHelper.showPkRankingDialog(statusFragment, info.getPkMatchId(), url, name);
    }

    /**
     * Wraps one payload in a list, since addLogs accepts a batch.
     */
    public final void sendChatPayload(Payload payload) {
        List<Payload> payloads = new ArrayList<>();
        payloads.add(payload);
        chatFragment.addLogs(chatFragment.getChatConnectionManager(), payloads);
    }

    private void enqueueScheduledTask(ScheduledTask task) {
        if (chatController == null) {
            chatController = new TaskScheduler();
        }
        chatController.enqueue(task);
    }

    /**
     * The guide tasks are queued only once, on the call that creates the scheduler; later calls do
     * nothing because the scheduler already exists.
     */
    public final void scheduleGuideTasks() {
        if (chatController == null) {
            chatController = new TaskScheduler();
            final long now = System.currentTimeMillis();
            final BroadCastingMainActivity aref = this;
            // The PK guide is scheduled with a two-minute interval and the guest call guide with
            // one minute, both measured from the same start time.
            enqueueScheduledTask(new ScheduledTask("pk", now, 1000L * 60 * 2, () -> aref.sendPkGuide()));
            enqueueScheduledTask(new ScheduledTask("guest call", now, 1000L * 60, () -> aref.sendGuestCallGuide()));
        }
    }

    private Unit sendPkGuide() {
        if (viewModel.isRunning) {
            return Unit.INSTANCE;
        }
        // Private streams never get the PK guide.
        if (this.broadcastController != null && this.broadcastController.accessPolicy == AccessPolicy.PRIVATE) {
            return Unit.INSTANCE;
        }
        LiveApiService.loadRequestInfo(new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object result) {
                ResultContainer item = (ResultContainer) result;
                // The PK guide is posted only when there is no pending PK invitation, that is,
                // when the result, its body or its invitation id is missing.
                if (item == null || item.getResult() == null || ((PKInvitationView) item.getResult()).getPkInvitationId() == null) {
                    sendChatPayload(
                            new Payload(PayloadType.PkGuideChat,
                                    chatController.putGuideMessage(
                                            new GuideExtMessageData(5,
                                                    R.drawable.chat_guide_pk,
                                                    getString(R.string.liveglobal_chat_button_challengesomeonetoapkmatch),
                                                    new Function1<GuideExtMessageData, Unit>() {
                                                        @Override
                                                        public final Unit invoke(GuideExtMessageData data) {
                                                            return onPkGuideClick(data);
                                                        }
                                                    }))));
                }
            }
            private Unit onPkGuideClick(GuideExtMessageData data) {
                // The running state is checked again at click time because the guide message can
                // be tapped long after it was posted.
                if (!viewModel.isRunning) {
                    openPkInvite();
                }
                return Unit.INSTANCE;
            }
        });
        return Unit.INSTANCE;
    }

    private Unit sendGuestCallGuide() {
        if (viewModel.isRunning) {
            return Unit.INSTANCE;
        }
        // The guest call guide is skipped while chat already shows the guest call style, so the
        // prompt does not repeat what is already on screen.
        if (chatFragment.isShowingGuestCallStyleChat()) {
            return Unit.INSTANCE;
        }
        BroadCastingMainActivity aref = this;
        sendChatPayload(
                new Payload(PayloadType.GuestCallGuideChat,
                        chatController.putGuideMessage(
                                new GuideExtMessageData(4,
                                        R.drawable.chat_guide_guest_call,
                                        getString(R.string.liveglobal_chat_button_invitesomeonetolivestream),
                                        new Function1<GuideExtMessageData, Unit>() {
                                            @Override
                                            public final Unit invoke(GuideExtMessageData data) {
                                                return aref.onGuestCallGuideClick(data);
                                            }
                                        }))));
        return Unit.INSTANCE;
    }

    private Unit onGuestCallGuideClick(GuideExtMessageData data) {
        if (!viewModel.isRunning) {
            openGuestCallInvite();
        }
        return Unit.INSTANCE;
    }

    @Subscribe
    public void onPKOverlayLayerEvent(PkOverlayLayer.ClickEvent event) {
        switch (event) {
            case PK_MODE_OPTION_FANRANKING_ME: {
                LineCastApp.getEventTracker().track("PK_Recorder", "FanRanking_Click");
                showPkRanking(true);
                break;
            }
            case PK_MODE_OPTION_FANRANKING_PARTICIPANT: {
                LineCastApp.getEventTracker().track("PK_Recorder", "FanRanking_Click");
                showPkRanking(false);
                break;
            }
            case PK_MODE_OPTION_REMATCH: {
                LineCastApp.getEventTracker().track("PK_Recorder", "Rematch_Click");
                final PKInfoView info = pkManager.pkInfoView;
                if (info != null) {
                    // The rematch runs only after the battle time warning, which compares the
                    // broadcast end time with the PK duration.
                    PkDialogs.showBattleTimeWarning(BroadCastingMainActivity.this, broadcastController.playInfo.getTimeInfo().getEndTime(),
                            Long.valueOf(info.getPkProp().getDuration()), new Runnable() {
                        @Override
                        public final void run() {
                            requestRematch(info);
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copies the user view fields into a chat User, including only the frame item from the
     * equipped items, before adding it to the active viewers.
     */
    static void addActiveViewer(BroadCastingMainActivity activity, UserView userView) {
        User user = new User();
        user.setHashedId(userView.getId());
        user.setDisplayName(userView.getName());
        user.setProfileImagePath(userView.getProfileImageUrl());
        user.setLevel(userView.getUserLevel());
        Map<String, Long> equipItem = new HashMap<>();
        // getEquipItem() is used without a null check, so every user view passed here must carry
        // equipped item data.
        equipItem.put(User.Companion.getFrameItemId(), userView.getEquipItem().getFrameItemId());
        user.setEquipItem(equipItem);
        activity.activeViewerManager.addViewer(user);
    }

}
