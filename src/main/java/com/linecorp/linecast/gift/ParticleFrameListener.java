/*
 * Handles a frame callback of a default item's particle animation. Each call marks particles as
 * not playing and hides the image view by setting its alpha to 0 and making it invisible. While
 * the item is still animating with exactly one particle effect, it also posts a restart of the
 * particle animation.
 */
package com.linecorp.linecast.gift;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;

final class ParticleFrameListener extends IApngPlayer.NoOpApngAnimationListener {
    final DefaultGiftMessageItem item;
    final ImageView imageView;

    ParticleFrameListener(DefaultGiftMessageItem item, ImageView imageView) {
        this.item = item;
        this.imageView = imageView;
    }

    @Override
    public final void onFrame(Drawable drawable) {
        if( item.animating && item.giftView.getParticleEffectCount() == 1) {
            // 재실행해야하는경우
            item.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Checked again on the main thread because the item may have stopped animating
                    // before the posted task runs.
                    if(item.animating && item.giftView.getParticleEffectCount() == 1) {
                        Logger.debug("Particle", "startParticleAnimation(onAnimationEnd):" + ((GiftDataBase) item.currentPayload.getData()).getItemId());
                        item.startParticleAnimation();
                    }
                }
            });
        }
        item.particlePlaying = false;
        imageView.setAlpha(0f);
        imageView.setVisibility(View.INVISIBLE);
    }
}
