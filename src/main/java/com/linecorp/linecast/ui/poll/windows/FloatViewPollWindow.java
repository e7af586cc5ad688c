/*
 * Shows the poll icon from the host fragment's layout and switches its image between live and off
 * states based on the manager's currentPollId. show stores the manager, looks up the icon and
 * attaches the click listener, then calls update. close hides the icon and cancels any pending
 * restart. startAnimation and hideTask form a loop on one Handler: each start posts hideTask for
 * 6000 ms, and hideTask calls startAnimation again, until update or close removes it.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.linecorp.live.R;

public final class FloatViewPollWindow implements PollWindow {


    private ImageView icon;
    private AnimationDrawable animation;
    /**
     * Package-visible so FloatViewClickListener can reach iconRunnable; replaced on every show,
     * even with null.
     */
    PollWindowManager manager;
    private boolean shown = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this window, so
     * hideTask runs there.
     */
    private Handler handler = new Handler();

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            startAnimation();
        }
    };

    @Override
    public final PollWindow show(PollWindowManager pollWindowManager) {
        this.manager = pollWindowManager;
        // The icon is looked up only once; later shows reuse it, make it visible and refresh.
        if (this.manager != null && this.manager.fragment != null && this.icon == null) {
            // look up the icon in the host fragment's view first, then in the activity
            View rootView = this.manager.fragment.getView();
            if (rootView != null) {
                this.icon = (ImageView) rootView.findViewById(R.id.poll_icon);
            }
            if (this.icon == null) {
                Activity activity = this.manager.fragment.getActivity();
                if (activity != null) {
                    this.icon = (ImageView) activity.findViewById(R.id.poll_icon);
                }
            }
            if (this.icon != null) {
                this.icon.setOnClickListener(new FloatViewClickListener(this));
            }
        }
        if (this.icon != null) {
            this.icon.setVisibility(View.VISIBLE);
        }

        update();

        shown = true;
        return this;
    }

    @Override
    public final void update() {
        if (icon != null && this.manager != null) {
            // Any id above zero counts as a live poll; zero or negative shows the off image and
            // stops the restart loop.
            if (this.manager.currentPollId > 0) {
                icon.setImageResource(R.drawable.poll_icon_live);
                // The animation is read back from the drawable just set, so the live image must be
                // an AnimationDrawable; startAnimation uses this field.
                animation = (AnimationDrawable) icon.getDrawable();
                startAnimation();
            } else {
                cancelHide();
                icon.setImageResource(R.drawable.ic_poll_off);
            }
        }
    }

    @Override
    public final void close() {
        if (icon != null) {
            cancelHide();
            icon.setVisibility(View.GONE);
        }
        shown = false;
    }

    public final void startAnimation() {
        animation.stop();
        animation.start();
        // Posts 6 * 1000 = 6000 ms; any earlier pending run is removed first, so only one is
        // pending.
        cancelHide();
        handler.postDelayed(hideTask, 6 * 1000);
    }

    private void cancelHide() {
        handler.removeCallbacks(hideTask);
    }

    @Override
    public final boolean isShowing() {
        return shown;
    }

    @Override
    public void hideKeyboard() {

    }
}
