/*
 * Shows one animated gift message in a live chat: it fills a row with the sender, the receiver and
 * the combo count, slides the row in, plays the gift's APNG and counts through queued combo
 * payloads before fading out. playAnimation binds the views and loads the shared combo digit
 * drawables, and must run before playPayloads. playPayloads takes the payload queue, sets the
 * texts and starts the slide, whose start callback calls playNextCombo. playNextCombo pops
 * payloads from comboQueue on each APNG load or end, or on a repeating comboTimer, while
 * tryQueueCombo appends higher counts for the same item from the same sender. The animating and
 * finished flags report the item's state through isBusy and canAccept, and stopAll resets them
 * along with every timer and animator.
 */
package com.linecorp.linecast.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.GiftView;
import com.linecorp.linecast.apiclient.p7model.GiftViewBase;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.events.AnimationPhase;
import com.linecorp.linecast.events.GiftAnimationEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.AssetFileUtils;
import com.linecorp.linecast.util.DeviceUtils;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.live.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;

import org.greenrobot.eventbus.EventBus;

public class DefaultGiftMessageItem implements GiftMessageItem {

    /**
     * Eleven drawables shared by every instance: indexes 0 to 9 hold the digits and index 10 holds
     * 'x'. The list is built on the first playAnimation call and reused after that.
     */
    static ArrayList<Drawable> comboDrawables;

    /**
     * Timer tasks post through this handler so that playNextCombo and finishCombo's view and flag
     * changes run on the main looper.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    @Bind(R.id.player_chat_gift_bg)
    View playerChatGiftBg;
    @Bind(R.id.gift_message_user_icon_container)
    FrameThumbnail userIconContainer;
    @Bind(R.id.gift_message_user_name)
    TextView nameView;
    @Bind(R.id.receiver_name)
    TextView receiverName;
    @Bind(R.id.gift_combo)
    TextView giftComboView;
    @Bind(R.id.gift_bg)
    ImageView giftBg;
    @Bind(R.id.gift_bg_animation)
    ImageView giftBgAnimationView;
    @Bind(R.id.gift_animation)
    ImageView giftAnimationView;
    @Bind(R.id.gift_animation_particle)
    ImageView giftAnimationParticleView;
    /**
     * Public and not bound by the binder. startParticleAnimation uses it for every particle type
     * other than SMALL, so it has to be set before such a gift plays.
     */
    public ImageView largeParticleView;

    private Animator slideAnimator;
    private AnimatorSet fadeAnimator;
    private Timer comboTimer;
    /**
     * Fallback timer for gifts with no APNG file. It is replaced on each such round, and its task
     * checks identity so that only the newest timer finishes the combo.
     */
    Timer delayTimer;

    private View rootView;

    /**
     * Set through setUserId and passed to sender.getProfileImageUrl when the sender icon is shown;
     * it is empty until then.
     */
    String profileUrlPrefix = "";

    GiftMessageItem.OnGiftClickListener listener;

    public ActiveViewerManager rankingSource;

    /**
     * Asset subdirectory from which the background light-effect APNG is extracted; it is set
     * through removeGiftItem.
     */
    public String resourceKey;

    /**
     * Payload whose combo count is on screen. tryQueueCombo compares new payloads against it when
     * the queue is empty, and the analytics label reads it.
     */
    Payload<GiftDataBase> currentPayload;

    /**
     * animating is true while combos play and backs isBusy. finished turns true once the last
     * combo ends and backs canAccept; stopAll resets it to false, and so does the low-quality hide
     * path.
     */
    boolean animating;
    boolean finished;
    boolean backgroundPlaying = false;
    boolean particlePlaying = false;

    /**
     * The very list passed to playPayloads, held by reference. Its head is the next payload to
     * display, so clearing it here also empties the caller's list.
     */
    LinkedList<Payload<GiftDataBase>> comboQueue;

    GiftView giftView;

    CoroutineScope coroutineScope;
    /**
     * Loaded in playAnimation and restarted for each combo on devices that are not low quality.
     */
    Animation comboAnimation;

    DefaultGiftMessageItem() { }

    // accessor for the separately compiled listeners
    static boolean clearAnimating(DefaultGiftMessageItem item) {
        item.animating = false;
        return false;
    }

    @Override
    public final boolean isBusy() {
        return animating;
    }

    @Override
    public final boolean canAccept() {
        return finished;
    }

    @Override
    public final void removeGiftItem(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    @Override
    public final void setUserId(String userId) {
        this.profileUrlPrefix = userId;
    }

    @Override
    public final void setActiveViewerManager(ActiveViewerManager rankingSource) {
        this.rankingSource = rankingSource;
    }

    @Override
    public final void setAnimationListener(GiftMessageItem.OnGiftClickListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before playPayloads. It binds the fields from rootView, loads the combo animation
     * from giftComboView's context and keeps the coroutine scope that every APNG launch uses.
     */
    @Override
    public final void playAnimation(View rootView, CoroutineScope coroutineScope) {
        this.rootView = rootView;
        this.coroutineScope = coroutineScope;

        ButterKnife.bind(this, this.rootView);

        // The null check is on the static list, so the drawables are decoded once, from the first
        // root view's resources. setBounds gives each drawable its intrinsic size, which the
        // ImageSpan uses to lay it out.
        if (comboDrawables == null) {
            int[] comboIconIds = {
                    R.drawable.live_gift_ic_combo_0,
                    R.drawable.live_gift_ic_combo_1,
                    R.drawable.live_gift_ic_combo_2,
                    R.drawable.live_gift_ic_combo_3,
                    R.drawable.live_gift_ic_combo_4,
                    R.drawable.live_gift_ic_combo_5,
                    R.drawable.live_gift_ic_combo_6,
                    R.drawable.live_gift_ic_combo_7,
                    R.drawable.live_gift_ic_combo_8,
                    R.drawable.live_gift_ic_combo_9,
                    R.drawable.live_gift_ic_combo_x
            };
            comboDrawables = new ArrayList<>();
            for (int comboIconId : comboIconIds) {
                Drawable asset = this.rootView.getResources().getDrawable(comboIconId);

                asset.setBounds(0, 0, asset.getIntrinsicWidth(), asset.getIntrinsicHeight());
                comboDrawables.add(asset);
            }
        }

        LineCastApp.getGiftManager().clearDisplayCounts();
        comboAnimation = AnimationUtils.loadAnimation(this.giftComboView.getContext(), R.anim.gift_combo);
    }

    /**
     * Stops everything, then unbinds the views and drops rootView, the scope and the ranking
     * source. playAnimation has to run again before this item can play.
     */
    @Override
    public final void cancelAll() {
        stopAll();

        ButterKnife.unbind(this);

        this.rootView = null;
        this.coroutineScope = null;
        this.giftAnimationView = null;
        this.giftAnimationParticleView = null;
        this.rankingSource = null;
    }

    /**
     * Unlike cancelAll, keeps the bound views, so the item can take the next payload queue right
     * away; only the running state is reset and the views hidden.
     */
    @Override
    public final void clearAll() {
        stopAll();
        hideViews();
    }

    /**
     * Returns true only when the payload was appended to the running queue. Nothing is queued
     * before playPayloads has set currentPayload and comboQueue, or for an item that the gift
     * manager has no view for.
     */
    public final boolean tryQueueCombo(Payload<GiftDataBase> comboPayload) {
        if (currentPayload == null || comboQueue == null) {
            return false;
        }

        GiftDataBase newGiftData = comboPayload.getData();

        GiftViewBase giftView = LineCastApp.getGiftManager().getGiftView(newGiftData.getItemId());

        if (giftView == null) {
            return false;
        }

        // Matching compares the item id and the sender's hashed id while ignoring case, and only
        // while a combo is still animating and has not finished.
        if (!finished && animating &&
                currentPayload.getData().getItemId().equalsIgnoreCase(newGiftData.getItemId()) &&
                currentPayload.getData().getSender().getHashedId()
                        .equalsIgnoreCase(newGiftData.getSender().getHashedId())) {
            // same gift from the same sender with a higher combo count is queued
            int lastComboCount = comboQueue.size() == 0 ? currentPayload.getData().getComboCount() : comboQueue.getLast().getData().getComboCount();
            // Example: with count 3 on screen and 4 already queued, the floor is 4; a payload with
            // count 4 is rejected and one with count 5 is appended.
            int newComboCount = newGiftData.getComboCount();

            if (newComboCount > lastComboCount) {
                comboQueue.add(comboPayload);

                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing once cancelAll has dropped the views. Otherwise it hides the gift, particle and
     * root views and stops every APNG, largeParticleView included; the background view is stopped
     * but keeps its visibility.
     */
    final void hideViews() {
        if (isViewsMissing()) {
            return;
        }

        giftAnimationView.setVisibility(View.INVISIBLE);
        giftAnimationParticleView.setVisibility(View.INVISIBLE);
        rootView.setVisibility(View.INVISIBLE);

        clearViewAnimations();
    }

    private void clearViewAnimations() {
        ApngHelper.stopView(giftBgAnimationView);
        ApngHelper.stopView(giftAnimationView);
        ApngHelper.stopView(giftAnimationParticleView);
        ApngHelper.stopView(largeParticleView);
    }

    private boolean isViewsMissing() {
        return this.rootView == null || this.giftAnimationView == null || this.giftAnimationParticleView == null;
    }

    /**
     * Plays one round. advanceCombo pops and shows the next payload, and finishCombo ends the item
     * once the queue is empty. If the gift has no APNG file, advanceCombo runs at once and a 3000
     * ms timer finishes the round; otherwise the APNG is launched and its callbacks drive both.
     */
    private void playNextCombo() {
        if (comboQueue == null || comboQueue.size() == 0) {
            return;
        }

        this.animating = true;

        giftAnimationView.setAlpha(1.0f);
        giftAnimationView.setVisibility(View.VISIBLE);

        // update combo string
        Runnable advanceCombo = new Runnable() {
            @Override
            public void run() {
                // The queue can drain between a timer tick and this run, so an empty queue ends
                // the step without touching the views.
                if (comboQueue.isEmpty()) {
                    return;
                }

                Payload<GiftDataBase> payload = comboQueue.removeFirst();
                GiftDataBase giftDataBase = payload.getData();
                currentPayload = payload;

                int comboCount = giftDataBase.getComboCount();

                // The looping background shows only from the second combo on; on low-quality
                // devices its visibility is left unchanged.
                boolean shouldPlayBackground = comboCount > 1;

                if (!DeviceUtils.getDeviceLevel().isLowQuality()){
                    if (shouldPlayBackground) {
                        giftBgAnimationView.setVisibility(View.VISIBLE);
                    } else {
                        giftBgAnimationView.setVisibility(View.INVISIBLE);
                    }
                }


                String comboValue;

                // the combo text is wrapped with an explicit LTR direction
                if (ViewLayoutUtils.isViewRtl(giftComboView)) {
                    comboValue = comboCount + "x";
                } else {
                    comboValue = "x" + String.valueOf(comboCount);
                }
                comboValue = ViewLayoutUtils.wrapLtr(comboValue);

                SpannableString spannableString = new SpannableString(comboValue);
                for (int i = 0; i < comboValue.length(); ++i) {
                    char currentChar = comboValue.charAt(i);

                    Drawable image = null;
                    switch (currentChar) {
                        case '0':
                            image = comboDrawables.get(0);
                            break;
                        case '1':
                            image = comboDrawables.get(1);
                            break;
                        case '2':
                            image = comboDrawables.get(2);
                            break;
                        case '3':
                            image = comboDrawables.get(3);
                            break;
                        case '4':
                            image = comboDrawables.get(4);
                            break;
                        case '5':
                            image = comboDrawables.get(5);
                            break;
                        case '6':
                            image = comboDrawables.get(6);
                            break;
                        case '7':
                            image = comboDrawables.get(7);
                            break;
                        case '8':
                            image = comboDrawables.get(8);
                            break;
                        case '9':
                            image = comboDrawables.get(9);
                            break;
                        case 'x':
                            image = comboDrawables.get(10);
                            break;
                    }

                    if (image != null) {
                        // Each span covers one character, from i to i + 1, and aligns the digit
                        // image to the text baseline.
                        spannableString.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BASELINE), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }

                giftComboView.setText(spannableString);
                // Low-quality devices skip the pop animation and only make the text fully opaque.
                if (!DeviceUtils.getDeviceLevel().isLowQuality()){
                    comboAnimation.cancel();
                    giftComboView.startAnimation(comboAnimation);
                } else {
                    giftComboView.setAlpha(1.0f);
                }

                // Particles start when the gift has a second download URL, a nonzero effect count,
                // and a combo count that is a multiple of that effect count. With an effect count
                // of 5, combos 5, 10 and 15 start the particle APNG. The zero check keeps the
                // modulo from dividing by zero.
                if (giftView.getDownloadUrls().get(1) != null &&
                        giftView.getParticleEffectCount() != 0 &&
                        giftDataBase.getComboCount() % giftView.getParticleEffectCount() == 0) {

                    startParticleAnimation();
                }

                // At most one repeating timer exists at a time. It is created on an advance if the
                // gift has a nonzero combo duration, first fires after that many milliseconds and
                // then once per period, and is cancelled by finishCombo or stopAll.
                if (comboTimer == null && giftView.getComboCountDuration() != 0) {
                    TimerTask taskComboCount = new TimerTask() {
                        @Override
                        public void run() {
                            // Timer tasks run on the timer's own thread, so the next step is
                            // posted to the main looper.
                            try {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        playNextCombo();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    comboTimer = new Timer();
                    comboTimer.schedule(taskComboCount, giftView.getComboCountDuration(), giftView.getComboCountDuration());
                }
            }
        };

        Runnable finishCombo = new Runnable() {
            @Override
            public void run() {
                // Returns while payloads remain, so a finish signal that arrives mid-combo is
                // ignored until the queue has drained.
                if (comboQueue.size() != 0){
                    return;
                }

                if (comboTimer != null) {
                    comboTimer.cancel();
                    comboTimer = null;
                }

                // Posted so that the flag changes and the fade run on the main looper, whichever
                // thread calls finishCombo.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sets finished so that canAccept reports true. The low-quality branch
                        // below sets it back to false after hiding the row at once, while the fade
                        // path leaves what follows to the listener attached to the fade.
                        animating = false;
                        finished = true;
                        particlePlaying = false;

                        if (giftAnimationParticleView != null) {
                            giftAnimationParticleView.setAlpha(0.0f);
                            giftAnimationParticleView.setVisibility(View.INVISIBLE);
                        }

                        if (isViewsMissing()) {
                            animating = false;
                        } else if (DeviceUtils.getDeviceLevel().isLowQuality()) {
                            // directly set alpha 0 when the device level is low
                            hideViews();

                            animating = false;
                            finished = false;
                            if (comboQueue != null) {
                                comboQueue.clear();
                            }

                            rootView.setAlpha(0.0f);
                            giftAnimationView.setAlpha(0.0f);
                        } else {
                            // The root view and the gift view fade together from opaque to
                            // transparent over 200 ms.
                            fadeAnimator = new AnimatorSet();
                            fadeAnimator.setDuration(200);
                            fadeAnimator.addListener(new FadeOutEndListener(DefaultGiftMessageItem.this));
                            ArrayList<Animator> animatorList = new ArrayList<Animator>();
                            animatorList.add(ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0.0f));
                            animatorList.add(ObjectAnimator.ofFloat(giftAnimationView, "alpha", 1.0f, 0.0f));
                            fadeAnimator.playTogether(animatorList);
                            fadeAnimator.start();
                        }

                        // Runs on all three paths, including the one where the views are gone, and
                        // reports the gift view's item id to the gift manager.
                        LineCastApp.getGiftManager().notifyDisplay(giftView.getItemId());
                    }
                });
            }
        };

        if (giftView.getGiftApng() == null || giftView.getGiftApng().files.get(0) == null || giftView.getGiftApng().files.get(0).getAbsoluteFile() == null) {
            // no APNG file: advance the combo and finish after a fixed delay
            advanceCombo.run();

            // An earlier fallback timer is cancelled and replaced. The identity check in the
            // posted task keeps a stale task that has already posted from finishing the newer
            // round.
            if (delayTimer != null) {
                delayTimer.cancel();
            }

            final Timer fallbackTimer = new Timer();
            delayTimer = fallbackTimer;
            fallbackTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (delayTimer != fallbackTimer) {
                                return;
                            }

                            finishCombo.run();

                            // The timer has done its one job, so it is cancelled and cleared so
                            // that stopAll and later rounds see no pending fallback.
                            delayTimer.cancel();
                            delayTimer = null;
                        }
                    });
                }

            }, 3000);

            return;
        }

        // The first APNG file is the main gift animation; startParticleAnimation reads the second
        // one.
        File apng = giftView.getGiftApng().files.get(0).getAbsoluteFile();

        // The receiver is read from the head before advanceCombo pops it, so the START and END
        // events name the receiver of this round's first payload.
        final User giftReceiver = comboQueue.getFirst().getData().getReceiver();
        // onLoaded and onEnd each cancel any pending fallback timer and advance one combo. onFrame
        // calls finishCombo, which does nothing while payloads remain, and posts the events
        // whenever a receiver exists.
        ApngHelper.launchFromFile(coroutineScope, "DefaultGiftMessageItem", apng, giftAnimationView, new IApngPlayer.NoOpApngAnimationListener() {
            @Override
            public void onLoaded(Drawable lastFrame) {
                if (delayTimer != null) {
                    delayTimer.cancel();
                }

                advanceCombo.run();

                if(giftReceiver != null) {
                    EventBus.getDefault().post(new GiftAnimationEvent(giftReceiver, AnimationPhase.START));
                }
            }

            @Override
            public void onEnd() {
                if (delayTimer != null) {
                    delayTimer.cancel();
                }

                advanceCombo.run();
            }

            @Override
            public void onFrame(Drawable lastFrame) {
                finishCombo.run();

                if (giftReceiver != null) {
                    GiftDataBase currentGiftData = currentPayload.getData();
                    // Example: display name Rose, ruby amount 10 and combo count 7 give the label
                    // "Rose_10_7".
                    String label = currentGiftData.getDisplayName() + "_"
                            + currentGiftData.getRubyAmount() + "_"
                            + currentGiftData.getComboCount();
                    EventBus.getDefault().post(new QueryItem("Gift_Combo_Purchase", label, null));
                    EventBus.getDefault().post(new AnalyticsEvent("Gift_Combo_Purchase", label, null));
                    EventBus.getDefault().post(new GiftAnimationEvent(giftReceiver, AnimationPhase.END));
                }
            }
        });
    }


    // Starts the particle APNG on the view that the gift's particle image type names; the particle
    // listener calls it again to loop a single-effect gift while the combo runs.
    final void startParticleAnimation() {
        // Does nothing unless a combo is animating. particlePlaying is set before the launch and
        // cleared again when the gift has no APNG or no second file.
        if (animating) {
            particlePlaying = true;
            ImageView particleView;
            // Type SMALL uses the bound particle view, compared without regard to case; every
            // other value uses largeParticleView.
            if (giftView.getParticleImgType().equalsIgnoreCase("SMALL")) {
                particleView = giftAnimationParticleView;
            } else {
                particleView = largeParticleView;
            }
            particleView.setAlpha(1.0f);
            particleView.setVisibility(View.VISIBLE);

            Logger.debug("Particle", "startParticleAnimation:" + currentPayload.getData().getItemId());

            if (giftView.getGiftApng() == null) {
                particlePlaying = false;
            } else {
                File particleApng = giftView.getGiftApng().files.get(1);

                if (particleApng == null) {
                    particlePlaying = false;
                } else {
                    ApngHelper.launchFromFile(coroutineScope, "DefaultGiftMessageItem", particleApng, particleView,
                            new ParticleFrameListener(DefaultGiftMessageItem.this, particleView));
                }
            }
        }
    }

    /**
     * Returns the item to idle: it cancels both timers, cancels the animators and detaches their
     * targets, clears view animations, resets all three flags and empties the shared queue.
     */
    private void stopAll() {
        if (comboTimer != null) {
            comboTimer.cancel();
            comboTimer = null;
        }

        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }

        // Listeners are removed before cancel, so none of the slide callbacks run during or after
        // the cancel.
        if (slideAnimator != null) {
            slideAnimator.removeAllListeners();
            slideAnimator.cancel();
            slideAnimator.setTarget(null);
        }

        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.setTarget(null);
        }

        if (giftAnimationView != null) {
            giftAnimationView.clearAnimation();
        }

        if (giftAnimationParticleView != null) {
            giftAnimationParticleView.clearAnimation();
        }

        if (giftBgAnimationView != null) {
            giftBgAnimationView.clearAnimation();
            backgroundPlaying = false;
        }

        animating = false;
        finished = false;
        particlePlaying = false;

        if (comboQueue != null) {
            comboQueue.clear();
        }
    }

    /**
     * Preconditions: playAnimation has bound the views, and payloadQueue is not empty, since
     * getFirst is read at once. The first payload fills the row, then the queue is kept as
     * comboQueue, and either the slide or, on low-quality devices, playNextCombo starts the
     * combos.
     */
    @Override
    public final void playPayloads(final LinkedList<Payload<GiftDataBase>> payloadQueue) {
        final Payload<GiftDataBase> payload = payloadQueue.getFirst();
        final GiftDataBase gift = payload.getData();

        final User sender = gift.getSender();
        final User receiver = gift.getReceiver();

        // Without a ranking source the rank is 0, so the ordinary background is used and no
        // ranking icon is shown; only rank 1 gets the highlight.
        final int ranking = rankingSource != null ? rankingSource.getRank(sender.getHashedId()) : 0;

        if (ranking == 1) {
            userIconContainer.setShowRankingIcon(true);
            // The background image is swapped only when giftBg is visible; a hidden giftBg keeps
            // whatever image it had.
            if (giftBg.getVisibility() == View.VISIBLE) {
                if (ViewLayoutUtils.isViewRtl(giftBg)) {
                    giftBg.setImageResource(R.drawable.img_player_my_chat_highlight_direction);
                } else {
                    giftBg.setImageResource(R.drawable.img_player_my_chat_highlight_direction);
                }
            }
        } else {
            userIconContainer.setShowRankingIcon(false);
            if (giftBg.getVisibility() == View.VISIBLE) {
                if (ViewLayoutUtils.isViewRtl(giftBg)) {
                    giftBg.setImageResource(R.drawable.img_player_my_chat_direction);
                } else {
                    giftBg.setImageResource(R.drawable.img_player_my_chat_direction);
                }
            }
        }
        userIconContainer.showFrame(FrameThumbnail.FrameSize.MEDIUM, ImageSize.ProfileS, sender.getProfileImageUrl(profileUrlPrefix),
                UserExtensionKt.getFrameViewModel(sender), 1);
        this.nameView.setText(sender.getDisplayName());

        // With no receiver name, a supported gift shows its own name and any other gift shows the
        // common_update string. Otherwise the localized sentence embeds the receiver's display
        // name with an explicit direction wrapper.
        if (receiver == null || TextUtils.isEmpty(receiver.getDisplayName())) {
            if (GiftMessageAnimationManager.isSupportedGift(gift)) {
                GiftViewBase giftView = LineCastApp.getGiftManager().getGiftView(gift.getItemId());
                this.receiverName.setText(giftView.getName());
            } else {
                this.receiverName.setText(this.receiverName.getContext().getString(R.string.common_update));
            }
        } else {
            final String someonesAgift = this.receiverName.getContext().getString(R.string.liveglobal_audiopanelgift_desc_someonesentuseragift, ViewLayoutUtils.wrapWithEmbedding(receiver.getDisplayName()));
            this.receiverName.setText(someonesAgift);
        }

        // need to empty the string
        giftComboView.setText(null);

        // Tapping the row reports the first payload of this queue, not the combo on screen, and
        // only when a listener is set.
        playerChatGiftBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickAnimatedGiftMessage(payload);
                }
            }
        });

        giftAnimationView.setOnClickListener(new AnimatedGiftClickListener(this, payload));

        final GiftDataBase giftDataBase = payload.getData();

        this.comboQueue = payloadQueue;
        currentPayload = payload;

        // The cast requires the gift manager to return a GiftView for this item; playNextCombo and
        // startParticleAnimation both read this field.
        giftView = (GiftView)LineCastApp.getGiftManager().getGiftView(giftDataBase.getItemId());

        // Low-quality devices show the row at once, with no slide and no background APNG, and
        // start the combos directly.
        if (DeviceUtils.getDeviceLevel().isLowQuality()) {
            rootView.setAlpha(1.0f);
            rootView.setVisibility(View.VISIBLE);

            LineCastApp.getGiftManager();
                    giftDataBase.getItemId();
                    giftDataBase.getComboCount();


            playNextCombo();

            return;
        }

        // The slide starts one screen width past the leading edge (left of the screen in LTR,
        // right of it in RTL) and ends at translation 0 after 200 ms.
        boolean rtl = DisplayUtil.isRtl(rootView.getContext());

        if (rtl) {
            slideAnimator = ObjectAnimator.ofFloat(rootView, "translationX", DisplayUtil.getScreenWidth(), 0);
        } else {
            slideAnimator = ObjectAnimator.ofFloat(rootView, "translationX", -DisplayUtil.getScreenWidth(), 0);
        }

        slideAnimator.setDuration(200);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // If cancelAll ran before the slide started, the views are gone, so the flags are
                // reset instead of playing.
                if (isViewsMissing()) {
                    animating = false;
                    finished = false;

                    return;
                }

                rootView.setAlpha(1.0f);
                rootView.setVisibility(View.VISIBLE);

                LineCastApp.getGiftManager();
                        giftDataBase.getItemId();
                        giftDataBase.getComboCount();

                playNextCombo();

                if (giftBgAnimationView != null) {
                    // backgroundPlaying keeps a second background APNG from launching while one is
                    // loaded. A sender shown with the ranking icon gets the top loop asset and
                    // every other sender the plain one; both are extracted under resourceKey.
                    if (!backgroundPlaying) {
                        String assetPath = userIconContainer.showRankingIcon ? "light_effects_top_bg_loop.png" : "light_effects_bg.png";
                        File bgApng = AssetFileUtils.extractAssetInSubdir(LineCastApp.getInstance(), resourceKey, assetPath);
                        ApngHelper.launchFromFile(coroutineScope, "DefaultGiftMessageItem", bgApng, giftBgAnimationView, new IApngPlayer.NoOpApngAnimationListener() {
                            @Override
                            public void onLoaded(Drawable lastFrame) {
                                backgroundPlaying = true;
                            }

                            @Override
                            public void onFrame(Drawable lastFrame) {
                                backgroundPlaying = false;
                            }

                            @Override
                            public void onStart() {
                                backgroundPlaying = false;
                            }
                        });
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideAnimator.start();
    }
}
