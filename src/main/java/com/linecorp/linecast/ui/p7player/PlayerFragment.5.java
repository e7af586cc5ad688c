/*
 * Drives one stream's player screen, setting up its header, function buttons, chat, bookmarks and
 * event pager from a ViewerPlayInfoView and tearing them down when the view is destroyed.
 * updatePlayInfo is the central step: it stores the info, shows or hides controls by stream
 * status, builds the active-viewer list once, attaches a live or archive chat child fragment, and
 * fills the pledge/ranking pager once. sendJoinRequests and sendLeaveRequests notify the server
 * for the stream and, when the parent holds a program id, for the program; isLoading records which
 * was sent last. onDestroyView sends the leave requests while playInfo is still set, then clears
 * it. Views are bound by ButterKnife and must be bound before updatePlayInfo runs.
 */
package com.linecorp.linecast.ui.p7player;

import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ChannelApi;
import com.linecorp.linecast.apiclient.api.P7PlayerApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.ProgramIdRequest;
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.apiclient.p7model.StreamFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.apiservice.PlayerService;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.level.LevelViews;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.obs.DefaultImageSize;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveChatFragment;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.ArchiveState;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.ChatEventListener;
import com.linecorp.linecast.p7chat.ChatEventListener2;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.heartanim.HeartAnimator;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkBar;
import com.linecorp.linecast.ui.p7player.bookmark.PlayerExtendSeekBar;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.CpuArchUtils;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class PlayerFragment extends BaseFragment implements ArchiveState.ArchiveStateListener, ArchiveHost, ChatEventDispatcher.ChatEventListener, ChatEventListener, ChatEventListener2, CommonPlayerFragment.PlaybackCallback, com.linecorp.linecast.ui.Checkable2, UpcomingListFragment.Listener, VerticalLoopViewPager.TouchEventSkipChecker, CommentInputView.Listener, ToggleController.ToggleListener, StreamerProfileDialogFragment.StreamerActionListener, ViewerProfileDialogFragment.ProfileActionListener, GiftContainerFragment.GiftContainerListener, StreamStatusNotifier.StreamStatusListener, VipUserListFragment.OnVipListClosedListener {

    /**
     * Copied from each non-null play info, so a null update keeps the previous path; it reaches
     * chatController2 only when non-empty.
     */
    @Nullable
    String downloadBasePath;
    /**
     * Unregistered from the default EventBus and cleared in onDestroyView, so any registration
     * elsewhere must be on that same bus.
     */
    private HeartAnimator adminMenuHelper;
    CommonPlayerFragment commonPlayer;
    /**
     * Null means no stream is bound. onDestroyView clears it only after sendLeaveRequests has read
     * it.
     */
    @Nullable
    ViewerPlayInfoView playInfo;
    PlayerContainerFragment.PlayerArguments containerListener;

    @NonNull
    HeaderViewController headerController;
    @Bind(R.id.function_bookmark_button_container)
    View functionBookmarkButtonContainer;
    @Bind(R.id.bookmark_bar)
    BookmarkBar bookmarkBar;
    @Bind(R.id.function_button_container)
    View functionButtonContainer;
    @Bind(R.id.function_btn_group)
    View functionButtonAndLoveGroup;
    @Bind(R.id.btn_share)
    ImageButton shareButton;
    @Bind(R.id.btn_comment)
    View commentButton;
    @Bind(R.id.btn_gift)
    ImageButton giftButton;
    private boolean isInvitationChecked;
    @Bind(R.id.img_gift_sale)
    ImageView giftSaleImage;
    @Bind(R.id.area_heart_container)
    View areaHeartContainer;
    @Bind(R.id.btn_guestcall)
    View guestCallButton;
    @Bind(R.id.btn_capture)
    ImageButton captureButton;
    @Bind(R.id.btn_switch_camera)
    View switchCameraButton;
    @Bind(R.id.btn_dummy_1)
    View dummyButton1;
    @Bind(R.id.btn_dummy_2)
    View dummyButton2;
    @Bind(R.id.btn_filter_sticker)
    View filterStickerButton;
    @Bind(R.id.player_image)
    ImageView playerImageView;
    @Bind(R.id.image_watermark)
    ImageView watermarkView;
    @Bind(R.id.player_controller_container)
    View playerControllerContainer;
    @Bind(R.id.seekbar)
    PreviewSeekBar seekbar;
    @Bind(R.id.player_extend_seekbar)
    PlayerExtendSeekBar playerExtendSeekBar;
    @Bind(R.id.pnr_icon_viewpager)
    ViewPager pnrIconViewPager;
    @Bind(R.id.pnr_icon_viewpager_indicator)
    IconPageIndicator pnrViewPagerIndicator;
    @Bind(R.id.chat_input_view)
    CommentInputView commentInputView;
    /**
     * Created lazily by the first updatePlayInfo call and reused by later calls; cleared in
     * onDestroyView.
     */
    public ActiveViewerManager chatController2;
    public BroadCastingStatusNotificationFragment broadcastStatusFragment;

    View.OnLayoutChangeListener layoutChangeListener;
    AnimatorSet animatorSet;
    Boolean pendingFlag;
    View contentView2;
    View contentView;
    private com.linecorp.linecast.ui.common.tooltip.TooltipManager actionBinder;

    private RecyclingPagerAdapter<Object> pager;
    private ToggleController chatOptions;

    boolean pendingOnAir = false;
    private boolean dialogShown = false;
    private boolean isChatVisible = false;
    private boolean guestCallTracked = false;
    /**
     * Set to true when a leave request is sent and to false when a join request is sent.
     */
    private boolean isLoading = false;
    /**
     * While true, sendLeaveRequests returns without sending any request.
     */
    private boolean isPipSwitching = false;
    /**
     * Gates only the program-level leave request; the program-level join ignores it.
     */
    private boolean forceShowFlow = false;
    /**
     * Cleared by an archived-state update, after which non-archived updates no longer call
     * showEndWithMessage.
     */
    private boolean canUpdateRanking = true;
    private OnAirInfoView onAirInfo;
    private UserAppDataView userAppData = null;
    Bitmap thumbnail;
    File cacheFile = null;
    /**
     * Appends the hex identity hash so log lines from different instances can be told apart; a
     * hash of 255 gives "PlayerFragment_ff".
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());
    /**
     * Sends up to two fire-and-forget leave calls whose responses are ignored: one for the stream
     * when it is on air, and one for the program when the parent has a program id and
     * forceShowFlow is set. It requires the parent fragment to be a PlayerContainerFragment; any
     * other parent makes the cast throw ClassCastException.
     */
    private void sendLeaveRequests() {
        if ( isPipSwitching ) {
            AppLogger.info("break leave api when switch to pip window.");
            return;
        }

        if (playInfo != null && playInfo.getStream().isOnAir()) {
            PlayerService.leaveStream(new StreamIdRequest(playInfo.getStream().getStreamId()), new ApiCallback() {
                @Override
                public void onResponse(Object o) {

                }
            });
            // Marks that a leave was sent; sendJoinRequests sets it back to false.
            isLoading = true;
        }
        if (((PlayerContainerFragment) getParentFragment()).hasProgramId() && forceShowFlow) {
            ChannelService2.leave2(new ProgramIdRequest(((PlayerContainerFragment) getParentFragment()).programId), new ApiCallback() {
                @Override
                public void onResponse(Object o) {

                }
            });
            isLoading = true;
        }
    }
    /**
     * Mirrors sendLeaveRequests, but routes both join calls through TokenRefresher with the player
     * and channel API services, passing false as its third argument. Responses are ignored, and
     * isLoading is cleared after either request.
     */
    private void sendJoinRequests() {
        if (playInfo != null && playInfo.getStream().isOnAir()) {
            StreamIdRequest request = new StreamIdRequest(playInfo.getStream().getStreamId());
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onResponse(Object o) {
                }
            };

            TokenRefresher.getInstance().execute(LineCastApp.getService(P7PlayerApi.class).join(request), callback, false);

            isLoading = false;
        }
        // Unlike the program leave, this join does not check forceShowFlow, so it is sent whenever
        // the parent has a program id.
        if (((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            ProgramIdRequest request = new ProgramIdRequest(((PlayerContainerFragment) getParentFragment()).programId);
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onResponse(Object o) {
                }
            };

            TokenRefresher.getInstance().execute(LineCastApp.getService(P7ChannelApi.class).join(request), callback, false);

            isLoading = false;
        }
    }

    /**
     * Rebuilds the screen for a new play info; null info hides the function group and resets the
     * header. When isArchivedState is false it attaches and binds the matching chat fragment; when
     * true it disables ranking updates and replays the stored onAirInfo to promptlyStatsListener.
     * The steps run in order because later ones read playInfo and chatController2, which earlier
     * steps set.
     */
    private void updatePlayInfo(ViewerPlayInfoView info, boolean isArchivedState) {

        if (info != null) {
            downloadBasePath = info.getDownloadBasePath();
        }
        playInfo = info;
        // Runs before the null check, so it also receives a null info.
        updateArchivedPledge(info);

        /**
         * Load Player Contoller(Seekbar) content if need
         */
        if ( !isOnAir3() && isPlaying() && info != null) {

           // Bookmark marks are placed against the loaded player's duration, so they are skipped
           // until commonPlayer has a video player.
           if (commonPlayer.videoPlayer != null) {
               bookmarkBar.setBookmarks(commonPlayer.videoPlayer.getDuration(), info.getBookmarks());
               playerExtendSeekBar.setBookmarks(commonPlayer.videoPlayer.getDuration(), info.getBookmarks());
           }
        }

        // isShowing is checked both before posting and again when the delayed runnable runs,
        // because the tooltip may have been shown during the 200 ms wait.
        if (info != null  && !actionBinder.isShowing()) {
            /**
             *  Show stream tooltips after 200 ms
             */
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!actionBinder.isShowing()) {
                        actionBinder.tryShow();
                    }
                }
            }, 200L);
        }

        // Called on every update; pauseWatchLog near the end of this method runs after it.
        createWatchLogger();

        if (info == null) {
            functionButtonAndLoveGroup.setVisibility(View.GONE);
        } else {
            // Only ON_AIR shows the gift, comment and spacer buttons. The guest-call button also
            // requires an ARM device; every other status hides all four.
            if (info.getStatus() == StreamStatus.ON_AIR) {
                setGiftButtonVisible(true);
                setCommentButtonVisible(true);
                setDummyButtonsVisible(true);

                if (!CpuArchUtils.isArmDevice()) {
                    this.setGuestCallVisible(false);
                } else {
                    this.setGuestCallVisible(true);
                }

                // With no chat room URL the comment and gift buttons stay visible but disabled;
                // this branch never re-enables them.
                if (info.getChatRoomUrl() == null) {
                    commentButton.setEnabled(false);
                    giftButton.setEnabled(false);
                }
                // Sharing is enabled only for PUBLIC access policy; any other policy disables it.
                if (info.getStream().getAccessPolicy() == AccessPolicy.PUBLIC) {
                    shareButton.setEnabled(true);
                } else {
                    shareButton.setEnabled(false);
                }

            } else {
                setGiftButtonVisible(false);
                setCommentButtonVisible(false);
                setGuestCallVisible(false);
                setDummyButtonsVisible(false);

            }
            // updateAreaHeartPosition returns at once for on-air streams, so it only affects other
            // statuses.
            updateAreaHeartPosition();
        }

        setControlsEnabled(false);

        // Guarded so the layout manager, adapter and scroll listener are attached only once, even
        // across repeated updates.
        if (chatController2 == null) {
            chatController2 = new ActiveViewerManager(EventBus.getDefault());
            // When isOnAir3() is false at creation the manager starts disabled, and the scroll
            // listener then ignores every scroll.
            if (!isOnAir3())  chatController2.enabled = false;

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            RecyclerView activeUserRecyclerView = headerController.activeUserRecyclerView;
            activeUserRecyclerView.setLayoutManager(layoutManager);
            activeUserRecyclerView.setHasFixedSize(true);
            activeUserRecyclerView.setAdapter(chatController2.adapter);
            activeUserRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (chatController2 == null || !chatController2.enabled) {
                        return;
                    }

                    int last = layoutManager.findLastVisibleItemPosition();

                    // Requests more viewers near the end of the list while the user drags or a
                    // fling settles. With 20 items and last visible position 17, 18 >= 18 triggers
                    // requestAppend; an idle scroll state never does.
                    if (last != RecyclerView.NO_POSITION
                            && (last + 1) >= chatController2.getItemCount() - 2
                            && (rv.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING || rv.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING)) {
                        chatController2.requestAppend();
                    }
                }
            });

            // In RTL layouts the horizontal fading edge is turned off.
            if (ViewUtils.isLayoutRtl(activeUserRecyclerView)) {
                activeUserRecyclerView.setHorizontalFadingEdgeEnabled(false);
            }
        }
        // Called on every update, not only when the manager is first created.
        chatController2.startUpdateLoop();

        if (info == null) {
            headerController.reset();
        } else {
            StreamerFollowingView streamer = info.getStream().getStreamer();
            StreamFollowingView stream = info.getStream();

            // Holds the stream's on-air flag for this method: it feeds the header counts, selects
            // the seek-controller branch and gates the watermark.
            isInvitationChecked = stream.isOnAir();
            // A celebrity streamer gets the celebrity label instead of a level label.
            String level = streamer.isCelebrity() ? LevelViews.getCelebLabel()
                    : LevelViews.getStreamerLevelLabel(streamer.getStreamerLevel());
            headerController.titleView.setText(streamer.getName());
            if (headerController.streamerLevelView != null) {
                headerController.streamerLevelView.setText(level);
            }
            DefaultImageSize.ProfileS.load(headerController.profileIcon, streamer.getProfileImageUrl(), true);

            if (headerController.closeButton != null) {
                // When picture-in-picture is enabled, the close button shows the PIP icon;
                // otherwise its background is left unchanged.
                if (LineCastApp.getInstance().getPipPlayer().isEnabled()) {
                    headerController.closeButton.setBackgroundResource(R.drawable.img_live_pip);
                }
            }
            headerController.updateCounts(isInvitationChecked, stream.getViewerCount(), stream.getChatCount(), stream.getHeartCount(), info.getRubyCount());
            // Reads playInfo, which equals info at this point because it was assigned above.
            String imageUrl = playInfo.getStream().getCoverImageUrl();
            AppLogger.debug(logTag , "initSuspendImage default imageUrl: " + imageUrl);
           // A null or empty cover URL leaves the current player image in place.
           if (!TextUtils.isEmpty(imageUrl))  DefaultImageSize.CoverL.loadWithStrategy(playerImageView, imageUrl, DiskCacheStrategy.SOURCE);

            // For streams not on air, this shows the seek controller and the channel title when
            // present. The bookmark edit container is shown only when the streamer's id equals the
            // signed-in user id.
            if (!isInvitationChecked) {
                playerControllerContainer.setVisibility(View.VISIBLE);
                if (info.getChannelWithFollowing() != null) {
                    headerController.setChannelTitle(info.getChannelWithFollowing().getChannel().getName());
                }

                String channelId = LineCastApp.getSession().getUserId();
                boolean isMe = false;
                if (info.getStream().getStreamer().getId().equals(channelId)) {
                    isMe = true;
                }
                View bookmarkEditContainer = headerController.myEditBookmarkContainer;
                if (bookmarkEditContainer != null) {
                    bookmarkEditContainer.setVisibility(isMe ? View.VISIBLE : View.GONE);
                }
            }

            // With a program id, the channel-follow control is shown unless the user already
            // follows the channel. Otherwise the streamer-follow control is shown unless the user
            // follows the streamer or is the streamer. This branch calls getChannelWithFollowing()
            // without the null check used above.
            if (((PlayerContainerFragment)getParentFragment()).hasProgramId()) {
                boolean isFollowing = info.getChannelWithFollowing().isFollowing();
                headerController.setChannelFollowVisible(!isFollowing);
            } else {
                boolean isFollowing = streamer.isFollowing() || LineCastApp.isCurrentUser(streamer.getId());
                headerController.setFollowVisible(!isFollowing);
            }

            if (!isArchivedState) {
                if (info != null) {
                    // A chat fragment tagged "chat_fragment" is created only if none exists and is
                    // reused afterwards. commitAllowingStateLoss lets the replace go through even
                    // after state is saved. The cast requires the existing fragment's type to
                    // match the current status, live or archived.
                    Fragment fragment = getChatFragment();
                    if (info.getStatus() != StreamStatus.ARCHIVED) {
                        if (fragment == null) {
                            fragment = Fragment.instantiate(getActivity(), LiveChatFragment.class.getName());
                            getChildFragmentManager().beginTransaction().replace(R.id.chat_content, fragment, "chat_fragment").commitAllowingStateLoss();
                        }
                        LiveChatFragment chatFragment  = (LiveChatFragment) fragment;
                        chatFragment.bindPlayInfo(info);
                        chatFragment.chatHost = this;
                        chatFragment.chatListener = this;

                        // Carries over the hearts this viewer has already sent, so the chat
                        // presenter's count continues from the server value.
                        int resumedHeartCount = info.getViewerSentHeartCount();
                        chatFragment.presenter.sentHeartCount = resumedHeartCount;
                        chatFragment.attachViewerManager(chatController2);
                    } else { // for Archive chat
                        if (fragment == null) {
                            fragment = Fragment.instantiate(getActivity(), ArchiveChatFragment.class.getName());
                            getChildFragmentManager().beginTransaction().replace(R.id.chat_content, fragment, "chat_fragment").commitAllowingStateLoss();
                        }
                        ArchiveChatFragment chatFragment  = (ArchiveChatFragment) fragment;
                        chatFragment.bindPlayInfo(info);
                        chatFragment.chatHost = this;
                    }
                    // An empty path never overwrites one the manager already holds.
                    if (!android.text.TextUtils.isEmpty(downloadBasePath)) {
                        chatController2.downloadBasePath = downloadBasePath;
                    }
                }

                // Runs only for streams that are not on air and while no archived-state update has
                // cleared canUpdateRanking.
                if (canUpdateRanking && !isOnAir3()) {
                    showEndWithMessage(null, null, false, true);
                    canUpdateRanking = true;
                }
            } else {

                canUpdateRanking = false;
                // Replays the last on-air info to the listener, but only when both the info and
                // the listener exist.
                if (onAirInfo != null && promptlyStatsListener != null) {
                    promptlyStatsListener.onOnAirInfoUpdated(onAirInfo);
                }
            }

            // The watermark is shown only for on-air streams; otherwise its visibility is left as
            // it was.
            if (this.isInvitationChecked) {
                watermarkView.setVisibility(View.VISIBLE);
                ImageLoader.load(info.getWaterMarkUrl(), watermarkView);
            }

            // Fills the pager only while it is empty, pledge first and then the ranking event.
            // With both present, the count is 2 and the indicator is VISIBLE; with one, it is
            // INVISIBLE but keeps its space; with neither, the pager stays untouched.
            if (pager.getCount() <= 0) {
                ArrayList<Object> dataSource = new ArrayList<>();
                PledgeInfoView pledge = getPledgeInfo();
                if (pledge != null) {
                    dataSource.add(pledge);
                }

                RankingEventTinyInfoView pnrEvent = playInfo.getRankingEvent();
                if (pnrEvent != null) {
                    dataSource.add(pnrEvent);
                }

                if (!dataSource.isEmpty()) {
                    pager.setItems(dataSource);

                    AppLogger.debug(logTag , "pnrViewPagerAdapter.getCount():" + pager.getCount());

                    pnrViewPagerIndicator.setVisibility(pager.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
                    pnrViewPagerIndicator.setViewPager(pnrIconViewPager);
                    setPnrIconVisible(dataSource.size() > 0);
                }
            }
        }

        // Without a program id, the counters are set from the stream's viewer and heart counts and
        // the ruby count.
        if (info != null && !((PlayerContainerFragment)getParentFragment()).hasProgramId()) {
            headerController.setCountersText(info.getStream().getViewerCount(), info.getStream().getHeartCount(), info.getRubyCount());
        }

        pauseWatchLog();

        // The parent's hasStarted flag decides the poll windows, pager and chat options; a null
        // value is treated the same as true.
        if (chatOptions != null) {
            Boolean shouldStart = ((PlayerContainerFragment)getParentFragment()).hasStarted;
            if (shouldStart == null || shouldStart) {
                getPollWindow().show(4);
                getPollWindow().show(2);
                setPnrViewPagerVisible(true);

                chatOptions.enable();
            } else {
                getPollWindow().hide(2);
                setPnrViewPagerVisible(false);

                chatOptions.disable();
            }
        }
    }

    private void setSwitchCameraVisible(boolean enabled) {
        switchCameraButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
    public final void setFunctionButtonsVisible(boolean enabled) {
        functionButtonContainer.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }
    private void setFunctionBookmarkVisible(boolean enabled) {
        functionBookmarkButtonContainer.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }
    private void setFilterStickerVisible(boolean enabled) {
        filterStickerButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * When enabled the spacers are INVISIBLE, so they keep their layout space without being drawn;
     * otherwise they are GONE.
     */
    private void setDummyButtonsVisible(boolean enabled) {
        dummyButton1.setVisibility(enabled ? View.INVISIBLE : View.GONE);
        dummyButton2.setVisibility(enabled ? View.INVISIBLE : View.GONE);
    }
    private void setCaptureButtonVisible(boolean enabled) {
        captureButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
    private void setGuestCallVisible(boolean enabled) {
        guestCallButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void setCommentButtonVisible(boolean enabled) {
        commentButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The sale badge is shown only while the button is shown and the configured sale event is
     * active. In every other case it is INVISIBLE, so it keeps its space.
     */
    private void setGiftButtonVisible(boolean enabled) {
        giftButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (enabled && GlobalConfigManager.getInstance().revisionUpdator.giftConfig.saleEvent.isActive()) {
            giftSaleImage.setVisibility(View.VISIBLE);
            return;
        }
        giftSaleImage.setVisibility(View.INVISIBLE);
    }

    /**
     * contentView2 is the function bar toggled by updateAreaHeartPosition.
     */
    private void setFunctionBarVisible(boolean enabled) {
        contentView2.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * For streams that are not on air, shows the function bar when there are bookmarks
     * and shifts the heart area above it.
     */
    public final void updateAreaHeartPosition() {
        // The heart area moves up 40dp only when bookmarks exist and the function container is
        // laid out RTL; at density 2.0 that is -80px. Every other non-on-air case resets the
        // translation to 0.
        if(playInfo == null) {
            return;
        }
        boolean onAir3 = playInfo.getStream().isOnAir();
        if (onAir3) {
            return;
        }

        boolean populatedBookmarks = !hasNoBookmarks();
        setFunctionBarVisible(populatedBookmarks);
        if (populatedBookmarks && ViewUtils.isLayoutRtl(functionButtonContainer)) {

            View heartContainer = areaHeartContainer;
            float heightInDip = 40.0F;
            float heightInPx = DisplayUtils.dpToPx(heightInDip);
            heartContainer.setTranslationY(-heightInPx);

        } else {
            View heartContainer = areaHeartContainer;
            heartContainer.setTranslationY(0.0F);
        }
    }

    @Override
    public void onDestroyView() {
        AppLogger.debug(logTag, "onDestroyView:" + getLiveId());

        // The seek preview listener and loader are detached before the views are unbound.
        seekbar.a.remove(previewSeekListener);
        seekbar.setPreviewLoader(null);

        if (chatController2 != null) {
            chatController2 = null;
        }

        if (adminMenuHelper != null) {
            EventBus.getDefault().unregister(adminMenuHelper);
            adminMenuHelper = null;
        }

        // The header's animation, scroll listeners and adapter are cleared before its views are
        // unbound; the adapter belongs to chatController2, which was already dropped above.
        headerController.cancelAnimation();
        headerController.activeUserRecyclerView.clearOnScrollListeners();
        headerController.activeUserRecyclerView.setAdapter(null);
        ButterKnife.unbind(headerController);

        // The watch log is resumed before the logger is destroyed, undoing the pause from
        // updatePlayInfo.
        resumeWatchLog();
        destroyWatchLogger();
        commentInputView.setListener(null);

        // ButterKnife.unbind resets the bound view fields to null, so nothing after this line may
        // touch them; only the unbound contentView is used later.
        ButterKnife.unbind(this);

        EventBus.getDefault().unregister(keyboardEventHandler);

        // Sent while playInfo is still set, because both leave requests read it.
        sendLeaveRequests();

        if (playInfo != null && playInfo.getStream() != null && playInfo.getStream().getStreamer() != null) {
            // The streamer is removed from PlayingStreamerManager only when the full info chain is
            // non-null.
            PlayingStreamerManager.getInstance().removeStreamer(playInfo.getStream().getStreamer().getId());
        }
        playInfo = null;

        // Detaching the callback stops the shared player from calling back into this destroyed
        // view.
        commonPlayer.callback = null;

        contentView.removeOnLayoutChangeListener(layoutChangeListener);
        super.onDestroyView();
    }

}
