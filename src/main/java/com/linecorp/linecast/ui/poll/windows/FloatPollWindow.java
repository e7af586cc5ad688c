/*
 * A floating poll icon on the host screen, used instead of a dialog. attach locates the icon,
 * wires its tap to the controller's iconClickAction and shows it. refresh switches between a
 * repeating live animation and an off image, depending on the controller's liveCount. A handler on
 * the creating thread replays the animation every six seconds until refresh sees no live polls or
 * hide cancels it.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.linecorp.live.R;

public final class FloatPollWindow implements PollWindow {
    PollController controller;
    private ImageView icon;
    private AnimationDrawable animation;
    private boolean attached = false;
    private Handler handler = new Handler();

    @Override
    public final PollWindow attach(PollController controller) {
        this.controller = controller;
        // The icon is looked up only once, searching the host fragment's view first and then the
        // whole activity; later attaches update the controller, show the icon again and refresh.
        if (this.controller != null && this.controller.hostFragment != null && this.icon == null) {
            View rootView = this.controller.hostFragment.getView();
            if (rootView != null) {
                this.icon = ((ImageView) rootView.findViewById(R.id.poll_icon));
            }
            if (this.icon == null) {
                Activity activity = this.controller.hostFragment.getActivity();
                if (activity != null) {
                    this.icon = ((ImageView) activity.findViewById(R.id.poll_icon));
                }
            }
            if (this.icon != null) {
                this.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The controller is read when the tap happens, so a later attach with
                        // another controller redirects the tap.
                        if (FloatPollWindow.this.controller != null && FloatPollWindow.this.controller.iconClickAction != null) {
                            FloatPollWindow.this.controller.iconClickAction.run();
                        }
                    }
                });
            }

        }
        if (this.icon != null) {
            this.icon.setVisibility(View.VISIBLE);
        }
        // refresh returns at once when no icon was found, but the window is still marked attached.
        refresh();
        this.attached = true;

        return this;
    }

    @Override
    public final void refresh() {
        if (this.icon == null || this.controller == null) {
            return;
        }
        // Example: with liveCount 1, poll_icon_live is set and started, and replays are scheduled
        // at 6 s, 12 s and so on. A later refresh with 0 cancels the pending replay and shows
        // ic_poll_off.
        if (this.controller.liveCount > 0) {
            this.icon.setImageResource(R.drawable.poll_icon_live);
            // The drawable is read after setImageResource so it is the newly set one, and the cast
            // requires it to be an AnimationDrawable.
            this.animation = (AnimationDrawable) this.icon.getDrawable();
            this.playAnimation();
        } else {
            this.cancelScheduledAnimation();
            this.icon.setImageResource(R.drawable.ic_poll_off);
        }
    }

    @Override
    public final void hide() {
        if (this.icon != null) {
            this.cancelScheduledAnimation();
            this.icon.setVisibility(View.GONE);
        }
        // isShowing reports this flag, not the icon's visibility.
        this.attached = false;
    }

    @Override
    public final boolean isShowing() {
        return this.attached;
    }

    @Override
    public final void onWindowPaused() {

    }

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            playAnimation();
        }
    };

    // restarts the icon animation and schedules the next replay in 6 seconds
    public void playAnimation() {
        // Stopping first makes start replay from the first frame; refresh must already have set
        // animation.
        this.animation.stop();
        this.animation.start();
        this.cancelScheduledAnimation();
        this.handler.postDelayed(animationRunnable, 6000);
    }

    private void cancelScheduledAnimation() {
        this.handler.removeCallbacks(this.animationRunnable);
    }
}
