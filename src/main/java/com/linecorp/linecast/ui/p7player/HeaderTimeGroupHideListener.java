/*
 * Collapses the controller's headerTimeGroup to GONE when its animation ends or is cancelled, so
 * the group leaves the layout whether or not the hide animation finished. Start and repeat
 * callbacks do nothing.
 */
package com.linecorp.linecast.ui.p7player;

import android.animation.Animator;
import android.view.View;

final class HeaderTimeGroupHideListener
    implements Animator.AnimatorListener
{

    final HeaderViewController controller;

    HeaderTimeGroupHideListener(HeaderViewController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onAnimationCancel(Animator animator)
    {
        // The binder's unbind nulls headerTimeGroup, so a callback arriving after unbind must skip
        // the view.
        if (controller.headerTimeGroup != null)
        {
            // View.GONE removes the group from layout rather than only hiding it.
            controller.headerTimeGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        if (controller.headerTimeGroup != null)
        {
            controller.headerTimeGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator)
    {
    }

    @Override
    public final void onAnimationStart(Animator animator)
    {
    }
}
