/*
 * Runs the streamer's live broadcast screen, from the preview through on-air to the end view. It
 * ties fragments for chat, status, camera, menu, filters/stickers, categories and notifications to
 * one BroadcastStreamController, which owns the stream. onCreate restores state from the saved
 * bundle or the launching intent, builds the controller, and sets up managers for guest calls, PK
 * battles, placards and polls. It registers the activity on the default EventBus, on a private
 * EventBus and on the camera fragment's bus, and onDestroy unregisters them. User actions arrive
 * as URI strings from fragments, and chat-server events arrive through ChatEventHandler callbacks
 * that update slot controllers and call guest-stream or PK services. Recorder settings live in
 * broadcastSettings, some of them saved only while streaming, and the sendRecorder* helpers choose
 * analytics screen names from the broadcast's phase.
 */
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
import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7creator.pk.PkDialogs;
import com.linecorp.linecast.p7creator.pk.PkInvitationManager;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.p7creator.ui.TouchableWrapperView;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.ui.p7player.StreamStatusManager;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;
import com.linecorp.linecast.ui.player.pk.PkGameManager;
import com.linecorp.linecast.ui.player.pk.PkOverlayLayer;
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
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7creator.pk.CreatorPrefs;
import com.linecorp.linecast.p7creator.pk.SoundPlayer;
import com.linecorp.linecast.ui.BroadcastState;
import com.linecorp.linecast.ui.animation.HeartAnimator;
import com.linecorp.linecast.ui.common.component.TopOneToast;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.SystemUiUtils;
import java.util.HashMap;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import java.util.concurrent.CancellationException;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import androidx.core.content.PermissionChecker;
import com.linecorp.linecast.tracking.constants.ClickLabels;
import com.linecorp.linecast.p7creator.filtersticker.FilterType;
import com.linecorp.linecast.prototype.VoiceEffectListFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.p7player.pledge.PledgeRegisterFragment;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.DeviceUtils;
import java.util.ArrayList;
import android.graphics.Color;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;
import com.linecorp.linecast.apiclient.p7model.Category;
import com.linecorp.linecast.filedownloader.DecorationFileManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.p7creator.ui.animation.RecordingCountAnimation;
import com.linecorp.linecast.ui.animation.GiftLoadingFrames;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.poll.windows.PollWindowManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import android.net.Uri;
import android.text.TextUtils;
import butterknife.ButterKnife;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiservice.VipService;
import com.linecorp.linecast.event.app.OutsideClickEvent;
import com.linecorp.linecast.p7chat.util.scheduler.TaskScheduler;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.p7creator.pk.BroadcastNetworkChecker;
import com.linecorp.linecast.p7creator.testing.TestRecordingLayerFragment;
import com.linecorp.linecast.ui.common.listing.itemview.FanRankingItem;
import com.linecorp.linecast.ui.common.listing.itemview.PkRankingItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeOngoingFanItem;
import com.linecorp.linecast.ui.p7player.dialog.PlayerDialogHelper;
import com.linecorp.linecast.ui.p7player.dialog.profile.ChannelProfileDialogFragment;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.yuki.debugging.debug.DebugContainerPreferencesFragment;
import rx.functions.Action1;
import androidx.annotation.NonNull;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitingUserView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendGuestcallInvitationRequest;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.AcceptGuestStreamInvitationData;
import com.linecorp.linecast.p7chat.model.data.AcceptPKInvitationData;
import com.linecorp.linecast.p7chat.model.data.ApplyPKGameItemData;
import com.linecorp.linecast.p7chat.model.data.CancelPKInvitationData;
import com.linecorp.linecast.p7chat.model.data.EndGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.EndPKGameData;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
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
import com.linecorp.linecast.p7chat.model.data.VIPUserActivityData;
import com.linecorp.linecast.p7chat.model.data.VIPUserListData;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingResultDialogFragment;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.yuki.live.android.YukiLiveService;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import com.linecorp.linecast.apiclient.p7model.StreamAdminRequest;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.SubStreamPlayerView;
import com.linecorp.linecast.apiclient.p7model.UserRankingView;
import com.linecorp.linecast.apiservice.StreamAdminService;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.p7chat.ChatMessageAdapter;
import com.linecorp.linecast.p7chat.model.data.AdminBlockInfoData;
import com.linecorp.linecast.p7chat.model.data.AdminUnblockInfoData;
import com.linecorp.linecast.p7chat.model.data.RankingUser;
import com.linecorp.linecast.p7chat.model.data.SystemMessageData;
import com.linecorp.linecast.p7creator.filtersticker.FilterStickerPack;
import com.linecorp.linecast.prototype.TypedPayload;
import com.linecorp.linecast.ui.p7player.pledge.PledgeOngoingFanListDialogFragment;
import com.linecorp.yuki.camera.effect.android.model.StickerItem;
import java.util.List;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.p7model.EquipItemView;
import com.linecorp.linecast.apiclient.p7model.InvitationMasterRequest;
import com.linecorp.linecast.apiclient.p7model.RankingEventInfoView;
import com.linecorp.linecast.apiclient.p7model.StreamerTinyView;
import com.linecorp.linecast.apiclient.p7model.enums.Gender;
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType;
import com.linecorp.linecast.ui.common.FastClickGuard;
import com.linecorp.linecast.ui.p7player.dialog.profile.BaseProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.pledge.PledgeFloatingLayer;
import com.linecorp.linecast.ui.poll.windows.PollHostType;
import android.animation.Animator;
import android.app.Activity;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.common.base.Predicate;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest;
import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;
import com.linecorp.linecast.apiservice.PkService;
import com.linecorp.linecast.p7chat.util.scheduler.ScheduledTask;
import com.linecorp.linecast.p7chat.model.data.GuideExtMessageData;
import com.linecorp.linecast.ui.player.pk.PkItem;
import com.linecorp.linecast.ui.p7player.pledge.GaugeThresholds;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import android.view.ScaleGestureDetector;
import com.linecorp.linecast.apiclient.p7model.PKPointView;
import com.linecorp.linecast.apiclient.p7model.SlotInfoView;
import com.linecorp.linecast.p7chat.model.data.ChangeBestSpeakerData;
import com.linecorp.linecast.p7chat.model.data.CloseDebatePollData;
import com.linecorp.linecast.p7chat.model.data.PKInfoMessageData;
import com.linecorp.linecast.ui.p7player.pledge.PledgeCompletedFragment;
import com.linecorp.linecast.widget.TextViewCompat;

public class BroadCastingMainActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, ChatEventHandler, ChatConnectionListener, BaseFragment.InteractionListener, BroadCastingCollaboFragment.Listener, BroadCastingDecorateMenuFragment.DecorateMenuPageListener, BroadCastingEndViewFragment.OnEndViewFragmentInteractionListener, BroadCastingFilterStickerFragment.FilterStickerListener, BroadCastingInvitationFragment.InvitationListener, BroadCastingReadyToStartFragment.ReadyToStartListener, BroadCastingSelectChannelFragment.InteractionListener, BroadCastingStatusFragment.StatusInteractionListener, TimeUpdater.TimeUpdateListener, MarkerInterface, UpcomingListFragment.OnUpcomingEventListener, CommentInputView.CommentInputListener, StreamerProfileDialogFragment.StreamerProfileDialogListener, ViewerProfileOnRecordingDialogFragment.Listener {

    /**
     * Static, so once showCollaboFragment sets it, it stays set for later instances of this
     * activity in the same process, and the low-spec warning is not asked again.
     */
    private static boolean sPendingFlag;
    static final String TAG = "BroadCastingMainActivity";
    /**
     * Pool of guest-slot controllers, built in onCreate over the four guest slot views. Several
     * checks in this class look only at controllers[0] and controllers[1], so slot indexes 0 and 1
     * are the ones those paths track.
     */
    CollaboViewController.ControllerPool guestCallManager;
    /**
     * Non-null means this is a scheduled channel broadcast. That changes the start countdown, back
     * handling, analytics screen names and which overlay fragment selectView shows.
     */
    CheckScheduleView checkScheduleView;
    /**
     * This field and the next few are restored from the saved bundle or intent in onCreate, and
     * written back under the same keys in onSaveInstanceState.
     */
    PrivateStreamView privateStreamView;
    RecorderSettingView recorderSettingView;
    OnAirVerifyInfo.OnAirDurationSecByArchiving archiveDuration;
    /**
     * True between onResume and onPause. isPaused returns its negation, and the poll window's
     * popup blocker refuses popups while it is false.
     */
    boolean isArchivingEnabled;
    PkGameManager pkManager;
    /**
     * Switches between audio and video backgrounds for this streamer; left null in video-only
     * mode, so every use must check for null.
     */
    LiveModeTransferManager liveModeTransferManager;
    ViewPager ongoingIconPager;
    IconPageIndicator ongoingIconIndicator;
    /**
     * Pages the ongoing pledge and ranking-event icons, building holders through
     * ongoingIconFactory; updateOnAirInfo and setPagerVisible use its page count to decide
     * visibility.
     */
    RecyclePagerAdapter<Object> pagerAdapter;
    PKCreatorViewModel viewModel;
    private RelativeLayout rootLayout;
    private PollWindowManager pollWindow;
    private PlacardManager placardManager;
    PkInvitationManager pkController;
    private ViewGroup contentContainer;
    private View dimView;
    /**
     * Non-null while the stop-confirmation dialog is showing; onStopClick returns early while it
     * is set, and the dismiss listener clears it.
     */
    private Dialog alertDialog;
    /**
     * Supervisor job behind coroutineScope; onDestroy cancels it, and that cancels any coroutines
     * launched in the scope.
     */
    private Job job;
    CoroutineScope coroutineScope;
    /**
     * Non-null while a guest disconnect/cancel dialog is showing, so OnCollaboViewEvent opens at
     * most one at a time; its dismiss listener clears it.
     */
    private Dialog guestDialog;
    private FrameAnimationView pledgeAnimationView;
    ViewGroup mainContainer;
    ViewGroup centerContainer;
    ViewGroup rootContainer;
    /**
     * Last sticker choice as text ("No Sticker" or the id); sent along with later analytics calls.
     */
    private String pendingMessage;
    /**
     * Label of the last chosen filter; sent along with later analytics calls.
     */
    private String pendingTitle;
    /**
     * Copied in onPause from whether the keyboard was showing; onResume reopens the keyboard after
     * 300 ms when it is true.
     */
    private boolean isLoadingChannel;
    FragmentManager fragmentManager;
    private ImageView topImageView;
    private View cameraDirectionContainer;
    private View controlOverlay;
    private FrameLayout subContainer;
    private ChannelView channelView;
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
    OnAirEndedInfo onAirEndedInfo;
    public CommentInputView commentInput;
    Button startButton;
    ViewGroup commentContainer;
    TaskScheduler chatController;
    RecorderState recorderState;
    FrameLayout guestCallSlot1;
    FrameLayout guestCallSlot2;
    FrameLayout guestCallSlot3;
    FrameLayout guestCallSlot4;
    /**
     * Whether the chat area should show; updateChatVisibility(true) stores the current chat
     * visibility here before hiding it, and showBroadcastingUi follows it.
     */
    public boolean autoStart = true;
    public boolean isAudioOnly = false;
    /**
     * The overlay fragment placed by selectView; back presses go to it when it is a BaseFragment.
     * resetOverlays and handleScreenChange set it back to null.
     */
    Fragment currentFragment = null;
    String currentTitle = "";
    private TouchableWrapperView touchWrapper = null;
    /**
     * onCreate points this field and overlayLayer at the same FrameLayout.
     */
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
    /**
     * While false, onChatConnected adds the streamer guide messages to chat on each connect.
     */
    boolean hasShownGuide = false;
    private GestureDetector gestureDetector = null;
    HeartAnimator heartAnimator = null;
    BroadcastStreamController broadcastController = null;
    /**
     * Set by onKeyboardEvent to whether the soft keyboard is showing; onPause copies it into
     * isLoadingChannel.
     */
    private boolean isCameraReady = false;
    /**
     * Which overlay selectView last placed: -1 for none, 0 for the ready/select-channel fragment
     * in container_overlay_view2, and 8 for the end view in container_overlay_view.
     */
    int overlayIndex = -1;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastEventTime = 0L;
    // Single-finger touches are routed to the gesture detector.
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // Multi-finger events are not consumed, so they can go on to other handlers such as
            // the pinch-zoom handler.
            if (event.getPointerCount() == 1) {
                BroadCastingMainActivity.this.gestureDetector.onTouchEvent(event);
                return true;
            }
            return false;
        }
    };
    /**
     * When false, showFilterSticker shows a toast instead of opening the filter/sticker panel.
     */
    private boolean isTouchEnabled = true;
    private boolean isFlipEnabled = false;
    private boolean isBroadCaptureReported = false;
    /**
     * Set by the first "go_preview" action so that later ones are ignored.
     */
    private boolean isPreviewStarted = false;
    private Observer placardObserver = new Observer() {
        @Override
        public final void update(Observable observable, Object data) {
            BroadCastingMainActivity.this.getPlacardManager().update(observable, data);
        }
    };
    /**
     * Starts as LiveMode.NULL and may be replaced by the intent extra, which can be null.
     * resetOverlays keeps AUDIO and turns anything else into VIDEO.
     */
    private LiveMode liveMode = LiveMode.NULL;
    /**
     * Private bus; the activity registers on it and the poll window manager is given it.
     */
    private EventBus eventBus = new EventBus();
    Handler uiHandler = new Handler(Looper.getMainLooper());
    private RecyclePagerAdapter.HolderFactory<Object> ongoingIconFactory = new RecyclePagerAdapter.HolderFactory<Object>() {
        @Override
        public final RecyclePagerAdapter.PageHolder<Object> create(ViewGroup parent, Object data, int viewType) {
            // Pledge data gets the pledge icon layout, ranking-event data the ranking layout, and
            // any other page data throws, so the adapter must only hold those two types.
            if (data instanceof PledgeInfoView) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ongoing_icon_pledge, parent, false);
                return new PledgeOngoingIconViewHolder(view, EventBus.getDefault());
            }
            if (!(data instanceof RankingEventTinyInfoView)) {
                throw new RuntimeException("Invalid object:" + data.toString());
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ongoing_icon_ranking_event, parent, false);
            return new RankingEventOngoingIconViewHolder(view, EventBus.getDefault());
        }
    };
    private View popupView = null;
    /**
     * Tracks active VIP viewers from chat events; its count sets the VIP button, and
     * applyRecordingMode hands it to the controller in video mode.
     */
    VipActiveUserManager chatUiHelper = new VipActiveUserManager(false);
    /**
     * Set when a VIP list fetch starts so that repeated "vip" taps do not start another fetch.
     */
    boolean isCollapsed = false;
    // The guest-slot VIP frame, scaled to the slot's captured image size.
    CollaboViewController.BitmapProvider guestCallCallback = (width, height) -> {
        Bitmap frame = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.img_guest_call_frame);
        Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, false);
        // createScaledBitmap can return the source itself when the size already matches; the
        // decoded frame is recycled only when a new bitmap was made, so the returned bitmap stays
        // usable.
        if (scaled != frame) {
            frame.recycle();
        }
        return scaled;
    };
    /**
     * Set by replyToUser; the next sent chat message carries it, then onClickSendButton clears it.
     */
    private MentionUser mentionUser = null;
    private DecorationResourceInfoViewList decorationList = null;
    LiveModeTransferManager competitorModeTransferManager = null;
    /**
     * Holds the running PK item shake animation; its listener sets it back to null on end or
     * cancel.
     */
    private ObjectAnimator fadeAnimator = null;
    /**
     * This flag and the next two mark that the strong, medium or weak shake has started;
     * animatePkItem will not restart that type until stopPkAnimation clears them.
     */
    private boolean isPkMatching = false;
    private boolean isPkInvitePending = false;
    private boolean isPkAcceptPending = false;
    // Receives PK invitation and acceptance events.
    private Object eventSubscriber = new Object() {

        @Subscribe
        public final void onInviteEvent(BroadCastingPKInviteFragment.InviteEvent c_) {
            // SENT records the outgoing invitation as a (streamer, invitation) pair and shows a
            // toast, CANCELED clears it, and NO_STREAMER_FOUND only shows a toast.
            int type = c_.type;
            if (type == BroadCastingPKInviteFragment.InviteEvent.InviteEventType.SENT) {
                pkController.setCurrentInvitation(new Pair<PKStreamView.PKStreamerTinyView, PKInvitationView>(PKStreamView.PKStreamerTinyView.Companion.create(c_.streamer), c_.invitation));
                UiUtil.showToast(BroadCastingMainActivity.this.getString(R.string.liveglobal_yourbattles_toast_battlerequestsent));
                return;
            }
            if (type == BroadCastingPKInviteFragment.InviteEvent.InviteEventType.CANCELED) {
                pkController.clearGameInvitation();
                return;
            }
            if (type == BroadCastingPKInviteFragment.InviteEvent.InviteEventType.NO_STREAMER_FOUND) {
                UiUtil.showToast(BroadCastingMainActivity.this.getString(R.string.liveglobal_chat_toast_unabletofindopponent));
            }

        }

        @Subscribe
        public final void onReceivedEvent(BroadCastingPKInviteFragment.PKInvitationChangeEvent d_) {
            // This is the live invitation map held by pkController, so clearing it here drops
            // every received invitation.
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
            // An invitation no longer in the map was canceled while the event was in flight, so
            // the user sees a cancel toast instead of the accept screen.
            if (!map.containsKey(invitationInfo.getId())) {
                UiUtil.showToast(BroadCastingMainActivity.this.getString(R.string.liveglobal_yourbattles_toast_battlerequestcanceled));
                return;
            }
            // Both values come from the stream's play info, so this path needs the stream to have
            // started.
            final String downloadBasePath = broadcastController.playInfo.getDownloadBasePath();
            final long endTime = broadcastController.playInfo.getTimeInfo().getEndTime();
            // With no current match the accept screen opens directly; during a match, the
            // disconnect dialog runs first and opens the accept screen only from its callback.
            if (pkManager.getPkInfoView() == null) {
                BroadCastingPKAcceptFragment.showNewMatch(user, downloadBasePath, invitationInfo, endTime, fragmentManager);
            } else {
                PkDialogs.showDisconnectDialog(BroadCastingMainActivity.this, pkManager.getPkInfoView().getPkMatchId(), () -> openNewMatch(user, downloadBasePath, invitationInfo, endTime));
            }
        }

        private void openNewMatch(User user, String downloadBasePath, PKInvitationInfo invitationInfo, long endTime) {
            BroadCastingPKAcceptFragment.showNewMatch(user, downloadBasePath, invitationInfo, endTime, fragmentManager);
        }

        @Subscribe
        public final void onAcceptPK(BroadCastingPKAcceptFragment.PKInvitationEvent a_) {
            int type = a_.type;
            PKInfoView info = a_.result;
            long invitationId = a_.invitationId;
            // On ACCEPT the invitation leaves the received list, the ready timer runs until the
            // match's ready expiry, any outgoing invitation is cleared, and the accepted match
            // info goes to pkManager. REJECT only removes the invitation.
            if (type == BroadCastingPKAcceptFragment.PKInvitationEvent.EventAction.ACCEPT) {
                pkController.removeInvitation(invitationId);
                pkController.startRequestTimer(info.getReadyExpiresTime());
                pkController.clearGameInvitation();
                pkManager.setAcceptedPkInfo(info);
            } else if (type == BroadCastingPKAcceptFragment.PKInvitationEvent.EventAction.REJECT) {
                pkController.removeInvitation(invitationId);
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.d(TAG, "onSaveInstanceState:" + (broadcastController != null));
        if (privateStreamView != null) {
            outState.putSerializable("private_stream_info", privateStreamView);
        }
        if (recorderSettingView != null) {
            outState.putSerializable("recorder_setting_view", recorderSettingView);
        }
        if (onAirDurationSec != null) {
            outState.putSerializable("onair_duration_seconds", onAirDurationSec);
        }
        if (channelView != null) {
            outState.putSerializable("extra_channel_view", channelView);
        }
        if (checkScheduleView != null) {
            outState.putSerializable("extra_check_schdule_view", checkScheduleView);
        }
        if (testStreamSettingView != null) {
            outState.putSerializable("test_stream_setting_view", testStreamSettingView);
        }
        if (broadcastController != null && broadcastController.urlInfo != null) {
            outState.putSerializable("EXTRA_ONAIR_URL_INFO", broadcastController.urlInfo);
            outState.putSerializable("EXTRA_LAST_COVER_IMAGE_INFO", broadcastController.obsInfo);
        }
        super.onSaveInstanceState(outState);
    }
    OnAirVerifyInfo.OnAirDurationSecByArchiving onAirDurationSec;
    ViewPager iconViewPager;
    IconPageIndicator iconPageIndicator;
    private RelativeLayout bottomArea;
    private TopOneToast dialogComponent;
    private ViewGroup audioBgContainer;
    private View pnrIconContainer;
    ViewGroup videoArea;
    ViewGroup competitorContainer;
    private ImageView backgroundImage;
    private View keyboardView;
    private View clickBlockingView;
    /**
     * Started in onResume and stopped in onPause; it posts SoftKeyboardState events on the default
     * bus, which onKeyboardEvent handles.
     */
    private KeyboardDetector keyboardDetector;
    private FrameLayout areaHeart;
    private HeartAnimator heartAnimationController;
    @Nullable
    private TestStreamSettingView testStreamSettingView;
    ImageView competitorImage;
    ProgressBar competitorLoading;
    TextView competitorSuspendedMessage;
    private ViewGroup audioBgContainerCompetitor;
    ViewGroup mainVideoContainer;
    ViewGroup competitorVideoContainer;
    private ViewGroup pkItemBoxPanel;
    ImageView pkItemBoxImage;
    Button countdownCancelButton;
    ViewGroup countdownDescription;
    ActiveViewerManager activeLogger;
    CreatorPrefs streamerPreferences;
    public boolean isFirstResume = true;
    String currentTag = "";
    FrameLayout topArea = null;
    private FrameLayout centerChatArea = null;
    private View footerView = null;
    /**
     * True when a streaming URL was already known in onCreate; isVideoOnlyMode returns it.
     */
    boolean hasStreamingUrl = false;
    /**
     * Despite the name, this counts status updates toward the next automatic page turn of the icon
     * pager; a manual page change resets it to 0.
     */
    private long lastOverlayTapTime = 0L;

    // Single-finger touches go to the gesture detector
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (event.getPointerCount() == 1) {
                BroadCastingMainActivity.this.gestureDetector.onTouchEvent(event);
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BroadcastState.setBroadcasting(true);
        // The view model outlives configuration changes, so finished is reset on every create.
        viewModel = ViewModelProviders.of(this).get(PKCreatorViewModel.class);
        viewModel.finished = false;
        // isFinished drives the content layout, isLoading drives the chat area, and the item-state
        // flag refreshes the menu's red dot; provideViewmodel and showMenuPage drive the first
        // two.
        viewModel.isFinished.observe(this, visible -> setOverlayVisible(visible));
        viewModel.isLoading.observe(this, hidden -> applyChatVisibility(hidden));
        viewModel.itemState.visibleLiveData.observe(this, value -> refreshReddot(value));
        streamerPreferences = CreatorPrefs.getInstance(this);
        StreamingUrlInfo urlInfo;
        ObsInfo lastCoverImageInfo;
        // A saved bundle wins over the intent. Only the bundle restores the streaming URL, and
        // only the intent supplies the last live mode.
        if (bundle != null) {
            Logger.d(BroadCastingMainActivity.TAG, "savedInstanceState restore");
            privateStreamView = (PrivateStreamView) bundle.getSerializable("private_stream_info");
            recorderSettingView = (RecorderSettingView) bundle.getSerializable("recorder_setting_view");
            onAirDurationSec = (OnAirVerifyInfo.OnAirDurationSecByArchiving) bundle.getSerializable("onair_duration_seconds");
            checkScheduleView = (CheckScheduleView) bundle.getSerializable("extra_check_schdule_view");
            channelView = (ChannelView) bundle.getSerializable("extra_channel_view");
            testStreamSettingView = (TestStreamSettingView) bundle.getSerializable("test_stream_setting_view");
            urlInfo = (StreamingUrlInfo) bundle.getSerializable("EXTRA_ONAIR_URL_INFO");
            lastCoverImageInfo = (ObsInfo) bundle.getSerializable("EXTRA_LAST_COVER_IMAGE_INFO");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                privateStreamView = (PrivateStreamView) intent.getSerializableExtra("private_stream_info");
                recorderSettingView = (RecorderSettingView) intent.getSerializableExtra("recorder_setting_view");
                onAirDurationSec = (OnAirVerifyInfo.OnAirDurationSecByArchiving) intent.getSerializableExtra("onair_duration_seconds");
                checkScheduleView = (CheckScheduleView) intent.getSerializableExtra("extra_check_schdule_view");
                channelView = (ChannelView) intent.getSerializableExtra("extra_channel_view");
                testStreamSettingView = (TestStreamSettingView) intent.getSerializableExtra("test_stream_setting_view");
                lastCoverImageInfo = (ObsInfo) intent.getSerializableExtra("EXTRA_LAST_COVER_IMAGE_INFO");
                liveMode = (LiveMode) intent.getSerializableExtra("EXTRA_LAST_LIVE_MODE");
                urlInfo = null;
            } else {
                lastCoverImageInfo = null;
                urlInfo = null;
            }
        }
        // Created before the chat fragment is wired so it can be passed as the active user list
        // manager.
        activeLogger = new ActiveViewerManager(EventBus.getDefault());
        // System UI is hidden before the layout is inflated; onWindowFocusChanged restores
        // immersive mode later.
        SystemUiUtils.hideSystemUi(this);
        setContentView(com.linecorp.live.R.layout.activity_broad_casting_main_new);
        footerView = findViewById(com.linecorp.live.R.id.user_channel_time_info_layout_main);
        scheduleTimeText = (TextView) findViewById(com.linecorp.live.R.id.user_channel_time_info_main);
        headerView = findViewById(com.linecorp.live.R.id.record_loading_view);
        cancelLiveView = findViewById(com.linecorp.live.R.id.record_countdown_view);
        countdownCancelButton = (Button) findViewById(com.linecorp.live.R.id.record_countdown_cancel);
        // Cancels the countdown before going on air; handleBackAction does the same when the
        // countdown view is visible.
        countdownCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BroadCastingMainActivity.this.broadcastController.cancelStartStream();
                BroadCastingMainActivity.sendGaEvent("Recorder_Onair", "CancelLive_Click");
            }
        });
        countdownDescription = (ViewGroup) findViewById(com.linecorp.live.R.id.user_channel_countdown_desc);
        // This view gets the single-finger listener, so a tap there reaches onSingleTapUp and
        // handleTap, which can close the filter panel.
        findViewById(com.linecorp.live.R.id.filter_close_listener_view).setOnTouchListener(touchListener);
        topArea = (FrameLayout) findViewById(com.linecorp.live.R.id.container_top_area);
        centerChatArea = (FrameLayout) findViewById(com.linecorp.live.R.id.container_center_chat_area);
        contentLayout = (RelativeLayout) findViewById(com.linecorp.live.R.id.container_menu_area);
        bottomArea = (RelativeLayout) findViewById(com.linecorp.live.R.id.container_bottom_area);
        liveAnimationView = (FrameAnimationView) findViewById(com.linecorp.live.R.id.record_loading_image);
        countTextView = (TextView) findViewById(com.linecorp.live.R.id.record_loading_title);
        pledgeAnimationView = (FrameAnimationView) findViewById(com.linecorp.live.R.id.record_countdown_image);
        pledgeTextView = (TextView) findViewById(com.linecorp.live.R.id.record_countdown_title);
        commentInput = (CommentInputView) findViewById(com.linecorp.live.R.id.comment_input_view);
        commentInput.setEditTextHint(com.linecorp.live.R.string.recording_castercomment_placeholder);
        // Streamer comments are limited to 140 characters. onDestroy clears the listener set on
        // the next line.
        commentInput.setCommonCommentMaxLength(140);
        commentInput.setListener(this);
        keyboardView = findViewById(com.linecorp.live.R.id.keyboard);
        clickBlockingView = findViewById(com.linecorp.live.R.id.click_blocking_view);
        // Shown only while the keyboard is up; tapping outside the input hides the keyboard.
        clickBlockingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BroadCastingMainActivity.this.commentInput.hideKeyboard();
            }
        });
        fragmentManager = getSupportFragmentManager();
        overlayStub = (ViewStub) findViewById(com.linecorp.live.R.id.placard_containers);
        cameraDirectionContainer = findViewById(com.linecorp.live.R.id.camera_direction_container);
        // These fragments are looked up by tag or id from the inflated layout, so the tags must
        // match it; chatFragment and cameraFragment are used right away.
        chatFragment = (LiveChatFragment) fragmentManager.findFragmentByTag("chat_fragment");
        chatFragment.setAsStreamer(true);
        chatFragment.setChatStateChangeListener(this);
        chatFragment.setChatEventManager(this);
        chatFragment.setActiveUserListManager(activeLogger);
        // A new status fragment replaces whatever is in fragment_status on every create. The old
        // views are cleared first, and the commit tolerates state loss.
        statusFragment = BroadCastingStatusFragment.newInstance(checkScheduleView);
        ((FrameLayout) findViewById(com.linecorp.live.R.id.fragment_status)).removeAllViews();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(com.linecorp.live.R.id.fragment_status, statusFragment, "");
        transaction.commitAllowingStateLoss();
        cameraFragment = (BroadCastingCameraFragment) fragmentManager.findFragmentByTag("camera_fragment");
        invitationFragment = (BroadCastingInvitationFragment) fragmentManager.findFragmentById(com.linecorp.live.R.id.fragment_invitation);
        menuFragment = (BroadCastingMenuFragment) fragmentManager.findFragmentByTag("menu_fragment");
        filterStickerFragment = (BroadCastingFilterStickerFragment) fragmentManager.findFragmentByTag("filter_sticker_fragment");
        categoryFragment = (BroadCastingCategoryFragment) fragmentManager.findFragmentByTag("category_fragment");
        userNotificationFragment = (BroadCastingUserNotificationFragment) fragmentManager.findFragmentByTag("user_notification_fragment");
        statusNotificationFragment = (BroadCastingStatusNotificationFragment) fragmentManager.findFragmentByTag("status_notification_fragment");
        guestCallSlot1 = (FrameLayout) findViewById(com.linecorp.live.R.id.guestcall_slot_1);
        guestCallSlot2 = (FrameLayout) findViewById(com.linecorp.live.R.id.guestcall_slot_2);
        guestCallSlot3 = (FrameLayout) findViewById(com.linecorp.live.R.id.guestcall_slot_3);
        guestCallSlot4 = (FrameLayout) findViewById(com.linecorp.live.R.id.guestcall_slot_4);
        getWindow().getDecorView();
        View guestCallLayerTop = findViewById(com.linecorp.live.R.id.guestCall_layer_top);
        guestCallView = guestCallLayerTop;
        // The pool manages all four slot views under the shared top layer; guestCallView keeps a
        // reference to that layer.
        guestCallManager = new CollaboViewController.ControllerPool(guestCallLayerTop,
                new ViewGroup[]{guestCallSlot1, guestCallSlot2, guestCallSlot3, guestCallSlot4});
        // Only slots 1 and 2 get tap handlers, and taps are ignored while the pool is locked.
        guestCallSlot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (BroadCastingMainActivity.this.guestCallManager.isLocked) {
                    return;
                }
                BroadCastingMainActivity.this.OnCollaboViewEvent(view);
            }
        });
        guestCallSlot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (BroadCastingMainActivity.this.guestCallManager.isLocked) {
                    return;
                }
                BroadCastingMainActivity.this.OnCollaboViewEvent(view);
            }
        });
        touchWrapper = (TouchableWrapperView) findViewById(com.linecorp.live.R.id.container_overlay);
        ZoomGestureHandler scaleTouchHandler = new ZoomGestureHandler(getApplicationContext());
        // Touches dispatched to the overlay are also fed to the scale handler
        touchWrapper.setDispatchTouchListener(new TouchableWrapperView.TouchListener() {
            @Override
            public final void onTouch(MotionEvent event) {
                scaleTouchHandler.onTouch(BroadCastingMainActivity.this.touchWrapper, event);
            }
        });
        // The same handler is also the wrapper's own touch listener, so events the wrapper
        // receives go through the scale detector as well.
        touchWrapper.setOnTouchListener(scaleTouchHandler);
        overlayLayer = (FrameLayout) findViewById(com.linecorp.live.R.id.overlayLayer);
        overlayContainer = overlayLayer;
        // The activity and the filter/sticker fragment both listen on the camera's bus; onDestroy
        // unregisters both.
        cameraFragment.getEventBus().register(this);
        cameraFragment.getEventBus().register(filterStickerFragment);
        // The controller takes the main fragments; code below reads its userView, so it has to be
        // built before the audio-mode setup.
        broadcastController = new BroadcastStreamController(this, chatFragment, statusFragment, cameraFragment, menuFragment, invitationFragment);
        broadcastController.scheduleView = checkScheduleView;
        // The controller's mode is set only when the intent carried one.
        if (liveMode != null) {
            broadcastController.setLiveMode(liveMode);
        }
        if (liveMode == null || liveMode != null && liveMode.equals(LiveMode.VIDEO)) {
            isAudioOnly = false;
        }
        // Recorder settings supply the URL when present; otherwise the URL restored from the
        // bundle is used, which is null on a fresh start.
        if (recorderSettingView == null) {
            broadcastController.urlInfo = urlInfo;
        } else {
            broadcastController.urlInfo = recorderSettingView.getUrlInfo();
        }
        hasStreamingUrl = broadcastController.urlInfo != null;
        broadcastController.testStreamSetting = testStreamSettingView;
        // The last cover image is applied only when there is no streaming URL.
        if (!hasStreamingUrl) {
            broadcastController.obsInfo = lastCoverImageInfo;
        }
        audioBgContainer = (ViewGroup) findViewById(com.linecorp.live.R.id.audio_bg_container);
        // Video-only mode forces VIDEO, hides the audio background and leaves
        // liveModeTransferManager null. Any use of that manager must check for null. The other
        // branch reads broadcastController.userView, so the controller has to be built before this
        // point.
        if (isVideoOnlyMode()) {
            audioBgContainer.setVisibility(View.INVISIBLE);
            liveModeTransferManager = null;
            isAudioOnly = false;
            liveMode = LiveMode.VIDEO;
            applyLiveMode(liveMode);
        } else {
            audioBgContainer.setVisibility(View.VISIBLE);
            liveModeTransferManager = new LiveModeTransferManager(this, audioBgContainer, broadcastController.userView.getProfileImageUrl());
        }
        gestureDetector = new GestureDetector(this, this);
        CreatorPrefs.getInstance(this).setBatteryEnabled(false);
        // The shared SoundPlayer gets a new pool on every create, and the previous pool is
        // released first.
        SoundPlayer soundPlayer = SoundPlayer.INSTANCE;
        if (soundPlayer.soundPool != null) {
            soundPlayer.soundPool.release();
        }
        // Both branches allow up to four streams at once; API 21 and up use the builder with audio
        // attributes.
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(5).setContentType(4).build();
            soundPlayer.soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build();
        } else {
            soundPlayer.soundPool = new SoundPool(4, 5, 0);
        }
        soundPlayer.audioManager = (AudioManager) getSystemService("audio");
        soundPlayer.sounds = new HashMap<>();
        soundPlayer.context = getApplicationContext();
        SoundPlayer startSoundPlayer = SoundPlayer.INSTANCE;
        // The start sound is stored in the sounds map under key 1, mapped to the id SoundPool
        // returns for it.
        int startSoundId = startSoundPlayer.soundPool.load(startSoundPlayer.context, com.linecorp.live.R.raw.video_recorder_sound_start, 1);
        startSoundPlayer.sounds.put(1, startSoundId);
        backgroundImage = (ImageView) findViewById(com.linecorp.live.R.id.img_background);
        statusFragment.setupView(broadcastController.userView.getName());
        // Removed again in onDestroy.
        ViewerBlockListManager.getInstance().addListener(broadcastController);
        EventBus.getDefault().register(this);
        eventBus.register(this);
        areaHeart = (FrameLayout) findViewById(com.linecorp.live.R.id.area_heart);
        heartAnimationController = new HeartAnimator();
        heartAnimationController.attach(areaHeart, null);
        if (invitationFragment != null) {
            invitationFragment.hideWindow();
        }
        statusFragment.setRetainInstance(true);
        setChannelView(channelView);
        // The sender hands the toast the chat connection while the chat fragment exists, and null
        // after it is gone.
        dialogComponent = new TopOneToast(EventBus.getDefault(),
                (ViewStub) findViewById(com.linecorp.live.R.id.top_one_view_stub),
                new TopOneToast.TopOneSender() {
            @Override
            protected final ChatConnectionManager getConnection() {
                if (BroadCastingMainActivity.this.chatFragment != null) {
                    return BroadCastingMainActivity.this.chatFragment.getChatConnectionManager();
                }
                return null;
            }
        });
        dialogComponent.select();
        getPlacardManager().select();
        keyboardDetector = new KeyboardDetector(this, false, EventBus.getDefault());
        pnrIconContainer = findViewById(com.linecorp.live.R.id.pnr_icon_container);
        iconViewPager = (ViewPager) findViewById(com.linecorp.live.R.id.pnr_icon_viewpager);
        iconPageIndicator = (IconPageIndicator) findViewById(com.linecorp.live.R.id.pnr_icon_viewpager_indicator);
        pagerAdapter = new RecyclePagerAdapter<>(ongoingIconFactory, com.linecorp.live.R.drawable.indicator_player_gift);
        iconViewPager.setAdapter(pagerAdapter);
        // A page change resets the auto-slide counter, so after a manual swipe the next automatic
        // turn waits for three more status updates.
        iconViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                if (BroadCastingMainActivity.this.lastOverlayTapTime != 0L) {
                    BroadCastingMainActivity.this.lastOverlayTapTime = 0L;
                }
            }

            @Override
            public final void onPageScrollStateChanged(int state) {}

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        // A missing permission shows its rationale and finishes with the hardware-error flag. The
        // early return skips the rest of setup, including the PK views and managers.
        int permissionMessageId = checkPermissions();
        if (permissionMessageId != 0) {
            UiUtil.showInformWithCallbacks((Context) this, getString(permissionMessageId), (Runnable) null,
                    (Runnable) new Runnable() {
                @Override
                public final void run() {
                    BroadCastingMainActivity.this.finishWithError(true);
                }
            });
            return;
        }
        // The floating icon container's top margin is set to the status bar height.
        FrameLayout floatingIconContainer = (FrameLayout) findViewById(com.linecorp.live.R.id.floating_icon_container);
        if (floatingIconContainer != null) {
            ((ViewGroup.MarginLayoutParams) floatingIconContainer.getLayoutParams()).topMargin = DisplayUtil.getStatusBarHeight((Context) this);
            floatingIconContainer.requestLayout();
        }
        // The recorder settings are the saved ones (or the defaults), and the red-dot flag comes from
        // global config. The red-dot value is set here, after the observer on it was registered
        // near the top, so that observer fires.
        broadcastSettings = RecorderState.load(this);
        viewModel.itemState.visibleLiveData.setValue(GlobalConfigManager.getInstance().revisionUpdator.decorationRevisionUpdator.redDotFlag.getCachedValue());
        // A supervisor job keeps one failed child coroutine from cancelling the others; the scope
        // runs on the default dispatcher.
        job = SupervisorKt.SupervisorJob(null);
        coroutineScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(job));
        videoArea = (ViewGroup) findViewById(com.linecorp.live.R.id.videoArea);
        mainContainer = (ViewGroup) findViewById(com.linecorp.live.R.id.container_main);
        competitorContainer = (ViewGroup) findViewById(com.linecorp.live.R.id.container_competitor);
        competitorImage = (ImageView) findViewById(com.linecorp.live.R.id.player_image_competitor);
        competitorLoading = (ProgressBar) findViewById(com.linecorp.live.R.id.loading_competitor);
        competitorSuspendedMessage = (TextView) findViewById(com.linecorp.live.R.id.suspended_message_competitor);
        pkOverlayLayer = (PkOverlayLayer) findViewById(com.linecorp.live.R.id.pkOverlayLayer);
        pkOverlayLayer.setViewOfStreamer(true);
        pkOverlayLayer.setLayerVisible(true);
        guideline = (Guideline) findViewById(com.linecorp.live.R.id.videoSizeGuideLine);
        audioBgContainerCompetitor = (ViewGroup) findViewById(com.linecorp.live.R.id.audio_bg_container_competitor);
        mainVideoContainer = (ViewGroup) findViewById(com.linecorp.live.R.id.video_main);
        competitorVideoContainer = (ViewGroup) findViewById(com.linecorp.live.R.id.video_competitor);
        bottomBarContainer = (ViewGroup) findViewById(com.linecorp.live.R.id.video_competitor);
        // what a PK battle splits (startPk, endPk): the video area, each side's container and video, the opponent's loading
        playerContainer = videoArea;
        myPlayerContainer = mainContainer;
        opponentPlayerContainer = competitorContainer;
        myVideoLayout = mainVideoContainer;
        opponentVideoLayout = competitorVideoContainer;
        progressBar = competitorLoading;
        pkItemBoxPanel = (ViewGroup) findViewById(com.linecorp.live.R.id.pkItemBoxPanel);
        pkItemBoxImage = (ImageView) findViewById(com.linecorp.live.R.id.pkItemBoxImage);
        // The opponent's player, used only in PK; it starts playing as soon as it is prepared.
        playerFragment = (CommonPlayerFragment) getSupportFragmentManager().findFragmentByTag("common_player_fragment_competitor");
        playerFragment.setPlayOnReady(true);
        // The competitor listeners, PK invitation manager and PK game manager each receive this
        // activity to call back into it.
        playerFragment.setPlayerControllerEventListener(new CompetitorPlayerEventListener(this));
        competitorModeTransferManager = new LiveModeTransferManager(this, audioBgContainerCompetitor);
        playerController = new StreamStatusManager(new CompetitorStreamStatusListener(this));
        pkController = new PkInvitationManager(new PkInvitationEventListener(this));
        pkManager = new PkGameManager(new PkGameEventListener(this));
        EventBus.getDefault().register(eventSubscriber);
        ((LiveData) viewModel.guestCallMode.guestCallModeLiveData).observe(this, (androidx.lifecycle.Observer<GuestCallModeType>) type -> applyGuestCallMode(type));
    }
    private FrameLayout frameView = null;

    RecorderState broadcastSettings;
    private boolean filterSwipeActive;

    ViewPager viewPager;
    IconPageIndicator pageIndicator;

    @Subscribe
    public void OnCollaboViewEvent(View v) {
        if (this.filterStickerFragment.isFilterStickerShowing()) {
            return;
        }
        int index;
        // guestCallSlot1 maps to controller index 0 and guestCallSlot2 maps to index 1. Taps from
        // any other view are ignored. Keep this mapping in step with guestCallManager.controllers.
        if (guestCallSlot1 == v) {
            // Tapping one slot first collapses the other slot's expanded live view through
            // isGuestSpeaking; the return value is not used here.
            isGuestSpeaking(1);
            index = 0;
        } else if (guestCallSlot2 == v) {
            isGuestSpeaking(0);
            index = 1;
        } else {
            return;
        }
        final CollaboViewController controller = guestCallManager.controllers[index];
        // An empty slot has no user, so taps on it do nothing.
        if (controller.user == null) {
            return;
        }
        String title;
        String positiveLabel;
        String negativeLabel;
        // A channel id of 0 or more means the guest's stream is being received. If its live view
        // is collapsed, the first tap only expands it, and a tap on the expanded view asks to
        // disconnect.
        if (controller.channelId >= 0) {
            if (!controller.isVisible()) {
                controller.showLiveContainer();
                sendRecorderGa("OnAir Recorder", index == 0 ? "guest_miniplayer_1" : "guest_miniplayer_2");
                return;
            }

            title = getString(R.string.liveglobal_removeguestpopup_desc_confirmdisconnect);
            positiveLabel = getString(R.string.common_ok);
            negativeLabel = getString(R.string.common_no);
            sendRecorderEvent("GuestCallMiniPlayer_Disconnect_Click", "Connected", null);
        } else {
            // A negative channel id means the guest is still invited. The wording is "cancel
            // invite" while the slot is visible and "disconnect" otherwise.
            if (controller.isVisible()) {
                title = getString(R.string.liveglobal_cancelguestconfirmpopup_desc_cancelinvite);
                positiveLabel = getString(R.string.liveglobal_cancelguestconfirmpopup_button_yes);
                negativeLabel = getString(R.string.liveglobal_cancelguestconfirmpopup_button_no);
            } else {
                title = getString(R.string.liveglobal_removeguestpopup_desc_confirmdisconnect);
                positiveLabel = getString(R.string.common_ok);
                negativeLabel = getString(R.string.common_no);
            }
            sendRecorderEvent("GuestCallMiniPlayer_Disconnect_Click", "Connecting", null);
        }
        // Analytics are sent before this check, so they fire even when a dialog is already open.
        if (guestDialog != null) {
            return;
        }
        // Yes calls endGuestInvitation for this slot; No just dismisses the dialog.
        guestDialog = UiUtil.showButtonDialog(this, title,
                new LabeledRunnable(positiveLabel) {
                    @Override
                    public void run() {
                        endGuestInvitation(controller);
                    }
                },
                new LabeledRunnable(negativeLabel) {
                    @Override
                    public void run() {
                    }
                });
        guestDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                guestDialog = null;
            }
        });

    }

    public void onCameraFlipClick(View v) {
        // The facing is read before switching, so its negation is the new facing that gets stored.
        boolean enabled = broadcastController.getCameraEffectService().isFrontCamera();
        cameraFragment.switchCamera();
        // Settings are saved only while on air; in preview the change stays in memory.
        broadcastSettings.useFrontCamera = !enabled;
        if (this.broadcastController.isStreaming()) {
            broadcastSettings.save(this);
        }
        if (broadcastController != null) {
            broadcastController.isStreaming();
        }
    }

    public void onFlashClick(View v) {
        cameraFragment.toggleFlash();
        // Flash state is read back after toggling, so the stored value matches the camera.
        broadcastSettings.flashOn = cameraFragment.isFlashOn();
        if (this.broadcastController.isStreaming()) {
            broadcastSettings.save(this);
        }
    }

    public final void applyVoiceEffect(String name) {
        this.filterStickerFragment.selectVoiceEffect(name);
    }

    private void showCollaboFragment() {
        // On the first call in a process, low-spec devices get a warning and return. Choosing OK
        // calls this again with the flag set, so the sheet opens. Other devices set the flag and
        // go straight on.
        if (!sPendingFlag) {
            sPendingFlag = true;
            if (DeviceUtils.getDeviceLevel().isLowQuality()) {
                UiUtil.askOk(this, null, getString(R.string.liveglobal_lowspecguestpopup_desc_performanceissues), new Runnable() {
                    @Override
                    public void run() {
                        BroadCastingMainActivity.this.showCollaboFragment();
                    }
                });
                return;
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        // The sheet is added by tag with no container, and only when none is attached.
        if (fm.findFragmentByTag("BroadCastingCollaboFragment") == null) {
            BroadCastingCollaboFragment fragment = BroadCastingCollaboFragment.newInstance(guestCallManager);
            fragment.setListener(this);
            fragment.setRecorderManager(broadcastController);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit)
                    .add(fragment, "BroadCastingCollaboFragment")
                    .commitAllowingStateLoss();

            sendRecorderGa("OnAir Recorder", "guest_call");
        }
    }

    private void showPkFragment() {
        // Only one invite screen at a time.
        if (getSupportFragmentManager().findFragmentByTag("BroadCastingPKInviteFragment") != null) {
            Logger.debug(TAG, "Already BroadCastingPKInviteFragment");
            return;
        }

        String basePath = broadcastController.playInfo.getDownloadBasePath();
        long endTime = broadcastController.playInfo.getTimeInfo().getEndTime();
        // Outside a battle the invite list shows the current outgoing invitation and the received
        // ones. In a battle that is READY or LIVE, the opponent's user screen shows instead. Other
        // states show the invite screen tied to the current match, and nothing opens when there is
        // no match info.
        if (!viewModel.isRunning) {
            BroadCastingPKInviteFragment.showNoMatch(pkController.getCurrentInvitation(),
                    new ArrayList<>(pkController.getInvitations().values()), basePath, endTime, fragmentManager);
        } else {
            PKInfoView pkInfo = pkManager.getPkInfoView();
            if (pkInfo != null && (pkInfo.getStatus() == PKInfoView.MatchStatus.READY
                    || pkInfo.getStatus() == PKInfoView.MatchStatus.LIVE)) {
                BroadCastingPKUserFragment.show(pkInfo.getPkStream().getStreamer(), pkInfo.getPkMatchId(), fragmentManager);
            } else {
                if (pkInfo != null) {
                    BroadCastingPKInviteFragment.showWithMatch(new Pair<>(pkInfo.getPkStream().getStreamer(), pkInfo.getPkMatchId()),
                            new ArrayList<>(pkController.getInvitations().values()), basePath, endTime, fragmentManager);
                }
            }
        }
    }

    final boolean isChatAreaVisible() {
        // Counts as visible when there is no chat fragment.
        return chatFragment == null || chatFragment.getHidableChatArea().getVisibility() == View.VISIBLE;
    }

    @Override
    public final void onFilterTabSelected() {
        sendRecorderGa(this.broadcastController.isStreaming() ? "OnAir Recorder" : "Preview Recorder", "filter_button");
        sendRecorderEvent("Filter_Click", null, null);
    }

    @Override
    public final void onStickerTabSelected() {
        sendRecorderGa(this.broadcastController.isStreaming() ? "OnAir Recorder" : "Preview Recorder", "sticker_button");
        sendRecorderEvent("Sticker_Click", null, null);
    }

    @Override
    public final void onVoiceTabSelected() {
        sendRecorderEvent("Voice_Click", null, null);
    }

    @Override
    public final void onFilterSelected(FilterType type) {
        // The filter label is kept for later analytics in pendingTitle, and the settings are saved
        // only while on air.
        this.broadcastSettings.filterId = type.label;
        if (this.broadcastController.isStreaming()) {
            broadcastSettings.save(this);
        }
        pendingTitle = type.label;

        String screen = broadcastController.isStreaming()
                ? "OnAir Recorder" : "Preview Recorder";
        // onFling sets filterSwipeActive before switching the filter, so a swipe and a tap are
        // reported apart; the flag is reset after each selection.
        if (filterSwipeActive) {
            sendGaEventWithStream(screen, "filter_swipe");
        } else {
            sendGaEventWithStream(screen, "filter");
        }
        // The filter's ordinal is sent as the event value.
        sendRecorderEvent("Filter_Select", type.label, (long) type.ordinal());
        filterSwipeActive = false;
    }

    @Override
    public final void onVoiceEffectSelected(String effect) {
        // The "none" effect is reported as "No effect".
        sendRecorderEvent("Voice_Select", effect.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT)
                ? "No effect" : effect, null);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: the VIP list, the category panel, pledge
        // registration, then the current overlay fragment. If none applies, handleBackAction runs.
        VipUserListFragment vipList = getVipUserListFragment();
        if (vipList != null) {
            vipList.handleOnBackPressed();
        } else if (categoryFragment != null && categoryFragment.isCategoryShowing()) {
            restoreFromCategory();
        } else if (PledgeRegisterFragment.getCurrent(getSupportFragmentManager()) != null) {
            showOverlay();
        } else if (currentFragment != null) {
            // Only a BaseFragment overlay handles back; any other overlay makes back do nothing.
            Fragment fragment = currentFragment;
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).processOnBack();
            }
        } else {
            handleBackAction();
        }
    }

    private void handleBackAction() {
        // The invitation window gets the first chance to consume back.
        if (invitationFragment == null || !invitationFragment.processOnBack()) {
            // Closing the filter panel restores the menu area and chat, and also overlay view 2
            // when the preview fragment is shown.
            if (filterStickerFragment.processOnBack()) {
                if (overlayIndex == 0) {
                    findViewById(R.id.container_overlay_view2).setVisibility(View.VISIBLE);
                }
                contentLayout.setVisibility(View.VISIBLE);
                chatFragment.getHidableChatArea().setVisibility(View.VISIBLE);
            } else if (checkScheduleView == null) {
                // While counting down, back cancels the start. While playing, it asks to stop. In
                // preview, it releases the controller and finishes.
                if (cancelLiveView.getVisibility() == View.VISIBLE) {
                    broadcastController.cancelStartStream();
                    sendGaEvent("Recorder_Onair", "CancelLive_Click");
                } else if (menuFragment.isPlaying()) {
                    onStopClick(null);
                } else {
                    if (broadcastController != null && !broadcastController.isStreaming()) {
                        sendRecorderEvent("CancelLive_Click", null, null);
                    }
                    broadcastController.release();
                    finishWithError(false);
                }
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Always consumes the tap.
        handleTap();
        return true;
    }

    private void setMenuDisplayed(boolean displayed) {
        // Showing and hiding move the overlay, chat, top and bottom menus, poll icon, icon pager,
        // dimmed background and placards together, then report the new visibility.
        if (displayed) {
            if (overlayContainer != null) {
                overlayContainer.setVisibility(View.VISIBLE);
            }
            if (chatFragment != null) {
                chatFragment.getHidableChatArea().setVisibility(View.VISIBLE);
            }
            showTopMenu();
            showBottomMenu();
            getPollWindow().showPollIcon(2);
            setPagerVisible(true);
            touchWrapper.setBackgroundResource(R.drawable.main_dimmed);

            getPlacardManager().show();
            setOverlayVisible(true);
            sendRecorderEvent("DisplayMenu_Click", ClickLabels.GaParams.visibilityLabel(true), null);
        } else {
            if (overlayContainer != null) {
                overlayContainer.setVisibility(View.INVISIBLE);
            }
            if (chatFragment != null) {
                chatFragment.getHidableChatArea().setVisibility(View.INVISIBLE);
            }
            hideTopMenu();
            hideBottomMenu();
            getPollWindow().closePollIcon(2);
            setPagerVisible(false);

            touchWrapper.setBackgroundResource(0);
            getPlacardManager().hide();
            setOverlayVisible(false);

            sendRecorderEvent("DisplayMenu_Click", ClickLabels.GaParams.visibilityLabel(false), null);
        }
    }

    private void setChatAreaVisible(boolean visible) {
        if (visible) {
            if (chatFragment != null) {
                chatFragment.getHidableChatArea().setVisibility(View.VISIBLE);
            }
        } else {
            if (chatFragment != null) {
                chatFragment.getHidableChatArea().setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void updateChatVisibility(boolean forceHide) {
        // forceHide=true records the current chat visibility in autoStart and hides chat;
        // forceHide=false shows chat only when autoStart is true. For example, hiding while chat
        // was visible and then restoring makes it visible again.
        if (forceHide) {
            autoStart = isChatAreaVisible();
        } else if (autoStart) {
            setChatAreaVisible(true);
            return;
        }
        setChatAreaVisible(false);
    }

    public final void setGuestLayoutVisible(boolean visible) {
        if (visible) {
            if (overlayContainer != null) {
                overlayContainer.setVisibility(View.VISIBLE);
            }
        } else if (overlayContainer != null) {
            overlayContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void applyChatVisibility(Boolean visible) {
        setChatAreaVisible(visible.booleanValue());
    }

    private void setOverlayVisible(Boolean visible) {
        contentLayout.setVisibility(visible.booleanValue() ? View.VISIBLE : View.INVISIBLE);
    }

    private void refreshReddot(Boolean updateVip) {
        if (menuFragment != null) {
            menuFragment.updateReddotState();
        }
    }

    private void applyGuestCallMode(GuestCallModeType type) {
        // Settings are saved only when the mode differs from the stored flag. A value other than
        // EXPANDED, null included, leaves expanded false.
        guestCallManager.expanded = (type == GuestCallModeType.EXPANDED);
        if (type == GuestCallModeType.EXPANDED && !broadcastSettings.guestCallExpanded) {
            broadcastSettings.guestCallExpanded = true;
            broadcastSettings.save(this);
        } else if (type == GuestCallModeType.STANDARD && broadcastSettings.guestCallExpanded) {
            broadcastSettings.guestCallExpanded = false;
            broadcastSettings.save(this);
        }
    }

    protected final void setFrameVisibility(int visible) {
        if (frameView != null) {
            frameView.setVisibility(visible);
        }
    }

    /**
     * touch 가능여부 설정
     */
    protected final void setTouchable(boolean touchable) {
        if (touchWrapper != null) {
            touchWrapper.setTouchable(touchable);
        }
    }

    private int checkPermissions() {
        // Permissions are checked in enum order, and the rationale of the first one not granted is
        // returned; 0 means all are granted.
        RecorderNavigationActivity.PermissionType[] permissionTypes = RecorderNavigationActivity.PermissionType.values();
        for (RecorderNavigationActivity.PermissionType permission : permissionTypes) {
            String permName = permission.permissionName;
            int reason = permission.rationaleRes;
            if (PermissionChecker.checkSelfPermission(this, permName) != PackageManager.PERMISSION_GRANTED) {
                return reason;
            }
        }
        return 0;
    }

    private void showFilterSticker(BroadCastingFilterStickerFragment.TabType tab) {
        // Blocked while pledge registration is open, while touch is disabled, and when the sticker
        // module is unavailable.
        if (PledgeRegisterFragment.getCurrent(getSupportFragmentManager()) != null) {
            return;
        }
        if (!isTouchEnabled) {
            Toast.makeText(this, R.string.recording_error_disabled_sticker, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!filterStickerFragment.isStickerModuleAvailable()) {
            return;
        }
        // Overlay view 2 holds the preview fragment only when overlayIndex is 0.
        if (overlayIndex == 0) {
            findViewById(R.id.container_overlay_view2).setVisibility(View.INVISIBLE);
        }
        contentLayout.setVisibility(View.INVISIBLE);
        filterStickerFragment.showFilterStickerLayout(tab, false);
        chatFragment.getHidableChatArea().setVisibility(View.INVISIBLE);
    }

    private void restoreFromCategory() {
        if (this.categoryFragment.isCategoryShowing()) {
            this.categoryFragment.hideCategoryLayout();
            // One fade-in animation object is shared by the menu area and overlay view 2, so they
            // fade together.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.broadcasting_overlay_fade_in_anim);
            contentLayout.setAnimation(anim);
            contentLayout.setVisibility(View.VISIBLE);
            if (overlayIndex == 0) {
                View overlay = findViewById(R.id.container_overlay_view2);
                overlay.setAnimation(anim);
                overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void resetOverlays() {
        // Runs just before startStream in the play action. It clears both overlay slots and the
        // current fragment.
        overlayIndex = -1;
        View view1 = findViewById(R.id.container_overlay_view);
        View view2 = findViewById(R.id.container_overlay_view2);
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        currentFragment = null;
        this.touchWrapper.setBackgroundResource(R.drawable.main_dimmed);
        // AUDIO keeps the audio layout and applies audio item state; anything else becomes VIDEO.
        if (liveMode != null && liveMode.equals(LiveMode.AUDIO)) {
            this.isAudioOnly = true;
            finishTransfer();
            applyLiveMode(LiveMode.AUDIO);
        } else {
            liveMode = LiveMode.VIDEO;
        }
    }

    private void finishTransfer() {
        // Only when a transfer manager exists, that is, outside video-only mode.
        if (liveModeTransferManager != null) {
            liveModeTransferManager.applyMode(true, false, true);
            applyRecordingMode();
        }
    }

    public void onStopClick(View view) {
        if (alertDialog != null) {
            return;
        }

        String message;
        String positiveLabel;
        String negativeLabel;

        // Outside PK the usual end-broadcast wording is used; in PK the wording depends on whether
        // the battle is still playing.
        if (pkManager.getPkInfoView() == null) {
            message = getString(R.string.recording_end_unpublished);
            positiveLabel = getString(R.string.recording_endpopup_confirm);
            negativeLabel = getString(R.string.recording_end_cancel);
        } else {
            message = pkManager.isPlaying()
                    ? getString(R.string.liveglobal_battle_popupdesc_confirmleave)
                    : getString(R.string.liveglobal_battleresults_popupdesc_confirmleave);
            positiveLabel = getString(R.string.liveglobal_battle_popupbutton_leave);
            negativeLabel = getString(R.string.common_cancel);
        }
        alertDialog = UiUtil.showButtonDialog(this, message,
                new LabeledRunnable(positiveLabel) {
                    @Override
                    public void run() {
                        // Yes disconnects guests, stops the stream, and then clears the
                        // end-of-broadcast overlay.
                        disconnectGuests();
                        handleScreenChange("EndLive_Popup_Click");
                    }
                },
                new LabeledRunnable(negativeLabel) {
                    @Override
                    public void run() {
                    }
                });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertDialog = null;
            }
        });
    }

    public final void disconnectGuests() {
        // Does nothing before a streaming URL exists.
        if (broadcastController.urlInfo != null) {
            for (int i = 0; i < guestCallManager.controllers.length; ++i) {
                CollaboViewController controller = guestCallManager.controllers[i];
                // For each started slot, a channel id of -1 means the invitation was never
                // answered, so the slot is released locally; otherwise reception of that channel
                // is stopped.
                if (controller.collaboStarted) {
                    if (controller.channelId == -1) {
                        cancelGuestCall(controller.user.getId());
                    } else {
                        endGuestCall(guestCallManager.findByChannelId(controller.channelId));
                    }
                }
            }
            // Collaboration broadcast stops before the stream itself.
            broadcastController.stopCollaboBroadcasting();
            broadcastController.doStopStream(true);
        }
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings with more than 250 px of vertical travel are rejected as non-horizontal. A valid
        // swipe below also needs more than 120 px of horizontal travel and a horizontal velocity
        // above 200. Example: dx = 150, dy = 40, velocityX = 300 counts as a swipe.
        if (Math.abs(e1.getY() - e2.getY()) > 250) {
            return false;
        }

        // 카테고리 변경 중에는 제스쳐 막음
        if (categoryFragment != null && this.categoryFragment.isCategoryShowing()) {
            return false;
        }

        // Pledge 변경 중일 때,
        if (PledgeRegisterFragment.getCurrent(getSupportFragmentManager()) != null) {
            return false;
        }

        // A left swipe (start x greater than end x) selects one live mode and a right swipe the
        // other, both only outside channel broadcasts. While playing in video, the swipe also
        // steps the filter. A left swipe also closes an open filter panel through handleTap.
        if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
            if (this.menuFragment != null && !isChannelBroadcast()) {
                this.menuFragment.selectLiveMode(true);
                if (this.filterStickerFragment.isFilterStickerShowing()) {
                    this.handleTap();
                }

            }
            if (this.menuFragment != null && this.menuFragment.isPlaying() && !this.isAudioOnly &&
                    this.filterStickerFragment != null) {
                this.filterSwipeActive = true;
                this.filterStickerFragment.flingFilter(false);
            }
        } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
            if (this.menuFragment != null && !isChannelBroadcast()) {
                this.menuFragment.selectLiveMode(false);
            }
            if (this.menuFragment != null && this.menuFragment.isPlaying() && !this.isAudioOnly &&
                    this.filterStickerFragment != null) {
                this.filterSwipeActive = true;
                this.filterStickerFragment.flingFilter(true);
            }

        }
        // Past the guards, every fling is consumed, even when it is too short to act on.
        return true;
    }

    public final void handleTap() {
        // An expanded guest live view takes the tap first; slot 1 is checked only if slot 0 did
        // not collapse.
        if (isGuestSpeaking(0) || isGuestSpeaking(1)) {
            return;
        }

        // With the keyboard up, a tap only hides it.
        if (isKeyboardShown()) {
            commentInput.hideKeyboard();
            return;
        }

        if (this.filterStickerFragment.isFilterStickerShowing()) {
            endGuestCallById(viewModel.itemState.selectedItemId);
            this.filterStickerFragment.hideFilterStickerLayout();
            if (overlayIndex == 0) {
                findViewById(R.id.container_overlay_view2).setVisibility(View.VISIBLE);
            }
            return;
        }
        // Menus toggle only while on air; in preview the tap falls through with no change.
        if (broadcastController.isStreaming()) {
            boolean open = !(overlayContainer.getVisibility() == View.VISIBLE);
            setMenuDisplayed(open);
        }
    }

    public final void resetOverlayTimer() {
        // Hides the menu area and resets the icon pager's auto-slide counter.
        contentLayout.setVisibility(View.INVISIBLE);
        lastOverlayTapTime = 0;
    }

    private boolean isKeyboardShown() {
        return keyboardDetector != null ? keyboardDetector.keyboardShowing : false;
    }

    public final void finishWithError(boolean hardwareError) {
        // Menu buttons are disabled first so no more clicks arrive while the activity finishes
        // with RESULT_CANCELED.
        menuFragment.setButtonClickable(false);
        getIntent().putExtra("broadcasting_hardware_error", hardwareError);
        setResult(RESULT_CANCELED);
        finish();
    }

    public final void showNotification(String message, int limit) {
        this.userNotificationFragment.showMessage(message, limit);
    }
    /**
     * A receiver that onDestroy unregisters when it is set.
     */
    BatteryStatusReceiver mainListener = null;
    /**
     * Set when a guest stream starts; the end view then also logs the guest-call screen names.
     */
    boolean guestCallActive = false;

    Button actionButton;

    private Job coroutineDispatcher;
    private PlacardManager placardController;

    /**
     * Added in onResume and removed in onPause; forwards decoration download updates to the
     * placard manager.
     */
    private Observer fileDownloadObserver = (o, arg) ->
            getPlacardManager().update(o, arg);

    public final void showLoading(final boolean isShow, @StringRes final int textResId) {
        if (isShow) {
            // A text id of 0 keeps whatever loading text was shown before.
            if (textResId != 0) {
                countTextView.setText(textResId);
            }
            headerView.setVisibility(View.VISIBLE);
            liveAnimationView.setVisibility(View.VISIBLE);
            liveAnimationView.setLoop(true);
            liveAnimationView.play(new GiftLoadingFrames());
        } else {
            headerView.setVisibility(View.GONE);
            liveAnimationView.stop();
        }
    }

    public final void hideStartAnimation() {
        cancelLiveView.setVisibility(View.GONE);
        pledgeAnimationView.stop();
        // The menu area comes back unless the filter/sticker panel is covering it.
        if (!filterStickerFragment.isFilterStickerShowing()) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        footerView.setVisibility(View.GONE);
    }

    public final void showStartAnimation(String title, final Runnable endAction) {
        if (title != null && title.length() > 0) {
            pledgeTextView.setText(title);
        }

        // A normal broadcast shows the cancel button and title. A scheduled one hides them and
        // shows the slot's times.
        if (checkScheduleView == null) {
            countdownCancelButton.setVisibility(View.VISIBLE);
            countdownDescription.setVisibility(View.GONE);
            pledgeTextView.setVisibility(View.VISIBLE);
        } else {
            countdownCancelButton.setVisibility(View.GONE);
            countdownDescription.setVisibility(View.VISIBLE);
            pledgeTextView.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);

            Date startDate = new Date();
            Date endDate = new Date();
            startDate.setTime(checkScheduleView.getProgramSchedule().getTimeInfo().getStartTime());
            endDate.setTime(checkScheduleView.getProgramSchedule().getTimeInfo().getEndTime());

            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            // Both times use "HH:mm" in the English locale and are wrapped left-to-right; for
            // example, 20:00 and 21:30 give "20:00 ~ 21:30".
            String tempStr = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(startDate) + " ~ " + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(endDate);
            scheduleTimeText.setText(bidiFormatter.unicodeWrap(
                    tempStr,
                    TextDirectionHeuristicsCompat.LTR));
        }

        cancelLiveView.setVisibility(View.VISIBLE);
        pledgeAnimationView.setVisibility(View.VISIBLE);
        pledgeAnimationView.play(new RecordingCountAnimation());
        pledgeAnimationView.setAnimationListener(new FrameAnimationView.AnimationListener() {
            @Override
            public final void onAnimationEnd() {
                pledgeAnimationView.setVisibility(View.INVISIBLE);
                // The end action runs before the menu area is shown, and only when an end action
                // was given.
                if (endAction != null) {
                    endAction.run();
                    contentLayout.setVisibility(View.VISIBLE);
                    // the menu shows the slot's time again, so the countdown's copy of it goes, as in hideStartAnimation
                    footerView.setVisibility(View.GONE);
                }

                // The on-air screen view is logged when the countdown ends, with an extra audio
                // screen in audio mode.
                if (checkScheduleView != null) {
                    sendRecorderScreenGa("OnAir Channel Recorder");
                } else {
                    sendRecorderScreenGa("OnAir Recorder");
                }

                if (isAudioOnly) {
                    sendRecorderScreenGa("OnAir Audio Recorder");
                }
            }
        });

        // During the countdown the menu area, filter panel and category panel are hidden.
        contentLayout.setVisibility(View.INVISIBLE);
        filterStickerFragment.hideFilterStickerLayout();
        categoryFragment.hideCategoryLayout();
    }

    public final boolean isStartAnimationShowing() {
        return cancelLiveView.getVisibility() == View.VISIBLE;
    }

    public final void showBroadcastResult(String title, OnAirEndedInfo info) {
        Logger.log(TAG, "showBroadcastResult");
        // PK info is reset first, so the end view is not drawn in battle state.
        pkManager.resetPkInfo();

        currentTitle = title;
        onAirEndedInfo = info;
        statusFragment.getView().setVisibility(View.INVISIBLE);

        setFrameVisibility(View.INVISIBLE);
        areaHeart.setVisibility(View.INVISIBLE);

        menuFragment.updateLayout();

        showLoading(false, 0);
        hideStartAnimation();

        guestCallManager.resetAll();
        guestCallManager.resetAll();

        setPollOverlayVisible(false);

        // The live service is paused, not released; the end view's actions or onDestroy release
        // it.
        broadcastController.getLiveService().pause();
        // 8 selects the end view, which also closes the remaining panels and dialogs.
        selectView(8);

        dialogComponent.setVisible(false);

        VipUserListFragment vipUserListFragment = getVipUserListFragment();
        if (vipUserListFragment != null) {
            vipUserListFragment.handleOnBackPressed();
        }

        if (this.onAirEndedInfo != null) {
            // Duration and viewer count are rounded up to coarse buckets before being reported
            long durationInMillis = this.onAirEndedInfo.getTimeInfo().getEndTime() - this.onAirEndedInfo.getTimeInfo().getStartTime();
            long durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(durationInMillis);
            long viewers = this.onAirEndedInfo.getViewerCount();
            // Each count rounds up to the next 10 below 100, the next 100 below 1000, and the next
            // 1000 above that. An exact multiple still moves up: 37 gives 40, 40 gives 50, 250
            // gives 300 and 1200 gives 2000.
            viewers = viewers < 100 ? viewers + 10 - viewers % 10 : viewers < 1000 ? viewers + 100 - viewers % 100 : viewers + 1000 - viewers % 1000;
            // Minutes round up to the next 5 below an hour and to the next 30 after: 0 gives 5, 23
            // gives 25, 60 gives 90 and 95 gives 120.
            durationInMinutes = durationInMinutes < 60 ? durationInMinutes + 5 - (durationInMinutes % 5) : durationInMinutes + 30 - (durationInMinutes % 30);
            sendRecorderEvent("DurationViewers", "Duration_" + durationInMinutes, viewers);
        }
    }

    public final void hideDimView() {
        cameraDirectionContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        // The activity leaves the default, private and camera buses, and the filter fragment
        // leaves the camera bus.
        EventBus.getDefault().unregister(this);
        eventBus.unregister(this);
        cameraFragment.getEventBus().unregister(this);
        cameraFragment.getEventBus().unregister(filterStickerFragment);

        guestCallManager.destroy();

        String request = getIntent().getStringExtra("request");
        // Release is skipped when the end view requested a new stream, since that path released
        // the service before finishing.
        if (request == null || !request.equals("again")) {
            broadcastController.getLiveService().release();
        }

        if (broadcastController != null) {
            ViewerBlockListManager.getInstance().removeListener(broadcastController);
            broadcastController = null;
        }
        if (mainListener != null) {
            unregisterReceiver(mainListener);
            mainListener = null;
        }
        if (activeLogger != null) {
            activeLogger = null;
        }

        if (commentInput != null) {
            commentInput.setListener(null);
        }

        if (liveAnimationView != null) {
            liveAnimationView.stop();
        }

        if (heartAnimationController != null) {
            heartAnimationController.detach();
            heartAnimationController = null;
        }

        overlayStub = null;
        if (placardController != null) {
            placardController.detach();
            placardController = null;
        }

        PageNavigator.setNavigationBlocked(false);

        // Cancelling the supervisor job stops the scope's coroutines; both references are dropped
        // afterwards.
        if (job != null) {
            job.cancel((CancellationException) null);
        }
        job = null;
        coroutineScope = null;

        // The ignored-sender list is static, so it is cleared here and the next broadcast starts
        // without it.
        PkInvitationManager.ignoredUserIds.clear();
        EventBus.getDefault().unregister(eventSubscriber);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Poll popups are blocked from here until onResume.
        isArchivingEnabled = false;
        // Remembers whether the keyboard was up so onResume can reopen it.
        isLoadingChannel = isCameraReady;

        if (broadcastController != null) {
            // Guest channel reception stops, then the outgoing broadcast and the live service
            // pause, and server polling stops until onResume calls handleResume.
            guestCallManager.stopAll(broadcastController.liveService);
            Logger.log(BroadcastStreamController.TAG, "onPause");
            broadcastController.liveService.stopBroadcasting();
            broadcastController.liveService.pause();
            broadcastController.stopStatusPolling();
            broadcastController.stopCurrentInfoPolling();
            broadcastController.activity.dismissUserProfile();
        }
        if (activeLogger != null) {
            activeLogger.stopUpdater();
        }

        // During PK, both the comment keyboard and any poll window keyboard are hidden.
        if (viewModel.isRunning) {
            commentInput.hideKeyboard();
            if (getPollWindow().isWindowShowing()) {
                getPollWindow().hideKeyboard();
            }
        }
        super.onPause();
        dialogComponent.onPause();

        keyboardDetector.stop();

        DecorationFileManager.getInstance().deleteObserver(fileDownloadObserver);
    }

    @Override
    public void onStart() {
        // A picture-in-picture player from elsewhere is closed before this screen starts.
        LineCastApp.getInstance().getPipPlayer().close();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        isArchivingEnabled = true;
        if (broadcastController != null) {
            broadcastController.handleResume();
        }
        if (activeLogger != null) {
            activeLogger.startUpdater();
        }

        keyboardDetector.start();

        // After a 300 ms delay, if the activity is still alive, the keyboard goes back to the
        // pledge registration, the channel edit field, or the comment input, in that order.
        if (isLoadingChannel) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!FragmentUtils.isAlive(BroadCastingMainActivity.this)) {
                        return;
                    }
                    PledgeRegisterFragment ledgeRegisterFragment = (PledgeRegisterFragment) PledgeRegisterFragment.getCurrent(getSupportFragmentManager());
                    if (ledgeRegisterFragment != null) {
                        ledgeRegisterFragment.restoreKeyboard();
                    } else if (currentFragment != null && currentFragment instanceof BroadCastingSelectChannelFragment) {
                        ((BroadCastingSelectChannelFragment) currentFragment).setEditMode(true);
                    } else if (commentInput != null) {
                        commentInput.showKeyboard();
                    }
                }
            }, 300);
        }
        dialogComponent.onResume();

        DecorationFileManager.getInstance().addObserver(fileDownloadObserver);

        // Posted so it runs after resume completes; it re-shows an attached decorate menu and
        // re-hides system UI on the stamp dialog.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (BroadCastingDecorateMenuFragment.Companion.findFragment(getSupportFragmentManager()) != null) {
                    BroadCastingDecorateMenuFragment.Companion.show(getSupportFragmentManager());
                }

                BroadCastingStampMenuFragment frg = BroadCastingStampMenuFragment.Companion.findByTag(getSupportFragmentManager());
                if (frg != null) {
                    SystemUiUtils.hideSystemUi(frg.getDialog());
                }
            }
        });

        // During PK, the server time is refreshed and the opponent's player is prepared again with
        // its stream id.
        if (viewModel.isRunning) {
            pkManager.refreshServerTime();
            playerFragment.preparePlayer(playerFragment.getPreparingUrl());
            playerFragment.setStreamId(pkStreamId);
        }
    }

    public final void selectView(final int viewIndex) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // Selecting the current index again is a no-op.
        if (this.overlayIndex == viewIndex) {
            return;
        }
        Logger.log(TAG, "selectView: current:" + this.overlayIndex + " new:" + viewIndex);

        commentInput.hideKeyboard();

        // overlayIndex is assigned before the switch, so even an index that the default branch
        // returns on is recorded.
        this.overlayIndex = viewIndex;
        String tag;
        switch (viewIndex) {
            case 0: {
                tag = "";
                // Scheduled broadcasts show the ready-to-start screen. Otherwise the
                // channel-select screen shows, with the chosen category passed only in audio mode.
                if (checkScheduleView != null) {
                    menuFragment.setCheckScheduleView(checkScheduleView);
                    currentFragment = BroadCastingReadyToStartFragment.newInstance(checkScheduleView);
                    tag = BroadCastingReadyToStartFragment.TAG;
                } else {
                    Category currentSelectedCategory = null;
                    if (isAudioOnly) {
                        if (categoryFragment != null && categoryFragment.getCurrentSelectedCategory() != null) {
                            currentSelectedCategory = categoryFragment.getCurrentSelectedCategory();
                        }
                    }
                    currentFragment = BroadCastingSelectChannelFragment.newInstance(privateStreamView, currentSelectedCategory);
                }
                break;
            }
            case 8: {
                tag = "";
                // The end view gets the stored title, the ended info, and whether this was a
                // scheduled broadcast; the panels, windows, dialogs and guest sheet are then
                // closed.
                currentFragment = BroadCastingEndViewFragment.newInstance(currentTitle, this.onAirEndedInfo, checkScheduleView != null);

                if (checkScheduleView != null) {
                    sendRecorderScreenGa("End Channel Recorder");
                } else {
                    sendRecorderScreenGa("End Recorder");
                }

                if (guestCallActive) {
                    if (checkScheduleView != null) {
                        sendRecorderScreenGa("End Channel Recorder - Guestcall");
                    } else {
                        sendRecorderScreenGa("End Recorder - Guestcall");
                    }
                }

                contentLayout.setVisibility(View.INVISIBLE);
                filterStickerFragment.hideFilterStickerLayout();
                categoryFragment.hideCategoryLayout();
                invitationFragment.hideWindow();
                getPollWindow().closeAllIcons();
                removeCollaboFragment();
                closePkDialogs();
                dismissUserProfile();
                statusNotificationFragment.hideMessage();

                break;
            }
            default: {
                return;
            }
        }

        FrameLayout overlayView = findViewById(R.id.container_overlay_view);
        FrameLayout overlayView2 = findViewById(R.id.container_overlay_view2);

        overlayView.setVisibility(View.INVISIBLE);
        overlayView.setSoundEffectsEnabled(false);
        overlayView2.setVisibility(View.INVISIBLE);
        overlayView2.setSoundEffectsEnabled(false);

        // Index 0 goes into overlay view 2 and anything else into overlay view 1. Both are hidden
        // first and emptied before the fragment replaces their content.
        if (viewIndex == 0) {
            overlayView.setBackgroundColor(Color.TRANSPARENT);
            overlayView.removeAllViews();
            overlayView2.setBackgroundColor(Color.TRANSPARENT);
            overlayView2.removeAllViews();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container_overlay_view2, currentFragment, tag);
            transaction.commitAllowingStateLoss();
            overlayView.setVisibility(View.INVISIBLE);
            overlayView2.setVisibility(View.VISIBLE);
        } else {
            // Transparent background
            overlayView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));

            overlayView.removeAllViews();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container_overlay_view, currentFragment, tag);
            transaction.commitAllowingStateLoss();
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    private void handleScreenChange(String screen) {
        // Any screen other than "go_preview" clears overlay view 1 and the current fragment;
        // "go_preview" leaves them.
        if (screen.compareTo("go_preview") != 0) {
            findViewById(R.id.container_overlay_view).setVisibility(View.INVISIBLE);
            currentFragment = null;
        }
    }

    private void applyRecordingMode() {
        if (isAudioOnly) {
            // In audio mode only the category panel changes; the controller's active user manager
            // is left as it was.
            categoryFragment.chooseAudioMode(true);
        } else {
            // Video mode turns radio mode off and hands the controller the activity's VIP
            // active-user manager, which audio mode does not.
            cameraFragment.setRadioMode(false, null);
            categoryFragment.chooseAudioMode(false);
            broadcastController.activeUserManager = chatUiHelper;
        }
    }

    public final void updateRadioBitmap(Bitmap bitmap) {
        // A null bitmap is ignored; otherwise the camera's radio mode follows isAudioOnly.
        if (bitmap != null) {
            cameraFragment.setRadioMode(isAudioOnly, bitmap);
        }
    }
    public boolean isFirstStart = true;

    @Override
    public final void onInteraction(Uri uri) {
        String position = uri.toString();
        if (TextUtils.isEmpty(position)) {
            return;
        }
        // Actions are matched by exact string; only audio_options and video_options are matched by
        // prefix.
        if (position.compareTo("sticker_filter") == 0) {
            showFilterSticker(BroadCastingFilterStickerFragment.TabType.NONE);
            sendRecorderEvent("Effecter_Click", null, null);
            return;
        }
        if (position.compareTo("sticker") == 0) {
            showFilterSticker(BroadCastingFilterStickerFragment.TabType.STICKER);
            return;
        }
        if (position.compareTo("filter") == 0) {
            showFilterSticker(BroadCastingFilterStickerFragment.TabType.FILTER);
            return;
        }

        if (position.compareTo("camera_flip") == 0) {
            onCameraFlipClick(null);
            return;
        }
        if (position.compareTo("flash") == 0) {
            onFlashClick(null);
            return;
        }
        if (position.compareTo("play") == 0) {
            boolean startFailed = false;
            Logger.debug(TAG, "onFragmentInteraction " + uri);
            // The ready-to-start screen is removed before starting.
            Fragment readyToStartFragment = this.fragmentManager.findFragmentByTag(BroadCastingReadyToStartFragment.TAG);
            if (readyToStartFragment != null) {
                FragmentTransaction ft = this.fragmentManager.beginTransaction();
                ft.remove(readyToStartFragment);
                ft.commitAllowingStateLoss();
            }

            Logger.debug(TAG, "onPlayClick");

            // Without a network an error dialog shows and the stream is not started, but the
            // analytics below are still sent.
            if (!BroadcastNetworkChecker.isNetworkAvailable(this)) {
                UiUtil.showInformWithCallbacks((Context) this, getString(R.string.info_error_network), (Runnable) null, (Runnable) null);
                startFailed = true;
            }

            if (!startFailed) {
                // A pending message 101 on the main handler blocks the start. Otherwise every
                // pending callback and message is cleared, the overlays are reset, and the stream
                // starts.
                if (this.mainHandler == null || !this.mainHandler.hasMessages(101)) {
                    this.mainHandler.removeCallbacksAndMessages(null);
                    resetOverlays();
                    this.broadcastController.startStream();
                }
            }
            sendRecorderGa("Preview Recorder", "onair_button");
            sendRecorderGa("Preview Recorder", broadcastSettings.shareToTwitter ? "twitterpost_on" : "twitterpost_off");
            if (broadcastController != null) {
                sendRecorderGa("Preview Recorder", broadcastController.accessPolicy == AccessPolicy.PRIVATE ? "private_stream" : "public_stream");
                sendRecorderGa("Preview Recorder", broadcastController.offDurationMode ? "archiving_off" : "archiving_on");
                // Outside scheduled broadcasts, the start report also covers the title, the
                // category, sharing, archiving and the public/private setting.
                if (checkScheduleView == null) {
                    if (isAudioOnly) {
                        sendRecorderEvent("StartLive_Click", "Audio", null);
                    }
                    sendRecorderEvent("StartLive_Click", null, null);
                    if (!TextUtils.isEmpty(broadcastSettings.title)) {
                        sendRecorderEvent("Title_Insert", null, null);
                    }
                    // The name of the category picked in the category panel is reported, and
                    // "None" is sent when it is null.
                    if (selectedCategoryName() == null) {
                        sendRecorderEvent("Category_Select", "None", null);
                    } else {
                        sendRecorderEvent("Category_Select", selectedCategoryName(), null);
                    }
                    if (broadcastSettings.shareToTwitter) {
                        sendRecorderEvent("Share_Twitter", null, null);
                    }
                    sendRecorderEvent("Archive_Setting", !broadcastController.offDurationMode ? "On" : "Off", null);
                    if (broadcastController.accessPolicy == AccessPolicy.PUBLIC) {
                        sendRecorderEvent("Public_Setting", "Public", null);
                        return;
                    } else {
                        sendRecorderEvent("Public_Setting", "Private", null);
                        return;
                    }
                }
                return;
            }
            return;
        }
        if (position.compareTo("stop") == 0) {
            onStopClick(null);
            sendRecorderGa("OnAir Recorder", "end");
            return;
        }
        if (position.compareTo("back") == 0) {
            handleBackAction();
            return;
        }
        if (position.compareTo("collabo") == 0) {
            showCollaboFragment();
            return;
        }
        if (position.compareTo("share") == 0) {
            this.broadcastController.reset();
            return;
        }
        if (position.compareTo("pk") == 0) {
            showPkFragment();
            return;
        }
        if (position.compareTo("comment") == 0) {
            hideInvitationWindow();
            this.commentInput.setMode(CommentInputView.MessageMode.NORMAL, "");
            sendRecorderGa("OnAir Recorder", "chat");
            return;
        }
        if (position.compareTo("close_category_selector") == 0) {
            restoreFromCategory();
            return;
        }
        if (position.compareTo("category") == 0) {
            sendRecorderGa("Preview Recorder", "category");
            return;
        }
        if (position.compareTo("go_preview") == 0) {
            if (this.isPreviewStarted) {
                return;
            }
            this.isPreviewStarted = true;
            handleScreenChange(position);
            if (this.filterStickerFragment != null) {
                this.filterStickerFragment.selectDefaultFilter();
                return;
            }
            return;
        }
        if (position.compareTo("decorate") == 0) {
            BroadCastingDecorateMenuFragment.Companion companion = BroadCastingDecorateMenuFragment.Companion;
            companion.show(getSupportFragmentManager());
        } else {
            // These branches use liveModeTransferManager directly, so they expect a stream that is
            // not video-only.
            if (position.startsWith("audio_options")) {
                this.isAudioOnly = true;
                this.liveModeTransferManager.applyMode(true, false, false);
                applyRecordingMode();
                return;
            }
            if (position.startsWith("video_options")) {
                this.isAudioOnly = false;
                this.liveModeTransferManager.applyMode(false, false, false);
                applyRecordingMode();
                return;
            }
            // Unknown actions show a toast naming the action.
            Toast.makeText(this, "not supported(" + position + ")", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onPreviewActionUri(Uri uri) {
        String position = uri.toString();
        if (TextUtils.isEmpty(position)) {
            return;
        }
        if (position.compareTo("prev") == 0) {
            sendRecorderGa("Preview Recorder", "out");
            handleBackAction();
            return;
        }
        if (position.compareTo("camera_rec") == 0) {
            // The tap handling runs first, then the preview overlay is selected.
            handleTap();
            selectView(0);
            return;
        }
        if (position.compareTo("setting_trans") == 0) {
            handleTap();
            DebugContainerPreferencesFragment.newInstance(1).show(getSupportFragmentManager(), null);
            return;
        }
        if (position.compareTo("go_preview") == 0) {
            if (this.isPreviewStarted) {
                return;
            }
            this.isPreviewStarted = true;
            handleScreenChange(position);
            if (this.filterStickerFragment != null) {
                this.filterStickerFragment.selectDefaultFilter();
                return;
            }
            return;
        }
        if (position.compareTo("category") == 0) {
            sendRecorderGa("Preview Recorder", "category");
            return;
        }
        if (position.compareTo("title_box") == 0) {
            sendRecorderGa("Preview Recorder", "title_box");
            return;
        }
        if (position.compareTo("share") == 0) {
            return;
        }
        if (position.compareTo("camera_flip") == 0) {
            onCameraFlipClick(null);
            return;
        }
        if (position.compareTo("thumb_nail") == 0) {
            sendRecorderGa("Preview Recorder", "cover_image");
            return;
        }
        if (position.compareTo("open_category_selector") == 0) {
            // Ignored while pledge registration is open; the menu area and, at index 0, the
            // preview fragment fade out together before the category panel shows.
            if (PledgeRegisterFragment.getCurrent(getSupportFragmentManager()) == null) {
                Animation animAlpha = AnimationUtils.loadAnimation(this, R.anim.broadcasting_overlay_fade_out_anim);
                if (this.overlayIndex == 0) {
                    View containerOne = findViewById(R.id.container_overlay_view2);
                    containerOne.setAnimation(animAlpha);
                    containerOne.setVisibility(View.INVISIBLE);
                }
                this.contentLayout.setAnimation(animAlpha);
                this.contentLayout.setVisibility(View.INVISIBLE);
                this.categoryFragment.showCategoryLayout();
                return;
            }
            return;
        }
        Toast.makeText(this, "not supported(" + position + ")", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onStreamerActionUri(Uri uri) {
        String order = uri.toString();
        if (TextUtils.isEmpty(order)) {
            return;
        }
        StreamingUrlInfo info = this.broadcastController.getUrlInfo();
        String eventValue = null;
        // eventValue collects the analytics label for the actions that have one, and it is sent
        // once after the switch.
        switch (uri.toString()) {
            case "menu":
                break;
            case "streamer_mini_profile":
                // The streamer's own profile opens only when no profile dialog is already
                // attached.
                if (getSupportFragmentManager().findFragmentByTag("dialog_tag_user_profile") == null) {
                    if (isCommentInputShown()) {
                        commentInput.hideKeyboard();
                    }
                    UserView userView = broadcastController.userView;
                    getSupportFragmentManager().beginTransaction().add(StreamerProfileDialogFragment.newInstance(
                            userView.getId(), getCurrentStreamId(), true, true, false,
                            false, false, false, false,
                            pkManager.getPkInfoView() != null, false
                    ), "dialog_tag_user_profile").commitAllowingStateLoss();
                }
                break;
            case "flash":
                onFlashClick(null);
                break;
            case "camera_flip":
                onCameraFlipClick(null);
                eventValue = "camera_switch";
                break;
            case "invitation_list":
                eventValue = "private_invite_button";
                if (commentInput.getEditText().isFocused()) {
                    commentInput.hideKeyboard();
                }
                if (invitationFragment != null) {
                    invitationFragment.showWindow();
                }
                break;
            case "share":
                eventValue = "share";
                break;
            case "sound_on":
                broadcastSettings.soundMuted = false;
                broadcastSettings.save(this);
                break;
            case "sound_off":
                broadcastSettings.soundMuted = true;
                broadcastSettings.save(this);
                break;
            case "go_heart_view":
                if (this.filterStickerFragment.isFilterStickerShowing()) {
                    handleTap();
                }
                eventValue = "ruby_heart";
                // Uses the streaming URL info's stream id, so this needs a streaming URL.
                PlayerDialogHelper.showFanRankingDialog(statusFragment, info.getStreamId(), true);
                break;
            case "vip":
                // The VIP list is fetched only when it is not shown and no fetch has started;
                // isCollapsed marks the fetch.
                if (getVipUserListFragment() == null) {
                    if (!isCollapsed) {
                        sendRecorderEvent("VipJoinedList_Click", null, null);
                        isCollapsed = true;
                        VipService.fetchUserInfo(new VipActiveUserListCallback(this));
                        break;
                    }
                }
                break;
            case "user_channel_info":
                if (getSupportFragmentManager().findFragmentByTag("ChannelProfileDialogFragment") == null) {
                    if (isCommentInputShown()) {
                        commentInput.hideKeyboard();
                    }
                    getSupportFragmentManager().beginTransaction().add(ChannelProfileDialogFragment.newInstance(channelView.getChannelId(), true, false), "ChannelProfileDialogFragment").commitAllowingStateLoss();
                }
                break;

            case "stop":
                onStopClick(null);
                sendRecorderGa("OnAir Recorder", "end");
                break;
            default:
                Toast.makeText(this, "not supported(" + order + ")", Toast.LENGTH_SHORT).show();
                break;
        }
        if (eventValue != null) {
            sendRecorderGa("OnAir Recorder", eventValue);
        }
    }

    @Override
    public final void onEndViewAction(Uri uri) {
        String order = uri.toString();
        // Empty actions and "request_music" do nothing.
        if (TextUtils.isEmpty(order) || uri.toString().compareTo("request_music") == 0) {
        } else if (uri.toString().compareTo("end_view_ok") == 0) {
            // "finished" tells the caller to return. The live service is released, and the
            // audio-mode backgrounds are torn down before finishing.
            this.getIntent().putExtra("request", "finished");
            this.setResult(RESULT_OK, this.getIntent());
            broadcastController.getLiveService().release();
            if (this.liveModeTransferManager != null) {
                LiveModeTransferManager manager = this.liveModeTransferManager;
                if (manager.bgContainerWithoutProfile != null) {
                    manager.bgContainerWithoutProfile.removeAllViews();
                }
                if (manager.bgContainerWithProfile != null) {
                    manager.bgContainerWithProfile.removeAllViews();
                }
                manager.job.cancel(null);
                ButterKnife.unbind(manager);
            }
            finish();
        } else if (uri.toString().compareTo("end_view_again") == 0) {
            sendRecorderGa("End Recorder", "new_stream");
            sendRecorderEvent("NewStream_Click", null, null);
            // "again" asks the caller for a new stream; onDestroy then skips releasing the live
            // service a second time.
            getIntent().putExtra("request", "again");
            setResult(RESULT_OK, getIntent());
            broadcastController.getLiveService().release();
            finish();
        } else {
            if (uri.toString().compareTo("share") == 0) {
                sendRecorderGa("End Recorder", "share");
                sendRecorderEvent("Share_Click", null, null);
                return;
            }
            // The caller is told to finish, and the channel page opens before this activity
            // closes.
            if (uri.toString().compareTo("go_to_channel_page") == 0) {
                sendRecorderEvent("ChannelPage_Click", null, null);
                getIntent().putExtra("request", "finished");
                setResult(RESULT_OK, getIntent());
                broadcastController.getLiveService().release();
                PageNavigator.openChannelPage(this, channelView.getChannelId());
                finish();
            } else {
                Toast.makeText(this, "not supported(" + order + ")", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe
    public void onChatBackgroundClickEvent(OutsideClickEvent event) {
        // A tap on the chat background counts as a tap on the screen.
        handleTap();
    }

    @Subscribe
    public void onTestRecordingLayerFragmentEvent(TestRecordingLayerFragment.TestRecordingEvent event) {
        Fragment mMenuFragment = this.menuFragment;
        View view = mMenuFragment != null ? mMenuFragment.getView() : null;
        if (view != null) {
            // The menu hides while a test recording runs and returns when it stops.
            if (event.value == TestRecordingLayerFragment.TestRecordingEvent.EventType.STOP) {
                view.setVisibility(View.VISIBLE);
            } else if (event.value == TestRecordingLayerFragment.TestRecordingEvent.EventType.START) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Subscribe
    public void onBroadcastingStatusFragmentEvent(BroadCastingStatusFragment.StatusEvent statusEvent) {
        boolean slideEveryThreeSeconds = false;
        if (!FragmentUtils.isAlive(this)) {
            return;
        }
        if (statusEvent.updateType == BroadCastingStatusFragment.StatusEvent.UpdateType.UPDATE) {
            // Every status update refreshes the on-air icons, may turn the pager, and runs
            // scheduled guide tasks that are due.
            updateOnAirInfo((OnAirInfoView) null, (Integer) null);
            // Advance the pager to the next page on every third update.
            if (this.iconViewPager != null && this.pagerAdapter != null && this.pagerAdapter.getCount() >= 2) {
                if (this.lastOverlayTapTime >= 2) {
                    this.lastOverlayTapTime = 0;
                    slideEveryThreeSeconds = true;
                } else {
                    this.lastOverlayTapTime++;
                }
            }
            if (slideEveryThreeSeconds && this.iconViewPager != null && this.pagerAdapter != null) {
                this.iconViewPager.setCurrentItem((this.iconViewPager.getCurrentItem() + 1) % this.pagerAdapter.getCount(), true);
            }
            if (this.chatController != null) {
                this.chatController.runExpired();
            }
        }
    }

    @Subscribe
    public void onFanRankingItemEvent(FanRankingItem.RankingSelection rankingSelection) {
        // Each ranking list tap opens the viewer profile with a block request for that user.
        String userId = rankingSelection.ranking.getId();
        showUserProfile(userId, new BlockRequest(userId, null));
    }

    @Subscribe
    public void onPKFanRankingItemEvent(PkRankingItem.RankingClickEvent event) {
        String userId = event.getUser().getId();
        showUserProfile(userId, new BlockRequest(userId, null));
    }

    @Subscribe
    public void onPledgeOngoingFanItemEvent(PledgeOngoingFanItem.PledgeFanItemEvent event) {
        String userId = event.fanInfo.getUserId();
        showUserProfile(userId, new BlockRequest(userId, null));
    }


    protected final void captureBackground(final Action1<Bitmap> callback) {
        // The capture is asynchronous; a null callback simply drops the bitmap.
        cameraFragment.captureAsync(new Action1() {
            @Override
            public final void call(Object bitmap) {
                Bitmap captured = (Bitmap) bitmap;
                if (callback != null) {
                    callback.call(captured);
                }
            }
        });
    }

    /**
     * AUDIO mode starts items in the ALTERNATE state. MULTI_AUDIO and VIDEO start in DEFAULT, and any
     * other mode leaves the initial state unchanged.
     */
    public final void applyLiveMode(LiveMode liveMode) {
        // provideViewmodel copies the chosen itemStateType into the item state handed to the
        // decorate menu.
        switch (liveMode) {
            case AUDIO:
                viewModel.itemStateType = ItemState.StateConstants.STATE_2;
                return;
            case MULTI_AUDIO:
                viewModel.itemStateType = ItemState.StateConstants.STATE_1;
                return;
            case VIDEO:
                viewModel.itemStateType = ItemState.StateConstants.STATE_1;
                return;
            default:
                return;
        }
    }

    public final void setChannelView(ChannelView channelView) {
        this.channelView = channelView;
        statusFragment.setChannelView(channelView);
    }

    private boolean isChannelBroadcast() {
        // True only for a scheduled broadcast that has not ended.
        return !this.broadcastController.isEnded() && this.checkScheduleView != null;
    }

    protected final void setBroadcastBackground(Bitmap bitmap) {
        Logger.debug("recorder_debug", "setBroadcastingBg");
        this.backgroundImage.setImageBitmap(bitmap);
        // A null bitmap clears the background and hides the dim layer; otherwise the image is
        // loaded as JPEG bytes and the dim layer shows.
        if (bitmap == null) {
            findViewById(R.id.dim_background).setVisibility(View.GONE);
            return;
        }
        ImageLoader.loadBytes(BitmapUtils.toJpegBytes(bitmap), new jp.mibenex.GlideImageTarget(this), this.backgroundImage);
        findViewById(R.id.dim_background).setVisibility(View.VISIBLE);
    }

    final void sendRecorderScreenGa(String action) {
        String userId, playUrl = null, streamId = null;
        // Both lookups are wrapped so that missing play or URL info logs nulls instead of
        // throwing.
        try {
            PlayInfoView playView = this.broadcastController.getPlayInfo();
            String playUrl2 = playView != null ? playView.getPlayUrl() : null;
            playUrl = playUrl2;
        } catch (Exception e) {
        }
        try {
            StreamingUrlInfo info = this.broadcastController.getUrlInfo();
            if (info != null) {
                streamId = info.getStreamId();
            }
        } catch (Exception e2) {
        }

        userId = LineCastApp.getSession().getUserId();
        LineCastApp.getEventTracker().logClick(action, playUrl, userId, streamId, this.pendingMessage, this.pendingTitle);
        LineCastApp.getEventTracker().logPage(action);
    }

    @Subscribe
    public void onSendRecorderGaEvent(QueryItem event) {
        sendRecorderEvent(event.key, event.title, event.updatedAt);
    }

    private static void sendGaEvent(String action, String label) {
        LineCastApp.getEventTracker().logActionWithValue(action, label, (String) null, (Long) null);
    }

    private void sendRecorderEvent(String label, String action, Long value) {
        // Screen names come from the phase: ended gives Recorder_End, on air gives Recorder_Onair,
        // otherwise Recorder_Preview, with a _Channel suffix for scheduled broadcasts. For
        // example, a scheduled broadcast on air logs Recorder_Onair_Channel.
        if (this.broadcastController == null) {
            return;
        }
        String screenName;
        if (broadcastController.isEnded()) {
            screenName = "Recorder_End";
            if (checkScheduleView != null) {
                screenName = "Recorder_End_Channel";
            }
        } else if (checkScheduleView != null) {
            screenName = "Recorder_Preview_Channel";
            if (broadcastController.isStreaming()) {
                screenName = "Recorder_Onair_Channel";
            }
        } else {
            screenName = "Recorder_Preview";
            if (broadcastController.isStreaming()) {
                screenName = "Recorder_Onair";
            }
        }
        LineCastApp.getEventTracker().logActionWithValue(screenName, label, action, value);
    }

    final void sendRecorderGa(String subScreen, String label) {
        String userId;
        String streamId = null;
        // A missing streaming URL leaves streamId null rather than failing.
        try {
            StreamingUrlInfo info = this.broadcastController.getUrlInfo();
            if (info != null) {
                streamId = info.getStreamId();
            }
        } catch (Exception e) {
        }

        userId = LineCastApp.getSession().getUserId();
        LineCastApp.getEventTracker().logStreamerEvent(subScreen, userId, streamId, label, this.pendingMessage, this.pendingTitle);
    }

    private void sendGaEventWithStream(String category, String action) {
        String userId = LineCastApp.getSession().getUserId();
        LineCastApp.getEventTracker().logContentSelect(category, action, userId, this.pendingTitle, this.pendingMessage);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive mode is reapplied each time the window regains focus.
        if (hasFocus) {
            SystemUiUtils.setImmersiveMode(this);
        }
    }

    FrameLayout statusBottomContainer;
    FrameLayout inviteNotificationContainer;

    private void sendGuestInvitation(@NonNull String userId) {
        // every slot already taken means no more guests can be invited
        boolean maximum = true;
        // Checks all four controllers.
        for (int i = 0; i < guestCallManager.controllers.length; i++) {
            if (!guestCallManager.controllers[i].collaboStarted) {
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

        // The guest area state is saved as 1 before the request is sent.
        broadcastSettings.guestAreaState = 1;
        broadcastSettings.save(this);

        // The request carries the current guest-call mode's name, so the mode LiveData must
        // already have a value.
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
                        if (container.getResult() != null) {
                            ArrayList<GuestStreamInvitingUserView> invitingList =
                                    ((GuestStreamPlayInfoView) container.getResult()).getInvitingList();
                            if (invitingList != null) {
                                for (GuestStreamInvitingUserView invitingUserView : invitingList) {
                                    // Ids match case-insensitively. The server's slot ids start at
                                    // 1, so slot 1 uses controller index 0; the slot shows the
                                    // invitee and its response timer starts.
                                    if (invitingUserView.getViewer().getId().equalsIgnoreCase(userId)) {
                                        guestCallManager.acquire(invitingUserView.getSlotId() - 1)
                                                .show(invitingUserView.getViewer(), false, true);
                                        startInvitationTimer(BroadCastingMainActivity.this, invitingUserView);
                                    }
                                }

                                setGuestAreaVisible(View.VISIBLE);
                            }

                            // The recorder settings from the server are kept for the sub-stream
                            // broadcast.
                            broadcastController.subStreamRecorder =
                                    ((GuestStreamPlayInfoView) container.getResult()).getRecorder();
                        }
                    }

                    @Override
                    public final boolean onTooManyRequests() {
                        // The server's too-many-requests answer is shown as the same
                        // maximum-guests message.
                        UiUtil.showInformWithCallbacks(getContext(),
                                BroadCastingMainActivity.this.getString(R.string.liveglobal_maxguestspopup_desc_maxguestsinvited),
                                null, null);
                        return true;
                    }

                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        UiUtil.showToastResource(ErrorMapper.messageForError(e));
                    }
                }
        );
    }

    @Override
    public final void onViewerSelected(UserView userView) {
        showUserProfile(userView.getId(), new BlockRequest(userView.getId(), null));
    }

    @Override
    public final void onInvite(@NonNull String userId) {
        sendGuestInvitation(userId);
    }

    @Override
    public final void cancelGuestCall(String userId) {
        // Unknown user ids are ignored; after releasing, the guest area updates only when both of
        // the first two slots are free.
        CollaboViewController controller = guestCallManager.findByUserId(userId);
        if (controller != null) {
            guestCallManager.release(controller);
            if (!guestCallManager.controllers[0].collaboStarted && !guestCallManager.controllers[1].collaboStarted) {
                setGuestAreaVisible(0);
            }
        }
    }

    @Override
    public final ItemState provideViewmodel() {
        // Records whether chat was visible, then hides chat and the menu area while the decorate
        // menu is open; showMenuPage later restores chat from isReady and shows the menu area.
        viewModel.itemState.isReady = isChatAreaVisible();
        viewModel.isLoading.setValue(false);
        viewModel.isFinished.setValue(false);

        viewModel.itemState.state = viewModel.itemStateType;
        return viewModel.itemState;
    }

    @Override
    public final void openMenuPage2(BroadCastingFilterStickerFragment.TabType type) {
        showFilterSticker(type);
    }

    @Override
    public final void showMenuPage() {
        // Undoes provideViewmodel: chat returns only if it was visible, and the menu area shows.
        viewModel.isLoading.setValue(viewModel.itemState.isReady);
        viewModel.isFinished.setValue(true);
    }

    @Override
    public final void onDisconnected(String userId) {
        endGuestCallById(userId);
    }

    @Override
    public final boolean isStampMenuEnabled() {
        // Not available during PK. Otherwise any open stamp menu is dismissed and a new one shown,
        // and the method returns true.
        if (viewModel.isRunning) {
            UiUtil.showToast(getString(R.string.liveglobal_battle_toast_notshownduringbattle));
            return false;
        }

        BroadCastingStampMenuFragment.Companion companion = BroadCastingStampMenuFragment.Companion;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        BroadCastingStampMenuFragment myFragment = BroadCastingStampMenuFragment.Companion.findByTag(
                supportFragmentManager);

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
            activeLogger.startUpdater();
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
            // The streamer's own join is not added to the active viewers.
            if (!user.getHashedId().equalsIgnoreCase(broadcastController.userView.getId())) {
                activeLogger.addViewer(user);
            }
        }
    }

    @Override
    public void onClickChatMessage(User sender, BlockRequest request, PayloadType type, int position) {
        showUserProfile(sender.getHashedId(), request);
        sendRecorderGa("OnAir Recorder", "user_chat");
        // Positions 1 to 3 count as top senders, and a top sender gets both events; for example,
        // position 2 logs TopSender_Viewer_Chat and then Viewer_Chat.
        boolean topSender = position > 0 && position <= 3;
        if (topSender) {
            sendRecorderEvent("UserPopup_Click", "TopSender_Viewer_Chat", null);
        }
        sendRecorderEvent("UserPopup_Click", "Viewer_Chat", null);

        if (type == PayloadType.topOneActiveUser) {
            final String url = getOnAirScreenName();
            LineCastApp.getEventTracker().logActionWithTarget(url, "UserPopup_Click", "TopSender_ChatNoti");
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
        showPledgeFanList();
    }

    @Override
    public void onVIPUserActivity(VIPUserActivityData data) {
        Logger.log(TAG, "onVIPUserActivity");
        if (data == null) {
            return;
        }
        // A null event is ignored; the VIP button is recomputed after each update.
        chatUiHelper.updateUser(data.getSender(), data.getActivityType(), 0L);
        updateVipButton();
    }

    @Override
    public void onVIPUserList(VIPUserListData data) {
        Logger.log(TAG, "onVIPUserList");
        if (data == null) {
            return;
        }
        chatUiHelper.init(data.getUserList());
        updateVipButton();
    }


    @Override
    public void onClickClosePollMessage(Payload<PollData> payload) {
        if (payload == null) {
            return;
        }
        getPollWindow().onPollDataReceived(payload.getData());
        final String url = getOnAirScreenName();
        LineCastApp.getEventTracker().logAction(url, "Poll_ViewResult");
    }

    @Override
    public void onGuestCallEvent(Payload payload) {
        // Events with no type, or arriving after the activity is gone, are dropped.
        if (payload == null || payload.getType() == null) return;
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        switch (payload.getType()) {
            case applyGuestStreamInvitation:
                menuFragment.guestCallNewIconVisibility(View.VISIBLE);
                return;
            case acceptGuestStreamInvitation:
                AcceptGuestStreamInvitationData acceptData = (AcceptGuestStreamInvitationData) payload.getData();
                CollaboViewController controller = guestCallManager.findByUserId(acceptData.getUser().getHashedId());
                if (controller == null) {
                    return;
                }
                // The invitation timer stops only when the accepting user sits in slot 0 or 1.
                if (guestCallManager.controllers[0] == controller && invitationTimers[0] != null) {
                    invitationTimers[0].stop();
                } else if (guestCallManager.controllers[1] == controller && invitationTimers[1] != null) {
                    invitationTimers[1].stop();
                }

                controller.hideLiveContainer();

                // After acceptance the server's play info decides the guest-call mode (STANDARD
                // when it has no recorder) and the sub-stream broadcast starts.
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

                                viewModel.guestCallMode.setGuestCallMode(
                                        guestStreamPlayInfoView.getRecorder() != null ?
                                                guestStreamPlayInfoView.getRecorder().getViewMode() :
                                                GuestCallModeType.STANDARD
                                );
                                broadcastController.subStreamRecorder = guestStreamPlayInfoView.getRecorder();
                                broadcastController.startSubStreamBroadcast();
                                setGuestAreaVisible(View.VISIBLE);
                            }
                        }
                );
                return;
            case rejectGuestStreamInvitation:
                RejectGuestStreamInvitationData rejectData = (RejectGuestStreamInvitationData) payload.getData();
                // A declined or unsupported-device answer shows its toast, other reasons show
                // none, and the slot is always released.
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
                // Only startGuestStream sets guestCallActive; a resume reconnects without
                // changing it.
                startGuestStreamReceiving(((StartGuestStreamData) payload.getData()).getUser());
                guestCallActive = true;
                return;
            case resumeGuestStream:
                // A resume reconnects through the same path as a start.
                ResumeGuestStreamData resumeGuestStreamData = (ResumeGuestStreamData) payload.getData();
                startGuestStreamReceiving(resumeGuestStreamData.getUser());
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
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        switch (payload.getType()) {
            case sendPKInvitation:
                // Incoming invitations are ignored during a battle, and from ignored or blocked
                // senders.
                if (pkManager.isPlaying()) {
                    // 이미 배틀 진행 중
                    return;
                }

                SendPKInvitationData sendPKInvitationData = (SendPKInvitationData) payload.getData();
                User sender = sendPKInvitationData.getUser();
                if (PkInvitationManager.isIgnoredUser(sender.getHashedId()) ||
                        ViewerBlockListManager.getInstance().isBlocked(sender.getHashedId())) {
                    // 내 배틀카드 보낸 사람이면 무시
                    // 블락한 사람이면 무시
                    return;
                }
                PlayerDialogHelper.dismissPkResultDialog(statusFragment);
                PKInvitationInfo invitationInfo = sendPKInvitationData.getPkInvitationInfo();

                // The invitation is stored by id and shown as a flying card. If the invite screen
                // is open it is added there; otherwise the menu's new-badge appears.
                pkController.putInvitation(invitationInfo.getId(), new Pair<User, PKInvitationInfo>(sender, invitationInfo));
                pkController.showFlyingInvitation(this,
                        broadcastController.playInfo.getDownloadBasePath(),
                        sender, invitationInfo);
                if (BroadCastingPKInviteFragment.isShow(fragmentManager)) {
                    BroadCastingPKInviteFragment.addReceivedPK(sender, invitationInfo,
                            fragmentManager);
                } else {
                    menuFragment.pkNewIconVisibility(View.VISIBLE);
                }
                return;
            case rejectPKInvitation:
                pkController.clearGameInvitation();
                BroadCastingPKInviteFragment.close(fragmentManager);
                return;

            case acceptPKInvitation:
                if (pkManager.isPlaying()) {
                    // 이미 배틀 진행 중
                    return;
                }

                // Skipped during a battle; otherwise the accepted match is stored and the ready
                // timer runs until its expiry.
                AcceptPKInvitationData acceptPKInvitationData = (AcceptPKInvitationData) payload.getData();
                PKInfoView pkInfoView = acceptPKInvitationData.getPkInfo();
                pkManager.setAcceptedPkInfo(pkInfoView);
                pkController.clearGameInvitation();
                pkController.startRequestTimer(pkInfoView.getReadyExpiresTime());
                BroadCastingPKInviteFragment.close(fragmentManager);
                return;

            case cancelPKInvitation:
                CancelPKInvitationData cancelPKInvitationData = (CancelPKInvitationData) payload.getData();
                // Removed from the stored list and the open invite screen; if the accept screen
                // shows it, a cancel toast appears.
                pkController.removeInvitation(cancelPKInvitationData.getPkInvitationInfo().getId());
                BroadCastingPKInviteFragment.cancelReceivedPK(cancelPKInvitationData.getPkInvitationInfo(), fragmentManager);
                if (BroadCastingPKAcceptFragment.isShow(fragmentManager)) {
                    UiUtil.showToast(getString(R.string.liveglobal_yourbattles_toast_battlerequestcanceled));
                    BroadCastingPKAcceptFragment.cancelReceivedPK(cancelPKInvitationData.getPkInvitationInfo(), fragmentManager);
                }
                return;

            case startPKGame:
                // Every guest slot is ended before the battle starts.
                for (int i = 0; i < guestCallManager.controllers.length; i++) {
                    CollaboViewController controller = guestCallManager.controllers[i];
                    endGuestCall(controller);
                }

                StartPKGameData startPKGameData = (StartPKGameData) payload.getData();
                pkManager.setMatchedPkInfo(startPKGameData.getPkInfo(), true);
                pkController.stopRequestTimer();
                menuFragment.pkNewIconVisibility(View.INVISIBLE);

                // 배틀 인트로
                LineCastApp.getEventTracker().logPage("OnAir PK Intro");
                return;

            case restartPKGame:
                ReStartPKGameData reStartPKGameData = (ReStartPKGameData) payload.getData();
                pkManager.setRematch(reStartPKGameData.getPkGameInfo());
                pkController.clearGameInvitation();

                // 배틀 인트로
                LineCastApp.getEventTracker().logPage("OnAir PK Intro");
                return;

            case updatePKGamePoint:
                UpdatePKGamePointData updatePKGamePointData = (UpdatePKGamePointData) payload.getData();
                pkManager.updateScoreBoard(updatePKGamePointData.getPkPoint());
                return;

            case endPKGame:
                EndPKGameData endPKGameData = (EndPKGameData) payload.getData();
                pkManager.setGameResult(endPKGameData.getPkGameResult());
                return;

            case sendPKGameInvitation:
                PlayerDialogHelper.dismissPkResultDialog(statusFragment);
                // A rematch offer closes any result dialog and opens the accept screen; the offer
                // is kept as pendingGameInvitation, which requestRematch checks.
                SendPKGameInvitationData sendPKGameInvitationData = (SendPKGameInvitationData) payload.getData();
                String imageBasePath = broadcastController.playInfo.getDownloadBasePath();
                long serverTime = broadcastController.playInfo.getTimeInfo().getEndTime();
                commentInput.hideKeyboard();
                BroadCastingPKAcceptFragment.showRematch(sendPKGameInvitationData.getUser(), imageBasePath,
                        sendPKGameInvitationData.getPkGameInvitationInfo(), serverTime, fragmentManager);
                pkController.pendingGameInvitation = new Pair<>(
                        sendPKGameInvitationData.getUser(),
                        sendPKGameInvitationData.getPkGameInvitationInfo());
                return;

            case endPKMatch:
                // The match ends: PK info is reset and every PK screen closes.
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
        // Outside PK, a gift passes its ruby amount to the pledge icon update.
        if (!viewModel.isRunning) {
            updateOnAirInfo(null, Integer.valueOf(payload.getRubyAmount()));
        }
    }

    @Override
    public void onStreamerRankingEventResultEvent(Payload<StreamerRankingEventResultMessageData> payload) {
        RankingEventStatView rankingEventStatView = payload.getData().getRankingEventResult();
        // The result dialog shows only for ranks 1 through 30.
        if ((rankingEventStatView.getRankPosition() > 0) && (rankingEventStatView.getRankPosition() <= 30)) {
            RankingEventOngoingResultDialogFragment.show(getSupportFragmentManager(),
                    broadcastController.playInfo.getStream().getStreamer(),
                    broadcastController.playInfo.getRankingEvent(),
                    payload.getData().getRankingEventResult());
        }
    }
    private FrameLayout placardContainer = null;
    FrameLayout bottomContainer;

    Handler mainHandler2 = new Handler(Looper.getMainLooper());


    // 게스트 스트림 수신 시작
    private void startGuestStreamReceiving(User user) {
        String myUserId = LineCastApp.getSession().getUserId();
        // The streamer's own start event is ignored, and a guest with no assigned slot is ignored
        // as well.
        if (user != null && myUserId.equalsIgnoreCase(user.getHashedId())) {
            return;
        }
        CollaboViewController controller = guestCallManager.findByUserId(user.getHashedId());
        if (controller == null) {
            return;
        }
        GuestStreamService.fetchPlayInfo(broadcastController.getPlayInfo().getStream().getStreamId(),
                new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void onResult(Object response) {
                ResultContainer container = (ResultContainer) response;
                GuestStreamPlayInfoView playInfo = (GuestStreamPlayInfoView) container.getResult();
                // The mode is taken from the fetched recorder, or STANDARD when there is none, and
                // only the player entry for this guest is used.
                if (playInfo.getPlayerList() != null && playInfo.getPlayerList().size() > 0) {
                    viewModel.guestCallMode.setGuestCallMode(((GuestStreamPlayInfoView) container.getResult()).getRecorder()
                            != null ? ((GuestStreamPlayInfoView) container.getResult()).getRecorder().getViewMode()
                            : GuestCallModeType.STANDARD);
                    for (SubStreamPlayerView player : playInfo.getPlayerList()) {
                        if (!player.getStreamer().getId().equalsIgnoreCase(user.getHashedId())) {
                            continue;
                        }
                        controller.reset();
                        boolean started = false;
                        int channelKey = controller.channelId;
                        // A slot that already has a channel first tries to restart reception on
                        // it; if that fails, a new channel is started and attached to the slot
                        // with the frame bitmap provider.
                        if (channelKey >= 0 && broadcastController.restartChannelReceiving("startChannelReceiving",
                                channelKey, player.getRtmpPlayUrl())) {
                            controller.bindProfile(player.getStreamer());
                            started = true;
                        }
                        if (!started) {
                            int newChannelKey = broadcastController.startChannelReceiving("startChannelReceiving",
                                    player.getRtmpPlayUrl());
                            if (newChannelKey >= 0) {
                                YukiLiveService liveService = broadcastController.liveService;
                                GuestCallModeType modeType = GuestCallModeType.EXPANDED;
                                ((LiveData) viewModel.guestCallMode.guestCallModeLiveData).getValue();
                                controller.attach(liveService, newChannelKey, guestCallCallback, player.getStreamer());
                            }
                            // After starting a new channel the loop and method end.
                            return;
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onAdminBlockEvent(Payload payload, boolean block) {
        // The admin block lists are kept in sync on both block and unblock.
        if (block) {
            AdminBlockInfoData data = (AdminBlockInfoData)payload.getData();
            ViewerBlockListManager.getInstance().markBlocked(data.getBlockedUser().getHashedId());
        } else {
            AdminUnblockInfoData data = (AdminUnblockInfoData)payload.getData();
            ViewerBlockListManager.getInstance().markUnblocked(data.getUnblockedUser().getHashedId());
        }
    }

    @Override
    public void onClickNewButtonEvent() {
        sendRecorderGa("OnAir Recorder", "chat_new");
        sendRecorderEvent("Chat_New_Click", null, null);
    }


    @Override
    public void onCustomChatPayload(ChatConnectionManager connectionManager, TypedPayload payload) {
        Logger.debug(TAG, "onCustomChatPayload:" + payload.name);
    }

    @Override
    public boolean canBlock(final User user) {
        // A viewer not in a guest slot can be blocked. Invited or connected guests get an
        // explanation and cannot be blocked, so this returns false.
        CollaboViewController controller = guestCallManager.findByUserId(user.getHashedId());
        if (controller == null ) {
            return true;
        }
        if (controller.channelId == -1) {
            UiUtil.askOk(this, "", getString(R.string.liveglobal_blockpopup_desc_invitedguest), new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            UiUtil.askOk(this, "", getString(R.string.liveglobal_blockpopup_desc_gueststreamer), new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        return false;
    }

    public final void showUserProfile(String userId, BlockRequest blockRequest) {

        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("dialog_tag_user_profile");
        // No new profile opens while one is attached.
        if (f != null) {

            return;
        }

        StreamerService.getProfile2(userId, new LifecycleObservedApiSubscriber(this) {

            @Override
            public final void onResult(Object response) {

                StreamerHomeView view = (StreamerHomeView) ((ResultContainer) response).getResult();

                UserView streamer = view.getStreamer();

                // The fetched profile becomes a chat User with its id, name, image and frame item
                // before the viewer profile opens.
                User dummyUser = new User();
                dummyUser.setHashedId(streamer.getId());
                dummyUser.setDisplayName(streamer.getName());
                dummyUser.setProfileImagePath(streamer.getProfileImageUrl());

                Map<String, Long> equipMap = new HashMap<>();

                equipMap.put(User.Companion.getFrameItemId(), streamer.getEquipItem().getFrameItemId());

                dummyUser.setEquipItem(equipMap);
                showViewerProfile(BroadCastingMainActivity.this, dummyUser, blockRequest);
            }

            @Override
            public final boolean onNotFound() {
                // A missing user shows the deleted-user toast.
                UiUtil.showToastResource(R.string.linelivede_chat_toast_deleteduser);
                return true;
            }
        });
    }

    public final void dismissUserProfile() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("dialog_tag_user_profile");
        if (f != null) {
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    void closePkDialogs() {
        dismissPlayerDialogs();
        BroadCastingPKInviteFragment.close(fragmentManager);
        BroadCastingPKAcceptFragment.close(fragmentManager);
        BroadCastingPKUserFragment.close(fragmentManager);
    }

    private void removeCollaboFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("BroadCastingCollaboFragment");
        if (f != null) {
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    final void closeDialogs() {
        // Ranking and pledge fan dialogs close before any profile action runs.
        PlayerDialogHelper.dismissRankingDialog(statusFragment);
        PledgeOngoingFanListDialogFragment.close(getSupportFragmentManager());
    }

    @Override
    public final void reportUser(User user, BlockRequest blockRequest) {
        closeDialogs();
        // The report uses the streaming URL info's stream id, so this needs a streaming URL.
        StreamingUrlInfo playInfo = broadcastController.getUrlInfo();
        PlayerDialogHelper.showReportDialog(statusFragment,
                user.getHashedId(), playInfo.getStreamId(), blockRequest);
        sendRecorderGa("OnAir Recorder", "report");
    }

    @Override
    public final void applyBlock(BlockRequest blockRequest, boolean apply) {
        closeDialogs();

        if (apply) {
            ViewerBlockListManager.getInstance().blockUser(this, blockRequest);
            sendRecorderGa("OnAir Recorder", "block");
        } else {
            ViewerBlockListManager.getInstance().unblockUser(blockRequest);
        }
    }

    @Override
    public final void setAdmin(final User user, boolean add) {
        closeDialogs();
        // Adds or removes the user as an admin of the current stream; errors are shown as toasts.
        if (add) {
            StreamAdminService.register(new StreamAdminRequest(getCurrentStreamId(), user.getHashedId()), new LifecycleObservedApiSubscriber(this) {
                @Override
                public final void onResult(Object result) {
                    Logger.debug(TAG, "Admin Register Success, UserId : " + user.getHashedId());
                }

                @Override
                public final void handleUnhandledError(Throwable e) {
                    UiUtil.showToastResource(ErrorMapper.messageForError(e));
                }
            });
        } else {
            StreamAdminService.remove(new StreamAdminRequest(getCurrentStreamId(), user.getHashedId()), new LifecycleObservedApiSubscriber(this) {
                @Override
                public final void onResult(Object result) {
                    Logger.debug(TAG, "Admin Remove Success, UserId : " + user.getHashedId());
                }

                @Override
                public final void handleUnhandledError(Throwable e) {
                    UiUtil.showToastResource(ErrorMapper.messageForError(e));
                }
            });
        }
    }

    @Override
    public final void inviteGuest(User user) {
        closeDialogs();
        sendGuestInvitation(user.getHashedId());
    }

    @Override
    public final void onFollowChanged(boolean followed) {
        closeDialogs();
        sendRecorderGa("OnAir Recorder",
                followed ? "follow" : "unfollow");
    }

    @Override
    public final void replyToUser(final User user) {
        closeDialogs();
        // Waits 500 ms after closing the dialogs, and stops if the activity is gone by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Activity dead check
                if (!FragmentUtils.isAlive(BroadCastingMainActivity.this)) {
                    return;
                }

                EditText editText = commentInput.getEditText();
                commentInput.setMode(CommentInputView.MessageMode.NORMAL, "");
                // 멘션 처리
                String userName = "@" + user.getDisplayName();
                // The mention is wrapped in the left-to-right embedding and pop-directional
                // characters so it stays left-to-right in any text direction.
                String userNameStr = '\u202a' + userName + '\u202c';

                // The mention is drawn as an image over the whole mention text so it edits as one
                // unit; if no bitmap is made, plain text is used.
                Bitmap bitmap = createReplyNameBitmap(BroadCastingMainActivity.this, userNameStr);
                if (bitmap == null) {
                    editText.setText(userNameStr);
                } else {
                    ImageSpan span = new ImageSpan(BroadCastingMainActivity.this, bitmap);
                    SpannableString spanText = new SpannableString(userNameStr);
                    spanText.setSpan(span, 0, userNameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editText.setText(spanText);
                }
                // A trailing space follows, the mention is remembered for sending, the keyboard
                // opens, and the cursor moves to the end.
                editText.append(" ");
                mentionUser = new MentionUser(user.getHashedId(), user.getDisplayName());
                hideInvitationWindow();
                editText.setSelection(editText.getText().toString().length());
                sendRecorderGa("OnAir Recorder", "reply");
            }
        }, 500L);
    }

    @Override
    public void onConfirmReport(String targetId) {
        if (!FragmentUtils.isAlive(BroadCastingMainActivity.this)) {
            return;
        }

        if (TextUtils.isEmpty(targetId)) {
            return;
        }

        String streamId = "";
        // Only the PK opponent can be reported from here, using the opponent's stream id; any
        // other target is ignored.
        if (pkManager.getPkInfoView() != null && targetId.equals(pkManager.getPkInfoView().getPkStream().getStreamer().getId())) {
            streamId = pkManager.getPkInfoView().getPkStream().getStreamId();
        }
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        PlayerDialogHelper.showReportDialog(statusFragment, targetId, streamId, null);
    }

    public final void hideInvitationWindow() {
        // Also opens the comment keyboard, even when the window was already hidden.
        if (invitationFragment != null && !invitationFragment.isHidden()) {
            invitationFragment.hideWindow();
        }
        commentInput.showKeyboard();
    }

    public final boolean tryToConnectChat() {
        // While the match id is known but the PK info is still being fetched, chat is not
        // reconnected yet.
        if (pkManager.hasPkMatchId() && pkManager.getPkInfoView() == null) {
            Logger.debug(TAG, "tryToConnectChat - getPKInfo running");
            return false;
        }

        // 채팅 연결 시도
        if (chatFragment != null && !chatFragment.isChatConnected()) {
            chatFragment.reload(false);
            return true;
        }
        return false;
    }

    @Override
    public void onChatConnected(ChatConnectionManager connectionManager) {
        String chatRoomId = connectionManager.chatRoomId;
        // Events for another chat room are ignored; a null room id is accepted.
        if (chatRoomId != null && !chatRoomId.equals(getCurrentStreamId()))
            return;

        ViewerBlockListManager.getInstance().stopRefreshTimer();
        ViewerBlockListManager.getInstance().refresh(true);

        ChatMessageAdapter adapter = chatFragment.getChatAdapter();
        // Chat items of view types 1 and 2 are removed before the list redraws.
        adapter.getItems().removeIf(item -> item.getViewType() == 1);
        adapter.getItems().removeIf(item -> item.getViewType() == 2);
        chatFragment.getChatAdapter().notifyDataSetChanged();
        // 방송 시작/재연결시 최초 1회 스트리머 가이드 출력
        if (!hasShownGuide) {
            chatFragment.addStreamerGuideMessagesIfNecessary(broadcastController.getAccessPolicy());
        }

        // An active voice effect is announced again on the new connection.
        if (filterStickerFragment != null && !filterStickerFragment.getLastVoiceType().equals(VoiceEffectListFragment.NONE_SELECT_EFFECT)) {
            filterStickerFragment.sendVoiceNotify(broadcastController.getPlayInfo().getStream().getStreamId(), true);
        }

        getPlacardManager().requestSyncInfo();

        // During PK, match info is recovered after reconnecting.
        if (viewModel.isRunning) {
            pkManager.recoverPkInfo(getCurrentStreamId());
        }
    }

    @Override
    public void onChatDisconnected(ChatConnectionManager connectionManager, final SystemMessageData systemMessage) {
        String chatRoomId = connectionManager.chatRoomId;
        if (chatRoomId != null && !chatRoomId.equals(getCurrentStreamId()))
            return;

        commentInput.hideKeyboard();
    }

    @Override
    public void onPollEvent(Payload payload, Runnable unlockTask) {
        getPollWindow().onChatPollPayload(payload, unlockTask);
    }

    @Override
    public void onDecorationEvent(Payload payload) {
        Logger.debug(TAG, "onDecorationEvent ");
    }
    // 키보드 이벤트
    @Subscribe
    public void onKeyboardEvent(KeyboardDetector.SoftKeyboardState keyboardState) {
        // isCameraReady holds keyboard visibility.
        if (keyboardState.showing) {
            isCameraReady = true;
        } else {
            isCameraReady = false;
        }

        // While a poll window is open, keyboard-shown events are left to it.
        if (pollWindow != null && pollWindow.isWindowShowing()) {
            if (isCameraReady) {
                return;
            }
        }

        // Activity dead check
        if (!FragmentUtils.isAlive(BroadCastingMainActivity.this)) {
            return;
        }

        // Before the stream has play info, only the channel-select screen reacts to the keyboard.
        if (broadcastController == null || broadcastController.getPlayInfo() == null) {
            // 아직 방송이 시작하지 않은 상태
            if (PledgeRegisterFragment.getCurrent(getSupportFragmentManager()) == null
            && currentFragment instanceof BroadCastingSelectChannelFragment) {
                ((BroadCastingSelectChannelFragment) currentFragment).onKeyboardHeightChanged(keyboardState.showing);
            }

            return;
        }
        // When the keyboard closes, the input hides and the bottom bar and header return. Chat and
        // placards follow the message mode, and the icon pager and top-one toast show when
        // placards exist.
        if (keyboardState != null && !keyboardState.showing) {
            commentInput.setVisibility(View.GONE);
            clickBlockingView.setVisibility(View.GONE);
            bottomArea.setVisibility(View.VISIBLE);
            statusFragment.setHeaderVisibility(View.VISIBLE, viewModel.isRunning);
            getPollWindow().showPollIcon(View.INVISIBLE);

            if (commentInput.messageMode.equals(CommentInputView.MessageMode.PLACARD)) {
                updateChatVisibility(false);
            } else {
                if (hasPlacard()) {
                    getPlacardManager().show();
                }
            }
            if (hasPlacard()) {
                setPagerVisible(true);
                showOverlay();
                chatFragment.updateChatViewHeight(keyboardState.showing, false, false);
            } else {
                setChatAreaVisible(false);
                setPagerVisible( false);
                getPlacardManager().hide();
            }

            if (dialogComponent != null) {
                dialogComponent.setVisible(true);
            }
        } else {
            // When the keyboard opens, the input takes focus and the bottom bar, header, poll icon
            // and pager hide. Placard mode also hides chat.
            commentInput.setVisibility(View.VISIBLE);
            commentInput.requestFocus();
            clickBlockingView.setVisibility(View.VISIBLE);
            bottomArea.setVisibility(View.INVISIBLE);
            statusFragment.setHeaderVisibility(View.GONE, viewModel.isRunning);

            if (commentInput.messageMode.equals(CommentInputView.MessageMode.PLACARD)) {
                setChatAreaVisible(false);
                getPlacardManager().hide();
            } else {
                setChatAreaVisible(true);
                getPlacardManager().hide();
                chatFragment.updateChatViewHeight(keyboardState.showing, false, false);
            }
            getPollWindow().closePollIcon(View.INVISIBLE);
            setPagerVisible( false);
            commentInput.refresh();

            if (dialogComponent != null) {
                dialogComponent.setVisible(false);
            }
        }
        // The placard container is as tall as the keyboard while it shows, and MATCH_PARENT
        // otherwise; it changes only on a difference. getPlacardManager in onCreate already set
        // the container.
        ViewGroup.LayoutParams params = placardContainer.getLayoutParams();
        if (params != null) {
            int layoutHeight = keyboardState.showing ? keyboardState.height : ViewGroup.LayoutParams.MATCH_PARENT;
            if (layoutHeight != params.height) {
                params.height = layoutHeight;
                placardContainer.setLayoutParams(params);
            }
        }

        if (chatFragment != null) {
            chatFragment.onKeyboardEvent(keyboardState.showing);
        }
    }
    // 채팅창의 SendButton 클릭 이벤트 처리 리스너 (공통)
    @Override
    public void onClickSendButton(EditText text, CommentInputView.MessageMode messageType) {
        // Activity dead check
        if (!FragmentUtils.isAlive(BroadCastingMainActivity.this)) {
            return;
        }

        if (chatFragment != null) {
            // A pending mention is attached to this one message only.
            List<MentionUser> mentionIds = new ArrayList<>();
            if (mentionUser != null) {
                mentionIds = new ArrayList<>();
                mentionIds.add(mentionUser);
            }
            // Flying and normal messages go to chat; any other mode turns the trimmed text into a
            // placard.
            if (messageType == CommentInputView.MessageMode.FLYINGMESSAGE) {
                chatFragment.sendFlyingMessage(text, getCurrentStreamId(), text.getText().toString(), mentionIds);
            } else if (messageType == CommentInputView.MessageMode.NORMAL) {
                chatFragment.sendStreamerChatMessage(getCurrentStreamId(), text.getText().toString(), mentionIds);
            } else {
                getPlacardManager().onTextConfirmed(text.getText().toString().trim());
            }
        }
        // The text and mention are cleared whether or not the chat fragment exists.
        text.setText("");
        mentionUser = null;
        sendRecorderGa("OnAir Recorder", "chat_send");
    }

    // 랭킹 정보를 업데이트 시켜줌
    protected final void setRankingUsers(List<UserRankingView> users) {
        // A null list leaves the rankings unchanged; each entry becomes a RankingUser with its
        // frame item.
        if (users != null) {
            ArrayList<RankingUser> viewers = new ArrayList<>();
            for (UserRankingView viewer : users) {
                RankingUser vip = new RankingUser();
                vip.setHashedId(viewer.getId());
                vip.setDisplayName(viewer.getName());
                vip.setProfileImagePath(viewer.getProfileImageUrl());
                vip.setRankingScore(viewer.getRankingScore());

                Map<String, Long> equipMap = new HashMap<>();
                equipMap.put(User.Companion.getFrameItemId(), viewer.getEquipItem().getFrameItemId());

                vip.setEquipItem(equipMap);

                viewers.add(vip);
            }
            activeLogger.updateFanRankings(viewers);
        }
    }
    @Subscribe
    public void onChangedFaceSticker(@Nullable StickerItem stickerItem) {
        // A null sticker counts as id -1; ids in FilterStickerPack's lookup are skipped, so those
        // do not change the saved sticker or send analytics.
        int id = stickerItem == null ? -1 : stickerItem.stickerId;
        if (FilterStickerPack.FilterStickerPackLookup.containsId(id)) {
            return;
        }
        broadcastSettings.stickerId = id;
        if (broadcastController.isStreaming()) {
            broadcastSettings.save(this);
        }

        // The sticker choice is kept for later analytics as "No Sticker" or the id.
        pendingMessage = id == -1 ? "No Sticker" : String.valueOf(id);

        sendGaEventWithStream(broadcastController.isStreaming() ? "OnAir Recorder" : "Preview Recorder",
                "sticker");

        sendRecorderEvent("Sticker_Select",
                id == -1 ? "No Sticker" : stickerItem.sticker.getName(),
                Long.valueOf(filterStickerFragment.getSelectedStickerIdx(stickerItem)));
    }
    private View overlayView;

    @Override
    public void onUpdateTime(TimeUpdater updater, long deadline, long time) {
        // The invitation timed out: release the guest slot that was waiting for this viewer.
        if (time <= 0) {
            updater.stop();
            CollaboViewController c = this.guestCallManager.findByUserId(((GuestStreamInvitingUserView) updater.data).getViewer().getId());
            if (c == null) {
                return;
            }
            c.hideLoading();
            this.guestCallManager.release(c);
            // When both of the first two slots are free, the guest area updates and its saved
            // state returns to 0.
            if (!(this.guestCallManager.controllers[0].collaboStarted || this.guestCallManager.controllers[1].collaboStarted)) {
                setGuestAreaVisible(0);
                this.broadcastSettings.guestAreaState = 0;
                this.broadcastSettings.save(this);
            }
        }
    }

    private void endGuestCall(CollaboViewController player) {
        // A null slot is ignored; reception stops only for slots with a channel.
        if (player == null) {
            return;
        }
        player.hideLoading();
        if (player.channelId >= 0) {
            this.broadcastController.stopChannelReceiving(player.channelId, true);
        }
        this.guestCallManager.release(player);
        if (!this.guestCallManager.controllers[0].collaboStarted && !this.guestCallManager.controllers[1].collaboStarted) {
            setGuestAreaVisible(0);
        }
        // The server's current guest state refreshes the mode. With no players left, or on a
        // forbidden answer, the streamer leaves the guest call; other errors are ignored.
        GuestStreamService.fetchPlayInfo(this.broadcastController.getPlayInfo().getStream().getStreamId(), new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void onResult(Object result) {
                ResultContainer newInfo = (ResultContainer) result;
                GuestStreamPlayInfoView guestInfo = (GuestStreamPlayInfoView) newInfo.getResult();
                if (guestInfo != null) {
                    BroadCastingMainActivity broadCastingMainActivity = BroadCastingMainActivity.this;
                    GuestCallModeType guestCallModeType;
                    if (((GuestStreamPlayInfoView) newInfo.getResult()).getRecorder() != null) {
                        guestCallModeType = ((GuestStreamPlayInfoView) newInfo.getResult()).getRecorder().getViewMode();
                    } else {
                        guestCallModeType = GuestCallModeType.STANDARD;
                    }
                    broadCastingMainActivity.viewModel.guestCallMode.setGuestCallMode(guestCallModeType);
                    if (guestInfo.getPlayerList() == null || guestInfo.getPlayerList().size() == 0) {
                        BroadCastingMainActivity.this.leaveGuestCall();
                    }
                }
            }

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

    void setGuestAreaVisible(int visibility) {
        // The chat's guest area is changed only in STANDARD mode.
        if (((LiveData) this.viewModel.guestCallMode.guestCallModeLiveData).getValue() == GuestCallModeType.STANDARD) {
            this.chatFragment.updateGuestAreaVisible(visibility);
        }
    }

    private void endGuestCallById(String viewerId) {
        endGuestCall(this.guestCallManager.findByUserId(viewerId));
    }

    public final void updateMicState() {
        // Mic state is pushed only when a voice effect is selected.
        if (!this.broadcastSettings.voiceEffect.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT)) {
            this.filterStickerFragment.updateYukiLiveServiceMicState();
        }
    }

    final void endGuestInvitation(final CollaboViewController player) {
        // Only started slots act. A connected guest's stream is ended; a visible pending
        // invitation is cancelled; anything else is ended. Local cleanup runs on both success and
        // error.
        if (player.collaboStarted) {
            if (player.channelId >= 0) {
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
            } else if (player.isVisible()) {
                GuestStreamService.cancelInvitation(new InvitationMasterRequest(player.user.getId(), this.broadcastController.playInfo.getStream().getStreamId()), new LifecycleObservedApiSubscriber(this) {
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

    final void leaveGuestCall() {
        // The streamer's own guest stream ends on the server, and the results are ignored.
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

    private boolean isGuestSpeaking(int guestIndex) {
        CollaboViewController p = this.guestCallManager.controllers[guestIndex];
        // Returns false for empty, unconnected or hidden slots; otherwise the slot collapses its
        // live view if expanded and reports whether it did.
        if (p == null || p.channelId < 0 || !p.isVisible()) {
            return false;
        }
        return p.hideLiveContainerIfLive();
    }

    public final void stopGuestCall(int channelKey) {
        // Shows loading on the slot bound to this channel, if any.
        CollaboViewController p = this.guestCallManager.findByChannelId(channelKey);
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

    public final String getCurrentStreamId() {
        String streamId = null;
        // Returns "" instead of null when no stream id is known.
        try {
            if (!(this.broadcastController == null || this.broadcastController.urlInfo == null)) {
                streamId = this.broadcastController.getUrlInfo().getStreamId();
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
    public final void onInviteAction(String action) {
        sendRecorderGa("Preview Recorder", action);
    }

    @Subscribe
    public void forceStopBroadCasting() {
        // Guests disconnect and the stream stops only for a running broadcast that is not
        // scheduled.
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
        if (getSupportFragmentManager().findFragmentByTag("dialog_tag_user_profile") == null && streamerId != null) {
            if (isKeyboardShown()) {
                this.commentInput.hideKeyboard();
            }
            // The second-to-last flag for the profile is true only when the id differs from the
            // stream's streamer id and all the stream data is present.
            getSupportFragmentManager().beginTransaction().add(StreamerProfileDialogFragment.newInstance(streamerId, getCurrentStreamId(), true, LineCastApp.isCurrentUser(streamerId), false, this.checkScheduleView != null, false, (this.broadcastController == null || this.broadcastController.getPlayInfo() == null || this.broadcastController.getPlayInfo().getStream() == null || this.broadcastController.getPlayInfo().getStream().getStreamer() == null || streamerId.equalsIgnoreCase(this.broadcastController.getPlayInfo().getStream().getStreamer().getId())) ? false : true, false, this.pkManager.getPkInfoView() != null, false), "dialog_tag_user_profile").commitAllowingStateLoss();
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

    public final PollWindowManager getPollWindow() {
        // Created on first use. Popups are blocked while paused, and the stream id is refreshed on
        // every call, since it may arrive after creation.
        if (this.pollWindow == null) {
            this.pollWindow = new PollWindowManager(this.menuFragment, PollHostType.RECORDER, getCurrentStreamId(), this.eventBus);
            this.pollWindow.setPopupBlocker(new PollWindowManager.PopupBlocker() {
                @Override
                public final boolean isBlocked() {
                    return !BroadCastingMainActivity.this.isArchivingEnabled;
                }
            });
        }
        return this.pollWindow.updateStreamId(getCurrentStreamId());
    }

    public final String getOnAirScreenName() {
        if (this.checkScheduleView != null) {
            return "Recorder_Onair_Channel";
        }
        return "Recorder_Onair";
    }

    @Subscribe
    public void onPollEvent(PollWindowManager.PollMessage event) {
        String screenName = getOnAirScreenName();
        String template = getPollWindow().pollInfo != null ? getPollWindow().pollInfo.getTemplateType() : null;
        if (event.type == PollWindowManager.PollMessage.MessageType.POLL_MENU_SHOWN) {
            LineCastApp.getEventTracker().logAction(screenName, "Poll_Create");
        } else if (event.type == PollWindowManager.PollMessage.MessageType.PARTICIPATE_WINDOW_SHOWN) {
            LineCastApp.getEventTracker().logAction(screenName, "Poll_Click");
        } else if (event.type == PollWindowManager.PollMessage.MessageType.YES_NO_POLL_SELECTED) {
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "Poll_TypeSelect", "Type_Yesno");
        } else if (event.type == PollWindowManager.PollMessage.MessageType.LIKE_POLL_SELECTED) {
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "Poll_TypeSelect", "Type_Like");
        } else if (event.type == PollWindowManager.PollMessage.MessageType.GENERAL_POLL_SELECTED) {
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "Poll_TypeSelect", "Type_General");
        } else if (event.type == PollWindowManager.PollMessage.MessageType.ANSWER_SUBMITTED && "yesno".equals(template)) {
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "Poll_Vote", "Type_Yesno");
        } else if (event.type == PollWindowManager.PollMessage.MessageType.ANSWER_SUBMITTED && "like".equals(template)) {
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "Poll_Vote", "Type_Like");
        } else if (event.type == PollWindowManager.PollMessage.MessageType.ANSWER_SUBMITTED && "general".equals(template)) {
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "Poll_Vote", "Type_General");
        } else if (event.type == PollWindowManager.PollMessage.MessageType.POLL_DIALOG_CREATED) {
            // In non-scheduled broadcasts the close button hides while a poll dialog exists and
            // returns when it is destroyed.
            if (this.statusFragment != null && this.checkScheduleView == null) {
                this.statusFragment.setCloseButtonVisible(false);
            }
        } else if (event.type != PollWindowManager.PollMessage.MessageType.POLL_DIALOG_DESTROYED) {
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
            LineCastApp.getEventTracker().logAction(screenName, "Textstamp_Create");
        } else if (event.type == BroadCastingStampMenuFragment.StampEvent.StampEventType.OTHER) {
            LineCastApp.getEventTracker().logAction(screenName, "Stamp_Create");
        } else if (event.type == BroadCastingStampMenuFragment.StampEvent.StampEventType.TEXT) {
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "Textstamp_TypeSelect", event.resourceId);
        } else if (event.type == BroadCastingStampMenuFragment.StampEvent.StampEventType.STAMP) {
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "Stamp_TypeSelect", event.resourceId);
        }
    }

    private void showOverlay() {
        // Pledge registration closes before the menu area and preview fade back in.
        PledgeRegisterFragment.close(getSupportFragmentManager());
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.broadcasting_overlay_fade_in_anim);
        this.contentLayout.setAnimation(animation);
        this.contentLayout.setVisibility(View.VISIBLE);
        if (this.overlayIndex == 0) {
            View secondOverlay = findViewById(R.id.container_overlay_view2);
            secondOverlay.setAnimation(animation);
            secondOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onMissionSelectFragmentEvent(OngoingSelectionFragment.Event event) {
        // Ignored while the filter panel or category panel is open; the registration entries also
        // pass FastClickGuard.
        if ((this.filterStickerFragment == null || !this.filterStickerFragment.isFilterStickerShowing()) && (this.categoryFragment == null || !this.categoryFragment.isCategoryShowing())) {
            switch (event.type) {
                case ClickRegisterPledge:
                    if (!FastClickGuard.isFastClick()) {
                        Animation animation = AnimationUtils.loadAnimation(this, R.anim.broadcasting_overlay_fade_out_anim);
                        if (this.overlayIndex == 0) {
                            View secondOverlay = findViewById(R.id.container_overlay_view2);
                            secondOverlay.setAnimation(animation);
                            secondOverlay.setVisibility(View.INVISIBLE);
                        }
                        this.contentLayout.setAnimation(animation);
                        this.contentLayout.setVisibility(View.INVISIBLE);
                        this.commentInput.hideKeyboard();
                        PledgeRegisterFragment.show(getSupportFragmentManager(), R.id.container_category_area);
                        return;
                    }
                    return;
                case ClickRegisterEvent:
                    if (!FastClickGuard.isFastClick()) {
                        PageNavigator.openRankingEventList(this);
                        return;
                    }
                    return;
                case ClickRankingEventItem:
                    PageNavigator.openRankingEvent(this, LineCastApp.getSession().getUserId(), ((RankingEventInfoView) event.item).getEventInfo().getId());
                    return;
                case LongClickRankingEventItem:
                    new StreamerTinyView(LineCastApp.getSession().getUserId(), LineCastApp.getSession().getUserName(), LineCastApp.getSession().getProfileImageUrl(), "", 0, 0, Gender.NONE, "", new EquipItemView(0L, 0L, 0L), 0L, false, 10, StreamerType.PERSONAL, "", "");
                    ((RankingEventInfoView) event.item).getEventInfo();
                    return;
                case PledgeItemSelectionChanged:
                    PledgeInfoView pledgeInfoView = (PledgeInfoView) event.item;
                    // The chosen pledge's id is registered with the stream, and null clears it.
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
    public void onPledgeOngoingIconItemEvent(PledgeOngoingIconViewHolder.PledgeEvent pe) {
        showPledgeFanList();
    }

    @Subscribe
    public void onRankingEventOngoingIconItemEvent(RankingEventOngoingIconViewHolder.RankingEventAction action) {
        switch (action.type) {
            case RankingEventOngoingIconViewHolder.RankingEventAction.RankingEventActionType.CLICK:
            default:
                return;
        }
    }

    final PledgeInfoView getPledgeInfo() {
        // Null before play info arrives.
        return this.broadcastController.playInfo != null ? this.broadcastController.playInfo.getPledge() : null;
    }

    public final void updateOnAirInfo(@Nullable OnAirInfoView onAirInfoView, @Nullable Integer playMode) {
        // With an empty pager the poll overlay hides. Otherwise it follows the overlay state, and
        // the ranking and pledge icons update.
        boolean visible = this.pagerAdapter.getCount() > 0;
        if (isOverlayVisible()) {
            setPollOverlayVisible(visible);
        }
        if (visible) {
            if (onAirInfoView != null) {
                setRankingEventStat(onAirInfoView.getEventStat());
            }
            updatePledgeIcon(onAirInfoView, playMode);
            return;
        }
        setPollOverlayVisible(false);
    }

    final void setPollOverlayVisible(boolean isVisible) {
        if (this.overlayView != null) {
            this.overlayView.setVisibility(isVisible ? 0 : 8);
        }
    }

    private void setPagerVisible(boolean visible) {
        // No change while the pager is empty; the indicator shows only when there is more than one
        // page.
        if (this.iconViewPager != null && this.pagerAdapter.getCount() != 0) {
            if (visible) {
                this.iconViewPager.setVisibility(View.VISIBLE);
                this.iconPageIndicator.setVisibility(this.pagerAdapter.getCount() > 1 ? 0 : 4);
                return;
            }
            this.iconViewPager.setVisibility(View.INVISIBLE);
            this.iconPageIndicator.setVisibility(View.INVISIBLE);
        }
    }
    View guestCallView = null;
    private GaugeThresholds pledgeManager;

    public final void setRankingEventStat(@Nullable RankingEventStatView rankingEventStat) {
        // Only the ranking-event page holder is updated, and only with a non-null stat.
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

        PledgeInfoView pledgeInfo = getPledgeInfo();
        int prev = holder.pledgeIcon.getPercent();

        boolean manualUpdate = false;
        // The first update builds the gauge thresholds from the icon's current percent and skips
        // the threshold message for that call.
        if (pledgeManager == null) {
            pledgeManager = new GaugeThresholds(prev);
            manualUpdate = true;
        }

        boolean initialized = holder.updatePledge(pledgeInfo, GlobalConfigManager.getInstance().getServerTime2(), onAirInfo, diff);
        PledgeStatus status = pledgeInfo.getStatus();
        int gauge = pledgeInfo.getGauge();
        String title = pledgeInfo.getTitle();
        // The first full update posts the pledge info to chat. At 100 percent the keyboard closes,
        // and a completed pledge shows its dialog after 2 s.
        if (initialized) {
            showPledgeInfo(title, gauge, status);
            if (pledgeInfo.getGauge() >= 100) {
                if (commentInput != null) {
                    commentInput.hideKeyboard();
                }
            }
            if (status == PledgeStatus.COMPLETED) {
                new Handler(Looper.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                showPledgeCompleted(BroadCastingMainActivity.this);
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
        // Pledge chat messages are suppressed during PK.
        if (viewModel.isRunning) {
            return;
        }
        List<Payload<?>> payloads = new ArrayList<>();
        payloads.add(new Payload(PayloadType.pledgeInformation, new PledgeMessageData(title, gauge, status)));
        // The message is added to the local chat log only.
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

    private PlacardManager getPlacardManager() {
        if (this.placardController == null) {
            this.placardController = new PlacardManager(getCurrentStreamId());
        }
        // The stub is inflated once, and its parent becomes the placard container. The manager's
        // stream id is refreshed on every call.
        if (!this.placardController.isAttached() && overlayStub != null) {
            View placards = this.overlayStub.inflate();
            placardContainer = (FrameLayout) placards.getParent();
            this.placardController.attach(placards, this, true);
        }
        PlacardManager result = this.placardController;
        result.streamId = this.getCurrentStreamId();
        return result;
    }

    public final void clearPlacards() {
        getPlacardManager().clearItems();
    }

    private void setContentVisible(boolean sendExit) {
        contentLayout.setVisibility(View.VISIBLE);
        // The menu area always shows; chat shows only when the flag is true.
        if (sendExit) {
            setChatAreaVisible(true);
        }
    }

    public static void setDecorationList(Activity context, DecorationResourceInfoViewList list) {
        // Only this activity holds the list; any other activity is ignored, and null is returned
        // for it.
        if (context == null) {
            return;
        }
        if (context instanceof BroadCastingMainActivity) {
            ((BroadCastingMainActivity) context).decorationList = list;
        }
    }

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
        // Null unless the VIP container holds a VipUserListFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vip_list_container);
        if (fragment != null && fragment instanceof VipUserListFragment) {
            return ((VipUserListFragment) fragment);
        }

        return null;
    }

    private void updateVipButton() {
        if (statusFragment != null) {
            // Shows the VIP button according to the VIP user count.
            statusFragment.setVipButtonVisible(chatUiHelper.getVipUserCount(0L));
        }
    }

    private void requestRematch(PKInfoView info) {
        // The rematch button is disabled while the request runs and re-enabled on error.
        this.pkOverlayLayer.setEnableRematchButton(false);
        // Captured before the call: the "sent" toast shows only when no incoming rematch offer was
        // pending.
        final boolean currentAlone = pkController.pendingGameInvitation == null;
        PkService.rematch2(new PKMatchIdRequest(info.getPkMatchId()),
                new LifecycleObservedApiSubscriber(this) {
                    @Override
                    public void onResult(Object item) {
                        if (currentAlone) {
                            UiUtil.showToast(getString(R.string.liveglobal_yourbattles_toast_battlerequestsent));
                        }
                    }

                    @Override
                    public void handleUnhandledError(Throwable t) {
                        pkOverlayLayer.setEnableRematchButton(true);
                        UiUtil.showToastResource(ErrorMapper.messageForError(t));
                    }
                });
    }

    private void updateGuideline(float localGnFactor, float remoteGnFactor) {
        // Only during PK, and only with all three views present.
        if (!viewModel.isRunning || guideline == null || mainVideoContainer == null || bottomBarContainer == null) {
            return;
        }
        ConstraintLayout.LayoutParams guidelineParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        ConstraintLayout.LayoutParams videoParams = (ConstraintLayout.LayoutParams) mainVideoContainer.getLayoutParams();
        ConstraintLayout.LayoutParams bottomBarParams = (ConstraintLayout.LayoutParams) bottomBarContainer.getLayoutParams();
        guidelineParams.guidePercent = localGnFactor;

        // The guideline sits at the local share; the side with the larger share keeps MATCH_PARENT
        // height and the other uses 0 so the constraints size it.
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

        if (liveModeTransferManager != null) {
            // Each background gets twice its share, capped at 1; for example, 0.3 gives 0.6 and
            // 0.7 gives 1.
            liveModeTransferManager.setHeightFraction(Math.min(localGnFactor * 2.0f, 1f));
        }
        competitorModeTransferManager.setHeightFraction(Math.min(remoteGnFactor * 2, 1f));
    }

    final void dismissPlayerDialogs() {
        PlayerDialogHelper.dismissRankingDialog(statusFragment);
        PlayerDialogHelper.dismissPkResultDialog(statusFragment);
    }

    private void animatePkItem(View targetView, final int animationType) {
        // Types 1 to 3 map to strong, medium and weak shakes; any other value does nothing.
        if (animationType <= 0 || animationType >= 4) {
            return;
        }
        if (animationType == 1 && isPkMatching || animationType == 2 && isPkInvitePending || animationType == 3 && isPkAcceptPending) {
            return;
        }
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
        // Offsets are scaled by 1 dp in pixels, and the shake runs 360 ms, resetting the view's
        // translation at the end.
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
                fadeAnimator = null;
            }

            @Override
            public final void onAnimationCancel(Animator p1) {
                targetView.setTranslationX(0);
                fadeAnimator = null;
            }

            @Override
            public final void onAnimationRepeat(Animator p1) {
            }
        });
        fadeAnimator.start();
    }

    final void stopPkAnimation() {
        if (fadeAnimator != null) {
            // end() jumps to the end, so the listener resets the translation; the three started
            // flags are cleared as well.
            fadeAnimator.end();
        }
        isPkMatching = false;
        isPkInvitePending = false;
        isPkAcceptPending = false;
    }

    void updatePkLayer(boolean showing) {
        // The item box panel follows the PK layer's visibility.
        pkOverlayLayer.setLayerVisible(showing);
        if (showing) {
            pkItemBoxPanel.setVisibility(View.VISIBLE);
        } else {
            pkItemBoxPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void showPkRanking(boolean isMe) {
        // No dialog opens without match info.
        final PKInfoView info = pkManager.getPkInfoView();
        if (info == null) {
            return;
        }
        String url;
        String name;
        // The ranking of a stream is asked by its stream id: the streamer's own, or the opponent's.
        if (isMe) {
            url = this.getCurrentStreamId();
            name = broadcastController.userView.getName();
        } else {
            url = pkStreamId;
            name = info.getPkStream().getStreamer().getName();
        }
        PlayerDialogHelper.showPkRankingDialog(statusFragment, info.getPkMatchId(), url, name);
    }

    public final void sendChatPayload(Payload payload) {
        // The payload is added to the local chat log only.
        List<Payload<?>> payloads = new ArrayList<>();
        payloads.add(payload);
        chatFragment.addLogs(chatFragment.getChatConnectionManager(), payloads);
    }

    private void enqueueScheduledTask(ScheduledTask task) {
        // The scheduler is created on first use.
        if (chatController == null) {
            chatController = new TaskScheduler();
        }
        chatController.enqueue(task);
    }

    public final void scheduleGuideTasks() {
        // Runs only once per scheduler. The PK guide is queued with 120000 ms and the guest-call
        // guide with 60000 ms, both from now; status updates run due tasks.
        if (chatController == null) {
            chatController = new TaskScheduler();
            final long now = System.currentTimeMillis();
            final BroadCastingMainActivity aref = this;
            enqueueScheduledTask(new ScheduledTask("pk", now, 1000L * 60 * 2, () -> aref.sendPkGuide()));
            enqueueScheduledTask(new ScheduledTask("guest call", now, 1000L * 60, () -> aref.sendGuestCallGuide()));
        }
    }

    private Unit sendPkGuide() {
        // Skipped during PK and for private streams; the guide posts only when the server reports
        // no pending invitation id.
        if (viewModel.isRunning) {
            return Unit.INSTANCE;
        }
        if (this.broadcastController != null && this.broadcastController.accessPolicy == AccessPolicy.PRIVATE) {
            return Unit.INSTANCE;
        }
        PkService.loadRequestInfo(new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object result) {
                ResultContainer item = (ResultContainer) result;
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
                // A tap on the guide opens the PK screen only when no battle is running.
                if (!viewModel.isRunning) {
                    showPkFragment();
                }
                return Unit.INSTANCE;
            }
        });
        return Unit.INSTANCE;
    }

    private Unit sendGuestCallGuide() {
        // Skipped during PK and while chat already shows guest-call style.
        if (viewModel.isRunning) {
            return Unit.INSTANCE;
        }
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
            showCollaboFragment();
        }
        return Unit.INSTANCE;
    }

    @Subscribe
    public void onPKOverlayLayerEvent(PkOverlayLayer.ClickEvent event) {
        // Each option logs its click first; a rematch asks for confirmation against the stream's
        // end time and the battle length before requesting.
        switch (event) {
            case PK_MODE_OPTION_FANRANKING_ME: {
                LineCastApp.getEventTracker().logAction("PK_Recorder", "FanRanking_Click");
                showPkRanking(true);
                break;
            }
            case PK_MODE_OPTION_FANRANKING_PARTICIPANT: {
                LineCastApp.getEventTracker().logAction("PK_Recorder", "FanRanking_Click");
                showPkRanking(false);
                break;
            }
            case PK_MODE_OPTION_REMATCH: {
                LineCastApp.getEventTracker().logAction("PK_Recorder", "Rematch_Click");
                final PKInfoView info = pkManager.getPkInfoView();
                if (info != null) {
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

    static void addActiveViewer(BroadCastingMainActivity activity, UserView userView) {
        // The viewer becomes a chat User with level and frame item and is added to the active
        // viewers.
        User user = new User();
        user.setHashedId(userView.getId());
        user.setDisplayName(userView.getName());
        user.setProfileImagePath(userView.getProfileImageUrl());
        user.setLevel(userView.getUserLevel());
        Map<String, Long> equipItem = new HashMap<>();
        equipItem.put(User.Companion.getFrameItemId(), userView.getEquipItem().getFrameItemId());
        user.setEquipItem(equipItem);
        activity.activeLogger.addViewer(user);
    }
    ViewGroup playerContainer, myPlayerContainer, opponentPlayerContainer, myVideoLayout, opponentVideoLayout;
    ProgressBar progressBar;
    Bitmap lastFrameBitmap;
    String pkStreamId;
    private FrameLayout dimContainer = null;
    // One invitation timer per guest slot
    TimeUpdater[] invitationTimers = new TimeUpdater[2];

    static void startInvitationTimer(BroadCastingMainActivity activity, GuestStreamInvitingUserView invitingUser) {
        // Without server time info, the window is 53 s from now with no offset. With it, the
        // offset is local now minus server now, and the window is the server's start and its end
        // plus 3 s. For example, local 1,000,000 and server 998,000 give an offset of 2000.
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
        // The 1-based slot id picks the timer, so only slot ids 1 and 2 fit the two-timer array.
        int slotIndex = invitingUser.getSlotId() - 1;
        if (activity.invitationTimers[slotIndex] == null) {
            activity.invitationTimers[slotIndex] = new TimeUpdater();
        }
        activity.invitationTimers[slotIndex].setTimes(startTime, endTime, timeOffset);
        activity.invitationTimers[slotIndex].listener = activity;
        activity.invitationTimers[slotIndex].data = invitingUser;
        activity.invitationTimers[slotIndex].start();
    }

    static void showViewerProfile(BroadCastingMainActivity activity, User user, BlockRequest request) {
        // Skipped while a profile dialog is attached. The dialog is told whether the user is
        // outside every guest slot.
        if (activity.getSupportFragmentManager().findFragmentByTag("dialog_tag_user_profile") == null) {
            if (activity.isCommentInputShown()) {
                activity.commentInput.hideKeyboard();
            }
            activity.getSupportFragmentManager().beginTransaction()
                    .add(ViewerProfileOnRecordingDialogFragment.newInstance(user,
                    activity.broadcastController.playInfo.getDownloadBasePath(),
                    activity.getCurrentStreamId(), request, activity.viewModel.isRunning,
                    activity.guestCallManager.findByUserId(user.getHashedId()) == null, activity.liveMode, null,
                    false, null), "dialog_tag_user_profile").commitAllowingStateLoss();
        }
    }

    static Bitmap createReplyNameBitmap(BroadCastingMainActivity activity, String name) {
        // The name is measured with an unspecified size, laid out at that size, and drawn into the
        // view's drawing cache, which is returned.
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

    static void showPledgeCompleted(BroadCastingMainActivity activity) {
        PledgeInfoView view = activity.getPledgeInfo();
        // Not shown during PK or without pledge info.
        if (view != null && !activity.viewModel.isRunning) {
            PledgeCompletedFragment.show(activity.getSupportFragmentManager(), view);
        }
    }

    static void showPkLoading(BroadCastingMainActivity activity) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    // Shows the last frame of the opponent's stream as the placeholder background
    static void showLastFramePlaceholder(BroadCastingMainActivity activity) {
        // Only while the placeholder is hidden. The opponent's last frame is loaded as JPEG bytes,
        // then recycled and cleared.
        if (activity.competitorImage.getVisibility() != 0) {
            if (activity.lastFrameBitmap == null) {
                activity.lastFrameBitmap = activity.playerFragment.getPlayingImage();
            }
            Bitmap bitmap = activity.lastFrameBitmap;
            if (bitmap != null) {
                com.linecorp.linecast.util.image.ImageLoader.loadBytes(
                        com.linecorp.linecast.util.BitmapUtils.toJpegBytes(bitmap), new jp.mibenex.GlideImageTarget(activity),
                        activity.competitorImage);
                bitmap.recycle();
            }
            activity.lastFrameBitmap = null;
        }
    }

    static void hidePkLoading(BroadCastingMainActivity activity) {
        activity.progressBar.setVisibility(View.GONE);
    }

    static void hideCompetitorPlaceholder(BroadCastingMainActivity activity) {
        activity.competitorImage.setVisibility(View.GONE);
        activity.competitorSuspendedMessage.setVisibility(View.GONE);
    }

    static void showCompetitorPlaceholder(BroadCastingMainActivity activity) {
        activity.competitorImage.setVisibility(View.VISIBLE);
        activity.competitorSuspendedMessage.setVisibility(View.VISIBLE);
    }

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
        // Each side is the loser when it has fewer points: the inviter when inviter < invitee, and
        // the invitee when inviter > invitee. Missing points count as 0 and a tie restores. For
        // example, an inviter at 100 versus 150 gets the loser sticker.
        boolean isInviter = activity.pkManager.isInviterStream(activity.getCurrentStreamId());
        if (view != null && activity.pkManager.isPlaying()) {
            PkGameManager.Companion companion = PkGameManager.Companion;
            // The sticker window is the game's last 30 seconds, the near-end window PkGameManager uses.
            if (currentTime + 30000L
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
                        activity.filterStickerFragment.applyPKSticker(FilterStickerPack.LOSER);
                        return;
                    }
                    activity.filterStickerFragment.restoreStickerFromPK();
                    return;
                }
                if (inviterPointValue > inviteePoint) {
                    activity.filterStickerFragment.applyPKSticker(FilterStickerPack.LOSER);
                    return;
                }
                activity.filterStickerFragment.restoreStickerFromPK();
                return;
            }
        }
        // Outside a running battle or the final window, the normal sticker is restored.
        activity.filterStickerFragment.restoreStickerFromPK();
    }

    // The down-size bomb shrinks the bombed side in three steps as its time runs out
    static void applyPkItemEffect(BroadCastingMainActivity activity, PkItem item, long delay,
            long elapsed, boolean opponentBombed) {
        // An active bomb (delay of 0 or less) splits the screen by remaining time: 5 s or more
        // gives 0.8/0.2 with the weak shake, 2 to 5 s gives 0.7/0.3 with the medium one, and under
        // 2 s gives 0.6/0.4 with the strong one. A remaining time of 3000 ms picks 0.7/0.3. A
        // pending bomb changes nothing.
        if (item == PkItem.DOWN_SIZE_BOMB) {
            if (delay <= 0L) {
                long remaining = PkItem.DOWN_SIZE_BOMB.getDurationMillis() - elapsed;
                if (remaining < 2000L) {
                    ViewGroup target;
                    if (opponentBombed) {
                        activity.updateGuideline(0.6F, 0.4F);
                        target = activity.opponentVideoLayout;
                    } else {
                        activity.updateGuideline(0.4F, 0.6F);
                        target = activity.myVideoLayout;
                    }
                    activity.animatePkItem(target, 1);
                    return;
                }
                if (remaining < 5000L) {
                    ViewGroup target;
                    if (opponentBombed) {
                        activity.updateGuideline(0.7F, 0.3F);
                        target = activity.opponentVideoLayout;
                    } else {
                        activity.updateGuideline(0.3F, 0.7F);
                        target = activity.myVideoLayout;
                    }
                    activity.animatePkItem(target, 2);
                    return;
                }
                ViewGroup target;
                if (opponentBombed) {
                    activity.updateGuideline(0.8F, 0.2F);
                    target = activity.opponentVideoLayout;
                } else {
                    activity.updateGuideline(0.2F, 0.8F);
                    target = activity.myVideoLayout;
                }
                activity.animatePkItem(target, 3);
                return;
            }
        } else {
            // Any other item restores the even split and stops the shake.
            activity.updateGuideline(0.5F, 0.5F);
            activity.stopPkAnimation();
        }
    }

    static void startPk(BroadCastingMainActivity activity, PKInfoView view) {
        // Keyboard, poll window, menus and dialogs close before the layout splits.
        activity.commentInput.hideKeyboard();
        activity.getPollWindow().closeCurrentWindow();
        activity.closeMenus();
        PlayerDialogHelper.dismissAllDialogs(activity.getSupportFragmentManager());
        com.linecorp.linecast.logging.Logger.debug(TAG, "startPK:" + view.getPkStream().getStreamId());
        PKStreamView pkStream = view.getPkStream();
        String profileImageUrl = view.getPkStream().getStreamer().getProfileImageUrl();
        LiveMode liveMode = view.getPkStream().getLiveMode();
        // The opponent's stream id is kept for resume, reports and ranking, and its player is
        // prepared unflipped.
        activity.pkStreamId = pkStream.getStreamId();
        activity.playerFragment.setFlip(false);
        activity.playerFragment.preparePlayer(pkStream.getRtmpPlayUrlGuaranteedHost());
        activity.playerFragment.setStreamId(activity.pkStreamId);
        activity.stopPkAnimation();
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
        // The video area starts below the PK progress bar and is sized by constraints; each side
        // is bound to the guideline at 50 percent, and both videos fill their halves.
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
        activity.opponentPlayerContainer.setVisibility(View.VISIBLE);
        activity.overlayLayer.setVisibility(View.INVISIBLE);
        activity.pkOverlayLayer.setVisibility(View.VISIBLE);
        activity.menuFragment.onSetPKMode(true);
        activity.statusFragment.onSetPKMode(true);
        // competitorModeTransferManager is dereferenced here before the null check below, so it must
        // already be set when startPk runs.
        if (activity.liveModeTransferManager != null) {
            activity.liveModeTransferManager.setExpanded(true);
        }
        activity.competitorModeTransferManager.setExpanded(true);
        activity.playerFragment.updataPKStatus(true);
        activity.playerFragment.updatePlayerViewGravity();
        // isRunning turns true here, which the chat, pledge, gift and menu paths check.
        activity.viewModel.isRunning = true;
        if (activity.competitorModeTransferManager != null) {
            // An audio-only opponent shows its profile background; otherwise that background
            // hides.
            if (liveMode == LiveMode.AUDIO) {
                activity.competitorModeTransferManager.profileUrl = profileImageUrl;
                activity.competitorModeTransferManager.showProfile(null);
                LiveModeTransferManager manager = activity.competitorModeTransferManager;
                manager.bgContainerWithProfile.setVisibility(View.VISIBLE);
                manager.initLayers(true);
                return;
            }
            activity.competitorModeTransferManager.hideWithProfile();
        }
    }

    static void endPk(BroadCastingMainActivity activity) {
        com.linecorp.linecast.logging.Logger.debug(TAG, "endPK()");
        activity.stopPkAnimation();
        // The layout reverts only while the activity is alive; the state below resets either way.
        if (FragmentUtils.isAlive(activity)) {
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
            // 0 pins both containers back to the parent instead of the guideline, and the opponent
            // side shows the placeholder image.
            layoutParams1.endToEnd = 0;
            layoutParams2.startToStart = 0;
            layoutParams3.height = -1;
            layoutParams4.height = -1;
            activity.playerContainer.setLayoutParams(layoutParams);
            activity.myPlayerContainer.setLayoutParams(layoutParams1);
            activity.opponentPlayerContainer.setLayoutParams(layoutParams2);
            activity.myVideoLayout.setLayoutParams(layoutParams3);
            activity.opponentVideoLayout.setLayoutParams(layoutParams4);
            activity.opponentPlayerContainer.setVisibility(View.INVISIBLE);
            activity.competitorImage.setImageResource(com.linecorp.live.R.drawable.pk_player_bg_placeholder);
            activity.competitorImage.setVisibility(View.VISIBLE);
            activity.competitorSuspendedMessage.setVisibility(View.GONE);
            activity.overlayLayer.setVisibility(View.VISIBLE);
            activity.pkOverlayLayer.reset();
            activity.pkOverlayLayer.setVisibility(View.INVISIBLE);
            activity.menuFragment.onSetPKMode(false);
            activity.statusFragment.onSetPKMode(false);
            if (activity.liveModeTransferManager != null) {
                activity.liveModeTransferManager.setExpanded(false);
            }
            activity.competitorModeTransferManager.setExpanded(false);
            activity.playerFragment.updataPKStatus(false);
            activity.playerFragment.updatePlayerViewGravity();
            activity.playerFragment.recreatePlayerView();
        }
        // PK state is cleared: the sticker is restored, the PK chat room disconnects, the
        // opponent's player stops, and the invitation manager is reset.
        activity.viewModel.isRunning = false;
        activity.filterStickerFragment.restoreStickerFromPK();
        activity.chatFragment.disconnectPKChatRoom();
        activity.chatFragment.updateChatViewHeight(false, false, false);
        activity.playerFragment.stopPlayer();
        activity.playerController.release();
        activity.pkStreamId = "";
        activity.pkController.resetAll();
        activity.pkController.readySent = false;
        if (activity.competitorModeTransferManager != null) {
            activity.competitorModeTransferManager.hideWithProfile();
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
    public final void disconnectGuest(User user) {
        // Ends the guest call for that user through the same path as a server end event.
        endGuestCallById(user.getHashedId());
    }

    @Override
    public final void prepareDisconnect() {}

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
            // When the camera is active but cannot zoom, a pinch shows one toast, replacing any
            // earlier one.
            if (cameraFragment != null &&
                    FragmentUtils.isActive(cameraFragment) &&
                    !cameraFragment.isSupportZoom()
            ) {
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
            // A pinch the detector consumes with more than one pointer is passed to the camera for
            // zooming.
            if (scaleDetector.onTouchEvent(motionEvent)) {
                if (motionEvent.getPointerCount() > 1 &&
                        cameraFragment != null &&
                        FragmentUtils.isActive(cameraFragment)
                ) {
                    cameraFragment.onScaleTouchEvent(motionEvent);
                }
                return true;
            }
            else return false;
        }
    }

    /** Whether the guest layout is shown (see setGuestLayoutVisible). */
    public final boolean isGuestLayoutVisible() {
        return overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE;
    }

    /** The top menu area (status header) shows with the menus. */
    private void showTopMenu() {
        topArea.setVisibility(View.VISIBLE);
    }

    private void hideTopMenu() {
        topArea.setVisibility(View.INVISIBLE);
    }

    /** The bottom menu bar shows with the menus. */
    private void showBottomMenu() {
        bottomArea.setVisibility(View.VISIBLE);
    }

    private void hideBottomMenu() {
        bottomArea.setVisibility(View.INVISIBLE);
    }

    /**
     * A stream that already has its streaming URL (set up outside the app) is sent as video only,
     * with no audio-mode switch.
     */
    private boolean isVideoOnlyMode() {
        // hasStreamingUrl is fixed in onCreate.
        return hasStreamingUrl;
    }

    /** The comment input is shown only while the soft keyboard is up. */
    final boolean isCommentInputShown() {
        return commentInput != null && commentInput.getVisibility() == View.VISIBLE;
    }

    /** Closes the guest-call sheet and the filter/sticker panel. */
    final void closeMenus() {
        removeCollaboFragment();
        if (filterStickerFragment != null && filterStickerFragment.isFilterStickerShowing()) {
            filterStickerFragment.hideFilterStickerLayout();
        }
    }

    /** Whether any placard is on screen. */
    private boolean hasPlacard() {
        return getPlacardManager().hasItems();
    }

    /** Name of the category chosen in the category panel, or null when none is chosen. */
    private String selectedCategoryName() {
        Category category = categoryFragment != null ? categoryFragment.getCurrentSelectedCategory() : null;
        return category != null ? category.getName() : null;
    }

    /** The activity counts as paused between onPause and onResume. */
    final boolean isPaused() {
        return !isArchivingEnabled;
    }

    /** Hides and clears every guest-call slot. */
    final void hideGuestCalls() {
        guestCallManager.resetAll();
    }

    /** Whether any guest-call slot is taken. */
    final boolean hasGuests() {
        for (CollaboViewController controller : guestCallManager.controllers) {
            if (controller.collaboStarted) {
                return true;
            }
        }
        return false;
    }

    /** Shows the on-air content area once the stream is sending; the chat follows autoStart. */
    final void showBroadcastingUi() {
        // The menu area shows; chat shows only when autoStart is true.
        setContentVisible(autoStart);
    }

    /** A suspended stream is being resumed: the loading header shows until streaming restarts. */
    final void onStreamResuming() {
        showLoading(true, R.string.recording_suspend_resume);
    }

    /** The resume confirmation replaces the loading header. */
    final void onResumeWithoutSchedule() {
        showLoading(false, 0);
    }

    /** The summary of a stopped broadcast; the stream controller records its elapsed time here. */
    static final class EndingPanel {
        static final class Summary {
            long elapsedTime;
        }

        final Summary summary = new Summary();
    }

    /**
     * Summary holder for a stopped broadcast; no code in this class sets it.
     */
    EndingPanel endingPanel;

    /** Milliseconds on air by server time, 0 before the play info arrives. */
    final long getElapsedTime() {
        // For example, server time 1,060,000 with a start of 1,000,000 gives 60000 ms.
        if (broadcastController.playInfo == null || broadcastController.playInfo.getTimeInfo() == null) {
            return 0L;
        }
        return GlobalConfigManager.getInstance().getServerTime2() - broadcastController.playInfo.getTimeInfo().getStartTime();
    }
}
