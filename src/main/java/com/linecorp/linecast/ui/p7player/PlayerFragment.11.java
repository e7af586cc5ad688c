/*
 * Drives one stream's player screen: it reacts to playback callbacks from the shared player
 * fragment, switches between the loading cover, waiting, playing and ended overlays, and decides
 * which screen touches the pager must ignore. Stream data enters through applyStream, which stores
 * the cover and profile image URLs and preloads their bitmaps; showFlowView later draws the
 * loading cover from the same URLs. Playback callbacks (prepared, buffering, playing, paused,
 * completion, errors) update controls, status icons, the chat status manager and the debug
 * counters in playbackStats. The ended paths swap a child fragment into ended_container and pass
 * it the last captured frame.
 */
package com.linecorp.linecast.ui.p7player;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.Bind;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.BookmarkView;
import com.linecorp.linecast.apiclient.p7model.OnAirResultView;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.StreamFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.obs.DefaultImageSize;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.ArchiveState;
import com.linecorp.linecast.p7chat.BaseChatFragment;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ChatEventListener;
import com.linecorp.linecast.p7chat.ChatEventListener2;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.p7creator.util.DateFormatUtil;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.settings.SettingDefinitions;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.Checkable2;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.common.tooltip.TooltipManager;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkBar;
import com.linecorp.linecast.ui.p7player.bookmark.PlayerExtendSeekBar;
import com.linecorp.linecast.ui.p7player.dialog.EndWithMessageFragment;
import com.linecorp.linecast.ui.p7player.dialog.FinishedBroadcastDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.p7player.guestcall.AcceptGuestCallFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.ui.poll.windows.PollController;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.CpuAbiUtils;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.DeviceUtils;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.linecast.util.image.CircleTransformation;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.yuki.live.android.YukiLiveLogService;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements many listener interfaces so that the player, chat, pager, gift, profile and VIP
 * components can all call back into the same instance; most of the callbacks shown here share the
 * header controller, chatController and the bound overlay views.
 */
public class PlayerFragment extends BaseFragment implements ArchiveState.ArchiveStateListener, ArchiveHost,
    ChatEventDispatcher.ChatEventListener, ChatEventListener, ChatEventListener2, CommonPlayerFragment.PlaybackCallback, Checkable2,
    UpcomingListFragment.Listener, VerticalLoopViewPager.TouchEventSkipChecker, CommentInputView.Listener,
    ToggleController.ToggleListener, StreamerProfileDialogFragment.StreamerActionListener,
    ViewerProfileDialogFragment.ProfileActionListener, GiftContainerFragment.GiftContainerListener, StreamStatusManager.StreamStatusListener,
    VipUserListFragment.OnVipListClosedListener {

  /**
   * Null until play info is loaded; the callbacks check it before reading bookmarks, the play URL
   * or the start time.
   */
  @Nullable ViewerPlayInfoView playInfo;

  PlayerContainerFragment.PlayerArguments containerListener;
  CommonPlayerFragment commonPlayer;
  @NonNull HeaderViewController headerController;
  /**
   * Frame grabbed on completion and handed to an ended fragment, then set back to null so the next
   * end captures a fresh frame.
   */
  Bitmap thumbnail; //screenshot for ended fragment

  View rootView;
  View overlayView;

  @Bind(R.id.image_watermark) ImageView watermarkView;

  @Bind(R.id.player_header) View headerRoot;
  @Bind(R.id.btn_share) ImageButton shareButton;
  @Bind(R.id.btn_capture) ImageButton captureButton;
  @Bind(R.id.btn_love) ImageButton heartButton;
  @Bind(R.id.btn_comment) View commentButton;

  @Bind(R.id.function_button_container) View functionButtonContainer;
  @Bind(R.id.function_bookmark_button_container) View functionBookmarkButtonContainer;
  @Bind(R.id.player_controller_container) View playerControllerContainer;

  @Bind(R.id.bookmark_bar) BookmarkBar bookmarkBar;
  @Bind(R.id.player_extend_seekbar) PlayerExtendSeekBar playerExtendSeekBar;

  @Bind(R.id.chat_input_view) CommentInputView commentInputView;

  @Bind(R.id.gift_content) View giftGroup;
  @Bind(R.id.btn_gift) ImageButton giftButton;

  @Bind(R.id.ended_container) FrameLayout endedContainer;

  @Bind(R.id.loading_container) View loadingContainerView;
  @Bind(R.id.loading_image) ImageView loadingImageView;
  @Bind(R.id.loading) ProgressBar loadingView;

  @Bind(R.id.profile_image) ImageView profileImageView;
  @Bind(R.id.waiting_container) View waitingChannelContainerView;
  @Bind(R.id.waiting_text) TextView channelWaitingText;
  @Bind(R.id.waiting_time_text) TextView channelWaitingTime;
  @Bind(R.id.waiting_cover_image) ImageView waitingCoverImageView;
  @Bind(R.id.waiting_profile_image) ImageView waitingProfileImageView;

  private String coverImageUrl;
  private String pendingSubtitle;
  /**
   * True while showFlowView has started loading the cover image; applyStream resets it for a new
   * stream.
   */
  private boolean coverLoading = false;
  /**
   * Despite its name, this holds the circle-cropped streamer profile image that loadProfileImages
   * preloads from pendingSubtitle.
   */
  private Bitmap blurredPosterBitmap;
  private Bitmap cachedBitmap;

  @Bind(R.id.poll_icon)
  View pollIcon;

  @Bind(R.id.pnr_icon_container) View pnrIconContainer;

  StreamStatusManager chatController;

  private boolean forcePlayUrl = false;
  boolean chatEnabled = false;
  private boolean forceShowFlow = false;
  /**
   * Makes the player log in onPrepared2 go out at most once per fragment instance, even if the
   * player is prepared again.
   */
  private boolean hasPlayerAttached = false;
  private boolean guestCallTracked = false;
  boolean pendingFlowShow = false;
  private boolean dialogShown = false;
  private boolean chatVisible = false;

  private TooltipManager actionBinder;

  ArrayList<BookmarkView> bookmarks = null;
  private boolean isChatEnabled = true;
  private boolean canRestoreForFlowView = false;
  private boolean isChatVisible = false;
  File cacheFile = null;

  @Bind(R.id.btn_guestcall) View guestCallButton;
  @Bind(R.id.guestcall_container) ViewGroup guestCallContainer;

  public ActiveViewerManager chatController2;

  public BroadCastingStatusNotificationFragment broadcastStatusFragment;

  private Dialog errorDialog = null;

  private PollController pollWindow;

  private final PlayerDebugStatusInfo playbackStats = new PlayerDebugStatusInfo();

  /**
   * The hex hash code tells instances apart in the log, for example "PlayerFragment_1a2b3c" versus
   * a second player page in the pager.
   */
  final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());

  /**
   * resumeWatchLog runs before the visibility check, so it runs even when an ended screen is
   * already showing; everything after that check runs at most once while the ended container stays
   * visible.
   */
  public final void showEndWithMessage(P7Stream channel, String title, String message, boolean cancelable) {
    resumeWatchLog();

    if (isEndedVisible()) return;

    // Player state, the guest call and other child fragments are cleared before the replace, so
    // that only the ended fragment is left in the container.
    resetPlayerState();
    closeGuestCall(false);
    removeChildFragments();

    final EndWithMessageFragment fragment = EndWithMessageFragment.newInstance(thumbnail, channel, title, message, cancelable);
    // commitAllowingStateLoss lets this run even after the fragment's state was saved, for example
    // when the end arrives while the app is in the background.
    getChildFragmentManager().beginTransaction().replace(R.id.ended_container, fragment).commitAllowingStateLoss();

    actionBinder.dismiss();
    endedContainer.setVisibility(View.VISIBLE);

    // The thumbnail has already been passed to newInstance, so clearing it here does not affect
    // this screen; it lets onCompletion2 capture a new frame later.
    thumbnail = null;

    sendLeaveRequests();
  }

  /**
   * Entry point for a new stream: it clears the coverLoading flag and the old loading images, then
   * stores the new URLs and starts preloading.
   */
  final void applyStream(P7Stream stream) {
    coverLoading = false;

    // The loading views exist only after view binding, so this null check skips the placeholder
    // reset when applyStream is called before the view is created.
    if (loadingImageView != null) {
      ImageLoader.loadResourceId(R.drawable.custom_empty, null, loadingImageView);
      ImageLoader.loadResourceId(DefaultImageSize.ProfileM.placeholderResId, null, profileImageView);
    }

    storeImageUrls(stream);
    loadProfileImages();
  }

  /**
   * A null stream returns early and keeps the URLs of the previous stream; a stream of another
   * type replaces only the cover URL and keeps the previous profile URL.
   */
  private void storeImageUrls(P7Stream channel) {
    if (channel == null) {
      return;
    }
    coverImageUrl = channel.getCoverImageUrl();
    if (channel instanceof StreamView) {
      pendingSubtitle = ((StreamView) channel).getStreamer().getProfileImageUrl();
    } else if (channel instanceof StreamFollowingView) {
      pendingSubtitle = ((StreamFollowingView) channel).getStreamer().getProfileImageUrl();
    }
  }

  /**
   * Both preloads complete asynchronously, so cachedBitmap and blurredPosterBitmap stay at their
   * old values until the callback runs; an empty URL clears the matching bitmap at once so no
   * image of a previous stream is kept.
   */
  final void loadProfileImages() {
    if (getActivity() == null) {
      AppLogger.logMessage(logTag, "loadImage getActivity() == null");
      return;
    }

    if (!TextUtils.isEmpty(coverImageUrl)) {
      AppLogger.logMessage(logTag, "loadImage " + coverImageUrl);
      ImageLoader.preload(getActivity(), coverImageUrl, new jp.a.a.a.a_2(getActivity(), 30),
          new com.bumptech.glide.h.b.g() {
            @Override
            public final void a(Object resource, com.bumptech.glide.h.a.c_2 glideAnimation) {
              // The preload callback hands the loaded resource over as an Object; it is cast
              // straight to Bitmap and kept for later use.
              final Bitmap bitmap = (Bitmap) resource;
              cachedBitmap = bitmap;
              AppLogger.logMessage(logTag, "loadImage coverBitmap " + String.valueOf(cachedBitmap));
            }
      });
    } else {
      cachedBitmap = null;
    }

    if (!TextUtils.isEmpty(pendingSubtitle)) {
      AppLogger.logMessage(logTag, "loadImage " + pendingSubtitle);
      ImageLoader.preload(getActivity(), pendingSubtitle, new CircleTransformation(getActivity()),
          new com.bumptech.glide.h.b.g() {
            @Override
            public final void a(Object resource, com.bumptech.glide.h.a.c_2 glideAnimation) {
              final Bitmap bitmap = (Bitmap) resource;
              blurredPosterBitmap = bitmap;
              AppLogger.logMessage(logTag, "loadImage profileBitmap " + pendingSubtitle);
            }
      });
    } else {
      blurredPosterBitmap = null;
    }
  }

  /**
   * Shows the "starting soon" screen for a scheduled stream and hides the loading cover, the guest
   * call view and the watermark.
   */
  private void showWaitingState(@Nullable String coverImageUrl, @Nullable String timeString, @Nullable String name) {
    DialogHelper.setVisibility(true, commentButton, heartButton, shareButton, captureButton);
    DialogHelper.setVisibility(false, guestCallButton, giftButton);
    DialogHelper.setVisibility(View.GONE, loadingContainerView, loadingView, guestCallContainer, watermarkView, loadingView);

    // This runs after the setVisibility(false, ...) call above, so guestCallButton ends up
    // visible; later calls in this group win.
    DialogHelper.setVisibility(View.VISIBLE, waitingChannelContainerView, commentButton, guestCallButton);

    setGiftButtonVisible(true);
    hideErrorMessage();
    resetPlayerState();
    headerController.hideHeader();

    // Empty or null text leaves the previous label in place instead of clearing it.
    if (!TextUtils.isEmpty(timeString)) {
      channelWaitingTime.setText(timeString);
    }
    if (!TextUtils.isEmpty(name)) {
      channelWaitingText.setText(getString(R.string.liveglobal_channelstream_desc_startingsoon, name));
    }

    if (!TextUtils.isEmpty(coverImageUrl)) {
      DefaultImageSize.ProfileM.loadTransformed(waitingCoverImageView, coverImageUrl, com.bumptech.glide.d.b.b_2.SOURCE);
      DefaultImageSize.ProfileM.load(waitingProfileImageView, coverImageUrl, true);
    } else {
      ImageLoader.loadResourceId(R.drawable.custom_empty, null, waitingCoverImageView);
      ImageLoader.loadResourceId(DefaultImageSize.ProfileM.placeholderResId, null, waitingProfileImageView);
    }

    // The player view is made fully transparent, so any leftover video frame does not show through
    // the waiting screen.
    final CommonPlayerFragment player = this.commonPlayer;
    if (player != null) {
      player.setViewAlpha(0f);
    }
  }

  /**
   * Picks one of three outcomes: with a program ID (unless a show was forced and none is pending)
   * only the button rows change; if the player can be restored or kept for picture-in-picture
   * nothing is drawn; otherwise the loading cover with the profile image is shown.
   */
  protected final void showFlowView() {
    if (!ComponentUtils.isFragmentAlive(this)) {
      return;
    }
    if (((PlayerContainerFragment) getParentFragment()).hasProgramId() && (!forceShowFlow || pendingFlowShow)) {
      setFunctionButtonsVisible(forceShowFlow);
      setDummyButtonsVisible(true);
    } else if (canRestoreForFlowView || canStorePlayerForPip()) {
      AppLogger.logMessage("PlayerFragment", "showFlowView canRestoreForFlowView " + canRestoreForFlowView);
    } else {

      final String playUrl = getPlayUrl();

      // Once a cover load has started, a second call only makes the container visible again and
      // does not start another load.
      if (coverLoading) {
        loadingContainerView.setVisibility(View.VISIBLE);
        return;
      }
      DefaultImageSize.ProfileM.load(profileImageView, pendingSubtitle, true);
      if (!TextUtils.isEmpty(coverImageUrl)) {
        coverLoading = true;
        DefaultImageSize.CoverL.loadTransformed(loadingImageView, coverImageUrl, com.bumptech.glide.d.b.b_2.SOURCE);
      }
      AppLogger.logMessage(logTag, "showFlowView()" + String.valueOf(playUrl));
      loadingContainerView.setVisibility(View.VISIBLE);
    }
  }

  private boolean isFlowViewVisible() {
    return loadingContainerView != null && loadingContainerView.getVisibility() == View.VISIBLE;
  }

  /**
   * Also clears canRestoreForFlowView, so the next showFlowView call draws the loading cover again
   * unless picture-in-picture still applies.
   */
  private void hideFlowView2() {
    final String playUrl = getPlayUrl();

    AppLogger.logMessage(logTag, "hideFlowView() - " + playUrl);
    canRestoreForFlowView = false;
    if (loadingContainerView != null) {
      loadingContainerView.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onFragmentReady(CommonPlayerFragment player) {
    // While a guest call fragment is attached, the player is not prepared here and the guest call
    // keeps control of playback.
    if (GuestCallFragment.findGuestCall(this) != null) {
      return;
    }

    if (playInfo != null) {
      if (!TextUtils.isEmpty(player.playUrl)) {
        player.preparePlayer(player.playUrl);
      }
    }
  }

  @Override
  public final void onPrepared2(CommonPlayerFragment player, VideoPlayer videoPlayer) {
    setControlsEnabled(true);
    final String contentUri = videoPlayer.getCurrentContentUri().toString();
    // For example "armeabi-v7a" or "arm64-v8a" passes the ABI check and sends the log, while "x86"
    // skips it; any exception from the log call is only recorded, so preparation continues.
    if (!hasPlayerAttached) {
      if (CpuAbiUtils.getCpuAbi().startsWith("arm")) {
        try {
          YukiLiveLogService.sendPlayerLog(getActivity(), contentUri);
        } catch (Exception e) {
          AppLogger.logError(e);
        }
      }
      hasPlayerAttached = true;
    }
    // The steps below run only when the stream is not on air, that is for recorded playback where
    // seeking and bookmarks apply.
    if (!isOnAir3()) {
      // Restores the position saved before focus was lost; setting it back to 0 makes the seek
      // happen only once, and a later prepare starts from the beginning.
      if (player.beforePlayingPosition > 0 && player.videoPlayer != null) {
        // seek to position before lost focus
        AppLogger.logMessage(player.logTag, "beforePlayingPosition: " + player.beforePlayingPosition);
        player.videoPlayer.seekTo(player.beforePlayingPosition);
        player.beforePlayingPosition = 0;
        player.videoPlayer.getPlayingTime();
        final long currentPosition = player.videoPlayer.getCurrentPosition();
        player.videoPlayer.getDuration();
        player.onPositionChanged(currentPosition);
        if (player.wasPausedBeforeRelease) {
          player.wasPausedBeforeRelease = false;
          // Posting to the main looper makes the pause run after this callback returns, once the
          // player has finished handling the seek.
          new Handler(Looper.getMainLooper()).post(new CommonPlayerFragment.DelayedPause(player));
        }
      }

      // The position poller is created only once per player and then feeds position updates back
      // to that player as its listener.
      if (player.playerHolder == null) {
        if (player.videoPlayer != null) {
          player.playerHolder = new PlaybackPositionPoller(player.videoPlayer);
          player.playerHolder.listener = player;
          player.playerHolder.start();
        }
      }
      if (playInfo != null) {
          if (player.videoPlayer != null) {
              // The bookmarks need the total duration to place their marks, which is known only
              // after preparation.
              bookmarkBar.setBookmarks(player.videoPlayer.getDuration(), playInfo.getBookmarks());
              playerExtendSeekBar.setBookmarks(player.videoPlayer.getDuration(), playInfo.getBookmarks());
          }
      }
    }

    if (videoPlayer != null) {
      // The assignment inside the log call stores the current content type on the poll window, so
      // it happens even though it sits in a log line.
      AppLogger.logMessage("PollWindowManager", "updatePlayerContentType contentType " + (getPollWindow().contentType = videoPlayer.getCurrentContentType()));
    }
  }

  @Override
  public final void onBuffering2() {
    // The visibility check avoids setting the spinner again on every buffering callback.
    if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
      loadingView.setVisibility(View.VISIBLE);
    }

    prepareSuspendImage();
    // Starts the buffering timeout in chatController; onPlaying2 cancels it when playback resumes.
    chatController.startBufferingTimeout();

    // For recorded playback the close button depends on bookmarks: with bookmarks it shows the
    // close icon and turns chat off, without them it shows the picture-in-picture icon.
    if (!isOnAir3()) {
      if (bookmarks != null) {
        isChatEnabled = false;
        headerController.setCloseBackground(R.drawable.live_actionbar_close_player);
      } else {
        isChatEnabled = true;
        headerController.setCloseBackground(R.drawable.img_live_pip);
      }
    }
  }

  @Override
  public final void onPlaying2() {
    resetPlayerState();
    hideErrorMessage();
    updateStatusIcons(true);
    chatController.cancelBufferingTimeout();
    closeLiveChatIfOpen();

    // For a live stream, the elapsed time is server time minus the stream's start time; for
    // example a server time of 1000 and a start time of 940 give 60.
    if (this.headerController != null && playInfo != null && isOnAir3()) {
        final int passedSeconds = (int) (GlobalConfigManager.getInstance().getServerTime2() -
                playInfo.getTimeInfo().getStartTime());
        final HeaderViewController controller = this.headerController;
        // A non-null animator means the header time is already running, so a second onPlaying2
        // does not start a second animation.
        if (controller.animator == null) {
            controller.headerTimeGroup.setVisibility(View.VISIBLE);
            controller.playTime.setText(DateFormatUtil.format(passedSeconds));
            final ValueAnimator animator = ValueAnimator.ofInt(passedSeconds, passedSeconds + 3000);
            animator.setDuration(3000);
            animator.addUpdateListener(new HeaderViewController.PlayTimeUpdateListener(controller));
            // Nine keyframes over 3000 ms make eight steps of 375 ms; the group stays opaque for
            // the first seven steps and fades out only in the last 375 ms.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(
                    controller.headerTimeGroup,
                    "alpha",
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    0f);
            alpha.setDuration(3000);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new HeaderViewController.TimeGroupAnimatorListener(controller));
            animatorSet.play(animator).with(alpha);
            animatorSet.start();
            // The animator is stored on the controller, and this is what the check above uses to
            // block a restart.
            controller.animator = animatorSet;
        }
    }
  }

  @Override
  public final void onPaused2() {
    resetPlayerState();
    updateStatusIcons(false);
    chatController.onStreamReady();
  }

  @Override
  public final void onCompletion2() {
    // A frame is captured only if none is stored yet, so a thumbnail that has not been used yet is
    // kept.
    if (thumbnail == null) thumbnail = getPlayerFrame();

    // A live stream keeps its player state on completion; only recorded playback is reset here.
    if (!isOnAir3()) {
      resetPlayerState();
    }
    updateStatusIcons(false);
    chatController.onCompletion();

    if (!isOnAir3()) {
        isChatEnabled = false;
        headerController.setCloseBackground(R.drawable.live_actionbar_close_player);
    }
  }

  @Override
  public final void onError2(String error) {
    chatController.onPlaybackStarted();
    handleErrorAndClosePlayer("onError(" + error + ")");
  }

  @Override
  public final void onIOError2() {
    prepareSuspendImage();
    chatController.onIoError();
    // The buffer error dialog appears only for recorded playback; for a live stream only the
    // suspend image and chatController react.
    if (!isOnAir3()) {
      showBufferErrorDialog();
    }
  }

  @Override
  public final void onVideoSizeChanged2(CommonPlayerFragment player, int width, int height) {
    // When landscape is enabled, any wider-than-tall size such as 1920x1080 switches to landscape;
    // otherwise a landscape video on a tablet is pushed down by the status bar height plus 140 dp.
    if (SettingDefinitions.enableLandscape.isEnabled()) {
      if (width > height) {
        setLandscapeStream(true);
      }
    } else {
      if (player.getView() != null) {
        if (DeviceUtils.isTablet(getActivity()) && width > height) {
          player.getView().setTranslationY(DisplayUtils.getStatusBarHeight(getContext()) + DisplayUtils.dpToPx(140.0F));
        } else {
          // Resets the offset, so a view shifted for an earlier landscape size returns to the top
          // when the size changes.
          player.getView().setTranslationY(0);
        }

      }
    }

  }

  @Override
  public final void onTracksChanged(long minBufferTimeAudio, long minBufferTimeVideo, long raiseBufferTimeAudio, long raiseBufferTimeVideo,
                                    long bandwidth) {
    // Each call overwrites all five values in playbackStats; nothing is accumulated.
    playbackStats.targetBufferSize = minBufferTimeAudio;
    playbackStats.minBufferMs = minBufferTimeVideo;
    playbackStats.maxBufferMs = raiseBufferTimeAudio;
    playbackStats.bufferPlaybackMs = raiseBufferTimeVideo;
    playbackStats.reBufferPlaybackMs = bandwidth;
  }

  @Override
  public final void onShouldStartPlayback2(long bufferTimeMs, boolean rebuffer, boolean reached) {
    // Only the latest buffer decision is kept, and onShouldContinueLoading2 also writes
    // bufferDurationMs, so whichever callback ran last sets it.
    playbackStats.bufferDurationMs = bufferTimeMs;
    playbackStats.rebuffer = rebuffer;
    playbackStats.shouldStartPlayback = reached;
  }

  @Override
  public final void onShouldContinueLoading2(long bufferTimeMs, String playbackTimeMs, boolean reached, boolean canContinue) {
    playbackStats.bufferDurationMs = bufferTimeMs;
    playbackStats.bufferTimeState = playbackTimeMs;
    playbackStats.targetBufferReached = reached;
    playbackStats.shouldContinueLoading = canContinue;
  }

  @Override
  public final void onFpsChanged2(int fps) {
    playbackStats.fps = fps;
  }

  /**
   * Returns true when a touch should not go to the pager; a detached fragment never blocks
   * touches.
   */
  @Override
  public final boolean shouldSkipTouch(int x, int y) {
    if (!ComponentUtils.isFragmentAlive(this)) {
      return false;
    }

    // 게스트콜 수락하려고 화면을 선택하면 true
    if (AcceptGuestCallFragment.find(this) != null) {
      return true;
    }

    if (GuestCallFragment.findGuestCall(this) != null) {
      return true;
    }

    // Bookmark 편집 중에는 모든 동작 skip
    if (isBookmarkEditMode()) {
      return true;
    }

    if (isPlayerContainerActive()) {
        return true;
    }

    // 각 control view 의 rect 를 통해 touch 가 스킵되어야 할 지 결정.
    return hitTestOverlays(x, y);
  }

  /**
   * Only overlays that are VISIBLE count, and their bounds come from getGlobalVisibleRect, so x
   * and y must be in the same screen coordinates; invisible, gone or unbound views are skipped.
   */
  final boolean hitTestOverlays(int x, int y) {
    View[] listeners = {
        headerRoot,
        functionButtonContainer,
        functionBookmarkButtonContainer,
        playerControllerContainer,
        commentInputView,
        pollIcon,
        pnrIconContainer
    };

    for (View listener : listeners) {
      if (listener != null && listener.getVisibility() == View.VISIBLE) {
        // A new Rect is filled for each view because getGlobalVisibleRect writes into the rect it
        // is given.
        Rect rect = new Rect();
        listener.getGlobalVisibleRect(rect);
        if (rect.contains(x, y)) {
          return true;
        }
      }
    }

    // The gift list is tested with the fragment's own rect, not the whole gift group, so touches
    // on the empty area of the group can still reach the pager.
    if (giftGroup != null && giftGroup.getVisibility() == View.VISIBLE) {
      GiftContainerFragment fragment = findGiftFragment();
      if (fragment != null) {
        Rect rect = fragment.getGiftListRect();
        if (rect != null && rect.contains(x, y)) {
          return true;
        }
      }
    }

    BaseChatFragment fragment = (BaseChatFragment) getChatFragment();
    if (fragment != null) {
      if (fragment.isPointInChat(x, y)) {
        return true;
      }
    }

    VipUserListFragment vipFragment = getVipUserListFragment();
    if (vipFragment != null) {
      Rect rect = vipFragment.getVipContainerRect();
      if (rect != null && rect.contains(x, y)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns null when no player is attached, so callers such as onCompletion2 may store a null
   * thumbnail.
   */
  @Nullable
  public final Bitmap getPlayerFrame() {
      CommonPlayerFragment player = commonPlayer;
      if (player != null) {
          return player.captureFrame();
      }
      return null;
  }

  /**
   * Only sets the flag, and only when the current URL starts with "rtmp" and play info has another
   * non-empty URL; the switch itself happens wherever forcePlayUrl is read.
   */
  private void switchRtmpToHls() {
    if (getPlayUrl().startsWith("rtmp")) {
      if (playInfo != null && !TextUtils.isEmpty(playInfo.getPlayUrl())) {
        AppLogger.logMessage(logTag, "change play url(rtmp -> hls)");
        forcePlayUrl = true;
      }
    }
  }

  public final boolean isEndedVisible() {
    return endedContainer != null && endedContainer.getVisibility() == View.VISIBLE;
  }

  /**
   * The parameter playInfo hides the field of the same name, so the tracking call at the end uses
   * the finished broadcast's data rather than the field.
   */
  private void showFinishedBroadcast(PlayInfoView playInfo, OnAirResultView stat, ShareUrl shareInfo) {
    if (isEndedVisible()) return;

    resetPlayerState();
    closeGuestCall(false);
    removeChildFragments();
    final FinishedBroadcastDialogFragment fragment = FinishedBroadcastDialogFragment.newInstance(thumbnail, playInfo, stat, shareInfo);
    // Cleared before the commit, since newInstance has already taken the frame.
    thumbnail = null;
    getChildFragmentManager().beginTransaction().replace(R.id.ended_container, fragment).commitAllowingStateLoss();
    actionBinder.dismiss();
    endedContainer.setVisibility(View.VISIBLE);

    // The poll window is hidden here but not in showEndWithMessage.
    getPollWindow().hide();

    LineCastApp.getEventTracker().logClick("End Player", playInfo.getPlayUrl(), LineCastApp.getSession().getUserId(), playInfo.getStream().getStreamId(), null, null);
  }

  /**
   * Always uses the container's current stream and a dialog that cannot be cancelled.
   */
  private void endBroadcast(String title, String message) {
    showEndWithMessage(containerListener.stream, title, message, false);
  }
}
