package com.linecorp.linecast.p7creator;

import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.EquipItemView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitingUserView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.InvitationMasterRequest;
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingEventInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerTinyView;
import com.linecorp.linecast.apiclient.p7model.enums.Gender;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType;
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.ChatEventHandler;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.prototype.VoiceEffectListFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.FastClickGuard;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.ui.p7player.dialog.profile.BaseProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;
import com.linecorp.linecast.ui.player.pk.PkGameManager;
import com.linecorp.linecast.ui.p7player.pledge.PledgeFloatingLayer;
import com.linecorp.linecast.ui.p7player.pledge.PledgeRegisterFragment;
import com.linecorp.linecast.ui.p7player.pnr.PledgeOngoingIconViewHolder;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingIconViewHolder;
import com.linecorp.linecast.ui.poll.windows.PollHostType;
import com.linecorp.linecast.ui.poll.windows.PollWindowManager;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BroadCastingMainActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, ChatEventHandler, ChatConnectionListener, BaseFragment.InteractionListener, BroadCastingCollaboFragment.Listener, BroadCastingDecorateMenuFragment.DecorateMenuPageListener, BroadCastingEndViewFragment.OnEndViewFragmentInteractionListener, BroadCastingFilterStickerFragment.FilterStickerListener, BroadCastingInvitationFragment.InvitationListener, BroadCastingReadyToStartFragment.ReadyToStartListener, BroadCastingSelectChannelFragment.SelectChannelListener, BroadCastingStatusFragment.StatusInteractionListener, TimeUpdater.TimeUpdateListener, MarkerInterface, UpcomingListFragment.OnUpcomingEventListener, CommentInputView.CommentInputListener, StreamerProfileDialogFragment.StreamerProfileDialogListener, ViewerProfileOnRecordingDialogFragment.Listener {
    static final String TAG;

    ViewGroup rootContainer;
    IconPageIndicator pageIndicator;
    ViewPager viewPager;
    FrameLayout guestCallSlot4;
    public CommentInputView commentInput;
    FrameLayout categoryFrame;
    FrameLayout bottomContainer;
    FragmentManager fragmentManager;
    RecorderState broadcastSettings;
    public boolean autoStart = true;
    public boolean isAudioOnly = false;
    Fragment currentFragment = null;
    String currentTitle = "";
    FrameLayout overlayLayer = null;
    FrameLayout overlayContainer = null;
    private ViewStub overlayStub = null;
    private RelativeLayout contentLayout = null;
    LiveChatFragment chatFragment = null;
    BroadCastingStatusFragment statusFragment = null;
    BroadCastingMenuFragment menuFragment = null;
    BroadCastingFilterStickerFragment filterStickerFragment = null;
    private BroadCastingCategoryFragment categoryFragment = null;
    BroadCastingStatusNotificationFragment statusNotificationFragment = null;
    BroadcastStreamController broadcastController = null;
    int overlayIndex = -1;
    private EventBus eventBus = new EventBus();
    private View overlayView;
    private PollWindowManager pollWindow;
    RecyclePagerAdapter<Object> pagerAdapter;
    PKCreatorViewModel viewModel;
    PkGameManager pkManager;
    CollaboViewController.ControllerPool guestCallManager;
    CheckScheduleView checkScheduleView;
    OnAirEndedInfo onAirEndedInfo;
    boolean isArchivingEnabled;

    @Override
    public void onUpdateTime(TimeUpdater updater, long deadline, long time) {
        // The invitation timed out: release the guest slot that was waiting for this viewer.
        if (time <= 0) {
            updater.stop();
            // The updater's data is assumed to be the inviting-user view; the cast fails for any
            // other payload. A missing controller means the slot was already released, so nothing
            // else changes.
            CollaboViewController c = this.guestCallManager.findByUserId(((GuestStreamInvitingUserView) updater.data).getViewer().getId());
            if (c == null) {
                return;
            }
            c.hideLoading();
            this.guestCallManager.release(c);
            // The guest area and saved state are collapsed only once neither of the two guest
            // slots is ready; if either slot still holds a guest, the area stays as it is.
            if (!(this.guestCallManager.peek(0).ready || this.guestCallManager.peek(1).ready)) {
                setGuestAreaVisible(0);
                this.broadcastSettings.guestAreaState = 0;
                // Persisting the state keeps a reopened recorder from restoring a guest area that
                // no longer has anyone in it.
                this.broadcastSettings.save(this);
            }
        }
    }

    /**
     * Tears down one guest locally, then asks the server for the current play info to sync the
     * view mode and decide whether the whole collaboration should end. A null player is ignored.
     */
    private void endGuestCall(CollaboViewController player) {
        if (player == null) {
            return;
        }
        player.hideLoading();
        // A negative channel key means the guest's channel was never received, so there is nothing
        // to stop.
        if (player.channelKey >= 0) {
            this.broadcastController.stopChannelReceiving(player.channelKey, true);
        }
        this.guestCallManager.release(player);
        // Same two-slot rule as the timeout path, but the saved guest-area state is left untouched
        // here.
        if (!this.guestCallManager.peek(0).ready && !this.guestCallManager.peek(1).ready) {
            setGuestAreaVisible(0);
        }
        GuestStreamService.fetchPlayInfo(this.broadcastController.getPlayInfo().getStream().getStreamId(), new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void onResult(Object result) {
                ResultContainer newInfo = (ResultContainer) result;
                GuestStreamPlayInfoView guestInfo = (GuestStreamPlayInfoView) newInfo.getResult();
                if (guestInfo != null) {
                    BroadCastingMainActivity broadCastingMainActivity = BroadCastingMainActivity.this;
                    GuestCallModeType guestCallModeType;
                    // A missing recorder entry falls back to the standard view mode rather than
                    // keeping the previous mode.
                    if (((GuestStreamPlayInfoView) newInfo.getResult()).getRecorder() != null) {
                        guestCallModeType = ((GuestStreamPlayInfoView) newInfo.getResult()).getRecorder().getViewMode();
                    } else {
                        guestCallModeType = GuestCallModeType.STANDARD;
                    }
                    broadCastingMainActivity.viewModel.guestCallMode.setGuestCallMode(guestCallModeType);
                    // When the server reports no remaining players, the collaboration itself is
                    // closed.
                    if (guestInfo.getPlayerList() == null || guestInfo.getPlayerList().size() == 0) {
                        BroadCastingMainActivity.this.leaveGuestCall();
                    }
                }
            }

            // A forbidden response also ends the collaboration; returning true marks the response
            // as handled.
            @Override
            public final boolean onForbidden(HeaderResponse response) {
                BroadCastingMainActivity.this.leaveGuestCall();
                return true;
            }

            @Override
            public final void handleUnhandledError(Throwable e) {
            }
        });
    }

    /**
     * The chat guest area is only toggled in standard mode; other view modes manage their own
     * layout, so the call is a no-op for them.
     */
    private void setGuestAreaVisible(int visibility) {
        if (((LiveData) this.viewModel.guestCallMode.guestCallModeLiveData).getValue() == GuestCallModeType.STANDARD) {
            this.chatFragment.updateGuestAreaVisible(visibility);
        }
    }

    private void endGuestCallById(String viewerId) {
        endGuestCall(this.guestCallManager.findByUserId(viewerId));
    }

    /**
     * The mic state is pushed to the filter fragment only when a voice effect other than the empty
     * choice is selected.
     */
    public final void updateMicState() {
        if (!this.broadcastSettings.voiceEffect.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT)) {
            this.filterStickerFragment.updateYukiLiveServiceMicState();
        }
    }

    /**
     * Ends a guest in one of three ways depending on its state, and only for a ready slot. A
     * received channel ends the stream, a pending invitation with loading shown is cancelled,
     * anything else ends the stream. In every path the local cleanup runs even when the request
     * fails, so the slot is not left stuck.
     */
    final void endGuestInvitation(final CollaboViewController player) {
        if (player.ready) {
            if (player.channelKey >= 0) {
                GuestStreamService.endGuestStream(new InvitationMasterRequest(player.user.getId(), this.broadcastController.playInfo.getStream().getStreamId()), new LifecycleObservedApiSubscriber(this) {
                    @Override
                    public final void onResult(Object result) {
                        BroadCastingMainActivity.this.endGuestCallById(player.user.getId());
                    }

                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        // The user is checked again because the callback may run after the slot
                        // was released and cleared.
                        if (player.user != null) {
                            BroadCastingMainActivity.this.endGuestCallById(player.user.getId());
                        }
                    }
                });
                sendRecorderGa("OnAir Recorder", "guest_end");
            } else if (player.isLoadingVisible()) {
                GuestStreamService.cancelInvitation2(new InvitationMasterRequest(player.user.getId(), this.broadcastController.playInfo.getStream().getStreamId()), new LifecycleObservedApiSubscriber(this) {
                    @Override
                    public final void onResult(Object result) {
                        BroadCastingMainActivity.this.cancelGuestCall(player.user.getId());
                    }

                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        // The invitation can no longer be cancelled, so end the guest stream instead.
                        if ((e instanceof BaseResponse) && ((BaseResponse) e).code == 400) {
                            if (player.user != null) {
                                GuestStreamService.endGuestStream(new InvitationMasterRequest(player.user.getId(), BroadCastingMainActivity.this.broadcastController.playInfo.getStream().getStreamId()), new LifecycleObservedApiSubscriber(BroadCastingMainActivity.this) {
                                    @Override
                                    public final void onResult(Object result) {
                                        if (player.user != null) {
                                            BroadCastingMainActivity.this.endGuestCallById(player.user.getId());
                                        }
                                    }

                                    @Override
                                    public final void handleUnhandledError(Throwable e) {
                                        if (player.user != null) {
                                            BroadCastingMainActivity.this.endGuestCallById(player.user.getId());
                                        }
                                    }
                                });
                                return;
                            }
                            return;
                        }
                        if (player.user != null) {
                            BroadCastingMainActivity.this.cancelGuestCall(player.user.getId());
                        }
                    }
                });
                sendRecorderGa("OnAir Recorder", "guest_invitecancel");
            } else {
                GuestStreamService.endGuestStream(new InvitationMasterRequest(player.user.getId(), this.broadcastController.playInfo.getStream().getStreamId()), new LifecycleObservedApiSubscriber(this) {
                    @Override
                    public final void onResult(Object result) {
                        BroadCastingMainActivity.this.endGuestCallById(player.user.getId());
                    }

                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        if (player.user != null) {
                            BroadCastingMainActivity.this.endGuestCallById(player.user.getId());
                        }
                    }
                });
                sendRecorderGa("OnAir Recorder", "guest_end");
            }
        }
    }

    /**
     * Stops the local collaboration before telling the server; the server result is ignored, so
     * the local state never waits on it.
     */
    final void leaveGuestCall() {
        this.broadcastController.stopCollaboBroadcasting();
        GuestStreamService.endGuestStream(new InvitationMasterRequest(this.broadcastController.userView.getId(), this.broadcastController.playInfo.getStream().getStreamId()), new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void onResult(Object result) {
            }

            @Override
            public final void handleUnhandledError(Throwable e) {
            }
        });
    }

    /**
     * A guest counts as speaking only when its channel is received and loading is shown; the
     * result then comes from the controller's live-container call.
     */
    private boolean isGuestSpeaking(int guestIndex) {
        CollaboViewController p = this.guestCallManager.peek(guestIndex);
        if (p == null || p.channelKey < 0 || !p.isLoadingVisible()) {
            return false;
        }
        return p.hideLiveContainer();
    }

    /**
     * Called when a channel stops; the slot falls back to its loading state rather than being
     * released.
     */
    public final void stopGuestCall(int channelKey) {
        CollaboViewController p = this.guestCallManager.findByChannelKey(channelKey);
        if (p != null) {
            p.showLoading();
        }
    }

    public final void showLoadingSubtext(Boolean needShow) {
        BroadCastingReadyToStartFragment broadCastingReadyToStartFragment = (BroadCastingReadyToStartFragment) this.fragmentManager.findFragmentByTag(BroadCastingReadyToStartFragment.TAG);
        if (broadCastingReadyToStartFragment != null) {
            broadCastingReadyToStartFragment.showLoadingSubtextChannelText(needShow);
        }
    }

    /**
     * Never returns null: a missing controller, missing URL info or any exception while reading it
     * gives an empty string.
     */
    public final String getCurrentStreamId() {
        String streamId = null;
        try {
            if (!(this.broadcastController == null || this.broadcastController.urlInfo == null)) {
                streamId = this.broadcastController.getStreamingUrlInfo().getStreamId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (streamId == null) {
            return "";
        }
        return streamId;
    }

    @Override
    public final void logPreviewEvent(String action) {
        sendRecorderGa("Preview Recorder", action);
    }

    @Subscribe
    public void forceStopBroadCasting() {
        if (!this.broadcastController.isEnded() && !isChannelBroadcast()) {
            disconnectGuests();
        }
    }

    @Subscribe
    public void onBaseProfileDialogFragmentEvent(BaseProfileDialogFragment.ProfileEvent event) {
        if (event.type == BaseProfileDialogFragment.ProfileEvent.EventType.OPENED) {
            this.commentInput.hideKeyboard();
        }
    }

    @Override
    public void showStreamerProfile(String streamerId) {
        // The fixed tag prevents a second profile dialog from stacking on an open one.
        if (getSupportFragmentManager().findFragmentByTag("dialog_tag_user_profile") == null && streamerId != null) {
            if (isKeyboardVisible()) {
                this.commentInput.hideKeyboard();
            }
            // The eighth flag is true only when the stream's streamer is fully known and differs
            // from the requested id; any missing link in that chain yields false. State loss is
            // allowed so the dialog can be added even after state has been saved.
            getSupportFragmentManager().beginTransaction().add(StreamerProfileDialogFragment.newInstance(streamerId, getCurrentStreamId(), true, LineCastApp.isCurrentUser(streamerId), false, this.checkScheduleView != null, false, (this.broadcastController == null || this.broadcastController.getPlayInfo() == null || this.broadcastController.getPlayInfo().getStream() == null || this.broadcastController.getPlayInfo().getStream().getStreamer() == null || streamerId.equalsIgnoreCase(this.broadcastController.getPlayInfo().getStream().getStreamer().getId())) ? false : true, false, this.pkManager.pkInfoView != null, false), "dialog_tag_user_profile").commitAllowingStateLoss();
        }
    }

    public final BroadCastingSelectChannelFragment getSelectChannelFragment() {
        if (this.currentFragment == null || !(this.currentFragment instanceof BroadCastingSelectChannelFragment)) {
            return null;
        }
        return (BroadCastingSelectChannelFragment) this.currentFragment;
    }

    public final void updatePollWindow(long beginTs, long endTs, long pollId) {
        getPollWindow().onPollingPollReceived(beginTs, endTs, pollId);
    }

    /**
     * Created lazily on first use; later calls reuse the same manager and refresh its stream id,
     * since the id may not exist yet when the manager is first built.
     */
    public final PollWindowManager getPollWindow() {
        if (this.pollWindow == null) {
            this.pollWindow = new PollWindowManager(this.menuFragment, PollHostType.RECORDER, getCurrentStreamId(), this.eventBus);
            this.pollWindow.popupBlocker = new PollWindowManager.PopupBlocker() {
                @Override
                public final boolean isBlocked() {
                    // Popups are blocked whenever archiving is disabled.
                    return !BroadCastingMainActivity.this.isArchivingEnabled;
                }
            };
        }
        return this.pollWindow.updateStreamId(getCurrentStreamId());
    }

    /**
     * Channel broadcasts are recognised by a present schedule check and are tracked under their
     * own screen name.
     */
    public final String getOnAirScreenName() {
        if (this.checkScheduleView != null) {
            return "Recorder_Onair_Channel";
        }
        return "Recorder_Onair";
    }

    @Subscribe
    public void onPollEvent(PollWindowManager.PollEvent event) {
        String screenName = getOnAirScreenName();
        if (event.type == PollWindowManager.PollEvent.Type.CREATE) {
            LineCastApp.getEventTracker().trackEvent(screenName, "Poll_Create");
        } else if (event.type == PollWindowManager.PollEvent.Type.CLICK) {
            LineCastApp.getEventTracker().trackEvent(screenName, "Poll_Click");
        } else if (event.type == PollWindowManager.PollEvent.Type.SELECT_YESNO) {
            LineCastApp.getEventTracker().trackEvent(screenName, "Poll_TypeSelect", "Type_Yesno");
        } else if (event.type == PollWindowManager.PollEvent.Type.SELECT_LIKE) {
            LineCastApp.getEventTracker().trackEvent(screenName, "Poll_TypeSelect", "Type_Like");
        } else if (event.type == PollWindowManager.PollEvent.Type.SELECT_GENERAL) {
            LineCastApp.getEventTracker().trackEvent(screenName, "Poll_TypeSelect", "Type_General");
        } else if (event.type == PollWindowManager.PollEvent.Type.VOTE_YESNO) {
            LineCastApp.getEventTracker().trackEvent(screenName, "Poll_Vote", "Type_Yesno");
        } else if (event.type == PollWindowManager.PollEvent.Type.VOTE_LIKE) {
            LineCastApp.getEventTracker().trackEvent(screenName, "Poll_Vote", "Type_Like");
        } else if (event.type == PollWindowManager.PollEvent.Type.VOTE_GENERAL) {
            LineCastApp.getEventTracker().trackEvent(screenName, "Poll_Vote", "Type_General");
        } else if (event.type == PollWindowManager.PollEvent.Type.HIDE_CLOSE) {
            // The close button is only toggled for non-channel broadcasts.
            if (this.statusFragment != null && this.checkScheduleView == null) {
                this.statusFragment.setCloseButtonVisible(false);
            }
        } else if (event.type != PollWindowManager.PollEvent.Type.SHOW_CLOSE) {
        } else {
            if (this.statusFragment != null && this.checkScheduleView == null) {
                this.statusFragment.setCloseButtonVisible(true);
            }
        }
    }

    @Subscribe
    public void onDecorateEvent(BroadCastingStampMenuFragment.StampEvent event) {
        String screenName = getOnAirScreenName();
        if (event.type == BroadCastingStampMenuFragment.StampEvent.StampEventType.DEFAULT) {
            LineCastApp.getEventTracker().trackEvent(screenName, "Textstamp_Create");
        } else if (event.type == BroadCastingStampMenuFragment.StampEvent.StampEventType.OTHER) {
            LineCastApp.getEventTracker().trackEvent(screenName, "Stamp_Create");
        } else if (event.type == BroadCastingStampMenuFragment.StampEvent.StampEventType.TEXT) {
            LineCastApp.getEventTracker().trackEvent(screenName, "Textstamp_TypeSelect", event.resourceId);
        } else if (event.type == BroadCastingStampMenuFragment.StampEvent.StampEventType.STAMP) {
            LineCastApp.getEventTracker().trackEvent(screenName, "Stamp_TypeSelect", event.resourceId);
        }
    }

    /**
     * Reverses the fade-out done when the pledge register screen opens; the second overlay is
     * restored only for overlay index 0, matching the views hidden there.
     */
    private void showOverlay() {
        PledgeRegisterFragment.close(getSupportFragmentManager());
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.broadcasting_overlay_fade_in_anim);
        this.contentLayout.setAnimation(animation);
        this.contentLayout.setVisibility(0);
        if (this.overlayIndex == 0) {
            View secondOverlay = findViewById(R.id.container_overlay_view2);
            secondOverlay.setAnimation(animation);
            secondOverlay.setVisibility(0);
        }
    }

    @Subscribe
    public void onMissionSelectFragmentEvent(OngoingSelectionFragment.Event event) {
        // Pledge and ranking actions are ignored while the filter sticker or category panel is
        // showing.
        if ((this.filterStickerFragment == null || !this.filterStickerFragment.isFilterStickerShowing()) && (this.categoryFragment == null || !this.categoryFragment.isCategoryShowing())) {
            switch (event.type) {
                case PLEDGE:
                    // Fast repeated taps are dropped so the register screen is not opened twice.
                    if (!FastClickGuard.isFastClick()) {
                        Animation animation = AnimationUtils.loadAnimation(this, R.anim.broadcasting_overlay_fade_out_anim);
                        if (this.overlayIndex == 0) {
                            View secondOverlay = findViewById(R.id.container_overlay_view2);
                            secondOverlay.setAnimation(animation);
                            // Visibility 4 hides the overlay but keeps its layout space, so
                            // showOverlay can restore it in place.
                            secondOverlay.setVisibility(4);
                        }
                        this.contentLayout.setAnimation(animation);
                        this.contentLayout.setVisibility(4);
                        this.commentInput.hideKeyboard();
                        PledgeRegisterFragment.show(getSupportFragmentManager(), R.id.container_category_area);
                        return;
                    }
                    return;
                case PLEDGES:
                    if (!FastClickGuard.isFastClick()) {
                        PageNavigator.openRankingEventList(this);
                        return;
                    }
                    return;
                case RANKING_EVENT:
                    PageNavigator.openRankingEvent(this, LineCastApp.getSession().getUserId(), ((RankingEventInfoView) event.item).getEventInfo().getId());
                    return;
                case JOIN_RANKING_EVENT:
                    new StreamerTinyView(LineCastApp.getSession().getUserId(), LineCastApp.getSession().getUserName(), LineCastApp.getSession().getProfileImageUrl(), "", 0, 0, Gender.NONE, "", new EquipItemView(0L, 0L, 0L), 0L, false, 10, StreamerType.PERSONAL, "", "");
                    ((RankingEventInfoView) event.item).getEventInfo();
                    return;
                case SELECT_PLEDGE:
                    PledgeInfoView pledgeInfoView = (PledgeInfoView) event.item;
                    // A null pledge clears the registration id.
                    this.broadcastController.registrationId = pledgeInfoView == null ? null : Long.valueOf(pledgeInfoView.getPledgeId());
                    return;
                default:
                    return;
            }
        }
    }

    @Subscribe
    public void onMissionRegisterFragmentEvent(PledgeRegisterFragment.PledgeEvent event) {
        if (event.type == PledgeRegisterFragment.PledgeEvent.PledgeEventType.Close) {
            showOverlay();
        }
    }

    @Subscribe
    public void onPledgeFloatingLayerEvent(PledgeFloatingLayer.PledgeEffectEvent event) {
        int effectType = PledgeFloatingLayer.PledgeEffectEvent.EffectType.COMPLETED;
    }

    @Subscribe
    public void onPledgeOngoingIconItemEvent(PledgeOngoingIconViewHolder.IconItemEvent pe) {
        handlePledgeOngoingTap();
    }

    @Subscribe
    public void onRankingEventOngoingIconItemEvent(RankingEventOngoingIconViewHolder.RankingEventAction action) {
        switch (action.type) {
            case JOIN:
            default:
                return;
        }
    }

    final PledgeInfoView getPledgeInfo() {
        return this.broadcastController.playInfo != null ? this.broadcastController.playInfo.getPledge() : null;
    }

    /**
     * Poll overlay and on-air info follow whether the pager has any pages; with no pages the
     * overlay is always hidden and no info is bound.
     */
    public final void updateOnAirInfo(@Nullable OnAirInfoView onAirInfoView, @Nullable Integer playMode) {
        boolean visible = this.pagerAdapter.getCount() > 0;
        if (isOverlayActive()) {
            setPollOverlayVisible(visible);
        }
        if (visible) {
            if (onAirInfoView != null) {
                setRankingUsers(onAirInfoView.getEventStat());
            }
            bindOnAirInfo(onAirInfoView, playMode);
            return;
        }
        setPollOverlayVisible(false);
    }

    final void setPollOverlayVisible(boolean isVisible) {
        if (this.overlayView != null) {
            // 8 removes the overlay from layout, unlike the 4 used elsewhere.
            this.overlayView.setVisibility(isVisible ? 0 : 8);
        }
    }

    private void setPagerVisible(boolean visible) {
        // With an empty adapter the pager and indicator are left untouched.
        if (this.viewPager != null && this.pagerAdapter.getCount() != 0) {
            if (visible) {
                this.viewPager.setVisibility(0);
                // The indicator shows only when there is more than one page; a single page keeps
                // it hidden but in place.
                this.pageIndicator.setVisibility(this.pagerAdapter.getCount() > 1 ? 0 : 4);
                return;
            }
            this.viewPager.setVisibility(4);
            this.pageIndicator.setVisibility(4);
        }
    }
}
