/*
 * Shows one stream inside a PlayerContainerFragment and switches its playback, chat status,
 * tooltips and overlays on and off as the page is selected or deselected. onAttach creates the
 * StreamStatusManager and onDetach releases it. onCreate and onDestroy add and remove global
 * listeners in matching pairs. onCreateView binds the views, builds the tooltip chain, takes the
 * child CommonPlayerFragment and calls select when this page is active. select first tries to
 * restore a stored player and otherwise resets the views and loads channel info, while deselect
 * stops playback and clears all per-stream state; both do nothing until the views are bound.
 */
package com.linecorp.linecast.ui.p7player;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.ArchiveState;
import com.linecorp.linecast.p7chat.ChatConnectionManager;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ChatEventListener;
import com.linecorp.linecast.p7chat.ChatMessageListener;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.settings.SettingDefinitions;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.FragmentCallback;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.component.TopOneToast;
import com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.common.tooltip.TooltipManager;
import com.linecorp.linecast.ui.common.tooltip.condition.Condition;
import com.linecorp.linecast.ui.common.tooltip.condition.ViewVisibleCondition;
import com.linecorp.linecast.ui.common.tooltip.step.BookMarkStep;
import com.linecorp.linecast.ui.common.tooltip.step.DoubleTapStep;
import com.linecorp.linecast.ui.common.tooltip.step.FollowStep;
import com.linecorp.linecast.ui.common.tooltip.step.GiftStep;
import com.linecorp.linecast.ui.common.tooltip.step.GuestCallStep;
import com.linecorp.linecast.ui.common.tooltip.step.SeekBarStep;
import com.linecorp.linecast.ui.heartanim.HeartAnimator;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkBar;
import com.linecorp.linecast.ui.p7player.bookmark.PlayerExtendSeekBar;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.p7player.pip.RestorePlayerFilter;
import com.linecorp.linecast.ui.p7player.pip.StorePlayerData;
import com.linecorp.linecast.ui.placard.PlacardManager;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.AppPrefs;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The fragment implements many listener interfaces so it can hand itself directly as the callback
 * to the player, chat, profile dialogs, gift container and status manager.
 */
public class PlayerFragment extends BaseFragment implements ArchiveState.ArchiveStateListener, ArchiveHost,
        ChatEventDispatcher.ChatEventListener, ChatEventListener, ChatMessageListener, CommonPlayerFragment.PlaybackCallback,
        FragmentCallback, UpcomingListFragment.Listener, VerticalLoopViewPager.TouchEventSkipChecker,
        CommentInputView.Listener, ToggleController.ToggleListener,
        StreamerProfileDialogFragment.StreamerActionListener,
        ViewerProfileDialogFragment.ProfileActionListener, GiftContainerFragment.GiftContainerListener,
        StreamStatusManager.StreamStatusListener, VipUserListFragment.OnVipListClosedListener {

    /**
     * Set from outside; deselect clears it only when non-null.
     */
    public ActiveViewerManager activeViewerManager;
    /**
     * Found by the tag "status_notification_fragment" among the child fragments in onCreateView.
     */
    public BroadCastingStatusNotificationFragment broadcastStatusFragment;
    @Bind(R.id.btn_comment)
    View commentButton;
    @Bind(R.id.btn_gift)
    ImageButton giftButton;
    @Bind(R.id.loading_container)
    View loadingContainerView;
    @Bind(R.id.player_controller_container)
    View playerControllerContainer;
    @Bind(R.id.area_heart)
    FrameLayout areaHeart;
    @Bind(R.id.area_my_heart)
    FrameLayout areaMyHeart;
    @Bind(R.id.ended_container)
    FrameLayout endedContainer;
    @Bind(R.id.gift_content)
    View giftGroup;
    @Bind(R.id.seekbar)
    PreviewSeekBar seekbar;
    @Bind(R.id.bookmark_bar)
    BookmarkBar bookmarkBar;
    @Bind(R.id.toggle_fix_landscape)
    ToggleButton toggleFixLandscape;
    @Bind(R.id.btn_guestcall)
    View guestCallButton;
    @Bind(R.id.player_extend_seekbar)
    PlayerExtendSeekBar playerExtendSeekBar;
    @Bind(R.id.image_watermark)
    ImageView watermarkView;
    @Bind(R.id.pnr_icon_viewpager)
    ViewPager pnrIconViewPager;
    @Bind(R.id.function_button_container)
    View functionButtonContainer;
    @Bind(R.id.function_btn_group)
    View functionButtonAndLoveGroup;
    @Bind(R.id.double_tab_viewgroup)
    ViewGroup doubleTabViewGroup;
    /**
     * Supplies stream, streamId, startPosition and playHighlight; select uses it without a null
     * check, so it must be set before select runs, while onCreate tolerates null.
     */
    PlayerContainerFragment.PlayerArguments containerListener;
    /**
     * The child player found by tag in onCreateView; its callback is pointed at this fragment so
     * playback events reach it.
     */
    CommonPlayerFragment commonPlayer;
    /**
     * Created in onAttach with this fragment as listener; deselect releases it but keeps the
     * reference, while onDetach releases and nulls it.
     */
    StreamStatusManager chatController;
    @NonNull
    HeaderViewController headerController;
    @Bind(R.id.archive_play_highlight_container)
    View archivePlayHighlightContainerLtr;
    @Bind(R.id.archive_play_highlight_container_rtl)
    View archivePlayHighlightContainerRtl;
    View contentView;
    // Points to the LTR or RTL highlight container, depending on layout direction
    View archivePlayHighlightContainer;
    /**
     * A HeartAnimator attached to the two heart areas; deselect empties those areas, cancels its
     * pending runnable and zeroes its count.
     */
    private HeartAnimator adminMenuHelper;
    /**
     * The TooltipManager that holds the guide steps built in onCreateView; onDestroy checks it to
     * decide whether to save preferences.
     */
    private TooltipManager actionBinder;
    /**
     * A TopOneToast whose selected flag follows select and deselect.
     */
    private TopOneToast componentHolder;
    private boolean forcePlayUrl = false;
    private PromptlyStatsManager watchLogger;
    /**
     * When select restores a stored player, this is filled from the stored data only if it is
     * still null.
     */
    private OnAirInfoView onAirInfo;
    /**
     * Cleared at the start of select and at the end of deselect; deselect reads the streamer id
     * from it first.
     */
    @Nullable
    ViewerPlayInfoView playInfo;

    boolean chatEnabled = false;
    private boolean isLoading = false;
    private boolean hasPlayerAttached = false;
    private boolean guestCallTracked = false;

    boolean pendingRefresh = false;

    private ViewStub placardStub = null;
    /**
     * A private bus, separate from the default one; this fragment is passed to its a in onCreate
     * and to its c in onDestroy.
     */
    private EventBus eventBus = new EventBus();

    private boolean dialogShown = false;
    private Dialog adminDialog = null;
    private ToggleController chatOptions;

    private BillingBalance billingBalance = null;

    private boolean chatVisible = false;

    /**
     * Set when select restored a stored player instead of starting a normal load.
     */
    private boolean canRestoreForFlowView = false;

    private boolean isChatVisible = false;
    private boolean isPipSwitching = false;

    /**
     * Set by select on the normal load path when commonPlayer exists.
     */
    private boolean isCommonPlayerFocused = false;

    boolean isGiftShown = false;

    private boolean isPendingGiftShow = false;

    @Nullable
    String downloadBasePath;
    File cacheFile = null;
    private Dialog errorDialog = null;
    private Dialog confirmDialog = null;

    /**
     * The hex hashCode tells several instances apart in the logs, for example a hashCode of 0x1f
     * gives the tag "PlayerFragment_1f".
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());
    Bitmap thumbnail;
    View.OnLayoutChangeListener layoutChangeListener;

    private RecyclingPagerAdapter<Object> pager;
    @Bind(R.id.chat_input_view)
    CommentInputView commentInputView;

    /**
     * The status manager is created here so it exists before any view; onDetach is the matching
     * release.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        AppLogger.debug(logTag, "onAttach");

        chatController = new StreamStatusManager(getActivity(), this);
    }

    @Override
    public void onDetach() {
        AppLogger.debug(logTag, "onDetach");

        // The callback is cleared only while it still points at this fragment, so a callback that
        // another fragment has since set is left alone.
        CommonPlayerFragment player = commonPlayer;
        if (player != null && player.callback == this) {
            player.callback = null;
        }

        if (chatController != null) {
            chatController.release();
            chatController = null;
        }

        // Marks that no player is attached, as deselect does.
        hasPlayerAttached = false;

        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.debug(logTag, "onCreate");

        // Each object passed to a here is passed to c in onDestroy; keeping these calls paired
        // stops the global bus from holding on to this fragment.
        EventBus.getDefault().a(eventBusSubscriber);
        EventBus.getDefault().a(headerEventHandler);

        eventBus.a(this);

        // Adds this fragment as a listener of the shared block list manager (removed in onDestroy)
        // and sets the manager disabled.
        ViewerBlockListManager.getInstance().addListener(this);
        ViewerBlockListManager.getInstance().setEnabled(false);

        // containerListener may still be null here, in which case no image URLs are stored.
        if (containerListener != null) {
            storeImageUrls(containerListener.stream);
        }

        // The same observer watches both gifts and items, so a change to either list reaches it;
        // onDestroy removes it from both.
        GlobalConfigManager.getInstance().data.gifts.observable.addObserver(giftListObserver);
        GlobalConfigManager.getInstance().data.items.observable.addObserver(giftListObserver);
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(logTag, "onDestroy");

        ViewerBlockListManager.getInstance().removeListener(this);

        EventBus.getDefault().c(eventBusSubscriber);
        EventBus.getDefault().c(headerEventHandler);

        eventBus.c(this);

        // The non-short-circuit | evaluates every pending-change check, and preferences are saved
        // once if any guide key has a pending change or a tooltip is showing.
        if (actionBinder != null) {
            if (AppPrefs.hasPendingChange("Follow") | AppPrefs.hasPendingChange(GiftStep.key)
                    | AppPrefs.hasPendingChange(GuestCallStep.key) | actionBinder.isShowing()) {
                AppPrefs.save();
            }
        }

        releaseGradationHelper();

        recycleSuspendImage();

        GlobalConfigManager.getInstance().data.gifts.observable.deleteObserver(giftListObserver);
        GlobalConfigManager.getInstance().data.items.observable.deleteObserver(giftListObserver);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pages that are not the active player ignore rotation.
        if (!isActivePlayer()) {
            return;
        }

        updateFixLandscapeToggle();
    }

    /**
     * Hides the fix-landscape toggle in portrait and shows it in every other orientation;
     * onCreateView also calls it so the first state matches the screen.
     */
    private void updateFixLandscapeToggle() {
        final Configuration config = getResources().getConfiguration();
        AppLogger.debug(logTag, "onConfigurationChanged:" + config.orientation);
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            toggleFixLandscape.setVisibility(View.GONE);
        } else {
            toggleFixLandscape.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug(logTag, "onCreateView: " + getLiveId());

        View view = inflater.inflate(R.layout.fragment_player, container, false);
        this.contentView = view;
        ButterKnife.bind(this, view);

        // The parent is assumed to be a PlayerContainerFragment; the channel header stub is used
        // when it has a program id, otherwise the viewer header stub.
        if (((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            headerController = new HeaderViewController((ViewStub) view.findViewById(R.id.channel_header_stub));
        } else {
            headerController = new HeaderViewController((ViewStub) view.findViewById(R.id.viewer_header_stub));
        }
        // The highlight container has to be picked before the bookmark and seek bar steps below
        // use it.
        if (ViewUtils.isLayoutRtl(functionButtonContainer)) {
            this.archivePlayHighlightContainer = archivePlayHighlightContainerRtl;
        } else {
            this.archivePlayHighlightContainer = archivePlayHighlightContainerLtr;
        }

        PlayerContainerFragment parent = (PlayerContainerFragment) getParentFragment();
        // The first-page condition comes from the parent, so every step here also depends on the
        // parent's page state.
        Condition firstPageChecker = parent.firstPageChecker;

        // Each condition is created once and shared, so every step checks the same instance.
        final ActivePlayerCondition activePlayerChecker = new ActivePlayerCondition();
        final VideoOnNowCondition videoOnNowChecker = new VideoOnNowCondition();
        final VideoArchiveCondition videoArchiveChecker = new VideoArchiveCondition();
        final DoubleTapCondition doubleTapChecker = new DoubleTapCondition();
        final PermissionCondition permissionChecker = new PermissionCondition();

        // The follow guide needs the header info visible, the first page, the active player, the
        // archive check and the permission check.
        FollowStep followStep = new FollowStep(headerController.followButton, contentView);
        followStep.addCondition(new ViewVisibleCondition(headerController.headerInfoGroup));
        followStep.addCondition(firstPageChecker);
        followStep.addCondition(activePlayerChecker);
        followStep.addCondition(videoArchiveChecker);
        followStep.addCondition(permissionChecker);

        // The gift and guest call guides use the follow guide's conditions plus visibility of both
        // function button groups.
        GiftStep giftStep = new GiftStep(giftButton, contentView);
        giftStep.addCondition(new ViewVisibleCondition(functionButtonAndLoveGroup));
        giftStep.addCondition(new ViewVisibleCondition(functionButtonContainer));
        giftStep.addCondition(firstPageChecker);
        giftStep.addCondition(activePlayerChecker);
        giftStep.addCondition(videoArchiveChecker);
        giftStep.addCondition(permissionChecker);

        GuestCallStep guestCallStep = new GuestCallStep(guestCallButton, contentView);
        guestCallStep.addCondition(new ViewVisibleCondition(functionButtonAndLoveGroup));
        guestCallStep.addCondition(new ViewVisibleCondition(functionButtonContainer));
        guestCallStep.addCondition(firstPageChecker);
        guestCallStep.addCondition(activePlayerChecker);
        guestCallStep.addCondition(videoArchiveChecker);
        guestCallStep.addCondition(permissionChecker);

        // The bookmark and seek bar guides use the on-now check instead of the archive and
        // permission checks, and both require the highlight container to be visible.
        BookMarkStep bookMarkStep = new BookMarkStep(archivePlayHighlightContainer, contentView);
        bookMarkStep.addCondition(new ViewVisibleCondition(archivePlayHighlightContainer));
        bookMarkStep.addCondition(videoOnNowChecker);
        bookMarkStep.addCondition(firstPageChecker);
        bookMarkStep.addCondition(activePlayerChecker);

        SeekBarStep seekBarStep = new SeekBarStep(playerControllerContainer, contentView);
        seekBarStep.addCondition(new ViewVisibleCondition(archivePlayHighlightContainer));
        seekBarStep.addCondition(videoOnNowChecker);
        seekBarStep.addCondition(firstPageChecker);
        seekBarStep.addCondition(activePlayerChecker);

        // The double-tap guide also has its own DoubleTapCondition and no visibility check.
        DoubleTapStep doubleTapStep = new DoubleTapStep(doubleTabViewGroup, contentView);
        doubleTapStep.addCondition(videoOnNowChecker);
        doubleTapStep.addCondition(firstPageChecker);
        doubleTapStep.addCondition(activePlayerChecker);
        doubleTapStep.addCondition(doubleTapChecker);

        // The steps are appended in a different order from their construction: guest call comes
        // before gift.
        actionBinder = new TooltipManager(getContext());
        actionBinder.append(followStep);
        actionBinder.append(guestCallStep);
        actionBinder.append(giftStep);
        actionBinder.append(doubleTapStep);
        actionBinder.append(seekBarStep);
        actionBinder.append(bookMarkStep);

        // The pager adapter wraps pnrIconAdapter and is given R.drawable.indicator_player_gift.
        pager = new RecyclingPagerAdapter<>(pnrIconAdapter, R.drawable.indicator_player_gift);
        pnrIconViewPager.setAdapter(pager);
        // This handler is passed to the default bus's a here in onCreateView, not in onCreate.
        EventBus.getDefault().a(keyboardEventHandler);
        // Resets the views before the listeners and the player are attached.
        resetViews();

        loadingContainerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Swallows touches so they do not reach the views below while loading
                return true;
            }
        });

        setHasOptionsMenu(false);

        chatOptions = new ToggleController(this);

        adminMenuHelper = new HeartAnimator();
        adminMenuHelper.attach(areaHeart, areaMyHeart);
        // Comment and gift buttons start disabled.
        commentButton.setEnabled(false);
        giftButton.setEnabled(false);

        seekbar.a(previewSeekListener);

        // Ordinary comments are limited to 140 characters.
        commentInputView.setCommonCommentMaxLength(140);
        commentInputView.setListener(this);

        // The debug status is visible only while its setting is enabled.
        setDebugStatusVisibility(SettingDefinitions.debugStatus.isEnabled() ? View.VISIBLE : View.GONE);

        // A child with the tag "common_player_fragment" must exist, or the next line throws a
        // NullPointerException.
        commonPlayer = (CommonPlayerFragment) getChildFragmentManager().findFragmentByTag("common_player_fragment");
        commonPlayer.callback = this;

        // select runs only after the views are bound and the player callback is set, so its early
        // return does not trigger.
        if (isActivePlayer()) {
            select();
        }

        updateFixLandscapeToggle();

        broadcastStatusFragment = (BroadCastingStatusNotificationFragment) getChildFragmentManager().findFragmentByTag("status_notification_fragment");

        // The sender returns the live chat's presenter, or null when there is no live chat
        // fragment.
        componentHolder = new TopOneToast(EventBus.getDefault(), (ViewStub) view.findViewById(R.id.top_one_view_stub), new TopOneToast.TopOneSender() {
            @Override
            public final ChatConnectionManager getConnection() {
                if (getLiveChatFragment() != null) {
                    return getLiveChatFragment().presenter;
                }
                return null;
            }
        });

        placardStub = (ViewStub) view.findViewById(R.id.placard_containers);

        // Lets a showing tooltip follow layout changes of the player
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                             int oldRight, int oldBottom) {
                // Only a tooltip that is showing is resumed after a layout change, so it follows
                // the new layout.
                if (actionBinder != null) {
                    TooltipManager manager = actionBinder;
                    if (manager.head != null && manager.head.isShowing()) {
                        manager.head.resume();
                    }
                }
            }
        };

        contentView.addOnLayoutChangeListener(layoutChangeListener);

        return view;
    }

    /**
     * Undoes select: stops playback, returns the views to their default state and releases
     * per-stream state; it does nothing before onCreateView has bound the views.
     */
    public final void deselect() {
        if (loadingContainerView == null) {
            return;
        }

        AppLogger.debug(logTag, "deSelect() " + getLiveId());

        // Playback is stopped before the views and components are reset.
        if (commonPlayer != null) {
            commonPlayer.stopPlayer();
        }

        recycleSuspendImage();

        forcePlayUrl = false;
        resetViews();
        pauseComponents();
        // Released but not nulled, so a later select can use the same manager.
        chatController.release();
        hasPlayerAttached = false;

        if (activeViewerManager != null) {
            activeViewerManager.clear();
        }

        if (watermarkView != null) {
            watermarkView.setVisibility(View.GONE);
        }

        // Returns the page to its default look: controller hidden, function buttons shown, gift
        // and ended views hidden.
        if (playerControllerContainer != null) {
            playerControllerContainer.setVisibility(View.GONE);
        }
        if (functionButtonAndLoveGroup != null) {
            functionButtonAndLoveGroup.setVisibility(View.VISIBLE);
        }
        if (giftGroup != null) {
            giftGroup.setVisibility(View.GONE);
        }
        if (endedContainer != null) {
            endedContainer.setVisibility(View.GONE);
        }

        // Clears running heart animations
        if (adminMenuHelper != null) {
            // Removes heart views and the pending heart runnable and zeroes the count, so the next
            // stream starts with no hearts.
            HeartAnimator animator = adminMenuHelper;
            animator.heartArea.removeAllViews();
            animator.myHeartArea.removeAllViews();
            animator.handler.removeCallbacks(animator.heartRunnable);
            animator.heartCount = 0;
        }

        if (headerController != null) {
            headerController.cancelAnimation();
        }

        destroyWatchLogger();
        removeChildFragments();

        LiveChatFragment fragment = getLiveChatFragment();

        if (fragment != null) {
            fragment.clearFlyingMessages();
        }

        // Runs while playInfo is still set.
        sendLeaveRequests();

        // Checks each step of the chain before removing the streamer id from
        // PlayingStreamerManager.
        if (playInfo != null && playInfo.getStream() != null && playInfo.getStream().getStreamer() != null) {
            PlayingStreamerManager.getInstance().remove(playInfo.getStream().getStreamer().getId());
        }
        playInfo = null;

        if (componentHolder != null) {
            TopOneToast toast = componentHolder;
            AppLogger.debug("TopOneToast", "deselect ".concat(String.valueOf(toast)));
            toast.selected = false;
        }

        // Unlike componentHolder, the placard controller is used without a null check.
        PlacardManager placardManager = getPlacardController();
        AppLogger.debug("PlacardManager", "deselect ".concat(String.valueOf(placardManager)));
        placardManager.selected = false;
    }

    /**
     * Prepares the page for playback: resets the landscape state and playInfo, selects the toast
     * and placards, then either restores a stored player or starts a fresh load.
     */
    public final void select() {
        if (loadingContainerView == null) {
            return;
        }

        setLandscapeStream(false);

        AppLogger.debug(logTag, "select() " + getLiveId());

        playInfo = null;

        if (componentHolder != null) {
            componentHolder.select();
        }

        final PlacardManager controller = getPlacardController();
        controller.getInfo();

        // The filter accepts stored data only when canRestorePlayer passes and then rebuilds the
        // state from it; a successful restore returns early and skips the fresh load below.
        if (LineCastApp.getInstance().getPlayerStore().restore(new RestorePlayerFilter() {
            @Override
            public final boolean matches(StorePlayerData playerData) {
                if (!canRestorePlayer(playerData)) {
                    AppLogger.info("restoreVideoPlayer check parameter failed!!");
                    return false;
                }

                hideFlowView();
                resetPlayerState();

                commonPlayer.restoreFromStore(playerData);
                // Bookmarks are set only for archived viewer streams, using the duration of the
                // player that was just restored.
                if (playerData.playInfo != null && playerData.playInfo.getStream() != null && !playerData.playInfo.getStream().isOnAir() && playerData.playInfo instanceof ViewerPlayInfoView) {
                    ViewerPlayInfoView viewerInfo = (ViewerPlayInfoView) playerData.playInfo;
                    bookmarkBar.setBookmarks(commonPlayer.videoPlayer.getDuration(), viewerInfo.getBookmarks());
                    playerExtendSeekBar.setBookmarks(commonPlayer.videoPlayer.getDuration(), viewerInfo.getBookmarks());
                }

                // The restore path passes false here, while the fresh load path passes true.
                requestChannelInfo(containerListener.streamId, false);

                if (playerData.playInfo != null && playerData.playInfo instanceof ViewerPlayInfoView) {
                    if (playerData.onAirInfo != null && onAirInfo == null) {
                        onAirInfo = playerData.onAirInfo;
                    }
                    setViewerPlayInfo((ViewerPlayInfoView) playerData.playInfo);
                    // Both bookmark bars restart from position 0 after a restore.
                    bookmarkBar.lastPosition = 0L;
                    playerExtendSeekBar.bookmarkBar.lastPosition = 0L;
                }

                // The stored playHighlight is copied only when the stream is not on air.
                if (!isOnAir()) {
                    if (playerData.containerArgs != null) {
                        containerListener.playHighlight = playerData.containerArgs.playHighlight;
                    }
                }

                // A parent with a program id forces chat to be visible.
                if (getParentFragment() != null && ((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
                    isChatVisible = true;
                }

                return true;
            }
        })) {
            AppLogger.info("restore mini play+++++++++++++++");
            canRestoreForFlowView = true;
            return;
        }

        resetViews();

        if (commonPlayer != null) {
            isCommonPlayerFocused = true;
            // The container's start position is handed to the player before channel info is
            // requested.
            commonPlayer.beforePlayingPosition = containerListener.startPosition;
        }

        requestChannelInfo(containerListener.streamId, true);

        // The preview player starts only when a stream object is present.
        if (containerListener.stream != null) {
            initPreviewPlayer();
        }
    }

}
