/*
 * Shows an animated banner announcing the top-ranked fan and passes that user on to chat.
 * onTopOneChange receives fan ranking updates and filters them. It then lazily inflates the banner
 * from a ViewStub, fills in the profile, message and name, and plays a slide-in, drift and
 * slide-out sequence. Finally it asks the TopOneSender to deliver a topOneActiveUser payload to
 * the chat connection's listener. Updates are ignored until select has been called, and a repeat
 * of the current user is dropped. onResume and onPause hand this object to bus.a and bus.c
 * respectively.
 */
package com.linecorp.linecast.ui.common.component;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ChatConnectionManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.MessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.linecast.util.NumberFormatter;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.linecast.widget.CenteredImageSpan;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class TopOneToast {

    private final EventBus bus;

    private final ViewStub stub;

    /**
     * Holds the last non-null streamId from an update. It is passed to getProfileImageUrl when the
     * banner is filled and persists across updates.
     */
    private String message = "";

    public ViewGroup container;

    ImageView bgView;

    private FrameThumbnail profileView;

    private TextView fanMessageView;

    private TextView nameView;

    /**
     * Gate for onTopOneChange; only select sets it, and nothing here clears it.
     */
    public boolean selected = false;

    /**
     * Requested visibility, kept so that it can be applied when container is first inflated.
     */
    private boolean visible = true;

    /**
     * User from the last update that got past the selection and null checks, used to drop repeats.
     */
    public User user;

    private final TopOneSender listener;

    private CenteredImageSpan badgeSpan;

    private AnimatorSet animatorSet;

    public TopOneToast(EventBus bus, ViewStub stub, TopOneSender listener) {
        this.bus = bus;
        this.stub = stub;
        this.listener = listener;

        // Renders the badge drawable once into a bitmap of dpToPx(10) by dpToPx(8) pixels; the
        // resulting span is reused for every banner.
        Drawable drawable = LineCastApp.getInstance().getResources().getDrawable(R.drawable.img_player_toast_top1_ruby);
        Bitmap b = Bitmap.createBitmap(DialogHelper.dpToPx(10), DialogHelper.dpToPx(8), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        drawable.setBounds(0, 0, b.getWidth(), b.getHeight());
        drawable.draw(canvas);
        badgeSpan = new CenteredImageSpan(LineCastApp.getInstance(), b);
    }

    /**
     * Subclasses supply the chat connection. appendTopOneMessage turns a user and score into a
     * message and hands it to that connection's listener.
     */
    public abstract static class TopOneSender {

        public final void appendTopOneMessage(User user, long score) {

            ChatConnectionManager connection = getConnection();
            // Nothing is sent when there is no connection or no user, or when the connection has
            // no listener.
            if (connection == null) {
                return;
            }

            AppLogger.debug("ChatConnectionManager", "appendTopOneMessage user " + user);
            if (user == null) {
                return;
            }

            // Only room, sender and score carry data. Key and message are empty, sentAt is 0 and
            // both flying-message flags are off.
            MessageData data = new MessageData();
            data.setKey("");
            data.setMessage("");
            data.setRoomId(connection.chatRoomId);
            data.setSender(user);
            data.setSentAt(0L);
            data.setFlyingMessage(false);
            data.setPlayFlyingMessage(false);
            data.setScore(score);

            if (connection.getListener() != null) {
                connection.getListener().onReceivedPayload(connection, new Payload<>(PayloadType.topOneActiveUser, data));
            }
        }

        protected abstract ChatConnectionManager getConnection();
    }

    /**
     * Hides by moving the container a full screen height down rather than changing its visibility;
     * the horizontal translation used by the banner animation is left untouched.
     */
    public final void setVisible(boolean visible) {
        int screenHeight = DisplayUtils.getScreenHeight();

        this.visible = visible;
        if (container != null) {
            if (visible) {
                container.setTranslationY(0);
            } else {
                container.setTranslationY(screenHeight);
            }
        }
    }

    public final void onResume() {
        AppLogger.debug("TopOneToast", "onResume " + this);
        bus.register(this);
    }

    public final void onPause() {
        AppLogger.debug("TopOneToast", "onPause " + this);
        bus.unregister(this);
    }

    public final void select() {
        AppLogger.debug("TopOneToast", "select " + this);
        selected = true;
    }

    @Subscribe
    public final void onTopOneChange(ActiveViewerManager.TopViewerEvent data) {
        AppLogger.debug("TopOneToast", "onTopOneChange " + data);
        AppLogger.debug("TopOneToast", "onTopOneChange selected " + selected);
        if (!selected) {
            return;
        }

        final User user;
        final long score;
        if (data == null || data.user == null) {
            return;
        }

        user = data.user;
        // The event's score is what the banner shows and sends as the score.
        score = data.score;

        // Drops an update for the same hashed id as the current user, so the same user shows the
        // banner only once in a row. A null id on the current user never matches.
        if (this.user != null) {
            if (this.user.getHashedId() != null && this.user.getHashedId().equals(user.getHashedId())) {
                return;
            }
        }

        // The user is recorded before the block, visible and first-rank checks. An update rejected
        // below therefore still makes a later update for the same user count as a repeat.
        this.user = user;

        if (data.streamId != null) {
            message = data.streamId;
        }
        if (ViewerBlockListManager.getInstance().isBlocked(String.valueOf(this.user.getHashedId()))) {
            return;
        }

        if (!data.active) {
            return;
        }

        // Initial events show nothing and are not sent to the listener.
        if (data.initial) {
            return;
        }

        if (user == null) {
            return;
        }

        // A ViewStub can be inflated only once, so the inflated container is kept and the stored
        // visibility is applied to it.
        if (container == null) {
            container = (ViewGroup) stub.inflate();
            setVisible(visible);
        }

        if (container != null) {
            // Child views are looked up once, after the first inflation, keyed on profileView
            // still being null.
            if (profileView == null) {
                profileView = container.findViewById(R.id.user_profile_view);
                bgView = container.findViewById(R.id.bg_view);
                fanMessageView = container.findViewById(R.id.fan_message_view);
                nameView = container.findViewById(R.id.user_name_view);
            }
            // The profile image path is also written back onto the User object from the update,
            // not only used for binding.
            user.setProfileImagePath(user.getProfileImageUrl(message));

            profileView.showFrameModel(FrameThumbnail.FrameSize.MEDIUM, ImageSize.ProfileS, user.getProfileImageUrl(message), UserExtensionKt.getFrameViewModel(user));
            String str = fanMessageView.getResources().getString(R.string.liveglobal_stream_desc_congratsnum1fan) + "  $ " + NumberFormatter.format(score);

            // the "$" placeholder is replaced by the badge bitmap
            SpannableString spannableString = new SpannableString(str);
            // The appended $ is always present, but indexOf takes the first one, so a $ inside the
            // resource string would receive the badge instead.
            spannableString.setSpan(badgeSpan, str.indexOf("$"), str.indexOf("$") + 1, 1);
            fanMessageView.setText(spannableString);
            nameView.setText(user.getDisplayName());

            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }
            container.setVisibility(View.VISIBLE);
            if (container != null) {
                // Without a parent there is no width to slide across, so the banner is made
                // visible but not animated.
                View parent = (View) container.getParent();
                if (parent != null) {
                    // slide in, drift slowly, then slide out on the other side
                    ObjectAnimator appearAnim = null;
                    ObjectAnimator durationAnim = null;
                    ObjectAnimator disappearAnim = null;
                    // In left-to-right layouts the banner enters from x equal to the parent width,
                    // drifts from dpToPx(63) to dpToPx(53), then leaves to minus the parent width.
                    // Right-to-left uses the same values with the signs flipped.
                    if (ViewUtils.isLayoutRtl(parent)) {
                        appearAnim = ObjectAnimator.ofFloat(container, "translationX", -parent.getWidth(), -DialogHelper.dpToPx(63));
                        durationAnim = ObjectAnimator.ofFloat(container, "translationX", -DialogHelper.dpToPx(63), -DialogHelper.dpToPx(53));
                        disappearAnim = ObjectAnimator.ofFloat(container, "translationX", -DialogHelper.dpToPx(53), parent.getWidth());
                    } else {
                        appearAnim = ObjectAnimator.ofFloat(container, "translationX", parent.getWidth(), DialogHelper.dpToPx(63));
                        durationAnim = ObjectAnimator.ofFloat(container, "translationX", DialogHelper.dpToPx(63), DialogHelper.dpToPx(53));
                        disappearAnim = ObjectAnimator.ofFloat(container, "translationX", DialogHelper.dpToPx(53), -parent.getWidth());
                    }
                    // The phases run 700, 4600 and 700 ms, so each banner lasts about 6 seconds.
                    appearAnim.setDuration(700);
                    durationAnim.setDuration(4600);
                    disappearAnim.setDuration(700);

                    appearAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (bgView != null) {
                                // bg_view must hold an AnimationDrawable, or this cast throws. Its
                                // frames start when the slide-in ends or is cancelled, so they
                                // play during the drift phase.
                                AnimationDrawable d = (AnimationDrawable) bgView.getDrawable();
                                if (d != null && !d.isRunning()) {
                                    d.start();
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if (bgView != null) {
                                AnimationDrawable d = (AnimationDrawable) bgView.getDrawable();
                                if (d != null && !d.isRunning()) {
                                    d.start();
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    durationAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (bgView != null) {
                                // Stops the background frames once the drift ends or is cancelled,
                                // before the slide-out.
                                AnimationDrawable d = (AnimationDrawable) bgView.getDrawable();
                                if (d != null && d.isRunning()) {
                                    d.stop();
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if (bgView != null) {
                                AnimationDrawable d = (AnimationDrawable) bgView.getDrawable();
                                if (d != null && d.isRunning()) {
                                    d.stop();
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                    disappearAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (container != null) {
                                // Resets the translation and hides the container so that the next
                                // update starts from a clean state.
                                container.setTranslationX(0);
                                container.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if (container != null) {
                                container.setTranslationX(0);
                                container.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                    AnimatorSet set = new AnimatorSet();
                    // playSequentially starts each phase when the previous one ends.
                    set.playSequentially(appearAnim, durationAnim, disappearAnim);

                    animatorSet = set;
                    set.start();
                }
            }
        }

        // Reached for every update that got past the filters, whether or not the banner animated.
        if (listener != null) {
            listener.appendTopOneMessage(user, score);
        }
    }
}
