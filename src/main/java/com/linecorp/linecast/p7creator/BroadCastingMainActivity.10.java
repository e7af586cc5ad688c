package com.linecorp.linecast.p7creator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitingUserView;
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.apiclient.p7model.PKPointView;
import com.linecorp.linecast.apiclient.p7model.PKStreamView;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.SlotInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.ChatConnectionManager;
import com.linecorp.linecast.p7chat.ChatEventHandler;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.ChangeBestSpeakerData;
import com.linecorp.linecast.p7chat.model.data.CloseDebatePollData;
import com.linecorp.linecast.p7chat.model.data.PKInfoMessageData;
import com.linecorp.linecast.p7chat.model.data.StreamerRankingEventResultMessageData;
import com.linecorp.linecast.p7chat.model.data.SystemMessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7creator.filtersticker.PkStickerType;
import com.linecorp.linecast.p7creator.ui.TouchableWrapperView;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.p7creator.pk.ActivityStateChecker;
import com.linecorp.linecast.p7creator.pk.PkInvitationManager;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.ui.p7player.StreamStatusManager;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;
import com.linecorp.linecast.ui.player.pk.PkGameManager;
import com.linecorp.linecast.ui.player.pk.PkItem;
import com.linecorp.linecast.ui.player.pk.PkOverlayLayer;
import com.linecorp.linecast.ui.p7player.pledge.PledgeCompletedFragment;
import com.linecorp.linecast.widget.TextViewCompat;
import java.util.ArrayList;

public class BroadCastingMainActivity extends AppCompatActivity implements GestureDetector.OnGestureListener,
        ChatEventHandler, ChatConnectionListener,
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
        UpcomingListFragment.OnUpcomingEventListener, CommentInputView.CommentInputListener,
        StreamerProfileDialogFragment.StreamerProfileDialogListener, ViewerProfileOnRecordingDialogFragment.Listener
{
    static final String TAG = BroadCastingMainActivity.class.getSimpleName();
    ViewGroup playerContainer, myPlayerContainer, opponentPlayerContainer, myVideoLayout, opponentVideoLayout;
    Guideline guideline;
    FrameLayout categoryFrame;

    public boolean autoStart = true;
    public boolean isAudioOnly = false;

    StreamStatusManager playerController;
    CommonPlayerFragment playerFragment;
    LiveModeTransferManager liveModeTransferManager;

    ViewPager viewPager;
    PKCreatorViewModel viewModel;

    ImageView competitorImage;
    TextView competitorSuspendedMessage;
    ProgressBar progressBar;
    FrameLayout guestCallSlot4;

    public CommentInputView commentInput;

    Fragment currentFragment = null;
    RecorderState broadcastSettings;

    String currentTitle = "";
    Bitmap lastFrameBitmap;
    String pkStreamId;

    private TouchableWrapperView touchWrapper = null;
    FrameLayout overlayLayer = null;
    FrameLayout overlayContainer = null;
    private FrameLayout dimContainer = null;

    LiveChatFragment chatFragment = null;
    BroadCastingStatusFragment statusFragment = null;
    BroadCastingCameraFragment cameraFragment = null;
    BroadCastingMenuFragment menuFragment = null;
    BroadCastingFilterStickerFragment filterStickerFragment = null;
    BroadCastingStatusNotificationFragment statusNotificationFragment = null;

    private View footerView = null;
    BroadcastStreamController broadcastController = null;
    // One invitation timer per guest slot
    TimeUpdater[] invitationTimers = new TimeUpdater[2];
    private LiveMode liveMode = LiveMode.NULL;
    LiveModeTransferManager opponentModeTransferManager = null;

    /**
     * Runs the countdown for a pending guest invitation in the slot named by the inviting user.
     * Without server time info the window is 53 seconds from now with no clock offset. With time
     * info, the start and end come from the server, the end gets 3 seconds of slack, and the
     * offset is local time minus server time, so the timer can map server timestamps onto the
     * local clock.
     */
    static void startInvitationTimer(BroadCastingMainActivity activity, GuestStreamInvitingUserView invitingUser) {
        long startTime = System.currentTimeMillis();
        long endTime = 53000L + startTime;
        long timeOffset;
        if (invitingUser.getTimeInfo() != null) {
            timeOffset = startTime - invitingUser.getTimeInfo().getCurrentTime();
            startTime = invitingUser.getTimeInfo().getStartTime();
            endTime = invitingUser.getTimeInfo().getEndTime() + 3000L;
        } else {
            timeOffset = 0L;
        }
        // Slot ids are 1-based and the array holds two timers, so only slot ids 1 and 2 are valid
        // here; any other id throws ArrayIndexOutOfBoundsException.
        int slotIndex = invitingUser.getSlotId() - 1;
        // The timer for a slot is created once and then reused. A new invitation for the same slot
        // resets its times, listener and user, and restarts it.
        if (activity.invitationTimers[slotIndex] == null) {
            activity.invitationTimers[slotIndex] = new TimeUpdater();
        }
        activity.invitationTimers[slotIndex].setTime(startTime, endTime, timeOffset);
        activity.invitationTimers[slotIndex].listener = activity;
        activity.invitationTimers[slotIndex].invitingUser = invitingUser;
        activity.invitationTimers[slotIndex].start();
    }

    /**
     * The fragment tag acts as a guard, so a second tap cannot stack a second profile dialog while
     * one is showing.
     */
    static void showViewerProfile(BroadCastingMainActivity activity, User user, BlockRequest request) {
        if (activity.getSupportFragmentManager().findFragmentByTag("dialog_tag_user_profile") == null) {
            // The comment input is hidden first so it does not stay above the dialog.
            if (activity.isCommentInputShown()) {
                activity.commentInput.hide();
            }
            // commitAllowingStateLoss lets the dialog be added even after state has been saved,
            // but it may be lost if the activity is recreated. The fifth-from-last argument is
            // true only when the user is not a current guest.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(ViewerProfileOnRecordingDialogFragment.newInstance(user,
                    activity.broadcastController.config.getDownloadBasePath(),
                    activity.getMyStreamId(), request, activity.viewModel.isPkMode,
                    activity.guestCallManager.findGuest(user.getHashedId()) == null, activity.liveMode, null,
                    false, null), "dialog_tag_user_profile").commitAllowingStateLoss();
        }
    }

    /**
     * Renders the name off-screen into a bitmap with the reply-name text style. No view tree is
     * involved, so the view is measured unconstrained with UNSPECIFIED specs and laid out at its
     * natural size before the drawing cache is built.
     */
    static Bitmap createReplyNameBitmap(BroadCastingMainActivity activity, String name) {
        TextView view = new TextViewCompat(activity);
        view.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        view.setDrawingCacheEnabled(true);
        androidx.core.widget.TextViewCompat.setTextAppearance(view, com.linecorp.live.R.style.text_input_reply_name);
        view.setText(name);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * The pledge-completed screen is never shown during PK mode or when there is no pledge info.
     */
    static void showPledgeCompleted(BroadCastingMainActivity activity) {
        PledgeInfoView view = activity.getPledgeInfo();
        if (view != null && !activity.viewModel.isPkMode) {
            PledgeCompletedFragment.show(activity.getSupportFragmentManager(), view);
        }
    }

    static void showPkLoading(BroadCastingMainActivity activity) {
        activity.progressBar.setVisibility(0);
    }

    // Shows the last frame of the opponent's stream as the placeholder background
    static void showLastFramePlaceholder(BroadCastingMainActivity activity) {
        if (activity.competitorImage.getVisibility() != 0) {
            if (activity.lastFrameBitmap == null) {
                activity.lastFrameBitmap = activity.playerFragment.getPlayingImage();
            }
            Bitmap bitmap = activity.lastFrameBitmap;
            if (bitmap != null) {
                com.linecorp.linecast.util.image.ImageLoader.load(
                        com.linecorp.linecast.util.BitmapUtils.encode(bitmap), new jp.a.a.a.a_2(activity),
                        activity.competitorImage);
                // The bitmap is recycled right after it is encoded, and the field is cleared. Each
                // frame is used once, and the next call has to fetch a fresh one.
                bitmap.recycle();
            }
            activity.lastFrameBitmap = null;
        }
    }

    static void hidePkLoading(BroadCastingMainActivity activity) {
        activity.progressBar.setVisibility(8);
    }

    static void hideCompetitorPlaceholder(BroadCastingMainActivity activity) {
        activity.competitorImage.setVisibility(8);
        activity.competitorSuspendedMessage.setVisibility(8);
    }

    static void showCompetitorPlaceholder(BroadCastingMainActivity activity) {
        activity.competitorImage.setVisibility(0);
        activity.competitorSuspendedMessage.setVisibility(0);
    }

    /**
     * Posts a local PK info line into the chat log as a single-item payload list.
     */
    static void addPkInfoLog(BroadCastingMainActivity activity, String message) {
        ArrayList list = new ArrayList<>();
        list.add(new Payload(PayloadType.pkClientInformation,
                new PKInfoMessageData(com.linecorp.live.R.drawable.icon_chat_pk, message,
                com.linecorp.live.R.drawable.bg_chat_message_pk, "TYPE_NORMAL")));
        activity.chatFragment.addLogs(activity.chatFragment.getChatConnectionManager(), list);
    }

    // Applies the loser sticker to this streamer when behind on points, otherwise restores the sticker
    static void updatePkSticker(BroadCastingMainActivity activity, PKPointView view, long pkEndTime,
            long currentTime) {
        boolean isInviter = activity.pkManager.isInviter(activity.getMyStreamId());
        // A null point view, a PK not in progress, or a time before the threshold window all fall
        // through to restoring the sticker.
        if (view != null && activity.pkManager.isInProgress()) {
            PkGameManager.Companion companion = PkGameManager.Companion;
            if (currentTime + com.linecorp.linecast.settings.AppSettings.getInstance().getPkStickerThreshold()
                    >= pkEndTime) {
                Long inviterPoint = view.getInviterPoint();
                long inviteePoint = 0L;
                long inviterPointValue;
                if (inviterPoint == null) {
                    inviterPointValue = 0L;
                } else {
                    inviterPointValue = view.getInviterPoint();
                }
                if (view.getInviteePoint() != null) {
                    inviteePoint = view.getInviteePoint();
                }
                if (isInviter) {
                    if (inviterPointValue < inviteePoint) {
                        activity.filterStickerFragment.applyPKSticker(PkStickerType.LOSER);
                        return;
                    }
                    activity.filterStickerFragment.restoreStickerFromPK();
                    return;
                }
                if (inviterPointValue > inviteePoint) {
                    activity.filterStickerFragment.applyPKSticker(PkStickerType.LOSER);
                    return;
                }
                activity.filterStickerFragment.restoreStickerFromPK();
                return;
            }
        }
        activity.filterStickerFragment.restoreStickerFromPK();
    }

    // The down-size bomb shrinks the bombed side in three steps as its time runs out
    static void applyPkItemEffect(BroadCastingMainActivity activity, PkItem item, long delay,
            long elapsed, boolean opponentBombed) {
        if (item == PkItem.DOWN_SIZE_BOMB) {
            // A positive delay means the bomb has not started yet, so the layout is left
            // unchanged. Any item other than the down-size bomb resets the split to even and
            // clears the effect.
            if (delay <= 0L) {
                long remaining = PkItem.DOWN_SIZE_BOMB.duration - elapsed;
                if (remaining < 2000L) {
                    ViewGroup target;
                    if (opponentBombed) {
                        activity.setVideoWeights(0.6F, 0.4F);
                        target = activity.opponentVideoLayout;
                    } else {
                        activity.setVideoWeights(0.4F, 0.6F);
                        target = activity.myVideoLayout;
                    }
                    activity.showBombEffect(target, 1);
                    return;
                }
                if (remaining < 5000L) {
                    ViewGroup target;
                    if (opponentBombed) {
                        activity.setVideoWeights(0.7F, 0.3F);
                        target = activity.opponentVideoLayout;
                    } else {
                        activity.setVideoWeights(0.3F, 0.7F);
                        target = activity.myVideoLayout;
                    }
                    activity.showBombEffect(target, 2);
                    return;
                }
                ViewGroup target;
                if (opponentBombed) {
                    activity.setVideoWeights(0.8F, 0.2F);
                    target = activity.opponentVideoLayout;
                } else {
                    activity.setVideoWeights(0.2F, 0.8F);
                    target = activity.myVideoLayout;
                }
                activity.showBombEffect(target, 3);
                return;
            }
        } else {
            activity.setVideoWeights(0.5F, 0.5F);
            activity.clearBombEffect();
        }
    }

    /**
     * Closes any open input, poll, menus and dialogs before switching to split-screen PK. The
     * opponent's stream id is stored before the player is prepared so that later calls can refer
     * to it.
     */
    static void startPk(BroadCastingMainActivity activity, PKInfoView view) {
        activity.commentInput.hide();
        activity.getPollWindow().dismiss();
        activity.closeMenus();
        com.linecorp.linecast.ui.p7player.dialog.DialogHelper.dismissAll(activity.getSupportFragmentManager(), null);
        com.linecorp.linecast.logging.Logger.debug(TAG, "startPK:" + view.getPkStream().getStreamId());
        PKStreamView pkStream = view.getPkStream();
        String profileImageUrl = view.getPkStream().getStreamer().getProfileImageUrl();
        LiveMode liveMode = view.getPkStream().getLiveMode();
        activity.pkStreamId = pkStream.getStreamId();
        activity.playerFragment.setFlip(false);
        activity.playerFragment.preparePlayer(pkStream.getRtmpPlayUrlGuaranteedHost());
        activity.playerFragment.setStreamId(activity.pkStreamId);
        activity.clearBombEffect();
        // The player area starts below the PK progress bar. The height is set to 0 so that its
        // constraints size it. The two halves meet at videoSizeGuideLine, which is set to 50%.
        int progressYPos = activity.pkOverlayLayer.getProgressYPos();
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) activity.playerContainer.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams1 =
                (ConstraintLayout.LayoutParams) activity.myPlayerContainer.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams2 =
                (ConstraintLayout.LayoutParams) activity.opponentPlayerContainer.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) activity.guideline.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams4 =
                (ConstraintLayout.LayoutParams) activity.myVideoLayout.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams5 =
                (ConstraintLayout.LayoutParams) activity.opponentVideoLayout.getLayoutParams();
        layoutParams.topMargin = progressYPos;
        layoutParams.height = 0;
        layoutParams1.endToEnd = com.linecorp.live.R.id.videoSizeGuideLine;
        layoutParams2.startToStart = com.linecorp.live.R.id.videoSizeGuideLine;
        layoutParams3.guidePercent = 0.5F;
        layoutParams4.height = -1;
        layoutParams5.height = -1;
        activity.playerContainer.setLayoutParams(layoutParams);
        activity.myPlayerContainer.setLayoutParams(layoutParams1);
        activity.opponentPlayerContainer.setLayoutParams(layoutParams2);
        activity.guideline.setLayoutParams(layoutParams3);
        activity.myVideoLayout.setLayoutParams(layoutParams4);
        activity.opponentVideoLayout.setLayoutParams(layoutParams5);
        activity.opponentPlayerContainer.setVisibility(0);
        activity.overlayLayer.setVisibility(4);
        activity.pkOverlayLayer.setVisibility(0);
        activity.menuFragment.onSetPKMode(true);
        activity.statusFragment.onSetPKMode(true);
        // opponentModeTransferManager is dereferenced here before the null check below, so it must
        // already be set when startPk runs.
        activity.liveModeTransferManager.setPkMode(true);
        activity.opponentModeTransferManager.setPkMode(true);
        activity.playerFragment.updataPKStatus(true);
        activity.playerFragment.updatePlayerViewGravity();
        activity.viewModel.isPkMode = true;
        if (activity.opponentModeTransferManager != null) {
            // For an audio-only opponent, the video is hidden and the profile image background is
            // shown instead. For any other mode the manager is reset.
            if (liveMode == LiveMode.AUDIO) {
                activity.opponentModeTransferManager.profileImageUrl = profileImageUrl;
                activity.opponentModeTransferManager.setVideoVisible(false);
                LiveModeTransferManager manager = activity.opponentModeTransferManager;
                manager.bgContainerWithProfile.setVisibility(0);
                manager.loadProfileImage(null);
                return;
            }
            activity.opponentModeTransferManager.reset();
        }
    }

    /**
     * Layout is restored only while the activity is active, so a call made while the activity is
     * not active skips the view changes. The state, sticker, chat, player and controller teardown
     * always runs.
     */
    static void endPk(BroadCastingMainActivity activity) {
        com.linecorp.linecast.logging.Logger.debug(TAG, "endPK()");
        activity.clearBombEffect();
        if (ActivityStateChecker.isActive(activity)) {
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) activity.playerContainer.getLayoutParams();
            ConstraintLayout.LayoutParams layoutParams1 =
                    (ConstraintLayout.LayoutParams) activity.myPlayerContainer.getLayoutParams();
            ConstraintLayout.LayoutParams layoutParams2 =
                    (ConstraintLayout.LayoutParams) activity.opponentPlayerContainer.getLayoutParams();
            ConstraintLayout.LayoutParams layoutParams3 =
                    (ConstraintLayout.LayoutParams) activity.myVideoLayout.getLayoutParams();
            ConstraintLayout.LayoutParams layoutParams4 =
                    (ConstraintLayout.LayoutParams) activity.opponentVideoLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.height = -1;
            // A constraint value of 0 is ConstraintLayout's PARENT_ID, so both halves are anchored
            // to the parent again, which undoes the guideline split.
            layoutParams1.endToEnd = 0;
            layoutParams2.startToStart = 0;
            layoutParams3.height = -1;
            layoutParams4.height = -1;
            activity.playerContainer.setLayoutParams(layoutParams);
            activity.myPlayerContainer.setLayoutParams(layoutParams1);
            activity.opponentPlayerContainer.setLayoutParams(layoutParams2);
            activity.myVideoLayout.setLayoutParams(layoutParams3);
            activity.opponentVideoLayout.setLayoutParams(layoutParams4);
            activity.opponentPlayerContainer.setVisibility(4);
            activity.competitorImage.setImageResource(com.linecorp.live.R.drawable.pk_player_bg_placeholder);
            activity.competitorImage.setVisibility(0);
            activity.competitorSuspendedMessage.setVisibility(8);
            activity.overlayLayer.setVisibility(0);
            activity.pkOverlayLayer.reset();
            activity.pkOverlayLayer.setVisibility(4);
            activity.menuFragment.onSetPKMode(false);
            activity.statusFragment.onSetPKMode(false);
            activity.liveModeTransferManager.setPkMode(false);
            activity.opponentModeTransferManager.setPkMode(false);
            activity.playerFragment.updataPKStatus(false);
            activity.playerFragment.updatePlayerViewGravity();
            activity.playerFragment.recreatePlayerView();
        }
        activity.viewModel.isPkMode = false;
        activity.filterStickerFragment.restoreStickerFromPK();
        activity.chatFragment.disconnectPKChatRoom();
        activity.chatFragment.updateChatViewHeight(false, false, false);
        activity.playerFragment.stopPlayer();
        activity.playerController.reset();
        // An empty string, not null, marks that no PK stream is active.
        activity.pkStreamId = "";
        activity.pkController.onPkEnded();
        if (activity.opponentModeTransferManager != null) {
            activity.opponentModeTransferManager.reset();
        }
    }

    @Override
    public final void setBlocked(User userOnRow, boolean block) {}

    @Override
    public void onMultiGuestEvent(Payload payload) {}

    @Override
    public final void inviteMultiGuest(User user) {}

    @Override
    public final void removeGuest(SlotInfoView slot) {}

    @Override
    public final void disconnectGuest(User user) {}

    @Override
    public final void onRequestClose() {}

    @Override
    public void onAdminAppointmentEvent(Payload payload, boolean isPin) {}

    @Override
    public void onKickoutEvent(Payload payload) {}

    @Override
    public void onClickCloseDebatePoll(Payload<CloseDebatePollData> payload) {}

    @Override
    public void onBlockedByAdmin(ChatConnectionManager manager, Long id, SystemMessageData.CommentRestrictedReason commentRestrictedReason) {}

    @Override
    public void onClickStreamerFollow(boolean isFollowing) {}

    @Override
    public void onMessageTypeChanged(CommentInputView.MessageMode newMode) {}

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {}

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {}

    @Override
    public void onConfirmBlock(String commenterId) {}

    @Override
    public void onConfirmUnBlock(String commenterId, boolean unBlock) {}

    @Override
    public void onClickStreamerProfile() {}

    @Override
    public void onFollowButtonClickEvent() {}

    @Override
    public void onClickChangeBestSpeaker(Payload<ChangeBestSpeakerData> payload) {}

    @Override
    public void onClickStreamerReply(User replyTo) {}

    @Override
    public void onClickPKInfo(Payload payload) {}

    @Override
    public void onClickStreamerRankingEventResultMessage(Payload<StreamerRankingEventResultMessageData> payload) {}

    @Override
    public void onClickVipBadgeFromStreamer() {}

    @Override
    public void onClickGuestCall() {}

    CollaboViewController.ControllerPool guestCallManager;
    PkInvitationManager pkController;

    PkGameManager pkManager;
    OnAirEndedInfo onAirEndedInfo;
    PkOverlayLayer pkOverlayLayer;

    /**
     * Pinch handling for the camera preview. A toast is shown when the active camera cannot zoom,
     * and multi-touch events are forwarded to the camera fragment.
     */
    final class ZoomGestureHandler implements
            ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener
    {
        private ScaleGestureDetector scaleDetector;
        private Toast toast = null;

        public ZoomGestureHandler(Context context) {
            scaleDetector = new ScaleGestureDetector(context, this);
        }

        @Override
        public final boolean onScaleBegin(ScaleGestureDetector detector)
        {
            if (cameraFragment != null &&
                    ActivityStateChecker.isActive(cameraFragment) &&
                    !cameraFragment.isSupportZoom()
            ) {
                // The previous toast is cancelled so that repeated pinches do not queue up toasts.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(BroadCastingMainActivity.this,
                        com.linecorp.live.R.string.recording_error_incamera_pinchin,
                        Toast.LENGTH_SHORT
                );
                toast.show();
            }
            return true;
        }

        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // Events the scale detector does not consume return false, so other touch handling can
            // still see them.
            if (scaleDetector.onTouchEvent(motionEvent)) {
                if (motionEvent.getPointerCount() > 1 &&
                        cameraFragment != null &&
                        ActivityStateChecker.isActive(cameraFragment)
                ) {
                    cameraFragment.onScaleTouchEvent(motionEvent);
                }
                return true;
            }
            else return false;
        }
    }
}
