/*
 * Shows one animated gift banner at a time, working through a queue of chat gift payloads.
 * playAnimation must come first: it binds the views of the row to this item. playPayloads then
 * fills in the sender text, the gift icon and the click area, and adopts the caller's list as the
 * queue. It then fades the row in, or shows it at once on low-quality devices, and calls
 * showNextGift. showNextGift plays the APNG of the head gift, or waits three seconds when there is
 * none. Each finish shows the next gift until the queue is empty, and then startExitAnimation
 * fades the row out and hides it. The showing and exited flags expose this state through isBusy
 * and canAccept, and cancelAll or clearAll stop every timer and animator.
 */
package com.linecorp.linecast.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.GiftViewBase;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.events.AnimationPhase;
import com.linecorp.linecast.events.GiftAnimationEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.DeviceUtils;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;

import org.greenrobot.eventbus.EventBus;

/**
 * Manage a big gift message item. i.e. item with animation
 */

public class BigGiftMessageItem implements GiftMessageItem {

    private static final String TAG = "BigGiftMessageItem";

    /**
     * Read only in playPayloads; when null the sender's rank counts as 0, so the ranking icon is
     * hidden.
     */
    private ActiveViewerManager rankingSource;
    private Animator enterAnimator;
    private AnimatorSet exitAnimator;
    /**
     * Called with the first payload of the batch when the click area is tapped; may be null, in
     * which case taps do nothing.
     */
    OnGiftClickListener listener;
    private Timer queueTimer;
    /**
     * This is the very list passed to playPayloads, not a copy, so removeFirst and clear here also
     * change the caller's list.
     */
    LinkedList<Payload<GiftDataBase>> messageQueue;

    @Bind(R.id.click_area) View clickArea;
    @Bind(R.id.player_chat_gift_bg) View playerChatGiftBg;
    @Bind(R.id.receiver_message) TextView reveiverName;
    @Bind(R.id.gift_small_icon) ImageView giftIcon;
    @Bind(R.id.gift_message_user_icon_container) FrameThumbnail userIconContainer;
    @Bind(R.id.gift_animation) ImageView giftAnimationView;

    /**
     * Passed to User.getProfileImageUrl to build the sender's avatar URL.
     */
    private String profileSource = "";

    /**
     * Set true when showNextGift starts a gift and false once the last one finishes or everything
     * is cancelled; isBusy reports it.
     */
    boolean showing;
    /**
     * True only between the last gift finishing and the exit fade ending, so canAccept is true
     * just during that fade-out window.
     */
    boolean exited;

    /**
     * Three-second fallback timer for a gift without APNG; it is cancelled when a later APNG loads
     * or the next non-APNG gift starts, so a stale timer cannot finish twice.
     */
    Timer displayTimer;

    /**
     * Most recently loaded gift; the finish step reads it when its posted runnable runs, to report
     * the displayed item id.
     */
    GiftViewBase gift;

    private View itemView;
    private CoroutineScope scope;
    /**
     * The finish step can run on a Timer thread, so work that touches views is posted to the main
     * thread through this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final boolean isBusy() {
        return showing;
    }

    @Override
    public final boolean canAccept() {
        return exited;
    }


    @Override
    public final void setUserId(String userId) {
        profileSource = userId;
    }

    @Override
    public final void setActiveViewerManager(ActiveViewerManager viewerManager) {
        rankingSource = viewerManager;
    }

    @Override
    public final void setAnimationListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    /**
     * No animation starts here: the method stores the row and the coroutine scope, binds the
     * fields, and resets the gift manager's display counts. It must run before playPayloads, which
     * dereferences the bound views.
     */
    @Override
    public final void playAnimation(View itemView, CoroutineScope scope) {
        this.itemView = itemView;
        this.scope = scope;
        ButterKnife.bind(this, itemView);
        LineCastApp.getGiftManager().clearDisplayCounts();
    }

    /**
     * After this the view fields are null, so isViewDetached is true and hideGift and
     * startExitAnimation return early until playAnimation binds again.
     */
    @Override
    public final void cancelAll() {
        cancelAnimations();
        ButterKnife.unbind(this);
        itemView = null;
        scope = null;
        giftAnimationView = null;
        rankingSource = null;
    }

    /**
     * Unlike cancelAll, the views stay bound, so the same item can show a new batch afterwards.
     */
    @Override
    public final void clearAll() {
        cancelAnimations();
        hideGift();
    }

    /**
     * Does nothing once detached; otherwise it hides both views and stops the APNG playback in
     * giftAnimationView.
     */
    final void hideGift() {
        if (isViewDetached()) {
            return;
        }

        giftAnimationView.setVisibility(View.INVISIBLE);
        itemView.setVisibility(View.INVISIBLE);
        releaseView();
    }

    private void releaseView() {
        ApngHelper.stopView(giftAnimationView);
    }

    private boolean isViewDetached() {
        return itemView == null || giftAnimationView == null;
    }

    /**
     * Shows the head of the queue. It is removed from the queue once its animation has loaded, or
     * at once when there is no APNG. The finish step runs once the queue is empty; until then each
     * finish shows the next gift.
     */
    private void showNextGift() {
        // On a null or empty queue nothing is shown and showing keeps its current value.
        if (messageQueue == null || messageQueue.size() == 0) {
            return;
        }

        // The head stays in the queue here; it is removed only by removeFirstItem, once its APNG
        // has loaded or straight away when there is none.
        gift = LineCastApp.getGiftManager()
                .loadGift(itemView.getContext(), messageQueue.getFirst().getData().getItemId());
        showing = true;

        giftAnimationView.setAlpha(1.0f);
        giftAnimationView.setVisibility(View.VISIBLE);

        // The guard is needed because cancelAnimations may empty the queue before a pending APNG
        // load callback arrives.
        final Runnable removeFirstItem = new Runnable() {
            @Override
            public void run() {
                if (messageQueue.isEmpty()) {
                    return;
                }

                messageQueue.removeFirst();
            }
        };

        // Runs after the head has been removed, so the size it sees is the number still waiting;
        // e.g. with queue [A, B], A's finish sees 1 and shows B, and B's finish sees 0 and starts
        // the exit.
        final Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                if (messageQueue.size() == 0) {
                    if (queueTimer != null) {
                        queueTimer.cancel();
                        queueTimer = null;
                    }

                    // The exit path touches views, and this runnable may be running on the Timer
                    // thread, so the work goes through the main-thread handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showing = false;
                            exited = true;
                            startExitAnimation();
                            LineCastApp.getGiftManager().notifyDisplay(gift.getItemId());
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNextGift();
                        }
                    });
                }
            }
        };

        // The APNG path uses only the first file of the gift's APNG; any other gift takes the
        // timer branch.
        if (gift.getGiftApng() != null &&
                gift.getGiftApng().files.get(0) != null &&
                gift.getGiftApng().files.get(0).getAbsoluteFile() != null) {
            // The receiver is captured before the head is removed on load, so the START and END
            // events name the same receiver.
            final User receiver = messageQueue.getFirst().getData().getReceiver();

            ApngHelper.launchFromFile(scope, TAG, gift.getGiftApng().files.get(0)
                            .getAbsoluteFile(),
                    giftAnimationView,
                    new IApngPlayer.NoOpApngAnimationListener() {
                        @Override
                        public void onLoaded(Drawable lastFrame) {
                            // Cancelling here keeps a three-second timer from an earlier non-APNG
                            // gift from also running the finish step.
                            if (displayTimer != null) {
                                displayTimer.cancel();
                            }

                            removeFirstItem.run();

                            if (receiver != null) {
                                EventBus.getDefault().post(new GiftAnimationEvent(receiver, AnimationPhase.START));
                            }
                        }

                        @Override
                        public void onFrame(Drawable lastFrame) {
                            // The finish step and the END event are both driven by the player's
                            // onFrame callback, not by onLoaded.
                            finishRunnable.run();

                            if (receiver != null) {
                                EventBus.getDefault().post(new GiftAnimationEvent(receiver, AnimationPhase.END));
                            }
                        }
                    });
        } else {
            // Without an APNG the head is removed at once and shown for 3000 ms before the finish
            // step runs on the timer's thread.
            removeFirstItem.run();
            if (displayTimer != null) {
                displayTimer.cancel();
            }
            final Timer timer = new Timer();
            displayTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    finishRunnable.run();
                    // The timer holds a single task, so cancelling it after the task runs ends its
                    // thread.
                    timer.cancel();
                }
            }, 3000);
        }
    }

    private void startExitAnimation() {
        Logger.debug(TAG, "startExitAnimation");
        if (isViewDetached()) {
            showing = false;
            return;
        }

        // Low-quality devices skip the fade and go straight to the state the fade's end would
        // leave: hidden, flags reset and queue cleared.
        if (DeviceUtils.getDeviceLevel().isLowQuality()) {
            hideGift();
            showing = false;
            exited = false;

            if (messageQueue != null) {
                messageQueue.clear();
            }

            // Alpha is left at 0 here; playPayloads sets it back to 1 before the next show.
            itemView.setAlpha(0.0f);
            giftAnimationView.setAlpha(0f);
            return;
        }

        // The row and the animation view fade out together over 200 ms, and only onAnimationEnd
        // acts: it hides the views, resets both flags and empties the queue.
        exitAnimator = new AnimatorSet();
        exitAnimator.setDuration(200);
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                hideGift();
                showing = false;
                exited = false;

                if (messageQueue != null) {
                    messageQueue.clear();
                }
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });
        final ArrayList<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(itemView, "alpha", 1.0f, 0.0f));
        animators.add(ObjectAnimator.ofFloat(giftAnimationView, "alpha", 1.0f, 0.0f));
        exitAnimator.playTogether(animators);
        exitAnimator.start();
    }

    @Override
    public final void playPayloads(LinkedList<Payload<GiftDataBase>> items) {
        final Payload<GiftDataBase> payload = items.getFirst();
        final GiftDataBase notificationData = payload.getData();
        User user = notificationData.getSender();
        User receiver = notificationData.getReceiver();

        final int ranking = rankingSource != null ? rankingSource.getRank(user.getHashedId()) : 0;
        // Only rank 1 shows the ranking icon; every other rank, including the 0 used when there is
        // no rankingSource, hides it.
        if (ranking == 1) {
            userIconContainer.setShowRankingIcon(true);
        } else {
            userIconContainer.setShowRankingIcon(false);
        }

        userIconContainer.showFrame(FrameThumbnail.FrameSize.MEDIUM,
                                    ImageSize.ProfileM,
                                    user.getProfileImageUrl(profileSource),
                                    UserExtensionKt.getFrameViewModel(user),
                                    1);

        String userName = ViewLayoutUtils.wrapLtr(user.getDisplayName());
        // Two spaces go on the side of the name facing the message text, before the name in RTL
        // layouts and after it otherwise, before the whole string is bidi-wrapped.
        if (ViewLayoutUtils.isViewRtl(userIconContainer)) {
            userName = ViewLayoutUtils.wrapBidi("  " + userName);
        } else {
            userName = ViewLayoutUtils.wrapBidi(userName + "  ");
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(userName);
        GiftViewBase giftItem = LineCastApp.getGiftManager().getGiftView(notificationData.getItemId());

        // Message choice: a receiver with a non-empty display name gives a new line with the
        // receiver text; otherwise a known, supported gift gives its name; otherwise the generic
        // update string is used.
        if (receiver != null && !TextUtils.isEmpty(receiver.getDisplayName())) {
            builder.append("\n" + reveiverName.getContext()
                    .getString(R.string.liveglobal_audiopanelgift_desc_someonesentuseragift,
                            ViewLayoutUtils.wrapWithEmbedding(receiver.getDisplayName())));
        } else if (giftItem != null && GiftMessageAnimationManager.isSupportedGift(notificationData)) {
            String giftName = giftItem.getName();
            builder.append(reveiverName.getContext().getString(R.string.player_chat_gift_sent, giftName));
        } else {
            builder.append(reveiverName.getContext().getString(R.string.common_update));
        }

        // The split point is userName.length(), which includes the bidi marks and the two spaces,
        // so everything after the name gets the second color.
        builder.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xFFFFEA60), userName.length(),
                builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        if (giftItem != null) {
            ImageLoader.load(giftItem.getAssets().getMiniUrl().toString(), giftIcon);
        }

        reveiverName.setText(builder);

        final ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) clickArea.getLayoutParams();
        // E.g. a 72 px status bar and 55 dp at density 3 (165 px) give a top margin of 237 px.
        marginLayoutParams.topMargin = DisplayUtil.getStatusBarHeight(clickArea.getContext())
                + DisplayUtil.dpToPx(55.0f);
        // The listener captures the first payload, so a tap reports that payload even after the
        // queue has moved on to later gifts.
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onClickAnimatedGiftMessage(payload);
                }
            }
        });

        final GiftDataBase payloadData = payload.getData();

        // From here on the caller's list is the queue and is drained in place.
        messageQueue = items;
        final GiftViewBase loadedGift = LineCastApp.getGiftManager().getGiftView(payloadData.getItemId());


        // Low-quality devices show the row at full alpha right away and start the first gift
        // without the fade-in.
        if (DeviceUtils.getDeviceLevel().isLowQuality()) {
            itemView.setAlpha(1.0f);
            itemView.setVisibility(View.VISIBLE);

            LineCastApp.getGiftManager();
            payloadData.getItemId();
            payloadData.getComboCount();

            showNextGift();
            return;
        }

        // enterAnimator is created only when the gift view is known. Otherwise the animator from
        // an earlier call is reused, or a new one is made on the first call.
        if (loadedGift != null || enterAnimator == null) {
            enterAnimator = ObjectAnimator.ofFloat(itemView, "alpha", 0.0f, 1.0f);
        }
        enterAnimator.setDuration(200);
        // The first gift starts when the 200 ms fade-in begins, not when it ends; if the views
        // were detached by then, the flags are reset and nothing is shown.
        enterAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                if (isViewDetached()) {
                    showing = false;
                    exited = false;
                    return;
                }

                itemView.setAlpha(1.0f);
                itemView.setVisibility(View.VISIBLE);

                LineCastApp.getGiftManager();
                payloadData.getItemId();
                payloadData.getComboCount();

                showNextGift();
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });
        enterAnimator.start();
    }

    /**
     * Stops everything without hiding views or unbinding. Listeners are removed from enterAnimator
     * only, so it carries none into a later playPayloads; exitAnimator keeps its listener.
     */
    private void cancelAnimations() {
        if (queueTimer != null) {
            queueTimer.cancel();
        }
        if (displayTimer != null) {
            displayTimer.cancel();
            displayTimer = null;
        }
        if (enterAnimator != null) {
            enterAnimator.removeAllListeners();
            enterAnimator.cancel();
            enterAnimator.setTarget(null);
        }
        if (exitAnimator != null) {
            exitAnimator.cancel();
            exitAnimator.setTarget(null);
        }

        if (giftAnimationView != null) {
            giftAnimationView.clearAnimation();
        }

        showing = false;
        exited = false;

        // Clearing the shared queue also empties the list the caller passed to playPayloads.
        if (messageQueue != null) {
            messageQueue.clear();
        }
    }

    @Override
    public final void removeGiftItem(final String giftId) {
    }
}
