/*
 * Shared base for profile pop-ups. Once the activity exists, it sizes and dims the dialog window
 * and announces the opening on the default EventBus. It also sends follow and unfollow requests.
 * When a request succeeds, it posts a sticky FollowStatusEvent, shows a toast, calls the matching
 * subclass hook, and then schedules the dialog to close after 800 ms. A single Handler and
 * Runnable pair does the scheduling, so a pending close can be replaced or cancelled, and
 * onDestroy drops any close that has not yet run.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.DialogFragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.callback.BaseContextSubscriber;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ScreenOrientationUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseProfileDialogFragment extends DialogFragment {
    private static final String GA_EVENT_LABEL_FOLLOW = "Follow";
    private static final String GA_EVENT_LABEL_UNFOLLOW = "Unfollow";

    /**
     * Created at field initialization, so it uses the Looper of the thread that constructs the
     * fragment. The same instance both posts and removes the close runnable, which is what lets
     * removeCallbacks find it.
     */
    private Handler closeDialogHandler = new Handler();
    /**
     * One shared Runnable makes deduplication by identity possible. dismissAllowingStateLoss does
     * not throw if the delay ends after the fragment's state was saved.
     */
    private Runnable closeDialogRunnable = new Runnable() {
        @Override
        public final void run() {
            BaseProfileDialogFragment.this.dismissAllowingStateLoss();
        }
    };

    protected boolean isLoadingManageData = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() must already exist here, which relies on onCreateDialog having built it. The
        // edits to these attributes only reach the window through the setAttributes call below.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.dimAmount = 0.2f;
        // In portrait the pop-up spans the full screen width. In landscape it is a fixed 360 dp,
        // converted to pixels by DisplayUtil.
        params.width = ScreenOrientationUtils.isPortrait(getActivity()) ? DisplayUtil.getScreenWidth() : DisplayUtil.dpToPx(360.0f);
        getDialog().getWindow().setAttributes(params);
        // This is a plain post, not a sticky one, so only subscribers registered at this moment
        // receive OPENED.
        EventBus.getDefault().post(new ProfileEvent(ProfileEvent.EventType.OPENED));
    }

    protected void startFadeInAnimation(View rootView) {
        rootView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_enter));
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * userId is captured by the anonymous subscriber. Server errors show the message mapped by
     * ErrorMapper as a toast. A forbidden response shows the server's own message in an inform
     * dialog.
     */
    protected void follow(String userId) {
        P7UserService.follow2(userId, new BaseContextSubscriber(getContext()) {
            @Override
            public final boolean onServerError(ApiException exception) {
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(exception), 0);
                return true;
            }

            @Override
            public final boolean onForbidden(HeaderResponse response) {
                UiUtil.showInformWithCallbacks(getContext(), response.getMessage(), null, null);
                return true;
            }

            @Override
            public final void onSuccess(Object data) {
                // Sticky, so subscribers that register later still get the newest follow state.
                // The second argument is true here and false in unfollow.
                EventBus.getDefault().postSticky(new FollowStatusEvent(userId, true, false));
                LineCastApp.getConfig().showRes(R.string.profilepopup_follow_toast, 0);
                // The hook runs before the close is scheduled, so a subclass can update its button
                // during the 800 ms the pop-up stays open.
                BaseProfileDialogFragment.this.followSuccess();
                BaseProfileDialogFragment.this.delayedCloseDialog();
            }
        });
    }

    protected void unfollow(String userId) {
        // Same flow as follow, but with no onForbidden override. A forbidden answer is therefore
        // left to BaseContextSubscriber's own handling.
        P7UserService.unFollow2(userId, new BaseContextSubscriber(getContext()) {
            @Override
            public final boolean onServerError(ApiException exception) {
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(exception), 0);
                return true;
            }

            @Override
            public final void onSuccess(Object data) {
                EventBus.getDefault().postSticky(new FollowStatusEvent(userId, false, false));
                LineCastApp.getConfig().showRes(R.string.profilepopup_unfollow_toast, 0);
                BaseProfileDialogFragment.this.unFollowSuccess();
                BaseProfileDialogFragment.this.delayedCloseDialog();
            }
        });
    }

    /**
     * An earlier pending close is removed first. Two quick successes then close the dialog once,
     * 800 ms after the later one.
     */
    private void delayedCloseDialog() {
        closeDialogHandler.removeCallbacks(closeDialogRunnable);
        closeDialogHandler.postDelayed(closeDialogRunnable, 800);
    }

    @Override
    public void onDestroy() {
        // Removes a pending close so dismissAllowingStateLoss does not run after the fragment is
        // destroyed.
        closeDialogHandler.removeCallbacks(closeDialogRunnable);
        super.onDestroy();
    }

    /**
     * Empty by default. Subclasses override it to react after the follow request succeeds and
     * before the delayed close.
     */
    protected void followSuccess() {

    };

    protected void unFollowSuccess() {

    };

    protected abstract String getTrackingScreenName();

    /**
     * The event carries an int type, and OPENED (1) is the only type defined. The constructor is
     * protected, so it can only be built from this package or from subclasses.
     */
    public static final class ProfileEvent {
        public int type;

        protected ProfileEvent(int type) {
            this.type = type;
        }

        public static final class EventType {
            public static final int OPENED = 1;
            private static final int[] VALUES;

            static {
                VALUES = new int[]{OPENED};
            }

            protected EventType() {}
        }
    }
}
