/*
 * Shows one gift as an animated card: the sender, the message, the receiver, the price, then an
 * envelope animation followed by a background animation, a fade-out and a reset. playAnimation
 * must run first to bind the views and build the enter and exit animator sets, then playPayloads
 * fills the card from the first payload and starts the envelope. Each phase ends through a
 * callback that carries the run's start time, and it acts only if that still equals
 * animationStartTime. The animating flag, the fallback timer and the shared payload list are reset
 * by cancelAnimations, which both clearAll and cancelAll call.
 */
package com.linecorp.linecast.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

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
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.live.R;

import java.io.File;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import org.greenrobot.eventbus.EventBus;

/**
 * One gift at a time: canAccept always returns false and isBusy returns the animating flag, so
 * nothing is queued while a card runs.
 */
public class CardGiftMessageItem implements GiftMessageItem {

    private static final String TAG = "CardGiftMessageItem";

    /**
     * Timer tasks run on the timer's own thread, and this handler moves their end actions to the
     * main thread, where views and animators are touched.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    @Bind(R.id.gift_message_card)
    View messageCardView;
    @Nullable
    @Bind(R.id.gift_message_user_name)
    TextView nameView;

    @Bind(R.id.gift_message_user_icon_container)
    FrameThumbnail userIconContainer;

    @Nullable
    @Bind(R.id.gift_name)
    TextView giftNameView;

    @Nullable
    @Bind(R.id.gift_message)
    TextView giftMessageView;

    @Nullable
    @Bind(R.id.gift_message_price)
    TextView giftMessagePriceView;

    @Nullable
    @Bind(R.id.gift_receiver)
    TextView giftReceiverView;

    @Bind(R.id.gift_animation)
    ImageView giftAnimationView;

    @Bind(R.id.gift_animation_envelope)
    ImageView giftAnimationEnvelopeView; // apng animation of the envelope

    @Bind(R.id.click_area)
    View clickArea;

    private View rootView;
    private CoroutineScope scope;

    private AnimatorSet enterAnimator = new AnimatorSet();
    private AnimatorSet exitAnimator = new AnimatorSet();

    /**
     * At most one fallback timer is referenced at a time; startApngAnimation replaces it and
     * cancelAnimations cancels and clears it.
     */
    Timer timer;
    OnGiftClickListener clickListener;
    /**
     * Gift view found by the current payload's item id; it supplies the price and the animation
     * files, and clearAll reports its id through notifyDisplay.
     */
    GiftViewBase gift;

    private ActiveViewerManager rankingProvider;

    /**
     * Same list object that playPayloads received; startApngAnimation reads its first entry and
     * cancelAnimations empties it.
     */
    private LinkedList<Payload<GiftDataBase>> payloads;

    private boolean animating;

    private String profileImageKey = "";

    private long animationStartTime = 0;    // identifies the current run so callbacks of older runs are skipped

    /**
     * Called when clearAll hides the card; null with the no-argument constructor or after
     * cancelAll.
     */
    private OnClearedListener listener;

    public interface OnClearedListener {
        void onCleared();
    }

    public CardGiftMessageItem(OnClearedListener listener) {
        this.listener = listener;
    }

    public CardGiftMessageItem() {
        this(null); // constructor without a cleared listener
    }

    @Override
    public boolean canAccept() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return animating;
    }

    @Override
    public void removeGiftItem(String giftItemId) {
        // no-op
    }

    @Override
    public void setUserId(String hashedId) {
        this.profileImageKey = hashedId;
    }

    @Override
    public void setActiveViewerManager(ActiveViewerManager rankingProvider) {
        this.rankingProvider = rankingProvider;
    }

    @Override
    public void setAnimationListener(OnGiftClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void playAnimation(View rootView, CoroutineScope scope) {
        // A second call while bound returns early, so the animator sets are only built once per
        // bind; cancelAll sets rootView back to null, which allows binding again.
        if (this.rootView != null) {
            Logger.log(TAG, "bind() - binded");
            return;
        }

        Logger.log(TAG, "bind()");
        this.rootView = rootView;
        this.scope = scope;
        // Binding has to come before the animators below, since they target the bound views.
        ButterKnife.bind(this, rootView);
        // Display counts are reset on each bind, and clearAll later reports the shown gift with
        // notifyDisplay.
        LineCastApp.getGiftManager().clearDisplayCounts();

        // prepare animation for enterAnimator
        ObjectAnimator enterMessageCardAnimator = ObjectAnimator.ofFloat(messageCardView, "alpha", 0, 1).setDuration(100);
        ObjectAnimator exitEnvelopeAnimator = ObjectAnimator.ofFloat(giftAnimationEnvelopeView, "alpha", 1, 0).setDuration(100);
        // Enter step: the card fades in over 100 ms while the envelope fades out, both starting
        // together.
        enterAnimator.play(enterMessageCardAnimator).with(exitEnvelopeAnimator);

        // prepare animation for exitAnimator
        ObjectAnimator fadeoutMessageCardAnimator = ObjectAnimator.ofFloat(messageCardView, "alpha", 1, 0).setDuration(200);
        ObjectAnimator fadeoutAnimationAnimator = ObjectAnimator.ofFloat(giftAnimationView, "alpha", 1, 0).setDuration(200);
        // Exit step: the card and the background fade out together over 200 ms; each run attaches
        // its own end listener later.
        exitAnimator.play(fadeoutMessageCardAnimator).with(fadeoutAnimationAnimator);

    }

    @Override
    public void cancelAll() {
        Logger.log(TAG, "unbind()");
        // Animators and the timer are stopped before unbinding, so their callbacks do not reach
        // views that are being released.
        cancelAnimations();
        ButterKnife.unbind(this);
        this.rootView = null;
        this.scope = null;
        // With rootView and giftAnimationView both null, isDetached stays true until playAnimation
        // binds again.
        this.giftAnimationView = null;
        this.rankingProvider = null;
        this.listener = null;
    }

    @Override
    public void clearAll() {
        Logger.log(TAG, "clear()");
        // cancelAnimations also clears animating and empties the payload list, which frees the
        // item for the next playPayloads.
        cancelAnimations();

        // View work is skipped once cancelAll has run, but the display notice below is still sent.
        if (!isDetached()) {
            // Zero alpha on both images and an invisible root hide the card; playPayloads makes
            // the root visible again and startApngAnimation makes each image opaque.
            giftAnimationEnvelopeView.setAlpha(0);
            giftAnimationView.setAlpha(0);
            rootView.setVisibility(View.INVISIBLE);

            if (listener != null) {
                listener.onCleared();
            }

            ApngHelper.INSTANCE.stopView(giftAnimationEnvelopeView);
            ApngHelper.INSTANCE.stopView(giftAnimationView);
        }

        // gift is not reset here, so the item id reported is that of the last gift shown.
        if (gift != null) {
            LineCastApp.getGiftManager().notifyDisplay(gift.getItemId());
        }

    }

    private boolean isDetached() {
        // After cancelAll both fields are null, and either one being null is enough to treat the
        // views as gone.
        return this.rootView == null || this.giftAnimationView == null;
    }

    /**
     * Makes view opaque and plays apngFile in it, calling endAction with started on the first
     * onFrame callback. When there is no file, it waits timeout ms on a Timer and then calls
     * endAction on the main thread. Passing started lets the callback compare it with
     * animationStartTime and ignore runs that have been replaced.
     */
    private void startApngAnimation(final ImageView view,
                                    @Nullable File apngFile,
                                    final long started,
                                    long timeout,
                                    final rx.functions.Action1<Long> endAction
    ) {

        // These labels only appear in log lines.
        final String target = (view == giftAnimationEnvelopeView ? "envelope" : "bg");
        final String path = (apngFile != null ? apngFile.getPath() : "null");

        Logger.log(TAG, "startApngAnimation target:" + target + " path: " + path + "started:" + started);

        // Opacity is set before either branch because clearAll and the exit fade leave the image
        // at alpha 0.
        view.setAlpha(1f);
        // Only one timer is kept in this field. A second null file cancels the earlier timer
        // before replacing the reference.
        if (apngFile == null) {
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The end action starts animators and changes views, so it is posted to the
                    // main looper instead of running on the timer thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log(TAG, "startApngAnimation: apngTimer: " + target + " path: " + path + "started:" + started);
                            if (endAction != null) {
                                endAction.call(started);
                            }
                        }
                    });

                }
            }, timeout);
            return;
        }


        // Needs at least one queued payload: playPayloads checks that before the envelope and
        // before the background. The START and END events are posted only when that payload has a
        // receiver.
        User receiver = payloads.getFirst().getData().getReceiver();
        // A one-element array lets the anonymous listener set the flag, so the end action runs
        // once however many times onFrame is called.
        final boolean[] ended = {false};
        ApngHelper.INSTANCE.launchFromFile(scope, TAG, apngFile, view, new IApngPlayer.NoOpApngAnimationListener() {

            @Override
            public void onStart() {
                Logger.log(TAG, "startApngAnimation: onAnimationFailed: " + target + " path: " + path + "started:" + started);
                // onStart resets the whole card through clearAll, which also cancels the timer and
                // clears animating.
                clearAll();
            }


            @Override
            public void onLoaded(Drawable drawable) {
                Logger.log(TAG, "startApngAnimation: onAnimationStart: " + target + " path: " + path + "started:" + started);
                // A timer left over from an earlier launch without a file is cancelled here, so
                // its timeout cannot also call an end action.
                if (timer != null) {
                    timer.cancel();
                }
                if (receiver != null) {
                    // Receivers are told on the EventBus when this animation begins; the matching
                    // END event is posted from onFrame.
                    EventBus.getDefault().post(new GiftAnimationEvent(receiver, AnimationPhase.START));
                }
            }


            @Override
            public void onFrame(Drawable drawable) {
                if (ended[0]) {
                    return;
                }
                ended[0] = true;
                Logger.log(TAG, "startApngAnimation: onAnimationEnd: " + target + " path: " + path + "started:" + started);

                // endAction fires once per launch. Its check on the run's start time, done by
                // the callback itself, decides whether anything happens.
                if (endAction != null) {
                    endAction.call(started);
                }
                if (receiver != null) {
                    EventBus.getDefault().post(new GiftAnimationEvent(receiver, AnimationPhase.END));
                }

            }
        });

    }

    @Override
    public void playPayloads(LinkedList<Payload<GiftDataBase>> giftList) {

        // A null list, an empty list, or a call while a run is active is ignored; nothing is
        // queued for later.
        if (giftList == null || giftList.size() == 0 || animating) {
            Logger.log(TAG, "startEnterAnimation: giftList:" + giftList + " isAnimating:" + animating);
            return;
        }
        animating = true;
        // The current time is this run's token. Example: a run started at 1000 ms is cleared and a
        // new one starts at 1500 ms; a late envelope callback carrying 1000 fails the check and
        // returns.
        animationStartTime = System.currentTimeMillis();
        final Payload<GiftDataBase> gift = giftList.getFirst();
        final GiftDataBase data = gift.getData();
        // The list is kept by reference, so when cancelAnimations clears payloads, giftList inside
        // the callbacks below is emptied too.
        this.payloads = giftList;

        // The field gift holds the gift view, while the local gift above holds the payload; the
        // click listener below uses the local payload.
        this.gift = LineCastApp.getGiftManager().getGiftView(data.getItemId());

        final User sender = data.getSender();
        final User receiver = data.getReceiver();

        GiftDataBase giftDataBase = gift.getData();

        // set data
        {
            // set icon
            // set name

            int rank = (rankingProvider != null ? rankingProvider.getRank(sender.getHashedId()) : 0);
            // Only rank 1 shows the ranking icon; with no manager the rank is 0 and the icon is
            // hidden.
            if (rank == 1) {
                userIconContainer.setShowRankingIcon(true);
            } else {
                userIconContainer.setShowRankingIcon(false);
            }
            // Medium frame and medium profile image, with profileImageKey passed into the image
            // URL lookup.
            userIconContainer.showFrame(FrameThumbnail.FrameSize.MEDIUM, ImageSize.ProfileM, sender.getProfileImageUrl(this.profileImageKey), UserExtensionKt.getFrameViewModel(sender), 1);
            String senderName = sender.getDisplayName();
            nameView.setText(senderName);
        }

        {    // set message texts
            giftMessageView.setText(giftDataBase.getMessage());
            // The receiver line is set only for a receiver with a non-empty display name;
            // otherwise the view keeps whatever text it had.
            if (receiver != null && !TextUtils.isEmpty(receiver.getDisplayName())) {
                String receiverName = giftReceiverView
                        .getContext()
                        .getString(R.string.liveglobal_audiopanelgift_desc_someonesentuseragift, ViewLayoutUtils.wrapWithEmbedding(receiver.getDisplayName()));
                giftReceiverView.setText(receiverName);
            }
            // The price comes from the gift view looked up above, not from the payload.
            giftMessagePriceView.setText(CountFormatter.formatCount(this.gift.getPrice()));
        }

        {    // setup clickArea
            ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) clickArea.getLayoutParams();
            // Places the click area below the status bar plus 55 dp; for example, with a 72 px
            // status bar and dpToPx(55) returning 165, the top margin is 237 px.
            layoutParam.topMargin = DisplayUtil.getStatusBarHeight(clickArea.getContext()) + DisplayUtil.dpToPx(55);
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClickAnimatedGiftMessage(gift);
                    }

                }
            });

        }

        // The root becomes visible and opaque while the card starts transparent, so enterAnimator
        // can fade it in after the envelope.
        rootView.setAlpha(1);
        rootView.setVisibility(View.VISIBLE);
        messageCardView.setAlpha(0);

        LineCastApp.getGiftManager();
        data.getItemId();
        data.getComboCount();
        // File index 0 plays in the envelope view and index 1 in the background view; a missing
        // file yields null and falls back to the timer.
        File old = getGiftApngFile(0);
        // Envelope phase: the file plays, or a 3000 ms timer runs when there is no file, and then
        // the callback below starts the card fade and the background.
        startApngAnimation(giftAnimationEnvelopeView, old,
                animationStartTime,
                3000L,
                new rx.functions.Action1<Long>() {
                    @Override
                    public void call(Long started) {
                        // A token that no longer matches means this callback belongs to a replaced
                        // run.
                        if (animationStartTime != started) {
                            Logger.log(TAG, "skip  Envelope endAction: currentAnimationStartedTime: "  + animationStartTime + "started:" + started);
                            return;
                        }
                        // The card fades in before the background file is checked.
                        enterAnimator.start();

                        File file = getGiftApngFile(1);
                        // giftList is the list cancelAnimations empties, so after clearAll or
                        // cancelAll the background is skipped and only the exit fade runs.
                        if (giftList.size() == 0) {
                            if (!isDetached()) {
                                // Listeners are replaced rather than added, so the end of this
                                // fade calls clearAll only once.
                                exitAnimator.removeAllListeners();
                                exitAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        Logger.log(TAG, "exitAnimator: onAnimationEnd ");
                                        clearAll();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                        Logger.log(TAG, "exitAnimator: onAnimationCancel ");
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                exitAnimator.start();
                            } else {
                                // With the views gone there is nothing to fade, so only the busy
                                // flag is released.
                                animating = false;
                            }
                            return;
                        }
                        // Background phase: the file plays, or a 7000 ms timer runs, and it ends
                        // in onBackgroundEnd with the same token.
                        startApngAnimation(giftAnimationView,
                                file,
                                animationStartTime,
                                7000L,
                                (time)->onBackgroundEnd(time));
                    }

                    // Checks the token again, then runs the same exit fade as the empty-list path,
                    // ending in clearAll.
                    private void onBackgroundEnd(Long started) {
                        if (animationStartTime != started) {
                            Logger.log(TAG, "skip  Background endAction: currentAnimationStartedTime: "  + animationStartTime + "started:" + started);
                            return;
                        }
                        if (!isDetached()) {
                            exitAnimator.removeAllListeners();
                            exitAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    Logger.log(TAG, "exitAnimator: onAnimationEnd ");
                                    clearAll();
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                    Logger.log(TAG, "exitAnimator: onAnimationCancel ");
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            exitAnimator.start();
                        } else {
                            animating = false;
                        }
                    }

                });

        if (this.gift.getGiftApng() != null) {
            File clearApngUrl = this.gift.getGiftApng().files.get(0);
        }

    }

    @Nullable
    private File getGiftApngFile(int index) {
        // Needs the gift view, its animation data and a non-null entry at index; the files list
        // must hold at least index + 1 entries, since get is called before any size check.
        if (gift != null && gift.getGiftApng() != null && gift.getGiftApng().files.get(index) != null) {
            return gift.getGiftApng().files.get(index).getAbsoluteFile();
        }

        return null;
    }

    private void cancelAnimations() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (enterAnimator != null) {
            // Listeners are removed before cancel so that cancelling the sets does not call their
            // onAnimationEnd, which would run clearAll again.
            enterAnimator.removeAllListeners();
            enterAnimator.cancel();
        }
        if (exitAnimator != null) {
            exitAnimator.removeAllListeners();
            exitAnimator.cancel();
        }

        if (giftAnimationView != null) {
            giftAnimationView.clearAnimation();
        }

        if (giftAnimationEnvelopeView != null) {
            giftAnimationEnvelopeView.clearAnimation();
        }
        // Releases the busy flag and empties the shared payload list, which a pending envelope
        // callback then sees as a cleared run.
        animating = false;
        if (payloads != null) {
            payloads.clear();
        }

    }

}
