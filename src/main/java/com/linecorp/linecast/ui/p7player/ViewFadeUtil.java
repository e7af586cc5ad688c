/*
 * Visibility helpers that use 100 ms alpha fades. setVisibilityAnimated fades a shown view out and
 * applies the requested visibility when the fade ends. fadeIn makes a view visible and fades it
 * from transparent to opaque. Both set visibility at once, without animating, when the view is not
 * currently shown. Both do nothing for null views or views already in the target state.
 */
package com.linecorp.linecast.ui.p7player;

import android.animation.Animator;
import android.view.View;

public final class ViewFadeUtil
{

    public ViewFadeUtil()
    {
    }

    public static void setVisibilityAnimated(final View view, final int i)
    {
        if(view == null)
            return;
        if(!view.isShown())
        {
            view.setVisibility(i);
            return;
        }
        // A shown view is VISIBLE, so reaching the fade means the target is INVISIBLE or GONE.
        if(view.getVisibility() == i)
        {
            return;
        } else
        {
            // The fade starts fully opaque, and the end callback restores alpha to 1 so the view
            // is opaque when it is next made visible.
            view.setAlpha(1.0F);
            view.animate().alpha(0.0F).setDuration(100L).setListener(new Animator.AnimatorListener() {

                @Override
                public final void onAnimationCancel(Animator animator)
                {
                }

                @Override
                public final void onAnimationEnd(Animator animator)
                {
                    view.setVisibility(i);
                    view.setAlpha(1.0F);
                }

                @Override
                public final void onAnimationRepeat(Animator animator)
                {
                }

                @Override
                public final void onAnimationStart(Animator animator)
                {
                }

            });
            return;
        }
    }

    public static void fadeIn(final View view)
    {
        if(view == null)
        {
            return;
        }
        // Stopping in-flight animations first keeps an earlier fade from still changing alpha
        // after this call settles the view's state.
        view.animate().cancel();
        view.clearAnimation();
        if(!view.isShown())
        {
            view.setVisibility(View.VISIBLE);
            return;
        }
        if(view.getVisibility() == 0)
        {
            view.setAlpha(1.0F);
            return;
        } else
        {
            // Alpha is zeroed before the view becomes visible, so it never flashes at full
            // opacity.
            view.setAlpha(0.0F);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1.0F).setDuration(100L).setListener(new Animator.AnimatorListener() {

                @Override
                public final void onAnimationCancel(Animator animator)
                {
                }

                @Override
                public final void onAnimationEnd(Animator animator)
                {
                }

                @Override
                public final void onAnimationRepeat(Animator animator)
                {
                }

                @Override
                public final void onAnimationStart(Animator animator)
                {
                    view.setVisibility(View.VISIBLE);
                }

            });
            return;
        }
    }
}
