/*
 * Hides the controller's header time group when an animation ends or is cancelled; start and
 * repeat do nothing.
 */
package com.linecorp.linecast.ui.p7player;

import android.animation.Animator;
import android.view.View;

final class HeaderViewController$3 implements Animator.AnimatorListener {
    final HeaderViewController controller;

    public final void onAnimationEnd(Animator animator) {
        // The group is re-read from the controller on each callback, and the null check skips
        // hiding when it is unset.
        if (this.controller.headerTimeGroup != null) {
            this.controller.headerTimeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * A cancelled Animator also receives onAnimationEnd, so the group is hidden twice, which is
     * harmless.
     */
    public final void onAnimationCancel(Animator animator) {
        if (this.controller.headerTimeGroup != null) {
            this.controller.headerTimeGroup.setVisibility(View.GONE);
        }
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    HeaderViewController$3(HeaderViewController headerViewController) {
        this.controller = headerViewController;
    }

    public final void onAnimationStart(Animator animator) {
    }
}
