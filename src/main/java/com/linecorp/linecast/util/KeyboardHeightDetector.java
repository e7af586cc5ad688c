package com.linecorp.linecast.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard with two invisible full-height popups over the activity: one resized
 * by the keyboard and one that is not. The difference of their heights is the keyboard height. The
 * owner creates the popups and views, sets {@link #activity} and {@link #listener}, and adds this
 * object as the global layout listener of both content views.
 */
public final class KeyboardHeightDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    /** Told of each new keyboard height (0 when hidden) with the screen orientation. */
    public interface KeyboardHeightListener {
        void onKeyboardHeightChanged(int height, int orientation);
    }

    public Activity activity;
    public KeyboardHeightListener listener;
    public View resizeContentView;
    public View fixedContentView;
    public PopupWindow resizePopup;
    public PopupWindow fixedPopup;

    private int lastHeight = -1;
    private int lastOrientation = -1;

    @Override
    public void onGlobalLayout() {
        if (activity == null || resizeContentView == null || fixedContentView == null) {
            return;
        }
        int height = Math.max(0, fixedContentView.getHeight() - resizeContentView.getHeight());
        int orientation = activity.getResources().getConfiguration().orientation;
        if (height == lastHeight && orientation == lastOrientation) {
            return;
        }
        lastHeight = height;
        lastOrientation = orientation;
        if (listener != null) {
            listener.onKeyboardHeightChanged(height, orientation);
        }
    }
}
