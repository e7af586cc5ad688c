/*
 * Handles the end of a particle image run on a DImageView. When it ends, the view is hidden and
 * the item's particleAnimating flag is cleared. While the item's combo is still active and its
 * gift has exactly one particle effect, a restart of the particle animation is posted to the
 * item's main handler, so a single-effect gift keeps looping for the length of the combo.
 */
package com.linecorp.linecast.gift;

import android.view.View;

import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.util.ImageLoader;

import jp.quatenex.toybox.drawablefactory.DImageView;

final class ParticleLoadListener implements ImageLoader.ImageLoadListener {
    final DefaultGiftMessageItem item;
    final DImageView view;

    ParticleLoadListener(DefaultGiftMessageItem item, DImageView view) {
        this.item = item;
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        if (item.comboActive && item.gift.getParticleEffectCount() == 1) {
            item.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The condition is checked again inside the posted Runnable because
                    // comboActive can change between posting and running, and a combo that ended
                    // in between must not restart particles.
                    if (item.comboActive && item.gift.getParticleEffectCount() == 1) {
                        AppLogger.debug("Particle", "startParticleAnimation(onAnimationEnd):"
                                + item.currentPayload.getData().getItemId());
                        item.startParticleAnimation();
                    }
                }
            });
        }

        // This reset runs at once inside onStop, while the restart is only posted, so
        // startParticleAnimation normally begins from a hidden view with particleAnimating already
        // false.
        item.particleAnimating = false;
        view.setAlpha(0f);
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onError() {

    }
}
