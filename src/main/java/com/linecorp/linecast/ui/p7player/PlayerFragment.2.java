/*
 * Runs one page of the stream player: it reacts to bus events, header taps and model
 * notifications, and turns them into UI changes, chat reconnects, join and leave requests, follow
 * actions and bookmark edits. Shared bus events reach every instance, so nearly every handler
 * first checks isActivePlayer and drops the event otherwise. The keyboard handler changes overlay
 * visibility on every instance, but only the active, alive one resizes the chat and gradation
 * layers. Login events rejoin the stream, reconnect chat, refresh the follow button and reload the
 * flying message count. The gift list observer refreshes play info and the gift button, and it
 * skips repeat UserAppDataView updates whose VIP flag has not changed.
 */
package com.linecorp.linecast.ui.p7player;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.analytics.label.ClickLogger;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.apiservice.InventoryService;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.clock.UserAppDataNotifier;
import com.linecorp.linecast.event.app.LoginEvent;
import com.linecorp.linecast.event.app.OutsideClickEvent;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.ArchiveState;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ChatEventListener;
import com.linecorp.linecast.p7chat.ChatEventListener2;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.Checkable2;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.listing.itemview.ActiveViewerItem;
import com.linecorp.linecast.ui.common.listing.itemview.FanRankingItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeOngoingFanItem;
import com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.p7player.bookmark.PlayerExtendSeekBar;
import com.linecorp.linecast.ui.p7player.dialog.RankingDialogs;
import com.linecorp.linecast.ui.p7player.dialog.profile.FollowableProfileDialog;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.event.ClosePlayerEvent;
import com.linecorp.linecast.ui.p7player.event.ReloadPlayerEvent;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.player.gift.PremiumGiftInputFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.KeyboardDetector;
import com.linecorp.linecast.util.LoginUtils;
import com.linecorp.linecast.util.ThrottleGate;
import com.linecorp.linecast.util.TimeFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import rx.g_2;

public class PlayerFragment extends BaseFragment implements ArchiveState.Listener, ArchiveHost,
        ChatEventDispatcher.Listener, ChatEventListener, ChatEventListener2,
        CommonPlayerFragment.PlaybackCallback, Checkable2, UpcomingListFragment.Listener,
        VerticalLoopViewPager.TouchEventSkipChecker, CommentInputView.Listener,
        ToggleController.ToggleListener, StreamerProfileDialogFragment.StreamerActionListener,
        ViewerProfileDialogFragment.ProfileActionListener, GiftContainerFragment.GiftContainerListener,
        StreamStatusWatcher.Listener, VipUserListFragment.OnVipListClosedListener {

    /**
     * Appends the hex identity hash, so log lines from several player instances can be told apart;
     * a hashCode of 255 gives "PlayerFragment_ff".
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());
    /**
     * Null until play info is loaded; the streamer icon, follow and login handlers check it before
     * reading the stream.
     */
    @Nullable
    ViewerPlayInfoView playInfo;

    /**
     * Updated with the formatted seek position when a seek from the extended seek bar ends.
     */
    @Bind(R.id.current_position)
    TextView currentPositionView;

    @Bind(R.id.seekbar)
    PreviewSeekBar seekbar;

    /**
     * Set to the keyboard event height while the keyboard shows and restored to MATCH_PARENT when
     * it hides, in step with chatGroup.
     */
    @Bind(R.id.player_gradation_group)
    View gradationGroup;

    @Bind(R.id.chat_content)
    View chatGroup;

    /**
     * Paused and resumed around seeks; its prepared flag is reset after a Facebook login.
     */
    CommonPlayerFragment commonPlayer;
    Bitmap thumbnail;
    Boolean pendingFlag;

    /**
     * Its header visibility decides whether the placard and entrance messages come back when the
     * keyboard hides.
     */
    @NonNull
    HeaderViewController headerController;
    public BroadCastingStatusNotificationFragment broadcastStatusFragment;
    PlayerContainerFragment.PlayerArguments containerListener;

    private RecyclingPagerAdapter<Object> pager;
    public ActiveViewerManager chatController2;

    View contentView2;

    private boolean guestCallTracked = false;
    /**
     * Read only in the fallback branch of onLoginEvent, where it decides whether join requests
     * still go out.
     */
    boolean waitingForLogin = false;
    /**
     * True while the keyboard shows and false once it hides; the value is later copied to set the
     * premium gift text cursor.
     */
    private boolean bufferingErrorShown = false;
    private boolean focusCommentOnResume = false;
    @Nullable
    String downloadBasePath;

    /**
     * Forwards every notification, with its argument unchanged, to the placard controller.
     */
    private Observer playerObserver = new Observer() {
        @Override
        public final void update(final Observable observable, final Object arg) {
            getPlacardController().update(observable, arg);
        }
    };
    private boolean dialogShown = false;
    private boolean canRestoreForFlowView = false;
    private boolean isChatVisible = false;
    /**
     * Overwritten with the integer result of the flying message count call after login; a failed
     * call leaves the old value.
     */
    private int flyingMessageCount = 0;
    private boolean isCommonPlayerFocused = false;

    /**
     * Last UserAppDataView seen by giftListObserver, kept only to notice changes in VIP status.
     */
    private UserAppDataView userAppData = null;

    /**
     * One gate shared by the bookmark edit and bookmark save taps, so a tap on either blocks both
     * while its value is TRUE.
     */
    final ThrottleGate<Boolean> booleanSubject = new ThrottleGate<>();

    File cacheFile = null;
    private PromptlyStatsManager watchLogger;

    /**
     * Holds the keyboard, player and list item subscriber methods; the bus calls them only once
     * this object is registered.
     */
    private Object keyboardEventHandler = new Object() {
        // Set when a seek starts and cleared after playback resumes, so it is true only between a
        // START and a STOP event.
        private boolean wasPlayingBeforeSeek = false;

        @Subscribe
        public final void onKeyboardEvent(final KeyboardDetector.KeyboardState event) {
            // These visibility changes run before the active and alive checks, so every instance
            // hides or restores its overlays; hidden flag 4 is added here and removed on hide.
            if (event.isShowing) {
                bufferingErrorShown = true;
                getPollWindow().addHiddenFlag(4);
                setPnrIconVisible(false);
                getPlacardController().hide();
                hideEntranceMessages();
                onKeyboardShown();
                showFlyingLayout();
            } else {
                bufferingErrorShown = false;
                getPollWindow().removeHiddenFlag(4);
                // The icon comes back only when the header is visible and pledge or ranking info
                // exists; a visible header with neither leaves the icon as it was.
                if (isHeaderVisible()) {
                    if (getPledgeInfo() != null || getRankingEventInfo() != null) {
                        setPnrIconVisible(true);
                    }
                } else {
                    setPnrIconVisible(false);
                }
                // Without the header the flying layout is hidden instead of restoring the placard
                // and entrance messages.
                if (headerController.isHeaderVisible()) {
                    getPlacardController().show();
                    showEntranceMessages();
                } else {
                    hideFlyingLayout();
                }
                onKeyboardHidden();
            }
            // Steps below change shared layout and focus, so they run only for the active, alive
            // instance while no gift panel shows.
            if (!isActivePlayer()) {
                return;
            }
            if (!ComponentUtils.isFragmentAlive(PlayerFragment.this)) {
                return;
            }

            if (isGiftShowing()) {
                return;
            }
            // With a premium gift input open, the keyboard only toggles that input's cursor and
            // returns before any layout is resized.
            GiftContainerFragment giftFragment = findGiftFragment();
            if (giftFragment != null) {
                PremiumGiftInputFragment giftInputFragment = PremiumGiftInputFragment.findFragment(giftFragment.getChildFragmentManager());
                if (giftInputFragment != null) {
                    boolean keyboardShown = bufferingErrorShown;
                    if (ComponentUtils.isFragmentAlive(giftInputFragment)) {
                        giftInputFragment.giftText.setCursorVisible(keyboardShown);
                    }
                    return;
                }
            }

            applyKeyboardState(event.isShowing);

            // Gift messages in live chat stay hidden for as long as the keyboard is showing.
            if (getChatFragment() instanceof LiveChatFragment) {
                ((LiveChatFragment) getChatFragment()).setGiftMessagesHidden(event.isShowing);
            }
            // Takes event.height while the keyboard shows and MATCH_PARENT otherwise; with height
            // 800 the layer becomes 800. setLayoutParams is called even when the height is
            // unchanged.
            ViewGroup.LayoutParams layoutParams = gradationGroup.getLayoutParams();
            if (layoutParams != null) {
                final int newHeight = event.isShowing ? event.height : ViewGroup.LayoutParams.MATCH_PARENT;
                if (newHeight != layoutParams.height) {
                    layoutParams.height = newHeight;
                }
                gradationGroup.setLayoutParams(layoutParams);
            }

            // Same sizing rule as the gradation layer, so chat and gradation always keep the same
            // height.
            layoutParams = chatGroup.getLayoutParams();
            if (layoutParams != null) {
                final int newHeight = event.isShowing ? event.height : ViewGroup.LayoutParams.MATCH_PARENT;
                if (newHeight != layoutParams.height) {
                    layoutParams.height = newHeight;
                }
                chatGroup.setLayoutParams(layoutParams);
            }
        }


        @Subscribe
        public final void onClosePlayerEvent(ClosePlayerEvent event) {
            if (!isActivePlayer()) {
                return;
            }
            // With skipLeave set, no leave requests go out and no refresh is posted; otherwise the
            // refresh follows after 100L, unlike the header close, which posts with 0L.
            if (!event.skipLeave) {
                sendLeaveRequests();

                postDelayedRefresh(100L);
            }
        }

        @Subscribe
        public final void onReloadPlayerEvent(ReloadPlayerEvent event) {
            if (!isActivePlayer()) {
                return;
            }
            // The chat client reconnects only if it is disconnected, and the preview player is set
            // up again afterwards.
            onReloadPlayer();

            Fragment fragment = getChatFragment();
            if (fragment != null && fragment instanceof LiveChatFragment) {
                LiveChatFragment chatFragment = (LiveChatFragment) fragment;
                if (!chatFragment.chatClient.isConnected()) {
                    chatFragment.connect(false);
                }
            }

            initPreviewPlayer();
        }

        @Subscribe
        public final void onChatBackgroundClickEvent(OutsideClickEvent event) {
            if (!isActivePlayer()) {
                return;
            }
            toggleControls();
        }

        @Subscribe
        public final void onAcviveViewerItemEvent(ActiveViewerItem.ActiveViewerEvent event) {
            if (!isActivePlayer()) {
                return;
            }

            // Opens the profile by hashed id with a BlockRequest that has no second value.
            User clickedUser = event.user;
            AppLogger.debug(logTag, "onAcviveViewerItemEvent:" + event.user.getDisplayName());
            showViewerProfile(clickedUser.getHashedId(), new BlockRequest(clickedUser.getHashedId(), null));
            sendActionLog(getLogLabel(), "active_user_icon");

            // A positive rank goes straight to the launch tracker with the TopSender label; rank 0
            // or below uses trackClick with the Viewer label.
            if (event.rank > 0) {
                String screenName = getScreenName();
                LineCastApp.getEventTracker().logActionWithTarget(screenName, "UserPopup_Click", "TopSender_ActiveViewer");
            } else {
                trackClick("UserPopup_Click", "Viewer_ActiveViewer");
            }
        }

        @Subscribe
        public final void onBaseProfileDialogFragmentEvent(FollowableProfileDialog.ProfileEvent profileEvent) {
            if (!isActivePlayer()) {
                return;
            }
            // Only VALUE profile events close the comment input; other types are ignored.
            if (profileEvent.type == FollowableProfileDialog.ProfileEvent.ProfileEventType.VALUE) {
                hideCommentInput();
            }
        }

        @Subscribe
        public final void onLoginEvent(final LoginEvent loginEvent) {
            // Covers a missing playInfo, an inactive player or a failed login. Even then, when
            // waitingForLogin is set it joins, reconnects chat with true, fetches the block list
            // and reloads the flying message count, and it returns in both cases.
            if (playInfo == null || !isActivePlayer() || !loginEvent.success) {
                if (waitingForLogin) {
                    sendJoinRequests();
                    Fragment fragment = getChatFragment();
                    if (fragment != null && fragment instanceof LiveChatFragment) {
                        ((LiveChatFragment) fragment).connect(true);
                        ViewerBlockListManager.getInstance().fetchBlockList(false);
                    }
                    // The Object overload casts the response to ResultContainer and its result to
                    // Integer; the Throwable overload is empty, so errors keep the previous count.
                    g_2 responseCallback = new g_2() {
                        @Override
                        public final void b(final Object apiResult) {
                            ResultContainer response = (ResultContainer) apiResult;
                            flyingMessageCount = (Integer) response.getResult();
                        }

                        @Override
                        public final void b(Throwable throwable) {
                        }
                    };
                    InventoryService.getFlyingMessageCount2(responseCallback);
                }
                return;
            }

            // Reached only for a successful login on the active player with play info loaded.
            sendJoinRequests();

            StreamFollowingView stream = playInfo.getStream();
            StreamerFollowingView streamer = stream.getStreamer();
            // Viewers who own the stream get an error dialog that closes the screen while it is on
            // air; for an ended stream only the follow button is hidden.
            if (LineCastApp.isCurrentUser(streamer.getId())) {
                if (stream.isOnAir()) {
                    DialogHelper.showMessage(getContext(),
                            getString(R.string.player_error_watch_myself),
                            (Runnable) () -> AppNavigator.closeScreen(getActivity()));
                } else {
                    headerController.setFollowButtonVisible(false);
                }
            } else {
                Fragment fragment_ = getChatFragment();

                if (fragment_ != null && fragment_ instanceof LiveChatFragment) {
                    ((LiveChatFragment) fragment_).connect(true);
                    ViewerBlockListManager.getInstance().fetchBlockList(false);
                }
                // The follow button is shown only when the viewer does not already follow, and the
                // same flag is copied into the streamer model.
                StreamerService.fetchProfile(streamer.getId(), new ApiCallback3(PlayerFragment.this) {
                    @Override
                    public final void onSuccess(final Object response) {
                        boolean following = ((StreamerHomeView) ((ResultContainer) response).getResult()).isFollowing();
                        headerController.setFollowButtonVisible(!following);
                        streamer.setFollowing(following);
                    }
                });

                g_2 responseCallback = new g_2() {
                    @Override
                    public final void b(final Object apiResult) {
                        ResultContainer response = (ResultContainer) apiResult;
                        flyingMessageCount = (Integer) response.getResult();
                    }

                    @Override
                    public final void b(Throwable throwable) {
                    }
                };
                InventoryService.getFlyingMessageCount2(responseCallback);
                // After a Facebook login the player's prepared flag is cleared, provided the
                // player exists.
                if (loginEvent != null && loginEvent.snsType == SnsType.FACEBOOK) {
                    if (commonPlayer != null) {
                        commonPlayer.prepared = false;
                    }
                }
            }
        }

        @Subscribe
        public final void onFanRankingItemEvent(FanRankingItem.FanRankingItemEvent event) {
            if (!isActivePlayer()) {
                return;
            }
            onFanRankingItemClick(event.fan);
        }

        @Subscribe
        public final void onPledgeOngoingFanItemEvent(PledgeOngoingFanItem.PledgeOngoingFanItemEvent event) {
            if (!isActivePlayer()) {
                return;
            }
            String userId = event.fan.getUserId();
            showViewerProfile(userId, new BlockRequest(userId, null));
        }

        @Subscribe
        public final void onPlayerExtendSeekBarEvent(PlayerExtendSeekBar.SeekEvent event) {
            if (!isActivePlayer()) {
                return;
            }
            // START records whether playback was running and pauses it. STOP casts the position to
            // int, updates the label, seek bar and player, and then resumes only if playback had
            // been running.
            if (event.type == PlayerExtendSeekBar.SeekEvent.SeekEventType.START) {
                wasPlayingBeforeSeek = commonPlayer.isPlaying();
                if (wasPlayingBeforeSeek) {
                    commonPlayer.pausePlayer2();
                }
                onSeekStarted();
            } else if (event.type == PlayerExtendSeekBar.SeekEvent.SeekEventType.STOP) {
                int progress = (int) event.position;
                currentPositionView.setText(TimeFormatter.format(progress));
                seekbar.setProgress(progress);
                PlayerFragment.this.onPlayerSeek(progress);
                if (wasPlayingBeforeSeek) {
                    commonPlayer.resumePlayer2();
                    wasPlayingBeforeSeek = false;
                }
            }
        }
    };

    /**
     * Turns header taps into actions on the active player; every case returns from the switch.
     */
    private Object headerEventHandler = new Object() {
        @Subscribe
        public final void onHeaderEvent(HeaderViewController.HeaderEvent headerEvent) {
            if (!isActivePlayer()) {
                return;
            }
            // Starts true and becomes false only when leaving radio mode; only RADIO_SWITCH passes
            // it on to setControlsEnabled2.
            boolean disableControl = true;
            switch (headerEvent.type) {
                case STREAMER_ICON:
                    // The profile opens only with play info loaded and no fragment tagged
                    // dialog_tag_channel_profile present, so repeated taps never stack dialogs.
                    if (!(playInfo == null || getChildFragmentManager().findFragmentByTag("dialog_tag_channel_profile") != null)) {
                        PlayerFragment.this.showStreamerProfile(playInfo.getStream().getStreamer().getId());
                        sendActionLog(getLogLabel(), "streamer_icon");
                        trackClick("UserPopup_Click", "Streamer");
                        return;
                    }
                    return;
                case CHANNEL:
                    openChannel();
                    trackClick("UserPopup_Click", "Channel");
                    return;
                case CLOSE:
                    // During a guest call, close asks to stop the call; in bookmark edit mode it
                    // asks before leaving unsaved edits; otherwise it posts a refresh with no
                    // delay and stores the player for picture-in-picture.
                    GuestCallFragment guestCall = GuestCallFragment.findGuestCall(PlayerFragment.this);
                    if (guestCall != null) {
                        showStopGuestDialog();
                    } else if (!isBookmarkEditMode()) {
                        postDelayedRefresh(0L);
                        storePlayerForPip();
                    } else {
                        confirmLeaveWithoutSaving();
                    }
                    return;
                case RUBY_HEART:
                    // Ranking opens only while the stream is on air; this case reads playInfo
                    // without the null check that other cases use.
                    if (!playInfo.getStream().isOnAir()) {
                        return;
                    }
                    AppLogger.debug(logTag, "onClickEarnContainer");
                    RankingDialogs.showRankingDialog(PlayerFragment.this, playInfo.getStream().getStreamId(), false);
                    sendActionLog(getLogLabel(), "ruby_heart");
                    trackClick("FanRanking_Click", (String) null);
                    return;
                case FOLLOW:
                    // The parent is cast to PlayerContainerFragment, and a program id makes the
                    // tap follow the channel instead of the streamer.
                    boolean isChannel = ((PlayerContainerFragment) getParentFragment()).hasProgramId();
                    if (LoginUtils.isLoggedIn()) {
                        if (isChannel) {
                            followChannel();
                            trackClick("Channel_Follow_Click", (String) null);
                            return;
                        }
                        if (playInfo == null) {
                            AppLogger.error("Can't follow streamer. playInfoView is null.");
                            return;
                        }
                        AppLogger.debug(logTag, "onClickFollow");
                        followStreamer();
                        trackClick("Streamer_Follow_Click", (String) null);
                        return;
                    }
                    // Without login, the Runnable given to showLogin logs with buildLabel(null,
                    // true), while the trackClick right after uses buildLabel(null, false).
                    LoginUtils.showLogin(getActivity(),
                            (Runnable) () -> {
                                if (isChannel) {
                                    logClickEvent("Channel_Follow_Click", ClickLogger.buildLabel(null, true), null);
                                } else {
                                    logClickEvent("Streamer_Follow_Click", ClickLogger.buildLabel(null, true), null);
                                }
                            });
                    if (isChannel) {
                        trackClick("Channel_Follow_Click",
                                ClickLogger.buildLabel(null, false));
                        return;
                    } else {
                        trackClick("Streamer_Follow_Click", ClickLogger.buildLabel(null, false));
                        return;
                    }
                case RADIO_SWITCH:
                    GuestCallFragment guestCall2 = GuestCallFragment.findGuestCall(PlayerFragment.this);
                    if (guestCall2 != null) {
                        // Works only during a guest call. Leaving radio mode posts
                        // VideoMode_Click. Entering it hides the face and mouth overlays with
                        // View.INVISIBLE, hides the sticker panel and posts AudioMode_Click.
                        if (guestCall2.yukiLiveService.isRadioMode()) {
                            guestCall2.yukiLiveService.setRadioMode(false, null);
                            EventBus.getDefault().post(new UserPopupEvent("VideoMode_Click", null, null));
                            disableControl = false;
                        } else {
                            guestCall2.faceDetectView.setVisibility(4);
                            guestCall2.mouthOpenView.setVisibility(4);
                            guestCall2.filterStickerFragment.hide();
                            guestCall2.setRadioModeViews(true);
                            // A cover bitmap is captured from the image container and cropped to
                            // 16:9 only when none exists, so later switches reuse the first
                            // capture.
                            if (guestCall2.previewBitmap == null) {
                                AppLogger.warn("GuestCallFragment", "coverBitmap == null");
                                guestCall2.previewBitmap = GuestCallFragment.cropToAspect16x9(BitmapUtils.fromView(guestCall2.guestCallImageViewContainer));
                                guestCall2.guestCallImageViewContainer.setVisibility(4);
                            }
                            guestCall2.yukiLiveService.setRadioMode(true, guestCall2.previewBitmap);
                            EventBus.getDefault().post(new UserPopupEvent("AudioMode_Click", null, null));
                        }
                        PlayerFragment.this.setControlsEnabled2(disableControl);
                        sendActionLog(getLogLabel(), "radio_switch");
                        return;
                    }
                    return;
                case STOP_GUEST_CALL:
                    showStopGuestDialog();
                    return;
                case BOOKMARK_EDIT: {
                    PlayerFragment fragment = PlayerFragment.this;
                    // Ignores repeated taps while the gate is held.
                    if (!Boolean.TRUE.equals(fragment.booleanSubject.value)) {
                        // Bookmark edit hides the playback controls before turning edit mode on.
                        fragment.booleanSubject.setTemporarily(Boolean.TRUE, Boolean.FALSE, 300L);
                        fragment.setPlayerControlsVisible(false);
                        fragment.setBookmarkEditMode(true);
                    }
                    return;
                }
                case BOOKMARK_SAVE: {
                    PlayerFragment fragment = PlayerFragment.this;
                    if (!Boolean.TRUE.equals(fragment.booleanSubject.value)) {
                        fragment.booleanSubject.setTemporarily(Boolean.TRUE, Boolean.FALSE, 300L);
                        // Without an end time, playback pauses and saving waits for the confirm
                        // dialog's Runnable; otherwise the bookmark is saved at once.
                        if (fragment.hasNoBookmarkEndTime()) {
                            fragment.commonPlayer.pausePlayer2();
                            DialogHelper.showConfirm(fragment.getContext(),
                                    fragment.getString(R.string.liveglobal_createhighlights_popupdesc_createwithnoendtime),
                                    (Runnable) () -> fragment.saveBookmark(), DialogAction.defaultAction());
                            return;
                        }
                        fragment.saveBookmark();
                    }
                    return;
                }
                // Close and open both go through togglePledgeFanList, which takes false and true
                // respectively.
                case PLEDGE_FAN_LIST_CLOSE:
                    togglePledgeFanList(false);
                    return;
                case PLEDGE_FAN_LIST_OPEN:
                    togglePledgeFanList(true);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Refreshes play info and the gift button when the observed data changes, but only on the
     * active, alive instance.
     */
    private Observer giftListObserver = new Observer() {
        @Override
        public final void update(Observable observable, Object data) {
            AppLogger.debug(logTag, "giftItemListUpdate");
            if (!ComponentUtils.isFragmentAlive(PlayerFragment.this)) {
                AppLogger.debug(logTag, "giftItemListUpdate isValidLifecycle false");
                return;
            }
            if (!isActivePlayer()) {
                AppLogger.debug(logTag, "giftItemListUpdate isSelected false");
                return;
            }
            // For UserAppDataView updates, it goes on only for the first value or a change in VIP
            // status: stored false and new false stores the value and returns, while new true
            // stores it and goes on. Other observables skip this filter.
            if (observable instanceof UserAppDataNotifier && data != null && data instanceof UserAppDataView) {
                UserAppDataView userAppDataView = (UserAppDataView) data;
                if (userAppData == null || userAppDataView.isVipUser() != userAppData.isVipUser()) {
                    userAppData = userAppDataView;
                } else {
                    userAppData = userAppDataView;
                    return;
                }
            }
            // While the gift panel shows, the current playInfo is reapplied in place; otherwise
            // play info is refreshed.
            if (isGiftShowing()) {
                updatePlayInfo(playInfo);
            } else {
                PlayerFragment.this.refreshPlayInfo();
            }

            // In program mode with no play info yet, the gift button is left as it is; otherwise
            // its visibility follows isOnAir3.
            if (((PlayerContainerFragment) getParentFragment()).hasProgramId() && playInfo == null) {
                return;
            }
            setGiftButtonVisible(isOnAir3());
        }
    };
}
