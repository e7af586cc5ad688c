package com.linecorp.linecast.p7creator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.OnAirVerifyInfo;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiservice.VipService;
import com.linecorp.linecast.events.chat.ChatBackgroundClickEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.ChatEventHandler;
import com.linecorp.linecast.p7chat.util.scheduler.TaskScheduler;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.p7creator.pk.ActivityStateChecker;
import com.linecorp.linecast.p7creator.pk.BroadcastNetworkChecker;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.p7creator.testing.TestRecordingLayerFragment;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.itemview.FanRankingItem;
import com.linecorp.linecast.ui.common.listing.itemview.PkRankingItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeOngoingFanItem;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.ui.p7player.dialog.PlayerDialogHelper;
import com.linecorp.linecast.ui.p7player.dialog.profile.ChannelProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.ui.player.pk.PkGameManager;
import com.linecorp.linecast.ui.p7player.pledge.PledgeRegisterFragment;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.yuki.debugging.debug.DebugContainerPreferencesFragment;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class BroadCastingMainActivity extends AppCompatActivity implements
        GestureDetector.OnGestureListener,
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
        StreamerProfileDialogFragment.StreamerProfileDialogListener,
        ViewerProfileOnRecordingDialogFragment.Listener {

    static final String TAG;
    CheckScheduleView checkScheduleView;
    OnAirVerifyInfo.OnAirDurationSecByArchiving archiveDuration;
    PkGameManager pkManager;
    LiveModeTransferManager liveModeTransferManager;
    ViewPager viewPager;
    IconPageIndicator pageIndicator;
    RecyclePagerAdapter<Object> pagerAdapter;
    LiveModeViewModel viewModel;
    private TaskScheduler chatController;
    private String pendingTitle;
    private String pendingMessage;
    FragmentManager fragmentManager;
    private ImageView backgroundImage;
    private ChannelView channelView;
    private BroadCastingInvitationFragment invitationFragment;
    public CommentInputView commentInput;
    BroadcastSettings broadcastSettings;
    public boolean isFirstStart = true;
    public boolean isAudioOnly = false;
    Fragment currentFragment = null;
    FrameLayout overlayContainer = null;
    private RelativeLayout contentLayout = null;
    BroadCastingStatusFragment statusFragment = null;
    BroadCastingCameraFragment cameraFragment = null;
    BroadCastingMenuFragment menuFragment = null;
    BroadCastingFilterStickerFragment filterStickerFragment = null;
    private BroadCastingCategoryFragment categoryFragment = null;
    BroadCastingUserNotificationFragment userNotificationFragment = null;
    BroadcastController broadcastController = null;
    private boolean isPreviewStarted = false;
    int overlayIndex = -1;
    Handler uiHandler = new Handler(Looper.getMainLooper());
    private long lastOverlayTapTime = 0L;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    boolean isCollapsed = false;

    /**
     * Routes UI commands, passed as plain URI strings, to their handlers by exact string match. An
     * empty URI is ignored, and any string not listed shows a "not supported" toast.
     */
    @Override
    public final void onInteraction(Uri uri) {
        String position = uri.toString();
        if (TextUtils.isEmpty(position)) {
            return;
        }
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
            // The ready-to-start fragment is removed before the network check, so it is gone even
            // when starting fails. commitAllowingStateLoss lets the removal go through after the
            // state has been saved.
            Fragment readyToStartFragment = this.fragmentManager.findFragmentByTag(BroadCastingReadyToStartFragment.TAG);
            if (readyToStartFragment != null) {
                FragmentTransaction ft = this.fragmentManager.beginTransaction();
                ft.remove(readyToStartFragment);
                ft.commitAllowingStateLoss();
            }

            Logger.debug(TAG, "onPlayClick");

            // A failed network check still falls through to the analytics calls below. It only
            // skips starting the stream, so the on-air button click is logged either way.
            if (!BroadcastNetworkChecker.isNetworkAvailable(this)) {
                UiUtil.showInformWithCallbacks((Context) this, getString(R.string.info_error_network), (Runnable) null, (Runnable) null);
                startFailed = true;
            }

            if (!startFailed) {
                // The stream is started only when message 101 is not pending on the main handler.
                // A pending 101 suppresses the start. Otherwise all queued callbacks are cleared
                // and the overlays reset before startStream, so no scheduled overlay work runs
                // over the live stream.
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
                // The detailed StartLive events are sent only for broadcasts without a schedule.
                // For a scheduled channel broadcast, only the labelled GA events above are sent.
                if (checkScheduleView == null) {
                    // Audio-only broadcasts send StartLive_Click twice: once with "Audio" and once
                    // with no action.
                    if (isAudioOnly) {
                        sendRecorderEvent("StartLive_Click", "Audio", null);
                    }
                    sendRecorderEvent("StartLive_Click", null, null);
                    if (!TextUtils.isEmpty(broadcastSettings.title)) {
                        sendRecorderEvent("Title_Insert", null, null);
                    }
                    // The pendingTitle on the controller is reported as the selected category, and
                    // "None" is sent when it is null.
                    if (broadcastController.pendingTitle == null) {
                        sendRecorderEvent("Category_Select", "None", null);
                    } else {
                        sendRecorderEvent("Category_Select", broadcastController.pendingTitle, null);
                    }
                    if (broadcastSettings.shareToTwitter) {
                        sendRecorderEvent("Share_Twitter", null, null);
                    }
                    // offDurationMode is the inverse of archiving. When it is false, "On" is sent.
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
            openCollaboMenu();
            return;
        }
        if (position.compareTo("share") == 0) {
            this.broadcastController.reset();
            return;
        }
        if (position.compareTo("pk") == 0) {
            openPkMenu();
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
            // The isPreviewStarted flag makes "go_preview" take effect only once. Later calls from
            // either action handler return without changing the screen again.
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
            // The mode options are matched by prefix, so any suffix after "audio_options" or
            // "video_options" is accepted. isAudioOnly is set before applyMode and
            // applyRecordingMode so both see the new value.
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
            Toast.makeText(this, "not supported(" + position + ")", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles actions from the preview screen by exact URI string match. Unknown strings show a
     * "not supported" toast, and an empty URI is ignored.
     */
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
        // "share" is accepted on the preview screen but does nothing. It returns here so that it
        // does not reach the "not supported" toast.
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
            // The category selector opens only when no pledge registration fragment is current.
            // Otherwise the request is dropped.
            if (PledgeRegisterFragment.getCurrent(getSupportFragmentManager()) == null) {
                Animation animAlpha = AnimationUtils.loadAnimation(this, R.anim.broadcasting_overlay_fade_out_anim);
                // The second overlay container is faded out only while overlay index 0 is
                // selected. The content layout is always faded out.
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

    /**
     * Handles on-air streamer actions. eventValue is set only by the cases that should also send
     * an "OnAir Recorder" GA label after the switch.
     */
    @Override
    public final void onStreamerActionUri(Uri uri) {
        String order = uri.toString();
        if (TextUtils.isEmpty(order)) {
            return;
        }
        // The streaming info is read before the switch, so every action needs the controller. Only
        // the "go_heart_view" case uses it.
        StreamingUrlInfo info = this.broadcastController.getStreamingUrlInfo();
        String eventValue = null;
        switch (uri.toString()) {
            case "menu":
                break;
            case "streamer_mini_profile":
                // The fixed fragment tag stops the profile dialog from being added twice when the
                // button is tapped again.
                if (getSupportFragmentManager().findFragmentByTag("dialog_tag_user_profile") == null) {
                    if (isCommentInputShowing()) {
                        commentInput.hideKeyboard();
                    }
                    UserView userView = broadcastController.userView;
                    getSupportFragmentManager().beginTransaction().add(StreamerProfileDialogFragment.newInstance(
                            userView.getId(), getCurrentStreamId(), true, true, false,
                            false, false, false, false,
                            pkManager.pkInfoView != null, false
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
                // The sound setting is saved right after each toggle, so it is written on every
                // change.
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
                PlayerDialogHelper.showFanRankingDialog(statusFragment, info.getStreamId(), true);
                break;
            case "vip":
                if (findVipUserListFragment() == null) {
                    // isCollapsed is set before the VIP fetch starts, so repeated taps do not send
                    // more events or fetches while it is set. It is not cleared here.
                    if (!isCollapsed) {
                        sendRecorderEvent("VipJoinedList_Click", null, null);
                        isCollapsed = true;
                        VipService.fetchUserInfo(new BroadCastingMainActivityClosure40(this));
                        break;
                    }
                }
                break;
            case "user_channel_info":
                if (getSupportFragmentManager().findFragmentByTag("ChannelProfileDialogFragment") == null) {
                    if (isCommentInputShowing()) {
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

    /**
     * Handles end-screen actions. An empty URI and "request_music" are both deliberately no-ops.
     */
    @Override
    public final void onEndViewAction(Uri uri) {
        String order = uri.toString();
        if (TextUtils.isEmpty(order) || uri.toString().compareTo("request_music") == 0) {
        } else if (uri.toString().compareTo("end_view_ok") == 0) {
            // The "request" extra tells the caller how the broadcast ended: "finished" or "again".
            // It is set on the activity's own intent, which is then returned as the result before
            // finish.
            this.getIntent().putExtra("request", "finished");
            this.setResult(RESULT_OK, this.getIntent());
            // The live service is released before finishing on every path that leaves the end
            // screen.
            broadcastController.getLiveService().release();
            if (this.liveModeTransferManager != null) {
                // Only the "end_view_ok" path tears down the live mode manager. It clears both
                // background containers, destroys the mode controller and unbinds the view
                // bindings.
                LiveModeTransferManager manager = this.liveModeTransferManager;
                if (manager.bgContainerWithoutProfile != null) {
                    manager.bgContainerWithoutProfile.removeAllViews();
                }
                if (manager.bgContainerWithProfile != null) {
                    manager.bgContainerWithProfile.removeAllViews();
                }
                manager.modeController.destroy();
                ButterKnife.unbind(manager.bindTarget);
            }
            finish();
        } else if (uri.toString().compareTo("end_view_again") == 0) {
            sendRecorderGa("End Recorder", "new_stream");
            sendRecorderEvent("NewStream_Click", null, null);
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
            if (uri.toString().compareTo("go_to_channel_page") == 0) {
                sendRecorderEvent("ChannelPage_Click", null, null);
                getIntent().putExtra("request", "finished");
                setResult(RESULT_OK, getIntent());
                broadcastController.getLiveService().release();
                // The channel page is opened before finish() so navigation starts from this
                // activity's context.
                PageNavigator.openChannelPage(this, channelView.getChannelId());
                finish();
            } else {
                Toast.makeText(this, "not supported(" + order + ")", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe
    public void onChatBackgroundClickEvent(ChatBackgroundClickEvent event) {
        handleTap();
    }

    @Subscribe
    public void onTestRecordingLayerFragmentEvent(TestRecordingLayerFragment.TestRecordingEvent event) {
        // During a test recording the menu is hidden: START makes it invisible and STOP shows it
        // again. Other event types leave it unchanged.
        Fragment mMenuFragment = this.menuFragment;
        View view = mMenuFragment != null ? mMenuFragment.getView() : null;
        if (view != null) {
            if (event.type == TestRecordingLayerFragment.TestRecordingEvent.EventType.STOP) {
                view.setVisibility(View.VISIBLE);
            } else if (event.type == TestRecordingLayerFragment.TestRecordingEvent.EventType.START) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Subscribe
    public void onBroadcastingStatusFragmentEvent(BroadCastingStatusFragment.StatusEvent statusEvent) {
        boolean slideEveryThreeSeconds = false;
        // Status events can arrive after the activity has stopped being active. Returning early
        // keeps the view and pager updates off an inactive screen.
        if (!ActivityStateChecker.isActive(this)) {
            return;
        }
        if (statusEvent.type == BroadCastingStatusFragment.StatusEvent.UpdateType.UPDATE) {
            updateOnAirInfo((OnAirInfoView) null, (Integer) null);
            // Advance the pager to the next page on every third update.
            if (this.viewPager != null && this.pagerAdapter != null && this.pagerAdapter.getCount() >= 2) {
                // The counter counts status updates since the last slide, not a time. With a
                // threshold of 2 it goes 0, 1, 2, then resets and slides, so the pager moves once
                // every three UPDATE events. It is only advanced when there are at least two
                // pages, so a single page never resets or slides.
                if (this.lastOverlayTapTime >= 2) {
                    this.lastOverlayTapTime = 0;
                    slideEveryThreeSeconds = true;
                } else {
                    this.lastOverlayTapTime++;
                }
            }
            if (slideEveryThreeSeconds && this.viewPager != null && this.pagerAdapter != null) {
                // The modulo wraps from the last page back to the first. With 3 pages and the
                // current item at 2, (2 + 1) % 3 gives 0. The getCount() >= 2 check above keeps
                // the divisor from being zero.
                this.viewPager.setCurrentItem((this.viewPager.getCurrentItem() + 1) % this.pagerAdapter.getCount(), true);
            }
            if (this.chatController != null) {
                this.chatController.onTick();
            }
        }
    }

    @Subscribe
    public void onFanRankingItemEvent(FanRankingItem.RankingSelection rankingSelection) {
        String userId = rankingSelection.ranking.getId();
        // The three ranking and fan item events all open the same user profile, with a block
        // request for that user that has no second value.
        showUserProfile(userId, new BlockRequest(userId, null));
    }

    @Subscribe
    public void onPKFanRankingItemEvent(PkRankingItem.RankingClickEvent event) {
        String userId = event.user.getId();
        showUserProfile(userId, new BlockRequest(userId, null));
    }

    @Subscribe
    public void onPledgeOngoingFanItemEvent(PledgeOngoingFanItem.PledgeFanItemEvent event) {
        String userId = event.fan.getUserId();
        showUserProfile(userId, new BlockRequest(userId, null));
    }


    /**
     * The captured bitmap is passed on only when a callback is given. A null callback drops the
     * capture.
     */
    protected final void captureBackground(final Action1<Bitmap> callback) {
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
     * ONLY mode starts items in the ALTERNATE state. AUTO and LIVE both start in DEFAULT, and any
     * other mode leaves the initial state unchanged.
     */
    public final void applyLiveMode(LiveMode liveMode) {
        switch (liveMode) {
            case ONLY:
                viewModel.initialState = ItemState.StateConstants.ALTERNATE;
                return;
            case AUTO:
                viewModel.initialState = ItemState.StateConstants.DEFAULT;
                return;
            case LIVE:
                viewModel.initialState = ItemState.StateConstants.DEFAULT;
                return;
            default:
                return;
        }
    }

    /**
     * The channel is stored here and passed to the status fragment, which must already exist.
     */
    public final void setChannelView(ChannelView channelView) {
        this.channelView = channelView;
        statusFragment.setChannelView(channelView);
    }

    private boolean isChannelBroadcast() {
        // A channel broadcast is one that has a schedule and has not ended yet.
        return !this.broadcastController.isEnded() && this.checkScheduleView != null;
    }

    protected final void setBroadcastBackground(Bitmap bitmap) {
        Logger.debug("recorder_debug", "setBroadcastingBg");
        this.backgroundImage.setImageBitmap(bitmap);
        // A null bitmap clears the background and hides the dim layer. Otherwise the image is
        // loaded from its JPEG bytes and the dim layer is shown over it.
        if (bitmap == null) {
            findViewById(R.id.dim_background).setVisibility(View.GONE);
            return;
        }
        ImageLoader.load(BitmapUtils.toJpegBytes(bitmap), new jp.a.a.a.a_2(this), this.backgroundImage);
        findViewById(R.id.dim_background).setVisibility(View.VISIBLE);
    }

    final void sendRecorderScreenGa(String action) {
        String userId, playUrl = null, streamId = null;
        // The play URL and stream id are optional for screen tracking. Exceptions from the
        // controller are swallowed so the screen view is still sent with nulls.
        try {
            PlayInfoView playView = this.broadcastController.getPlayInfo();
            String playUrl2 = playView != null ? playView.getPlayUrl() : null;
            playUrl = playUrl2;
        } catch (Exception e) {
        }
        try {
            StreamingUrlInfo info = this.broadcastController.getStreamingUrlInfo();
            if (info != null) {
                streamId = info.getStreamId();
            }
        } catch (Exception e2) {
        }

        userId = LineCastApp.getSession().getUserId();
        LineCastApp.getEventTracker().sendScreenView(action, playUrl, userId, streamId, this.pendingMessage, this.pendingTitle);
        LineCastApp.getEventTracker().trackScreen(action);
    }

    @Subscribe
    public void onSendRecorderGaEvent(QueryItem event) {
        sendRecorderEvent(event.key, event.title, event.updatedAt);
    }

    private static void sendGaEvent(String action, String label) {
        LineCastApp.getEventTracker().sendEvent(action, label, (String) null, (Long) null);
    }

    private void sendRecorderEvent(String label, String action, Long value) {
        // Events are dropped when there is no controller yet, because the screen name cannot be
        // worked out without it.
        if (this.broadcastController == null) {
            return;
        }
        String screenName;
        // The screen name comes from the broadcast phase (preview, on air, end) plus a "_Channel"
        // suffix when a schedule is present. For example, streaming with a schedule gives
        // "Recorder_Onair_Channel".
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
        LineCastApp.getEventTracker().sendEvent(screenName, label, action, value);
    }

    final void sendRecorderGa(String subScreen, String label) {
        String userId;
        String streamId = null;
        // The stream id is looked up as best it can be. Any exception leaves it null and the
        // labelled event is still sent.
        try {
            StreamingUrlInfo info = this.broadcastController.getStreamingUrlInfo();
            if (info != null) {
                streamId = info.getStreamId();
            }
        } catch (Exception e) {
        }

        userId = LineCastApp.getSession().getUserId();
        LineCastApp.getEventTracker().sendLabeledEvent(subScreen, userId, streamId, label, this.pendingMessage, this.pendingTitle);
    }

    private void sendGaEventWithStream(String category, String action) {
        String userId = LineCastApp.getSession().getUserId();
        LineCastApp.getEventTracker().sendUserEvent(category, action, userId, this.pendingTitle, this.pendingMessage);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive mode is applied again whenever focus returns, because dialogs and other
        // windows can bring the system bars back.
        if (hasFocus) {
            SystemUiUtils.setImmersiveMode(this);
        }
    }
}
