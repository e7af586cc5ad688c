package com.linecorp.linecast.p7creator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.Category;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.PrivateStreamView;
import com.linecorp.linecast.filedownloader.DecorationFileManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.ChatEventHandler;
import com.linecorp.linecast.p7chat.VipActiveUserManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.p7creator.pk.ActivityStateChecker;
import com.linecorp.linecast.p7creator.pk.PkInvitationManager;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.p7creator.ui.animation.Countdown;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.animation.HeartAnimator;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.component.TopOneToast;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;
import com.linecorp.linecast.ui.player.pk.PkGameManager;
import com.linecorp.linecast.ui.p7player.pledge.PledgeRegisterFragment;
import com.linecorp.linecast.ui.placard.PlacardManager;
import com.linecorp.linecast.ui.poll.windows.PollWindowManager;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.KeyboardDetector;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.widget.FrameAnimationView;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.ah;
import kotlinx.coroutines.bo;
import org.greenrobot.eventbus.EventBus;

public class BroadCastingMainActivity extends AppCompatActivity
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

    private static boolean sPendingFlag;

    static final String TAG = BroadCastingMainActivity.class.getSimpleName();

    public boolean autoStart = true;
    public boolean isAudioOnly = false;
    Fragment currentFragment = null;
    String currentTitle = "";
    OnAirEndedInfo onAirEndedInfo = null;
    FrameLayout categoryFrame;
    String coverImagePath;
    FrameLayout overlayContainer = null;
    private ViewStub overlayStub = null;
    private RelativeLayout contentLayout = null;
    BroadCastingStatusFragment statusFragment = null;
    BroadCastingCameraFragment cameraFragment = null;
    BroadCastingMenuFragment menuFragment = null;
    BroadCastingFilterStickerFragment filterStickerFragment = null;
    private BroadCastingCategoryFragment categoryFragment = null;
    BroadCastingStatusNotificationFragment statusNotificationFragment = null;
    private View headerView = null;
    private View footerView = null;
    private TextView pledgeTextView = null;
    private TextView scheduleTimeText = null;
    boolean hasShownGuide = false;
    private FrameAnimationView liveAnimationView = null;
    private TextView countTextView = null;
    private View cancelLiveView = null;
    private FrameAnimationView pledgeAnimationView = null;
    ViewGroup rootContainer;
    BatteryStatusReceiver mainListener = null;
    BroadcastStreamController broadcastController = null;
    RecorderState broadcastSettings;
    public CommentInputView commentInput = null;
    ViewPager viewPager = null;
    IconPageIndicator pageIndicator = null;
    ActiveViewerManager activeLogger = null;
    int overlayIndex = -1;
    private boolean guestStreamStarted = false;
    private boolean isCameraReady = false;
    private boolean isLoadingChannel = false;

    FragmentManager fragmentManager;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    CommonPlayerFragment playerFragment;
    CheckScheduleView checkScheduleView;
    PrivateStreamView privateStreamView;

    CollaboViewController.ControllerPool guestCallManager;

    PkGameManager pkManager;

    PKCreatorViewModel viewModel;

    boolean isArchivingEnabled;

    Button actionButton;

    private bo coroutineDispatcher;
    ah coroutineScope;

    private TopOneToast dialogComponent;
    private HeartAnimator heartAnimationController;
    private PlacardManager placardController;
    private FrameLayout areaHeart;

    private Observer fileDownloadObserver = (o, arg) ->
            getPlacardManager().update(o, arg);

    private KeyboardDetector keyboardDetector;

    private BroadCastingInvitationFragment invitationFragment;

    private View cameraDirectionContainer = null;

    private EventBus eventBus = new EventBus();

    public final void showLoading(final boolean isShow, @StringRes final int textResId) {
        if (isShow) {
            // A resource id of 0 keeps the text already shown.
            if (textResId != 0) {
                countTextView.setText(textResId);
            }
            headerView.setVisibility(View.VISIBLE);
            liveAnimationView.setVisibility(View.VISIBLE);
            liveAnimationView.setLoop(true);
            liveAnimationView.play(new Countdown.LiveAnimation());
        } else {
            headerView.setVisibility(View.GONE);
            liveAnimationView.stop();
        }
    }

    public final void hideStartAnimation() {
        cancelLiveView.setVisibility(View.GONE);
        pledgeAnimationView.stop();
        // The content layer is shown only if the filter/sticker panel is closed, so it is not
        // drawn over that panel.
        if (!filterStickerFragment.isFilterStickerShowing()) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        footerView.setVisibility(View.GONE);
    }

    public final void showStartAnimation(String title, final Runnable endAction) {
        if (title != null && title.length() > 0) {
            pledgeTextView.setText(title);
        }

        if (checkScheduleView == null) {
            actionButton.setVisibility(View.VISIBLE);
            rootContainer.setVisibility(View.GONE);
            pledgeTextView.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
            rootContainer.setVisibility(View.VISIBLE);
            pledgeTextView.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);

            Date startDate = new Date();
            Date endDate = new Date();
            // This branch requires checkScheduleView to carry a program schedule with time info; a
            // null anywhere in that chain throws here.
            startDate.setTime(checkScheduleView.getProgramSchedule().getTimeInfo().getStartTime());
            endDate.setTime(checkScheduleView.getProgramSchedule().getTimeInfo().getEndTime());

            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            // Both times use an English locale so the digits and the "~" separator are fixed
            // whatever the device language.
            String tempStr = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(startDate) + " ~ " + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(endDate);
            // The range is wrapped as left-to-right so that "start ~ end" keeps its order inside
            // right-to-left text.
            scheduleTimeText.setText(bidiFormatter.unicodeWrap(
                    tempStr,
                    TextDirectionHeuristicsCompat.LTR));
        }

        cancelLiveView.setVisibility(View.VISIBLE);
        pledgeAnimationView.setVisibility(View.VISIBLE);
        pledgeAnimationView.play(new Countdown.RecordingCountAnimation());
        pledgeAnimationView.setAnimationListener(new FrameAnimationView.AnimationListener() {
            @Override
            public final void onAnimationEnd() {
                pledgeAnimationView.setVisibility(View.INVISIBLE);
                if (endAction != null) {
                    endAction.run();
                    contentLayout.setVisibility(View.VISIBLE);
                }

                if (checkScheduleView != null) {
                    sendRecorderScreenGa("OnAir Channel Recorder");
                } else {
                    sendRecorderScreenGa("OnAir Recorder");
                }

                // Audio-only broadcasts send this extra screen event on top of the channel or
                // regular one.
                if (isAudioOnly) {
                    sendRecorderScreenGa("OnAir Audio Recorder");
                }
            }
        });

        // Content is hidden while the countdown plays. In the listener it is shown again only when
        // an end action exists.
        contentLayout.setVisibility(View.INVISIBLE);
        filterStickerFragment.hideFilterStickerLayout();
        categoryFragment.hideCategoryLayout();
    }

    /**
     * The cancel view is visible exactly while the start countdown runs, so its visibility serves
     * as the flag.
     */
    public final boolean isStartAnimationShowing() {
        return cancelLiveView.getVisibility() == View.VISIBLE;
    }

    public final void showBroadcastResult(String title, OnAirEndedInfo info) {
        Logger.log(TAG, "showBroadcastResult");
        // The PK game is finished first, so the result screen never opens while a match is in
        // progress.
        pkManager.finishGame();

        currentTitle = title;
        onAirEndedInfo = info;
        statusFragment.getView().setVisibility(View.INVISIBLE);

        setFrameVisibility(View.INVISIBLE);
        areaHeart.setVisibility(View.INVISIBLE);

        menuFragment.updateLayout();

        showLoading(false, 0);
        hideStartAnimation();

        guestCallManager.resetAll();
        guestCallManager.hideAll();

        setPollOverlayVisible(false);

        // The live service is paused, not released; release happens in onDestroy.
        broadcastController.getLiveService().pause();
        selectView(8);

        dialogComponent.dismiss();

        VipUserListFragment vipUserListFragment = getVipUserListFragment();
        if (vipUserListFragment != null) {
            vipUserListFragment.handleOnBackPressed();
        }

        if (this.onAirEndedInfo != null) {
            // Duration and viewer count are rounded up to coarse buckets before being reported
            long durationInMillis = this.onAirEndedInfo.getTimeInfo().getEndTime() - this.onAirEndedInfo.getTimeInfo().getStartTime();
            long durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(durationInMillis);
            long viewers = this.onAirEndedInfo.getViewerCount();
            // Viewer count is rounded up to the next multiple of 10 below 100, of 100 below 1000,
            // and of 1000 above. An exact multiple still moves up one bucket: 47 becomes 50, 50
            // becomes 60, 230 becomes 300, 1500 becomes 2000.
            viewers = viewers < 100 ? viewers + 10 - viewers % 10 : viewers < 1000 ? viewers + 100 - viewers % 100 : viewers + 1000 - viewers % 1000;
            // Minutes are rounded up to the next multiple of 5 below one hour, and of 30 from one
            // hour on. An exact multiple also moves up: 12 becomes 15, 0 becomes 5, 60 becomes 90,
            // 75 becomes 90.
            durationInMinutes = durationInMinutes < 60 ? durationInMinutes + 5 - (durationInMinutes % 5) : durationInMinutes + 30 - (durationInMinutes % 30);
            sendRecorderEvent("DurationViewers", "Duration_" + durationInMinutes, viewers);
        }
    }

    public final void hideDimView() {
        cameraDirectionContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        eventBus.unregister(this);
        cameraFragment.getEventBus().unregister(this);
        cameraFragment.getEventBus().unregister(filterStickerFragment);

        guestCallManager.hideAll();

        String request = getIntent().getStringExtra("request");
        // The live service is kept when the activity was launched with request "again", so the
        // next session can reuse it.
        if (request == null || !request.equals("again")) {
            // This runs before the null check below, so broadcastController must still be set at
            // this point.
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
            EventBus.getDefault().unregister(heartAnimationController);
            heartAnimationController = null;
        }

        overlayStub = null;
        if (placardController != null) {
            placardController.detach();
            placardController = null;
        }

        PageNavigator.setNavigationBlocked(false);

        // The coroutine job is cancelled before the references are cleared, so no pending work
        // outlives the activity.
        coroutineDispatcher.j();
        coroutineDispatcher = null;
        coroutineScope = null;

        // Ignored PK inviter ids are static; clearing them keeps a new broadcast session from
        // inheriting them.
        PkInvitationManager.ignoredUserIds.clear();
        EventBus.getDefault().unregister(eventSubscriber);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        isArchivingEnabled = false;
        // The camera-ready flag is copied here so onResume knows whether to restore keyboard or
        // edit focus.
        isLoadingChannel = isCameraReady;

        if (broadcastController != null) {
            guestCallManager.stopAll(broadcastController.broadcaster);
            Logger.log(BroadcastStreamController.TAG, "onPause");
            // Broadcasting is stopped before pausing, and guest calls are stopped first, since
            // they use the same broadcaster.
            broadcastController.broadcaster.stopBroadcasting();
            broadcastController.broadcaster.pause();
            broadcastController.pauseUpdates();
            broadcastController.pauseTimers();
            broadcastController.activity.dismissUserProfile();
        }
        if (activeLogger != null) {
            activeLogger.stopUpdater();
        }

        // In a PK match the keyboards for comments and an open poll are closed so they are not
        // left open across the pause.
        if (isPkMatchActive()) {
            commentInput.hideKeyboard();
            if (getPollWindow().isWindowShowing()) {
                getPollWindow().hideKeyboard();
            }
        }
        super.onPause();
        dialogComponent.onPause();

        keyboardDetector.stop();

        // The download observer is removed here and added again in onResume, so it is registered
        // only while the activity is in the foreground.
        DecorationFileManager.getInstance().deleteObserver(fileDownloadObserver);
    }

    @Override
    public void onStart() {
        // Any picture-in-picture player is dismissed before the broadcaster screen becomes
        // visible.
        LineCastApp.getInstance().getPipPlayer().dismiss();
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

        keyboardDetector.showMeasureWindow();

        // The keyboard or edit mode is restored after a 300 ms delay, once the window has settled.
        // The runnable checks that the activity is still active before doing anything.
        if (isLoadingChannel) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ActivityStateChecker.isActive(BroadCastingMainActivity.this)) {
                        return;
                    }
                    // Restore priority: an open pledge editor first, then channel-selection edit
                    // mode, then the comment box.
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

        // Posting defers this until the current frame, when restored dialog fragments can be found
        // by tag.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (BroadCastingDecorateMenuFragment.Companion.findFragment(getSupportFragmentManager()) != null) {
                    BroadCastingDecorateMenuFragment.Companion.show(getSupportFragmentManager());
                }

                BroadCastingStampMenuFragment frg = BroadCastingStampMenuFragment.Companion.findByTag(getSupportFragmentManager());
                if (frg != null) {
                    // A restored stamp menu dialog gets the system UI hidden again, since its
                    // window does not inherit the activity's immersive mode.
                    SystemUiUtils.hideSystemUi(frg.getDialog());
                }
            }
        });

        // During a running PK game, server time is refreshed and the opponent player is prepared
        // again after the pause.
        if (viewModel.isRunning) {
            pkManager.refreshServerTime();
            playerFragment.preparePlayer(playerFragment.getPreparingUrl());
            playerFragment.setStreamId(coverImagePath);
        }
    }

    public final void selectView(final int viewIndex) {
        if (!ActivityStateChecker.isActive(this)) {
            return;
        }

        // Selecting the view already shown is a no-op, so the fragment is not recreated and the
        // keyboard is not hidden again.
        if (this.overlayIndex == viewIndex) {
            return;
        }
        Logger.log(TAG, "selectView: current:" + this.overlayIndex + " new:" + viewIndex);

        commentInput.hideKeyboard();

        // The index is recorded before the switch, so an unknown index that returns from the
        // default branch still blocks a later call with the same value.
        this.overlayIndex = viewIndex;
        String tag;
        // Only 0 (start screen) and 8 (end screen) are handled; any other index returns before any
        // container is touched.
        switch (viewIndex) {
            case 0: {
                tag = "";
                // A scheduled channel broadcast shows the ready-to-start screen; otherwise the
                // channel-selection screen is shown, with no tag.
                if (checkScheduleView != null) {
                    menuFragment.setCheckScheduleView(checkScheduleView);
                    currentFragment = BroadCastingReadyToStartFragment.newInstance(checkScheduleView);
                    tag = BroadCastingReadyToStartFragment.TAG;
                } else {
                    Category currentSelectedCategory = null;
                    // The category is carried over only in audio-only mode and only when one has
                    // been chosen; otherwise null is passed.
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
                currentFragment = BroadCastingEndViewFragment.newInstance(currentTitle, this.onAirEndedInfo, checkScheduleView != null);

                if (checkScheduleView != null) {
                    sendRecorderScreenGa("End Channel Recorder");
                } else {
                    sendRecorderScreenGa("End Recorder");
                }

                if (guestStreamStarted) {
                    if (checkScheduleView != null) {
                        sendRecorderScreenGa("End Channel Recorder - Guestcall");
                    } else {
                        sendRecorderScreenGa("End Recorder - Guestcall");
                    }
                }

                // The end screen hides every live overlay (content, filters, categories,
                // invitations, polls, collabo, PK dialogs, profile, notices) so none stays above
                // the result.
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

        // The start screen goes into the second overlay container and the end screen into the
        // first. Each branch clears the container before the replace.
        if (viewIndex == 0) {
            overlayView.setBackgroundColor(Color.TRANSPARENT);
            overlayView.removeAllViews();
            overlayView2.setBackgroundColor(Color.TRANSPARENT);
            overlayView2.removeAllViews();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container_overlay_view2, currentFragment, tag);
            // State loss is allowed because this can run while the activity is saving state, for
            // example from the end-of-broadcast path.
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
        // Every screen except "go_preview" hides the overlay and drops the current fragment
        // reference.
        if (screen.compareTo("go_preview") != 0) {
            findViewById(R.id.container_overlay_view).setVisibility(View.INVISIBLE);
            currentFragment = null;
        }
    }

    private void applyRecordingMode() {
        if (isAudioOnly) {
            categoryFragment.chooseAudioMode(true);
        } else {
            // Video mode turns radio mode off and registers the activity for VIP active-user
            // updates, which audio mode does not.
            cameraFragment.setRadioMode(false, null);
            categoryFragment.chooseAudioMode(false);
            broadcastController.activeUserManager = VipActiveUserManager.instance;
            VipActiveUserManager.register(this);
        }
    }

    public final void updateRadioBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, so the current radio image stays.
        if (bitmap != null) {
            cameraFragment.setRadioMode(isAudioOnly, bitmap);
        }
    }
}
