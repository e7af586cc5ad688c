/*
 * Used for formats 4 and 5. It fades the container in and out and keeps the profile image
 * transparent until the background APNG has loaded, then fades it in 150 ms later over 300 ms. It
 * replaces the base APNG step with one that hooks onLoaded and routes the exit through the
 * background view's message queue.
 */
package com.linecorp.linecast.item.entrance;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.live.R;

public class ProfileFadeEntranceItem extends EntranceEffectItem {

    @Override
    final Animator createEnterAnimator() {
        return ObjectAnimator.ofFloat(itemView, "alpha", 0f, 1f);
    }

    @Override
    final Animator createExitAnimator() {
        return ObjectAnimator.ofFloat(itemView, "alpha", 1f, 0f);
    }

    @Override
    final void startApngAnimation() {
        if (isViewUnbound()) return;
        Logger.log(getClass().getSimpleName(), "startApngAnimation" + viewModel);
        if (viewModel != null) {
            if (viewModel.getBgImageFile() == null) {
                entranceBg.setImageResource(R.drawable.img_player_my_chat);
                startExitAnimation();
            } else {
                ApngHelper.INSTANCE.launchFromFile(scope, "EntranceEffectItem4", viewModel.getBgImageFile(), entranceBg, new IApngPlayer.NoOpApngAnimationListener() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        if (isViewUnbound()) return;
                        // Fade the profile image in shortly after the background starts
                        entranceBg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Fades up from the alpha of 0 set in bindMessage. When there is
                                // no thumbnail the view is gone, so the fade has no visible
                                // effect.
                                Animator animator = ObjectAnimator.ofFloat(profile, "alpha", 0f, 1f);
                                animator.setDuration(300L);
                                animator.start();
                            }
                        }, 150);
                    }

                    @Override
                    public void onEnd() {
                        Logger.log(getClass().getSimpleName(), "onAnimationEnd");
                        if (entranceBg != null) {
                            entranceBg.post(() -> {
                                onFinish();
                            });
                        } else {
                            startExitAnimation();
                        }
                    }

                    private void onFinish() {
                        startExitAnimation();
                    }

                    @Override
                    public void onStart() {

                    }

                    public void onStop() {

                    }

                    @Override
                    public void onError(Drawable drawable) {

                    }
                });
                if (viewModel.getLayerImageFile() != null) {
                    // The layer has no listener, so only the background's end drives the exit.
                    ApngHelper.INSTANCE.launchFromFile(scope, "EntranceEffectItem4", viewModel.getLayerImageFile(), layerImage, null);
                }
            }
        }
    }

    @Override
    protected final void bindMessage(User sender) {
        if (!viewModel.useThumbnail()) {
            profile.setVisibility(View.GONE);
        } else {
            profile.setAlpha(0f);
            profile.setVisibility(View.VISIBLE);
            ImageSize.ProfileM.loadWithDefaults(profile, sender.getProfileImageUrl(sourceId), true);
        }
        super.bindMessage(sender);
    }
}
