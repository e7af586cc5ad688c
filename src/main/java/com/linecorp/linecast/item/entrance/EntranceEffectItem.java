/*
 * Base for one on-screen entrance effect slot. It binds to a container view, plays a short enter
 * animation, runs an APNG background and an optional layer through ApngHelper, then plays an exit
 * animation and reports to listener so the caller can start the next effect. The call order is
 * bindView, then any number of startEnterAnimation cycles, then unbindView. Once unbound, every
 * step finds itemView null and returns without doing anything. The running flag stays true from
 * the moment the item is shown until its exit finishes, and on low-quality devices the animators
 * are skipped in favour of direct visibility changes.
 */
package com.linecorp.linecast.item.entrance;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.item.model.EntranceViewModel;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.EntranceEffectData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.DeviceUtils;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.linecast.widget.FrameAnimationView;
import com.linecorp.live.R;

import kotlinx.coroutines.CoroutineScope;

public abstract class EntranceEffectItem {
    /**
     * Passed to getProfileImageUrl by subclasses and set by the play manager for all slots.
     */
    String sourceId;
    /**
     * The container view. Null means unbound, which every entry point checks first.
     */
    View itemView;
    /**
     * Payload of the current run, handed to clickListener when the background or profile is
     * tapped.
     */
    Payload<EntranceEffectData> payload;

    /**
     * Supplies image files, text colours and the thumbnail choice for the current run. bindMessage
     * reads it, so it must be assigned before bindMessage runs.
     */
    EntranceViewModel viewModel;

    ItemClickListener clickListener;
    /**
     * Called when a run's exit finishes; the play manager uses this to start the next queued
     * effect.
     */
    FrameAnimationView.AnimationListener listener;
    @Bind(R.id.entrance_bg) ImageView entranceBg;
    @Bind(R.id.entrance_message_user_name) TextView entranceMessageUserName;
    @Bind(R.id.entrance_message) TextView entranceMessage;
    @Bind(R.id.layer_image) ImageView layerImage;
    @Bind(R.id.profile) ImageView profile;
    Animator enterAnimator;
    Animator exitAnimator;
    /**
     * True while the item is visible and playing. The play manager reads it to keep one effect on
     * screen at a time and for hit testing.
     */
    boolean running = false;
    /**
     * Scope in which APNG playback is launched; its parent job belongs to the play manager.
     */
    CoroutineScope scope;


    /**
     * Resets running so a rebound item never starts in a busy state. Both click targets report the
     * current payload, which is null until the first startEnterAnimation.
     */
    final void bindView(View view, CoroutineScope scope) {
        itemView = view;
        this.scope = scope;
        ButterKnife.bind(this, view);
        running = false;
        entranceBg.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClickEntranceItem(payload);
            }
        });
        profile.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClickEntranceItem(payload);
            }
        });
    }

    /**
     * Clears the views and itemView. From then on, start and exit calls and pending animator
     * callbacks all return early.
     */
    final void unbindView() {
        ButterKnife.unbind(this);
        itemView = null;
        scope = null;
    }

    protected final boolean isViewUnbound() {
        return itemView == null;
    }

    /**
     * Stores the payload and model before bindMessage because bindMessage reads viewModel. For
     * example, on a low-quality device the item becomes visible and the APNG starts at once, with
     * no 300 ms enter animation.
     */
    final void startEnterAnimation(Payload<EntranceEffectData> payload, EntranceViewModel entranceViewModel) {
        if (isViewUnbound()) return;
        Logger.log(getClass().getSimpleName(), "startEnterAnimation" + entranceViewModel);
        this.payload = payload;
        this.viewModel = entranceViewModel;
        bindMessage(payload.getData().getSender());
        if (DeviceUtils.getDeviceLevel().isLowQuality()) {
            running = true;
            itemView.setAlpha(1.0f);
            itemView.setVisibility(View.VISIBLE);
            startApngAnimation();
        } else {
            enterAnimator = createEnterAnimator();
            enterAnimator.setDuration(300L);
            enterAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (isViewUnbound()) return;
                    // running is set when the enter animator starts, not when it ends, so the APNG
                    // plays alongside the 300 ms enter motion.
                    running = true;
                    itemView.setAlpha(1.0f);
                    itemView.setVisibility(View.VISIBLE);
                    startApngAnimation();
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
            enterAnimator.start();
        }
    }

    /**
     * With no background file, the fallback drawable is shown and exit starts at once. Otherwise
     * exit waits for the background's onEnd. The layer file is played without a listener, so it
     * never drives the exit.
     */
    void startApngAnimation() {
        if (isViewUnbound()) return;
        Logger.log(getClass().getSimpleName(), "startApngAnimation" + viewModel);
        if (viewModel != null) {
            if (viewModel.getBgImageFile() == null) {
                entranceBg.setImageResource(R.drawable.img_player_my_chat);
                startExitAnimation();
            } else {
                ApngHelper.INSTANCE.launchFromFile(scope, "EntranceEffectItem", viewModel.getBgImageFile(), entranceBg, new IApngPlayer.NoOpApngAnimationListener() {
                    @Override
                    public void onEnd() {
                        Logger.log(getClass().getSimpleName(), "onAnimationEnd");
                        startExitAnimation();
                    }
                });
                if (viewModel.getLayerImageFile() != null) {
                    ApngHelper.INSTANCE.launchFromFile(scope, "EntranceEffectItem", viewModel.getLayerImageFile(), layerImage, null);
                }
            }
        }
    }

    /**
     * On low-quality devices the view is hidden at once and finishExit is posted 300 ms later on
     * the main looper, keeping the same gap as the exit animator before listener is told.
     */
    final void startExitAnimation() {
        Logger.log(getClass().getSimpleName(), "startExitAnimation " + Thread.currentThread().getName());
        if (isViewUnbound()) return;
        if (DeviceUtils.getDeviceLevel().isLowQuality()) {
            itemView.setAlpha(0.0f);
            itemView.setVisibility(View.INVISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(this::finishExit, 300L);
        } else {
            exitAnimator = createExitAnimator();
            exitAnimator.setDuration(300L);
            exitAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isViewUnbound()) return;
                    itemView.setAlpha(0.0f);
                    itemView.setVisibility(View.INVISIBLE);
                    // running is cleared before listener.onAnimationEnd, so the playNext that the
                    // manager posts from there finds no slot running.
                    running = false;
                    recycleImages();
                    listener.onAnimationEnd();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            exitAnimator.start();
        }
    }

    /**
     * Same ending as the exit animator's onAnimationEnd, used on the low-quality path.
     */
    private void finishExit() {
        running = false;
        recycleImages();
        listener.onAnimationEnd();
    }

    /**
     * Colours are built by putting '#' before the model's flying chat colour names, so those names
     * must be hex strings that Color.parseColor accepts; otherwise parseColor throws.
     */
    protected void bindMessage(User sender) {
        entranceMessageUserName.setText(sender.getDisplayName());
        entranceMessageUserName.setTextColor(Color.parseColor("#" + viewModel.getFlyingChatColor().getName()));
        entranceMessage.setText(entranceMessage.getResources().getString(R.string.liveglobal_chat_desc_specialuserjoined));
        entranceMessage.setTextColor(Color.parseColor("#" + viewModel.getFlyingChatColor().getMessage()));
    }

    abstract Animator createEnterAnimator();

    abstract Animator createExitAnimator();

    /**
     * Stops APNG playback on both image views. The null checks cover calls made after unbind has
     * cleared the fields.
     */
    protected final void recycleImages() {
        if (layerImage != null) {
            ApngHelper.INSTANCE.stopView(layerImage);
        }
        if (entranceBg != null) {
            ApngHelper.INSTANCE.stopView(entranceBg);
        }
    }

    /**
     * Receives the payload of the effect whose background or profile image was tapped.
     */
    public interface ItemClickListener {
        void onClickEntranceItem(Payload<EntranceEffectData> payload);
    }
}
