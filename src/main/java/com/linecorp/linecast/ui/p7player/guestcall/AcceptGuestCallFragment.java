/*
 * Shows a full-screen, non-cancelable dialog with a countdown, in which the user accepts or
 * rejects either an invitation or an accepted request. show replaces any dialog already under the
 * fixed child tag and passes the stream id, user, applicant flag and server time as arguments.
 * onCreateView reads them, fills the views according to the applicant flag, and starts a
 * TimeUpdater whose ticks arrive in onUpdateTime. Accept goes through AcceptGuestCallPermissions,
 * while reject, denied permission and expiry all run onReject. Server replies post a
 * GuestCallResult on EventBus and close the dialog; serverFinish and remainTime decide whether
 * onDestroyView logs a timeout.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7GuestStreamApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.caller.TertiaryApiCaller;
import com.linecorp.linecast.apiclient.p7model.AcceptGuestcallInvitationRequest;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.InvitationRejectRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;
import com.linecorp.linecast.ui.p7player.event.StringValue;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;
import com.linecorp.yuki.live.android.YukiLiveService;

import org.greenrobot.eventbus.EventBus;

public class AcceptGuestCallFragment extends DialogFragment implements TimeUpdater.TimeUpdateListener {
    private static final String TAG = AcceptGuestCallFragment.class.getSimpleName();
    // パラメータ
    private static final String ARG_STREAM_ID = "arg.streamId";
    private static final String ARG_USER = "arg.user";
    private static final String ARG_GUESTCALL_APPLICANT = "arg.applicant";
    private static final String ARG_GUESTCALL_TIMEINFO = "arg.timeinfo";

    /**
     * Default answer window of 50,000 ms, used when no server time is given.
     */
    private static final long DURATION = 50 * 1000L;

    /**
     * Fixed tag under the host's child fragment manager; show and getCurrentFragment both rely on
     * it to find and close a previous dialog.
     */
    private static final String DIALOG_TAG_ACCEPT_GUEST_CALL = "dialog_accept_guest_call";

    @Bind(R.id.image_profile) ImageView profileImage;
    @Bind(R.id.profile_accepted) View acceptedProfileContainer;
    @Bind(R.id.image_my_profile) ImageView myProfileImage;
    @Bind(R.id.image_other_profile) ImageView otherProfileImage;
    @Bind(R.id.text_time) TextView timeText;
    @Bind(R.id.text_title) TextView titleText;
    @Bind(R.id.text_description) TextView descriptionText;

    TimeUpdater timeUpdater = new TimeUpdater();

    /**
     * Set only by the countdown when it expires; onReject reads it to report TimeOver instead of
     * Decline.
     */
    private boolean TimeOver;
    private boolean applicant;
    /**
     * True from onCreateView until a reject or accept path sets it false; onDestroyView logs a
     * timeout only while it is still true.
     */
    private boolean serverFinish;
    private boolean permissionDenied;
    /**
     * Milliseconds left: the full window at first, then the latest tick value.
     */
    private long remainTime;
    private UserView userView;
    private String streamId;
    private ServerTime timeInfo;

    /**
     * Blocks a second accept request while one is in flight; every callback of that request resets
     * it.
     */
    private boolean acceptGuestcallRunning = false;
    
    public AcceptGuestCallFragment() {

    }

    /**
     * Closes any current dialog first, then adds a new one with its values in arguments, so they
     * survive recreation. isApplicant is unboxed by putBoolean, so it must not be null.
     */
    public static void show(Fragment fragment, String streamId, UserView user, Boolean isApplicant, ServerTime timeInfo) {
        AcceptGuestCallFragment currentFragment = getCurrentFragment(fragment);
        if (currentFragment != null) {
            Logger.log(TAG, "close previous fragment");
            currentFragment.close();
        }

        final Bundle args = new Bundle();
        AcceptGuestCallFragment dialog = new AcceptGuestCallFragment();
        // Back presses and outside touches do not dismiss it; only close does.
        dialog.setCancelable(false);
        args.putString(ARG_STREAM_ID, streamId);
        args.putSerializable(ARG_USER, user);
        args.putBoolean(ARG_GUESTCALL_APPLICANT, isApplicant);
        args.putSerializable(ARG_GUESTCALL_TIMEINFO, timeInfo);
        dialog.setArguments(args);

        fragment.getChildFragmentManager().beginTransaction().add(dialog, DIALOG_TAG_ACCEPT_GUEST_CALL).commitAllowingStateLoss();
    }

    public static AcceptGuestCallFragment getCurrentFragment(Fragment fragment) {
        return (AcceptGuestCallFragment) fragment.getChildFragmentManager().findFragmentByTag(DIALOG_TAG_ACCEPT_GUEST_CALL);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog content is set, which means
        // before inflating. A ColorDrawable of 0 makes the window background transparent.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        final View rootView = inflater.inflate(R.layout.fragment_accept_guest_call, container, false);
        ButterKnife.bind(this, rootView);

        // Dataを埋め込む
        final Bundle args = this.getArguments();
        streamId = args.getString(ARG_STREAM_ID, "");
        userView = (UserView) args.getSerializable(ARG_USER);
        applicant = args.getBoolean(ARG_GUESTCALL_APPLICANT, false);
        timeInfo = (ServerTime) args.getSerializable(ARG_GUESTCALL_TIMEINFO);
        // 初期化
        TimeOver = false;
        // These flags are reset on every view creation, so a recreated view starts a fresh window
        // unless server time overrides it.
        serverFinish = true;
        permissionDenied = false;
        remainTime = DURATION;
        // viewを表示
        bindView();
        // 注意待ち時間を設定(現時点のサーバとの時間差も計算に含める）
        startTimer();

        return rootView;
    }

    /**
     * Server times, when present, replace the local window: offset is local now minus server now,
     * and remainTime becomes end minus start. E.g. local 10,000, server current 9,000, start 8,000
     * and end 58,000 give offset 1,000 and remainTime 50,000.
     */
    private void startTimer() {
        long offset = 0L;
        long start = System.currentTimeMillis();
        long end = start + DURATION;
        if (timeInfo != null) {
            long current = timeInfo.getCurrentTime();
            offset = start - current;
            start = timeInfo.getStartTime();
            end = timeInfo.getEndTime();
            remainTime = end - start;
        }
        timeUpdater.setTimes(start, end, offset);
        timeUpdater.listener = this;
        timeUpdater.start();
    }

    /**
     * An invitation shows the other user's large image with the invited texts and returns. An
     * accepted request shows both users' small images and a title built from the other user's
     * name.
     */
    private void bindView() {
        if (!isApplied()) {
            acceptedProfileContainer.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            ImageSize.ProfileM.loadWithDefaults(profileImage, userView.getProfileImageUrl(), true);

            titleText.setText(R.string.liveglobal_invitepopup_title_invited);
            descriptionText.setText(R.string.liveglobal_invitepopup_desc_invited);
            return;
        }

        //申し込みの場合

        acceptedProfileContainer.setVisibility(View.VISIBLE);
        profileImage.setVisibility(View.GONE);

        String myImg = LineCastApp.getSession().getProfileImageUrl();
        ImageSize.ProfileS.loadWithDefaults(myProfileImage, myImg, true);
        ImageSize.ProfileS.loadWithDefaults(otherProfileImage, userView.getProfileImageUrl(), true);

        titleText.setText(getString(R.string.liveglobal_invitepopup_desc_requestaccepted, ViewLayoutUtils.wrapLtr(userView.getName())));
        descriptionText.setText(R.string.liveglobal_invitepopup_desc_canceltime);
    }

    @Override
    public void onDestroyView() {
        // timer停止
        timeUpdater.stop();
        // Stopping and detaching the timer before unbinding keeps a late tick from writing to a
        // released timeText.
        timeUpdater.listener = null;

        ButterKnife.unbind(this);

        // Logs a timeout when the dialog goes away without an accept or reject while less than a
        // second remains, e.g. remainTime 800 with serverFinish still true.
        if (serverFinish && remainTime < 1000) {
            //Timeオーバーの場合、Log保存する
            String action = isApplied() ? "GuestCallAcceptPopup_Click" : "GuestCallInvitationPopup_Click";
            String result = "TimeOver";

            EventBus.getDefault().post(new AnalyticsEvent(action, result, null));
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Turns off dimming behind the dialog and makes the window fill the screen.
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @OnClick(R.id.btn_reject)
    void onReject() {
        Logger.log(TAG, "onReject");
        // Cleared first so that onDestroyView does not also log a timeout.
        serverFinish = false;
        rejectGuestCall();

        // Analytics are skipped when the reject comes from a denied camera permission; the reject
        // request above is sent in every case.
        if (!isPermissionDenied()) {
            String action = isApplied() ? "GuestCallAcceptPopup_Click" : "GuestCallInvitationPopup_Click";
            String result = isTimeOver() ? "TimeOver" : "Decline";
            EventBus.getDefault().post(new AnalyticsEvent(action, result, null));

            String trackEvent = isApplied() ? "streameraccepted_reject" : "invite_reject";
            EventBus.getDefault().post(new StringValue(trackEvent));
        }
    }

    @OnClick(R.id.btn_accept)
    void onAccept() {
        Logger.log(TAG, "onAccept");

        // The permission helper decides whether accept runs; the Start analytics and track event
        // below are posted right away, before the outcome is known.
        AcceptGuestCallPermissions.requestAcceptPermission(this);

        String action = isApplied() ? "GuestCallAcceptPopup_Click" : "GuestCallInvitationPopup_Click";
        String result = "Start";

        EventBus.getDefault().post(new AnalyticsEvent(action, result, null));

        String trackEvent = isApplied() ? "streameraccepted_accept" : "invite_accept";
        EventBus.getDefault().post(new StringValue(trackEvent));
    }

    /**
     * Starts the accept request; clearing serverFinish keeps onDestroyView from logging a timeout.
     */
    void accept() {
        serverFinish = false;
        acceptGuestCall();
    }

    /**
     * The flag is set before onReject so that this reject posts no analytics events.
     */
    protected void onPermissionDeniedCamera() {
        UiUtil.showToastResource(R.string.info_error_camera_off_android);
        permissionDenied = true;
        onReject();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        AcceptGuestCallPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Accept GuestCall Authenticated Api
     */
    private void acceptGuestCall() {
        if (acceptGuestcallRunning) {
            return;
        }
        acceptGuestcallRunning = true;

        final AcceptGuestcallInvitationRequest body
                = new AcceptGuestcallInvitationRequest(streamId, YukiLiveService.getVersion());
        final LifecycleObservedApiSubscriber<ResultContainer<GuestStreamPlayInfoView>> cb
                = new LifecycleObservedApiSubscriber<ResultContainer<GuestStreamPlayInfoView>>(this) {
            @Override public void onResult(ResultContainer<GuestStreamPlayInfoView> stringResultContainer) {
                // Success posts an ACCEPT result with the server's play info, then closes.
                EventBus.getDefault().post(new GuestCallResult(
                        GuestCallResult.ResultAction.ACCEPT, stringResultContainer.getResult()));
                acceptGuestcallRunning = false;
                close();
            }

            @Override public boolean onForbidden(HeaderResponse headerResponse) {
                acceptGuestcallRunning = false;
                close();
                return super.onForbidden(headerResponse);
            }

            // Maintenance shows the message and leaves the dialog open with the guard cleared, so
            // accept can be tapped again.
            @Override public boolean onMaintenance(TertiaryApiCaller e) {
                UiUtil.showToast(e.getMessage());
                acceptGuestcallRunning = false;
                return true;
            }

            @Override
            public void handleUnhandledError(@NonNull final Throwable error) {
                // Other errors show a mapped message and close the dialog.
                UiUtil.showToastResource(ErrorMapper.messageForError(error));
                acceptGuestcallRunning = false;
                close();
            }
        };
        AuthRequestManager.getInstance()
                .requestWithRefresh(
                        LineCastApp.getService(P7GuestStreamApi.class)
                                .acceptInvitation(body),
                        cb, false);
    }

    /**
     * Reject GuestCall Api
     */
    private void rejectGuestCall() {
        final InvitationRejectRequest body
                = new InvitationRejectRequest("NONE", streamId);
        final LifecycleObservedApiSubscriber<ResultContainer> cb
                = new LifecycleObservedApiSubscriber<ResultContainer>(this) {
            // Only a successful reply posts REJECT and closes; other outcomes are left to the base
            // subscriber's handling.
            @Override public void onResult(ResultContainer r) {
                EventBus.getDefault().post(new GuestCallResult(
                        GuestCallResult.ResultAction.REJECT, null));
                close();
            }
        };
        GuestStreamService.rejectInvitation(body, cb);
    }

    private boolean isApplied() {
        return applicant;
    }

    private boolean isTimeOver() {
        return TimeOver;
    }

    private boolean isServerFinish() {
        return serverFinish;
    }

    private boolean isPermissionDenied() {
        return permissionDenied;
    }

    /**
     * dismissAllowingStateLoss lets the dialog close even after the host has saved its state.
     */
    public void close() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onUpdateTime(final TimeUpdater t, final long passedTime, final long remainTime) {
        this.remainTime = remainTime;
        // Half a second is added before both display and the expiry test, so expiry fires once
        // remainTime reaches -500; e.g. remainTime -500 gives millis 0, which stops the timer and
        // rejects.
        long millis = remainTime + 500;
        timeText.setText(TimeFormatUtils.formatDuration(millis));
        if (millis <= 0L) {
            // TimeOver、もう応答できない
            t.stop();
            // TimeOver is set before onReject so the reject is reported as TimeOver.
            TimeOver = true;
            onReject();
        }
    }

    /**
     * Event posted on EventBus for the host: action ACCEPT carries the server play info, and
     * REJECT carries null. The private constructor makes this fragment the only creator.
     */
    public static final class GuestCallResult {
        public static final class ResultAction {
            public static final int ACCEPT = 1;
            public static final int REJECT = 2;

            protected ResultAction() {
            }
        }

        public final int action;
        @Nullable public final GuestStreamPlayInfoView playInfo;

        private GuestCallResult(final int action, @Nullable GuestStreamPlayInfoView playInfo) {
            this.action = action;
            this.playInfo = playInfo;
        }
    }
}
