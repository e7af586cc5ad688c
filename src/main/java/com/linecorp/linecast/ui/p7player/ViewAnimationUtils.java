/*
 * Hides views with a 100 ms fade to zero alpha and shows them with a 100 ms fade up from zero.
 * When a view is not currently shown on screen, visibility is set directly without any animation.
 */
package com.linecorp.linecast.ui.p7player;

import android.animation.Animator;
import android.view.View;

public final class ViewAnimationUtils {
    public static void hide(final View view) {
        fadeOutAndSetVisibility(view, View.GONE);
    }

    public static void fadeOutAndSetVisibility(final View view, final int visibility) {
        if (view == null) { return; }
        // isShown is also false when an ancestor is hidden; the fade would not be seen then, so
        // visibility is applied at once.
        if (!view.isShown()) {
            view.setVisibility(visibility);
            return;
        }
        if (view.getVisibility() == visibility) { return; }

        view.setAlpha(1);
        view.animate().alpha(0).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationEnd(Animator animation) {
                // Alpha returns to 1 after the fade so the view is opaque when it is later made
                // visible again.
                view.setVisibility(visibility);
                view.setAlpha(1);
            }

            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
    }

    public static void fadeIn(final View view) {
        if (view == null) { return; }
        // Stopping any running fade first keeps an earlier fade-out from continuing over this
        // fade-in.
        view.animate().cancel();
        view.clearAnimation();
        if (!view.isShown()) {
            view.setVisibility(View.VISIBLE);
            return;
        }
        if (view.getVisibility() == View.VISIBLE) { return; }

        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationEnd(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
    }
}
