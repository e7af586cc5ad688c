/*
 * Slides a footer view out of sight as a RecyclerView scrolls, and snaps it fully in or out when
 * scrolling stops. attach must be called first; until then footerView is null and both callbacks
 * do nothing.
 */
package com.linecorp.linecast.ui.common;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FooterSlideScrollListener extends RecyclerView.OnScrollListener {

    private RecyclerView recyclerView;
    private View footerView;

    public void attach(RecyclerView recyclerView, View footerView) {
        this.recyclerView = recyclerView;
        this.footerView = footerView;
        this.recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (footerView == null) {
            return;
        }
        // Translation follows the scroll delta, clamped to 0..height: height 100, translation 80
        // and dy 30 give 100, fully hidden. A zero height means not laid out yet.
        if (footerView.getHeight() > 0) {
            float yPos = Math.max(
                    Math.min(footerView.getTranslationY() + dy, footerView.getHeight()),
                    0);
            footerView.setTranslationY(yPos);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (footerView == null) {
            return;
        }
        View view = footerView;
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            float yPos = view.getTranslationY();
            // More than half hidden snaps to hidden, e.g. 60 of 100 goes to 100; otherwise it
            // returns to 0.
            float pos = (Math.abs(yPos) / view.getHeight() > 0.5) ? view.getHeight() : 0;
            if (pos == Math.abs(yPos)) {
                return;
            }
            yPos = footerView.getTranslationY();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footerView, "translationY", yPos, pos);
            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
    }
}
