/*
 * Drives a follow checkbox for one user id: it sends follow or unfollow requests and sets the
 * box's checked state, enabled state and label. The view is held weakly, and each action first
 * checks that it hasn't been collected. Successful requests store the flag in the data store and
 * post a FollowStatusEvent on the default EventBus. Controllers for the same user id, the sender
 * included, apply that event through onFollowingEvent. The controller is registered on the bus
 * only while its view is attached to a window. Buttons are disabled during a request or confirm
 * dialog and re-enabled by updateState.
 */
package com.linecorp.linecast.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.BaseContextSubscriber;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;

public final class FollowButtonController {
    /**
     * Cleared once the view is garbage-collected; every public action returns early then.
     */
    @NonNull
    final WeakReference<FollowCheckBox> viewRef;
    final String userId;
    private ViewStateListener viewStateListener = null;

    public FollowButtonController(@NonNull FollowCheckBox view,
                                  String userId) {
        this.viewRef = new WeakReference<>(view);
        this.userId = userId;

        // An already-attached view gets no attach callback, so registration happens here.
        if (ViewCompat.isAttachedToWindow(view)) {
            EventBus.getDefault().register(this);
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // EventBus rejects registering the same subscriber twice, so it checks first.
                if (!EventBus.getDefault().isRegistered(FollowButtonController.this)) {
                    EventBus.getDefault().register(FollowButtonController.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(FollowButtonController.this);
            }
        });
    }

    /**
     * Sends only a follow request, through P7UserService.follow2; it never unfollows. A logged-out
     * user gets the login popup and a blocked user a toast, and in both cases the box is forced
     * back to unchecked. Results use the non-channel labels.
     */
    public void toggleFollow() {
        if (!isViewAttached()) {
            return;
        }
        final View button = viewRef.get();
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(button.getContext());
            if (button instanceof CheckBox) {
                ((CheckBox) button).setChecked(false);
                notifyViewState(false);
            }
            return;
        }
        if (ViewerBlockListManager.getInstance().isBlocked(userId)) {
            LineCastApp.getConfig().show(
                    button.getResources().getString(R.string.linelivede_userprofile_toast_cannotfollowblocked),
                    Toast.LENGTH_SHORT,
                    -1);
            if (button instanceof CheckBox) {
                ((CheckBox) button).setChecked(false);
                notifyViewState(false);
            }
            return;
        }
        // Stays disabled until a callback's updateState re-enables it, so repeated taps don't send
        // more requests.
        button.setEnabled(false);

        P7UserService.follow2(userId, new BaseContextSubscriber(button.getContext()) {
            @Override
            public boolean onAccepted() {
                applyFollowResult();
                return true;
            }

            // The server refused, so revert to unfollowed and show its message.
            @Override
            public boolean onForbidden(HeaderResponse response) {
                updateState(false, false);
                UiUtil.showInformWithCallbacks((Context) button.getContext(), response.getMessage(),
                        (Runnable) null, (Runnable) null);
                return true;
            }

            @Override
            public void handleUnhandledError(Throwable error) {
                super.handleUnhandledError(error);
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(error), Toast.LENGTH_SHORT);
                updateState(false, false);
            }

            // No response is shown as followed, but the data store and other controllers are not
            // updated.
            @Override
            public boolean onNoResponse() {
                updateState(true, false);
                return true;
            }

            private void applyFollowResult() {
                updateState(true, false);
                LineCastApp.getDataStore().setFlag(userId, true);
                EventBus.getDefault().post(new FollowStatusEvent(userId, true, false));
            }

            @Override
            public void onSuccess(Object o) {
                applyFollowResult();
            }
        });
    }

    /**
     * Channel variant of following, using ChannelService2 and the channel labels; unlike
     * toggleFollow it does no block-list check and does not disable the button.
     */
    public void follow() {
        if (!isViewAttached()) {
            return;
        }
        requestFollow();
    }

    /**
     * Asks for confirmation before unfollowing through P7UserService.unFollow2, using the
     * non-channel labels.
     */
    public void unfollow() {
        if (!isViewAttached()) {
            return;
        }
        // updateState enables the view, so the setEnabled(false) below must come after it to keep
        // the box disabled while the dialog is open.
        updateState(true, false);

        final View button = viewRef.get();

        button.setEnabled(false);
        UiUtil.showButtonDialog(
                button.getContext(),
                button.getResources().getString(R.string.channel_alert_unfollow),
                new LabeledRunnable(button.getResources().getString(R.string.common_yes)) {
                    @Override
                    public void run() {
                        // The dialog may outlive the view, so the reference is checked again when
                        // Yes is pressed.
                        if (!isViewAttached()) {
                            return;
                        }
                        final View button = viewRef.get();

                        P7UserService.unFollow2(userId, new BaseContextSubscriber(button.getContext()) {
                            @Override
                            public boolean onAccepted() {
                                applyUnfollowResult();
                                return true;
                            }

                            // A failure leaves the box showing following.
                            @Override
                            public void handleUnhandledError(Throwable error) {
                                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(error), Toast.LENGTH_SHORT);
                                updateState(true, false);
                            }

                            @Override
                            public boolean onForbidden(HeaderResponse response) {
                                updateState(true, false);
                                return super.onForbidden(response);
                            }

                            private void applyUnfollowResult() {
                                updateState(false, false);
                                LineCastApp.getDataStore().setFlag(userId, false);
                                EventBus.getDefault().post(new FollowStatusEvent(userId, false, false));
                            }

                            @Override
                            public void onSuccess(Object o) {
                                applyUnfollowResult();
                            }
                        });
                    }
                },
                new LabeledRunnable(button.getResources().getString(R.string.common_no)) {
                    @Override
                    public void run() {
                        // Choosing No keeps the follow and re-enables the box.
                        updateState(true, false);
                    }
                });
    }

    /**
     * Same confirmation flow as unfollow, but with a different prompt, ChannelService2.unfollow
     * and the channel labels.
     */
    public void unfollowWithConfirm() {
        if (!isViewAttached()) {
            return;
        }
        updateState(true, true);
        final View button = viewRef.get();

        button.setEnabled(false);
        UiUtil.showButtonDialog(
                button.getContext(),
                button.getResources().getString(R.string.liveglobal_channelunfollowpopup_desc_confirmunfollow),
                new LabeledRunnable(button.getResources().getString(R.string.common_yes)) {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        View button = viewRef.get();

                        ChannelService2.unfollow(userId, new BaseContextSubscriber(button.getContext()) {
                            @Override
                            public boolean onAccepted() {
                                applyUnfollowResult();
                                return true;
                            }

                            @Override
                            public void handleUnhandledError(Throwable error) {
                                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(error), Toast.LENGTH_SHORT);
                                updateState(true, true);
                            }

                            @Override
                            public boolean onForbidden(HeaderResponse response) {
                                updateState(true, true);
                                return super.onForbidden(response);
                            }

                            private void applyUnfollowResult() {
                                updateState(false, true);
                                EventBus.getDefault().post(new FollowStatusEvent(userId, false, true));
                                LineCastApp.getDataStore().setFlag(userId, false);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                applyUnfollowResult();
                            }
                        });
                    }
                }, new LabeledRunnable(button.getResources().getString(R.string.common_no)) {
                    @Override
                    public void run() {
                        updateState(true, true);
                    }
                });
    }

    /**
     * Reads the view without a null check; follow() checks it before calling.
     */
    private void requestFollow() {
        final View button = viewRef.get();
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(button.getContext());
            if (button instanceof CheckBox) {
                ((CheckBox) button).setChecked(false);
                notifyViewState(false);
            }
            return;
        }

        ChannelService2.follow(userId, new BaseContextSubscriber(button.getContext()) {
            @Override
            public boolean onAccepted() {
                applyFollowResult();
                return true;
            }

            @Override
            public boolean onForbidden(HeaderResponse response) {
                updateState(false, true);
                UiUtil.showInformWithCallbacks((Context) button.getContext(), response.getMessage(),
                        (Runnable) null, (Runnable) null);
                return true;
            }

            @Override
            public void handleUnhandledError(Throwable error) {
                super.handleUnhandledError(error);
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(error), Toast.LENGTH_SHORT);
                updateState(false, true);
            }

            @Override
            public boolean onNoResponse() {
                updateState(true, true);
                return true;
            }

            private void applyFollowResult() {
                updateState(true, true);
                EventBus.getDefault().post(new FollowStatusEvent(userId, true, true));
                LineCastApp.getDataStore().setFlag(userId, true);
            }

            @Override
            public void onSuccess(Object o) {
                applyFollowResult();
            }
        });
    }

    /**
     * Re-enables and shows the view, sets the checked state, notifies the ViewStateListener, then
     * relabels. Text is replaced only if the box already has text, so an empty label stays empty.
     * The two flags pick one of four strings, e.g. following with showChannelText true gives the
     * channel following string.
     */
    final void updateState(boolean isFollowing, boolean showChannelText) {
        if (!isViewAttached()) {
            return;
        }
        final View view = viewRef.get();
        view.setEnabled(true);
        view.setVisibility(View.VISIBLE);
        // The cast requires the referenced view to be a CheckBox.
        final CheckBox checkBox = ((CheckBox) view);

        checkBox.setChecked(isFollowing);
        notifyViewState(isFollowing);
        if (!TextUtils.isEmpty(checkBox.getText())) {
            if (isFollowing) {
                if (showChannelText) {
                    checkBox.setText(view.getResources()
                            .getString(R.string.liveglobal_channelprofile_button_following));
                    return;
                }
                checkBox.setText(
                        view.getResources()
                                .getString(R.string.following_btn));
                return;
            }
            if (showChannelText) {
                checkBox.setText(view.getResources()
                        .getString(R.string.liveglobal_channelprofile_button_follow));
                return;
            }
            checkBox.setText(view
                    .getResources()
                    .getString(R.string.follow_btn));
        }
    }

    /**
     * Checks only that the weak reference is not cleared, not whether the view is attached to a
     * window.
     */
    final boolean isViewAttached() {
        return viewRef.get() != null;
    }

    /**
     * Applies follow changes posted by any controller, this one included, for the same user id.
     */
    @Subscribe
    public void onFollowingEvent(FollowStatusEvent event) {
        if (!userId.equals(event.getTargetId())) {
            return;
        }
        if (viewRef != null) {
            FollowCheckBox followCheckBox = viewRef.get();
            // The event matches this controller's id, but it is ignored when the box now carries a
            // different non-empty user id, compared case-insensitively.
            if (followCheckBox != null
                    && !TextUtils.isEmpty(followCheckBox.getUserId())
                    && !followCheckBox.getUserId().equalsIgnoreCase(event.getTargetId())) {
                // the view now belongs to another user
                return;
            }
        }
        updateState(event.getFollowing(), event.getChannel());
    }

    /**
     * A null argument is ignored, so an existing listener cannot be cleared through this setter.
     */
    public void setViewStateListener(ViewStateListener viewStateListener) {
        if (viewStateListener != null) {
            this.viewStateListener = viewStateListener;
        }
    }

    private void notifyViewState(boolean isFollowing) {
        if (viewStateListener != null) {
            viewStateListener.setViewStates(isFollowing);
        }
    }

    /**
     * Receives the checked state each time the controller changes it.
     */
    public interface ViewStateListener {
        void setViewStates(boolean isFollowing);
    }
}
