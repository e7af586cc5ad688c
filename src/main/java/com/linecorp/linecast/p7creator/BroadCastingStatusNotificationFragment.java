/*
 * Fades a notification layout in and out over one second. onCreateView wraps the layout's
 * notify_lay view in a FadeAnimatorHolder, and showMessage and hideMessage share that holder. Its
 * animator field acts as a busy flag: each method starts an alpha ObjectAnimator only when no fade
 * is running and the view is in the matching visibility state. The animator's listener then sets
 * visibility and clears the flag.
 */
package com.linecorp.linecast.p7creator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.live.R;

public class BroadCastingStatusNotificationFragment extends BaseFragment {
    private static final long FADE_DURATION = 1000;
    /**
     * Set in onCreateView; calling showMessage or hideMessage before then throws a
     * NullPointerException.
     */
    private FadeAnimatorHolder fadeAnimator;

    /**
     * No-op callbacks, so the anonymous subclasses below override only the events they need.
     */
    class EmptyAnimatorListener implements Animator.AnimatorListener {
        private EmptyAnimatorListener() {
        }

        @Override
        public void onAnimationStart(Animator animation) {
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
    }

    /**
     * Non-null animator means a fade is in progress.
     */
    final class FadeAnimatorHolder {
        Animator animator;
        View view;

        private FadeAnimatorHolder(View view) {
            this.view = view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = layoutInflater.inflate(R.layout.fragment_broad_casting_status_notification, container, false);
        this.fadeAnimator = new FadeAnimatorHolder(contentView.findViewById(R.id.notify_lay));
        return contentView;
    }

    public void showMessage() {
        final FadeAnimatorHolder fadeAnimator = this.fadeAnimator;
        // A call made while either fade is still running is ignored rather than queued.
        if (fadeAnimator.animator == null && fadeAnimator.view.getVisibility() != View.VISIBLE) {
            fadeAnimator.animator = ObjectAnimator.ofFloat(fadeAnimator.view, "alpha", new float[]{0.0f, 1.0f}).setDuration(1000);
            fadeAnimator.animator.addListener(new EmptyAnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    // The view is made visible when the animation starts, because hideMessage
                    // leaves it GONE and an alpha change alone would not show it.
                    fadeAnimator.view.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    // Clearing the animator lets the next show or hide call proceed.
                    fadeAnimator.animator = null;
                }
            });
            fadeAnimator.animator.start();
        }
    }

    public void hideMessage() {
        final FadeAnimatorHolder fadeAnimator = this.fadeAnimator;
        if (fadeAnimator.animator == null && fadeAnimator.view.getVisibility() == View.VISIBLE) {
            fadeAnimator.animator = ObjectAnimator.ofFloat(fadeAnimator.view, "alpha", new float[]{1.0f, 0.0f}).setDuration(1000);
            fadeAnimator.animator.addListener(new EmptyAnimatorListener() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    // GONE frees the layout space after the fade; alpha stays 0 until the next
                    // fade-in animates it back from 0.
                    fadeAnimator.view.setVisibility(View.GONE);
                    fadeAnimator.animator = null;
                }
            });
            fadeAnimator.animator.start();
        }
    }
}
