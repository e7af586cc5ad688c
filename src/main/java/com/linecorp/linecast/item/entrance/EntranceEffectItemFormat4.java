/*
 * Entrance item that fades in and out and fades the profile image in shortly after the background
 * begins loading. bindUser starts the profile at alpha 0, so it stays hidden until
 * startApngAnimation's delayed fade. That fade begins 150 ms after the loader reports onStart and
 * lasts 300 ms.
 */
package com.linecorp.linecast.item.entrance;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.obs.DefaultImageSize;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.util.ImageLoader;

public class EntranceEffectItemFormat4 extends EntranceEffectItem {

    @Override
    final Animator createEnterAnimator() {
        return ObjectAnimator.ofFloat(
                itemView, "alpha",
                0f, 1f);
    }

    @Override
    final Animator createExitAnimator() {
        return ObjectAnimator.ofFloat(
                itemView, "alpha",
                1f, 0f);
    }

    @Override
    final void startApngAnimation() {
        AppLogger.log(getClass().getSimpleName(), "startApngAnimation" + viewModel);

        if (viewModel == null) {
            return;
        }

        if (viewModel.getBgImageFile() == null) {
            finishAnimation();
            return;
        }

        getImageLoader().loadFile(entranceBg, viewModel.getBgImageFile(), new ImageLoader.ImageLoadListener() {
            @Override
            public void onStart() {
                // Fade the profile image in shortly after the background starts
                entranceBg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fade also runs when the profile is gone from layout, where it has no
                        // visible effect.
                        Animator profileFadeInAnimation = ObjectAnimator.ofFloat(profile, "alpha", 0f, 1f);
                        profileFadeInAnimation.setDuration(300);
                        profileFadeInAnimation.start();
                    }
                }, 150);
            }

            @Override
            public void onStop() {
                AppLogger.log(getClass().getSimpleName(), "onAnimationEnd");
                finishAnimation();
            }

            @Override
            public void onError() {

            }
        });

        if (viewModel.getLayerImageFile() != null) {
            getImageLoader().loadFile(layerImage, viewModel.getLayerImageFile(), new ImageLoader.ImageLoadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {

                }

                @Override
                public void onError() {

                }
            });
        }
    }

    @Override
    protected final void bindUser(User sender) {
        if (!viewModel.useThumbnail()) {
            profile.setVisibility(View.GONE);
        } else {
            // Zero alpha keeps the profile hidden until the delayed fade-in in startApngAnimation
            // brings it to 1.
            profile.setAlpha(0f);
            profile.setVisibility(View.VISIBLE);
            DefaultImageSize.ProfileM.load(profile, sender.getProfileImageUrl(sourceId), true);
        }
        super.bindUser(sender);
    }
}
