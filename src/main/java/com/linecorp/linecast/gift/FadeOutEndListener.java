/*
 * When the fade-out animator ends, hides the item's views and runs
 * DefaultGiftMessageItem.clearAnimating on it. It then resets finished so
 * GiftMessageAnimationManager can give the item new payloads, empties its combo queue and stops
 * any background animation. A cancelled Animator still reports its end, so this cleanup also runs
 * after a cancel.
 */
package com.linecorp.linecast.gift;

import android.animation.Animator;

final class FadeOutEndListener implements Animator.AnimatorListener {

    final DefaultGiftMessageItem item;

    FadeOutEndListener(DefaultGiftMessageItem item) {
        this.item = item;
    }
    @Override
    public final void onAnimationStart(Animator animation) {

    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        item.hideViews();
        DefaultGiftMessageItem.clearAnimating(item);
        item.finished = false;
        if (item.comboQueue != null) {
            item.comboQueue.clear();
        }
        if (item.giftBgAnimationView != null) {
            item.giftBgAnimationView.clearAnimation();
            item.backgroundPlaying = false;
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

}
