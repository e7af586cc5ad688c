package com.linecorp.linecast.p7creator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoViewList;
import com.linecorp.linecast.apiclient.p7model.MentionUser;
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.OnAirVerifyInfo;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.apiclient.p7model.PKInvitationView;
import com.linecorp.linecast.apiclient.p7model.PKStreamView;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.PrivateStreamView;
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.apiclient.p7model.RecorderSettingView;
import com.linecorp.linecast.apiclient.p7model.TestStreamSettingView;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.ChatConnectionManager;
import com.linecorp.linecast.p7chat.ChatEventHandler;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.VipActiveUserManager;
import com.linecorp.linecast.p7chat.data.user.ChatUserManager;
import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7creator.pk.PkDialogs;
import com.linecorp.linecast.p7creator.pk.PkInvitationManager;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.p7creator.ui.TouchableWrapperView;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.base.ScreenController;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.ComponentController;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.ui.p7player.StreamStatusManager;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;
import com.linecorp.linecast.ui.p7player.guestcall.ResourceFrameBitmaps;
import com.linecorp.linecast.ui.player.pk.PkGameManager;
import com.linecorp.linecast.ui.player.pk.PkOverlayLayer;
import com.linecorp.linecast.ui.p7player.pledge.PledgeAnimatorView;
import com.linecorp.linecast.ui.p7player.pnr.PledgeOngoingIconViewHolder;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingIconViewHolder;
import com.linecorp.linecast.ui.placard.PlacardManager;
import com.linecorp.linecast.ui.poll.windows.PollWindow;
import com.linecorp.linecast.util.KeyboardDetector;
import com.linecorp.linecast.widget.FrameAnimationView;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import kotlin.Pair;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BroadCastingMainActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, ChatEventHandler, ChatConnectionListener, BaseFragment.InteractionListener, BroadCastingCollaboFragment.Listener, BroadCastingDecorateMenuFragment.DecorateMenuPageListener, BroadCastingEndViewFragment.OnEndViewFragmentInteractionListener, BroadCastingFilterStickerFragment.FilterStickerListener, BroadCastingInvitationFragment.InvitationListener, BroadCastingReadyToStartFragment.ReadyToStartListener, BroadCastingSelectChannelFragment.SelectChannelListener, BroadCastingStatusFragment.StatusInteractionListener, TimeUpdater.TimeUpdateListener, MarkerInterface, UpcomingListFragment.OnUpcomingEventListener, CommentInputView.CommentInputListener, StreamerProfileDialogFragment.StreamerProfileDialogListener, ViewerProfileOnRecordingDialogFragment.Listener {

    private static boolean sPendingFlag;
    static final String TAG = "BroadCastingMainActivity";
    CollaboViewController.ControllerPool guestCallManager;
    CheckScheduleView checkScheduleView;
    PrivateStreamView privateStreamView;
    RecorderSettingView recorderSettingView;
    OnAirVerifyInfo.OnAirDurationSecByArchiving archiveDuration;
    boolean isArchivingEnabled;
    PkGameManager pkManager;
    LiveModeTransferManager liveModeTransferManager;
    ViewPager ongoingIconPager;
    IconPageIndicator ongoingIconIndicator;
    RecyclePagerAdapter<Object> pagerAdapter;
    BroadCastingViewModel viewModel;
    private RelativeLayout rootLayout;
    private PollWindow pollWindow;
    private PlacardManager placardManager;
    PkInvitationManager pkController;
    private ComponentController componentController;
    private ViewGroup contentContainer;
    private View dimView;
    private Dialog alertDialog;
    private Job job;
    CoroutineScope coroutineScope;
    private ChatUserManager chatUIController;
    private Dialog guestDialog;
    private PledgeAnimatorView pledgeAnimationView;
    ViewGroup mainContainer;
    ViewGroup centerContainer;
    ViewGroup rootContainer;
    private String pendingMessage;
    private String pendingTitle;
    private boolean isLoadingChannel;
    FragmentManager fragmentManager;
    private ImageView topImageView;
    private View cameraDirectionContainer;
    private View controlOverlay;
    private KeyboardDetector lifecycleManager;
    private FrameLayout subContainer;
    private ScreenController screenController;
    private ChannelView channelView;
    @Nullable
    private TestStreamSettingView testStreamSetting;
    private BroadCastingInvitationFragment invitationFragment;
    ImageView pkImageView;
    ProgressBar pkProgressBar;
    TextView pkStatusText;
    PkOverlayLayer pkOverlayLayer;
    Guideline guideline;
    private ViewGroup leftContainer;
    ViewGroup topContainer;
    ViewGroup bottomBarContainer;
    private ViewGroup rightContainer;
    ImageView guideImageView;
    CommonPlayerFragment playerFragment;
    StreamStatusManager playerController;
    Bitmap coverBitmap;
    String coverImagePath;
    OnAirEndedInfo onAirEndedInfo;
    public CommentInputView commentInput;
    Button startButton;
    ViewGroup commentContainer;
    ChatConnectionManager chatController;
    RecorderState recorderState;
    FrameLayout guestCallSlot1;
    FrameLayout guestCallSlot2;
    FrameLayout guestCallSlot3;
    FrameLayout guestCallSlot4;
    public boolean autoStart = true;
    public boolean isAudioOnly = false;
    Fragment currentFragment = null;
    String currentTitle = "";
    private TouchableWrapperView touchWrapper = null;
    FrameLayout overlayContainer = null;
    FrameLayout overlayLayer = null;
    private ViewStub overlayStub = null;
    private FrameLayout previewFrame = null;
    private RelativeLayout contentLayout = null;
    LiveChatFragment chatFragment = null;
    BroadCastingStatusFragment statusFragment = null;
    BroadCastingCameraFragment cameraFragment = null;
    BroadCastingMenuFragment menuFragment = null;
    BroadCastingFilterStickerFragment filterStickerFragment = null;
    private BroadCastingCategoryFragment categoryFragment = null;
    BroadCastingUserNotificationFragment userNotificationFragment = null;
    BroadCastingStatusNotificationFragment statusNotificationFragment = null;
    private View headerView = null;
    private View noticeView = null;
    private TextView scheduleTimeText = null;
    private FrameAnimationView liveAnimationView = null;
    private TextView countTextView = null;
    private View cancelLiveView = null;
    private FrameAnimationView liveBannerView = null;
    private TextView pledgeTextView = null;
    boolean hasShownGuide = false;
    private GestureDetector gestureDetector = null;
    HeartAnimator heartAnimator = null;
    BroadcastStreamController broadcastController = null;
    private boolean isCameraReady = false;
    int overlayIndex = -1;
    /**
     * Both handlers post to the main looper, so work queued on either runs on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastEventTime = 0L;
    // Single-finger touches are routed to the gesture detector.
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // Events with more than one pointer return false, so they pass on to other handlers
            // and the gesture detector sees only single-pointer streams.
            if (event.getPointerCount() == 1) {
                BroadCastingMainActivity.this.gestureDetector.onTouchEvent(event);
                return true;
            }
            return false;
        }
    };
    private boolean isTouchEnabled = true;
    /**
     * Holds two TimeUpdater slots; any index beyond 1 throws.
     */
    TimeUpdater[] guestStreamSlots = new TimeUpdater[2];
    private boolean isFlipEnabled = false;
    private boolean isBroadCaptureReported = false;
    private boolean isPreviewStarted = false;
    /**
     * Forwards every Observable update to the placard manager unchanged.
     */
    private Observer placardObserver = new Observer() {
        @Override
        public final void update(Observable observable, Object data) {
            BroadCastingMainActivity.this.getPlacardManager().update(observable, data);
        }
    };
    private LiveMode liveMode = LiveMode.NULL;
    /**
     * A private EventBus instance, separate from EventBus.getDefault(); subscribers must register
     * on this instance to receive its events.
     */
    private EventBus eventBus = new EventBus();
    Handler uiHandler = new Handler(Looper.getMainLooper());
    private RecyclePagerAdapter.HolderFactory<Object> ongoingIconFactory = new RecyclePagerAdapter.HolderFactory<Object>() {
        @Override
        public final RecyclePagerAdapter.ViewHolder<Object> createViewHolder(ViewGroup parent, Object data, int viewType) {
            if (data instanceof PledgeInfoView) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ongoing_icon_pledge, parent, false);
                // The icon holders post to the default EventBus, not to this activity's own
                // eventBus instance.
                return new PledgeOngoingIconViewHolder(view, EventBus.getDefault());
            }
            // Only PledgeInfoView and RankingEventTinyInfoView items can be shown in the ongoing
            // icon pager; any other item type throws, with its toString in the message, so null
            // data fails too.
            if (!(data instanceof RankingEventTinyInfoView)) {
                throw new RuntimeException("Invalid object:" + data.toString());
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ongoing_icon_ranking_event, parent, false);
            return new RankingEventOngoingIconViewHolder(view, EventBus.getDefault());
        }
    };
    private View popupView = null;
    VipActiveUserManager chatUiHelper = new VipActiveUserManager(false);
    boolean isCollapsed = false;
    CollaboViewController.ChannelBitmapSource guestCallCallback = new ResourceFrameBitmaps(LineCastApp.getInstance().getBaseContext());
    private MentionUser mentionUser = null;
    private DecorationResourceInfoViewList decorationList = null;
    LiveModeTransferManager competitorModeTransferManager = null;
    private ObjectAnimator fadeAnimator = null;
    private boolean isPkMatching = false;
    private boolean isPkInvitePending = false;
    private boolean isPkAcceptPending = false;
    // Receives PK invitation and acceptance events.
    private Object eventSubscriber = new Object() {

        @Subscribe
        public final void onInviteEvent(BroadCastingPKInviteFragment.InviteEvent c_) {
            int type = c_.type;
            // A sent invite stores the chosen streamer and invitation as the controller's current
            // invitation, so a later CANCELED event can clear it.
            if (type == BroadCastingPKInviteFragment.InviteEvent.InviteEventType.SENT) {
                pkController.setCurrentInvitation(new Pair<PKStreamView.PKStreamerTinyView, PKInvitationView>(c_.streamer, c_.invitation));
                BroadCastingMainActivity.this.showNotice(BroadCastingMainActivity.this.getString(R.string.liveglobal_yourbattles_toast_battlerequestsent));
                return;
            }
            if (type == BroadCastingPKInviteFragment.InviteEvent.InviteEventType.CANCELED) {
                pkController.clearGameInvitation();
                return;
            }
            // Other event types match no branch and are ignored.
            if (type == BroadCastingPKInviteFragment.InviteEvent.InviteEventType.NO_STREAMER_FOUND) {
                BroadCastingMainActivity.this.showNotice(BroadCastingMainActivity.this.getString(R.string.liveglobal_chat_toast_unabletofindopponent));
            }

        }

        @Subscribe
        public final void onReceivedEvent(BroadCastingPKInviteFragment.PKInvitationChangeEvent d_) {
            // The map returned by pkController is cleared in place, so ignoring received PKs
            // empties the pending invitations held by the controller.
            final Map<?, ?> map = pkController.getInvitations();
            if (d_.ignoreReceivedPK) {
                map.clear();
                return;
            }
            final User user = d_.user;
            final PKInvitationInfo invitationInfo = d_.invitationInfo;
            if (user == null || invitationInfo == null) {
                return;
            }
            // A change event whose invitation id is no longer in the pending map means the request
            // was withdrawn, so the user sees the cancelled toast and no accept screen opens.
            if (!map.containsKey(invitationInfo.getId())) {
                UiUtil.showToast(BroadCastingMainActivity.this.getString(R.string.liveglobal_yourbattles_toast_battlerequestcanceled));
                return;
            }
            // The base path and end time come from the live broadcast's play info, so
            // broadcastController and its playInfo must be set before a received invitation can be
            // handled.
            final String downloadBasePath = broadcastController.playInfo.getDownloadBasePath();
            final long endTime = broadcastController.playInfo.getTimeInfo().getEndTime();
            // With no current PK, the accept screen opens at once; with a PK already running, the
            // user confirms first, and only on confirm is the same screen opened.
            if (pkManager.pkInfoView == null) {
                BroadCastingPKAcceptFragment.showNewMatch(user, downloadBasePath, invitationInfo, endTime, fragmentManager);
            } else {
                PkDialogs.showMatchConfirmDialog(BroadCastingMainActivity.this, pkManager.pkInfoView.getPkMatchId(), () -> openNewMatch(user, downloadBasePath, invitationInfo, endTime));
            }
        }

        private void openNewMatch(User user, String downloadBasePath, PKInvitationInfo invitationInfo, long endTime) {
            BroadCastingPKAcceptFragment.showNewMatch(user, downloadBasePath, invitationInfo, endTime, fragmentManager);
        }

        @Subscribe
        public final void onAcceptPK(BroadCastingPKAcceptFragment.PKInvitationEvent a_) {
            int type = a_.type;
            // Read before the type checks and used only when the invite is accepted; on ACCEPTED
            // the ready-expiry time comes from this result, so it must not be null for that type.
            PKInfoView info = a_.result;
            long invitationId = a_.invitationId;
            if (type == BroadCastingPKAcceptFragment.PKInvitationEvent.Type.ACCEPTED) {
                // The accepted invitation is removed first, then the request timer starts from the
                // result's ready-expiry time, then any outgoing invitation is cleared, and last
                // the match info is handed to pkManager.
                pkController.removeInvitation(invitationId);
                pkController.startRequestTimer(info.getReadyExpiresTime());
                pkController.clearGameInvitation();
                pkManager.setAcceptedPkInfo(info);
            } else if (type == BroadCastingPKAcceptFragment.PKInvitationEvent.Type.DECLINED) {
                pkController.removeInvitation(invitationId);
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The log shows whether a broadcast controller existed when state was saved.
        Logger.d(TAG, "onSaveInstanceState:" + (broadcastController != null));
        // Each value is saved only when set, so on restore a missing key means the field was null;
        // the key strings must match the ones used when the bundle is read back.
        if (privateStreamView != null) {
            outState.putSerializable("private_stream_info", privateStreamView);
        }
        if (recorderSettingView != null) {
            outState.putSerializable("recorder_setting_view", recorderSettingView);
        }
        if (archiveDuration != null) {
            outState.putSerializable("onair_duration_seconds", archiveDuration);
        }
        if (checkScheduleView != null) {
            outState.putSerializable("extra_check_schdule_view", checkScheduleView);
        }
        if (testStreamSetting != null) {
            outState.putSerializable("test_stream_setting_view", testStreamSetting);
        }
        // The cover image info is saved only along with a non-null URL info, and it may itself be
        // null.
        if (broadcastController != null && broadcastController.urlInfo != null) {
            outState.putSerializable("EXTRA_ONAIR_URL_INFO", broadcastController.urlInfo);
            outState.putSerializable("EXTRA_LAST_COVER_IMAGE_INFO", broadcastController.obsInfo);
        }
        // The superclass call comes after the extras are added, so fragment and view state are
        // saved into the same bundle.
        super.onSaveInstanceState(outState);
    }
}
