package com.linecorp.linecast.p7creator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.OnAirVerifyInfo;
import com.linecorp.linecast.apiclient.p7model.PrivateStreamView;
import com.linecorp.linecast.apiclient.p7model.RecorderSettingView;
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo;
import com.linecorp.linecast.apiclient.p7model.TestStreamSettingView;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.ChatConnectionManager;
import com.linecorp.linecast.p7chat.ChatEventHandler;
import com.linecorp.linecast.p7chat.ChatListenerRegistry;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7creator.pk.CreatorPrefs;
import com.linecorp.linecast.p7creator.pk.PkInvitationManager;
import com.linecorp.linecast.p7creator.pk.SoundPlayer;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.p7creator.ui.TouchableWrapperView;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.BroadcastState;
import com.linecorp.linecast.ui.animation.HeartAnimator;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.TopOneToast;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.ui.p7player.StreamStatusManager;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;
import com.linecorp.linecast.ui.player.pk.PkGameManager;
import com.linecorp.linecast.ui.player.pk.PkOverlayLayer;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.KeyboardDetector;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.widget.FrameAnimationView;
import com.viewpagerindicator.IconPageIndicator;
import java.util.HashMap;
import org.greenrobot.eventbus.EventBus;

import kotlinx.coroutines.ah;
import kotlinx.coroutines.ai;
import kotlinx.coroutines.ay;
import kotlinx.coroutines.bo;
import kotlinx.coroutines.cj;

public class BroadCastingMainActivity
        extends AppCompatActivity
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

    static final String TAG;

    CollaboViewController.ControllerPool guestCallManager;
    CheckScheduleView checkScheduleView;
    PrivateStreamView privateStreamView;
    RecorderSettingView recorderSettingView;
    OnAirVerifyInfo.OnAirDurationSecByArchiving onAirDurationSec;
    PkGameManager pkManager;
    LiveModeTransferManager liveModeTransferManager;
    ViewPager iconViewPager;
    IconPageIndicator iconPageIndicator;
    RecyclePagerAdapter<Object> pagerAdapter;
    BroadCastingViewModel viewModel;
    private RelativeLayout bottomArea;
    PkInvitationManager pkController;
    private TopOneToast dialogComponent;
    private ViewGroup audioBgContainer;
    private View pnrIconContainer;
    private bo job;
    ah coroutineScope;
    ViewGroup videoArea;
    ViewGroup mainContainer;
    ViewGroup competitorContainer;
    FragmentManager fragmentManager;
    private ImageView backgroundImage;
    private View keyboardView;
    private View clickBlockingView;
    private KeyboardDetector keyboardDetector;
    private FrameLayout areaHeart;
    private HeartAnimator heartAnimationController;
    private ChannelView channelView;
    @Nullable
    private TestStreamSettingView testStreamSettingView;
    private BroadCastingInvitationFragment invitationFragment;
    ImageView competitorImage;
    ProgressBar competitorLoading;
    TextView competitorSuspendedMessage;
    PkOverlayLayer pkOverlayLayer;
    Guideline guideline;
    private ViewGroup audioBgContainerCompetitor;
    ViewGroup mainVideoContainer;
    ViewGroup competitorVideoContainer;
    private ViewGroup pkItemBoxPanel;
    ImageView pkItemBoxImage;
    CommonPlayerFragment playerFragment;
    StreamStatusManager streamStatusManager;
    OnAirEndedInfo onAirEndedInfo;
    public CommentInputView commentInput;
    Button countdownCancelButton;
    ViewGroup countdownDescription;
    ActiveViewerManager activeLogger;
    StreamerPreferences streamerPreferences;
    FrameLayout guestCallSlot1;
    FrameLayout guestCallSlot2;
    FrameLayout guestCallSlot3;
    FrameLayout guestCallSlot4;
    /**
     * This starts true and lets the first onResume be told apart from later ones.
     */
    public boolean isFirstResume = true;
    public boolean isAudioOnly = false;
    Fragment currentFragment = null;
    String currentTag = "";
    private TouchableWrapperView touchWrapper = null;
    FrameLayout overlayLayer = null;
    FrameLayout topArea = null;
    private ViewStub overlayStub = null;
    private FrameLayout centerChatArea = null;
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
    private View footerView = null;
    private TextView scheduleTimeText = null;
    private FrameAnimationView liveAnimationView = null;
    private TextView countTextView = null;
    private View cancelLiveView = null;
    private FrameAnimationView pledgeAnimationView = null;
    private TextView pledgeTextView = null;
    boolean hasStreamingUrl = false;
    private GestureDetector gestureDetector = null;
    BroadcastStreamController broadcastController = null;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A value of 0 means no overlay tap has been recorded yet.
     */
    private long lastOverlayTapTime = 0L;

    // Single-finger touches go to the gesture detector
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Only single-finger events reach the gesture detector and are consumed. Multi-finger
            // events return false so other handlers, such as pinch scaling, can take them.
            if (event.getPointerCount() == 1) {
                BroadCastingMainActivity.this.gestureDetector.onTouchEvent(event);
                return true;
            }
            return false;
        }
    };

    /**
     * This stays LiveMode.NULL unless the launch intent supplies a mode.
     */
    private LiveMode liveMode = LiveMode.NULL;
    private EventBus eventBus = new EventBus();
    private View cameraDirectionContainer = null;
    LiveModeTransferManager competitorModeTransferManager = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The global broadcasting flag is raised before anything else in setup.
        BroadcastState.setBroadcasting(true);
        viewModel = ViewModelProviders.of(this).get(BroadCastingViewModel.class);
        // The ViewModel outlives recreation, so its finished flag is reset for each new activity
        // instance.
        viewModel.finished = false;
        viewModel.overlayVisible.observe(this, visible -> setOverlayVisible(visible));
        viewModel.chatHidden.observe(this, hidden -> applyChatVisibility(hidden));
        viewModel.redDotState.visible.observe(this, value -> refreshReddot(value));
        streamerPreferences = StreamerPreferences.get(this);
        StreamingUrlInfo urlInfo;
        ObsInfo lastCoverImageInfo;
        // Saved state takes priority over the launch intent. Only the saved bundle supplies
        // urlInfo, and only the intent supplies liveMode, so after a restore liveMode keeps its
        // LiveMode.NULL default.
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
                // A fresh launch never carries a streaming URL. It can only come from the recorder
                // settings further down.
                urlInfo = null;
            } else {
                lastCoverImageInfo = null;
                urlInfo = null;
            }
        }
        activeLogger = new ActiveViewerManager(EventBus.getDefault());
        SystemUiUtils.hideSystemUi(this);
        setContentView(com.linecorp.live.R.layout.activity_broad_casting_main_new);
        footerView = findViewById(com.linecorp.live.R.id.user_channel_time_info_layout_main);
        scheduleTimeText = (TextView) findViewById(com.linecorp.live.R.id.user_channel_time_info_main);
        headerView = findViewById(com.linecorp.live.R.id.record_loading_view);
        cancelLiveView = findViewById(com.linecorp.live.R.id.record_countdown_view);
        countdownCancelButton = (Button) findViewById(com.linecorp.live.R.id.record_countdown_cancel);
        countdownCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BroadCastingMainActivity.this.broadcastController.cancelCountdown();
                BroadCastingMainActivity.sendGaEvent("Recorder_Onair", "CancelLive_Click");
            }
        });
        countdownDescription = (ViewGroup) findViewById(com.linecorp.live.R.id.user_channel_countdown_desc);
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
        // Streamer comments are capped at 140 characters.
        commentInput.setCommonCommentMaxLength(140);
        commentInput.setListener(this);
        keyboardView = findViewById(com.linecorp.live.R.id.keyboard);
        clickBlockingView = findViewById(com.linecorp.live.R.id.click_blocking_view);
        clickBlockingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BroadCastingMainActivity.this.commentInput.c();
            }
        });
        fragmentManager = getSupportFragmentManager();
        overlayStub = (ViewStub) findViewById(com.linecorp.live.R.id.placard_containers);
        cameraDirectionContainer = findViewById(com.linecorp.live.R.id.camera_direction_container);
        // The chat fragment is found by tag and used at once. The layout must declare it under
        // "chat_fragment", or the next line throws a NullPointerException.
        chatFragment = (LiveChatFragment) fragmentManager.findFragmentByTag("chat_fragment");
        chatFragment.setAsStreamer(true);
        chatFragment.setChatStateChangeListener(this);
        chatFragment.setChatEventManager(this);
        chatFragment.setActiveUserListManager(activeLogger);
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
        // The pool manages four guest-call slots, but only slots 1 and 2 get click listeners here.
        guestCallManager = new CollaboViewController.ControllerPool(true, guestCallLayerTop,
                new ViewGroup[]{guestCallSlot1, guestCallSlot2, guestCallSlot3, guestCallSlot4});
        guestCallSlot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Slot taps are ignored while the guest-call pool is locked.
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
        ScaleTouchHandler scaleTouchHandler = new ScaleTouchHandler(getApplicationContext());
        // Touches dispatched to the overlay are also fed to the scale handler
        touchWrapper.setDispatchTouchListener(new TouchableWrapperView.DispatchTouchListener() {
            @Override
            public final void onDispatchTouch(MotionEvent event) {
                scaleTouchHandler.onTouch(BroadCastingMainActivity.this.touchWrapper, event);
            }
        });
        touchWrapper.setOnTouchListener(scaleTouchHandler);
        overlayLayer = (FrameLayout) findViewById(com.linecorp.live.R.id.overlayLayer);
        // The activity and the filter/sticker fragment both subscribe to the camera fragment's
        // event bus, so the camera fragment must already be found at this point.
        cameraFragment.getEventBus().a(this);
        cameraFragment.getEventBus().a(filterStickerFragment);
        // The controller receives fragments looked up by tag or id just above. invitationFragment
        // may be null, and the null check further down guards it.
        broadcastController = new BroadcastStreamController(this, chatFragment, statusFragment, cameraFragment, menuFragment, invitationFragment);
        broadcastController.checkScheduleView = checkScheduleView;
        // liveMode is null when the intent lacks the extra, and the controller is then left with
        // its own default mode.
        if (liveMode != null) {
            broadcastController.setLiveMode(liveMode);
        }
        if (liveMode == null || liveMode != null && liveMode.equals(LiveMode.VIDEO)) {
            isAudioOnly = false;
        }
        // A URL from the recorder settings always wins over the one restored from the bundle.
        // hasStreamingUrl reflects whichever of the two was chosen.
        if (recorderSettingView == null) {
            broadcastController.streamingUrlInfo = urlInfo;
        } else {
            broadcastController.streamingUrlInfo = recorderSettingView.getUrlInfo();
        }
        hasStreamingUrl = broadcastController.streamingUrlInfo != null;
        broadcastController.testStreamSettingView = testStreamSettingView;
        // The last cover image is passed on only when there is no streaming URL, so it is dropped
        // when a URL is already known.
        if (!hasStreamingUrl) {
            broadcastController.lastCoverImageInfo = lastCoverImageInfo;
        }
        audioBgContainer = (ViewGroup) findViewById(com.linecorp.live.R.id.audio_bg_container);
        // Video-only mode forces VIDEO, hides the audio background and leaves
        // liveModeTransferManager null. Any use of that manager must check for null. The other
        // branch reads broadcastController.user, so the controller has to be built before this
        // point.
        if (isVideoOnlyMode()) {
            audioBgContainer.setVisibility(View.INVISIBLE);
            liveModeTransferManager = null;
            isAudioOnly = false;
            liveMode = LiveMode.VIDEO;
            applyLiveMode(liveMode);
        } else {
            audioBgContainer.setVisibility(View.VISIBLE);
            liveModeTransferManager = new LiveModeTransferManager(this, audioBgContainer, broadcastController.user.getProfileImageUrl());
        }
        gestureDetector = new GestureDetector(this, this);
        CreatorPrefs.getInstance(this).setEnabled(false);
        SoundPlayer soundPlayer = SoundPlayer.INSTANCE;
        // SoundPool.Builder and AudioAttributes exist only from API 21. Older devices use the
        // deprecated constructor. Both paths allow 4 simultaneous streams.
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(5).setContentType(4).build();
            soundPlayer.soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build();
        } else {
            soundPlayer.soundPool = new SoundPool(4, 5, 0);
        }
        soundPlayer.audioManager = (AudioManager) getSystemService("audio");
        // The map and the context must be set before load below, which reads both from the same
        // singleton.
        soundPlayer.soundIds = new HashMap<>();
        soundPlayer.context = this;
        SoundPlayer startSoundPlayer = SoundPlayer.INSTANCE;
        // The start sound is stored under key 1. Players of this sound must look it up with the
        // same key.
        int startSoundId = startSoundPlayer.soundPool.load(startSoundPlayer.context, com.linecorp.live.R.raw.video_recorder_sound_start, 1);
        startSoundPlayer.soundIds.put(1, startSoundId);
        backgroundImage = (ImageView) findViewById(com.linecorp.live.R.id.img_background);
        statusFragment.setupView(broadcastController.user.getName());
        ChatListenerRegistry.getInstance().addListener(broadcastController);
        // The activity subscribes to both the default EventBus and its own private instance, so it
        // must unregister from both when it is torn down.
        EventBus.getDefault().a(this);
        eventBus.a(this);
        areaHeart = (FrameLayout) findViewById(com.linecorp.live.R.id.area_heart);
        heartAnimationController = new HeartAnimator();
        heartAnimationController.attach(areaHeart, null);
        if (invitationFragment != null) {
            invitationFragment.hideWindow();
        }
        // The status fragment is retained across configuration changes, even though onCreate
        // builds a fresh instance on every run.
        statusFragment.setRetainInstance(true);
        setChannel(channelView);
        dialogComponent = new TopOneToast(EventBus.getDefault(),
                (ViewStub) findViewById(com.linecorp.live.R.id.top_one_view_stub),
                new TopOneToast.ChatConnectionProvider() {
            @Override
            public final ChatConnectionManager getChatConnectionManager() {
                if (BroadCastingMainActivity.this.chatFragment != null) {
                    return BroadCastingMainActivity.this.chatFragment.getChatConnectionManager();
                }
                return null;
            }
        });
        dialogComponent.setup();
        getPlacardManager().initialize();
        keyboardDetector = new KeyboardDetector(this, false, EventBus.getDefault());
        pnrIconContainer = findViewById(com.linecorp.live.R.id.pnr_icon_container);
        iconViewPager = (ViewPager) findViewById(com.linecorp.live.R.id.pnr_icon_viewpager);
        iconPageIndicator = (IconPageIndicator) findViewById(com.linecorp.live.R.id.pnr_icon_viewpager_indicator);
        pagerAdapter = new RecyclePagerAdapter<>(ongoingIconFactory, com.linecorp.live.R.drawable.indicator_player_gift);
        iconViewPager.setAdapter(pagerAdapter);
        iconViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                // A page change triggers the follow-up only after an overlay tap time has been
                // recorded. The initial value 0 means no tap has happened yet.
                if (BroadCastingMainActivity.this.lastOverlayTapTime != 0L) {
                    BroadCastingMainActivity.access$21500(BroadCastingMainActivity.this);
                }
            }

            @Override
            public final void onPageScrollStateChanged(int state) {}

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        // When a permission message id comes back, onCreate returns here and everything below is
        // never set up: the coroutine job and scope, the PK views, the competitor player fragment
        // and the guest-call mode observer all stay null. Code run after this point must allow for
        // that. Closing the dialog finishes the activity with an error.
        int permissionMessageId = checkPermissions();
        if (permissionMessageId != 0) {
            UiUtil.showAlertDialog((Context) this, getString(permissionMessageId), (Runnable) null,
                    (Runnable) new Runnable() {
                @Override
                public final void run() {
                    BroadCastingMainActivity.this.finishWithError(true);
                }
            });
            return;
        }
        FrameLayout floatingIconContainer = (FrameLayout) findViewById(com.linecorp.live.R.id.floating_icon_container);
        if (floatingIconContainer != null) {
            ((ViewGroup.MarginLayoutParams) floatingIconContainer.getLayoutParams()).topMargin = DisplayUtil.getStatusBarHeight((Context) this);
            floatingIconContainer.requestLayout();
        }
        // The recorder defaults and the red-dot flag come from global config. The red-dot value is
        // set here, after the observer on it was registered near the top, so that observer fires.
        applyRecorderConfig(this, GlobalConfigManager.getInstance().config.recorder.getDefaultSetting());
        viewModel.redDotState.visible.setValue(GlobalConfigManager.getInstance().config.recorder.redDotPreference.get());
        job = cj.a();
        coroutineScope = ai.a(ay.a().plus(job));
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
        pkItemBoxPanel = (ViewGroup) findViewById(com.linecorp.live.R.id.pkItemBoxPanel);
        pkItemBoxImage = (ImageView) findViewById(com.linecorp.live.R.id.pkItemBoxImage);
        playerFragment = (CommonPlayerFragment) getSupportFragmentManager().findFragmentByTag("common_player_fragment_competitor");
        // The competitor player starts playing as soon as it is ready. Like the other lookups, it
        // requires the fragment to exist under this tag.
        playerFragment.setPlayOnReady(true);
        playerFragment.setPlayerControllerEventListener(new BroadCastingMainActivityClosure41(this));
        competitorModeTransferManager = new LiveModeTransferManager(this, audioBgContainerCompetitor);
        streamStatusManager = new StreamStatusManager(new BroadCastingMainActivityClosure42(this));
        pkController = new PkInvitationManager(new BroadCastingMainActivityClosure43(this));
        pkManager = new PkGameManager(new BroadCastingMainActivityClosure45(this));
        EventBus.getDefault().a(eventSubscriber);
        ((LiveData) viewModel.guestCall.mode).observe(this, (androidx.lifecycle.Observer<GuestCallModeType>) type -> applyGuestCallMode(type));
    }
}
