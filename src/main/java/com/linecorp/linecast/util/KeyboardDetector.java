/*
 * Detects whether the soft keyboard is showing by adding a zero-width, full-height overlay window
 * in adjust-resize mode, so its height shrinks when the keyboard opens. start() posts
 * showMeasureWindow to the main-thread handler. The window's layout listener drops events whose
 * bounds did not change and re-posts the rest to the outer onLayoutChange. That method tracks the
 * tallest and shortest heights seen, decides the state, writes it into one shared
 * SoftKeyboardState and hands it to eventBus.post. stop() drops pending posts and removes the window,
 * and a later start() adds a new one.
 */
package com.linecorp.linecast.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.linecorp.linecast.logging.Logger;

import org.greenrobot.eventbus.EventBus;

public final class KeyboardDetector implements View.OnLayoutChangeListener {
    /**
     * Guards showMeasureWindow and dismissMeasureWindow so the overlay is added at most once and
     * removed only while it is added.
     */
    private boolean measureWindowShown = false;
    /**
     * All layout work is posted here so it runs on the main looper; stop() clears every pending
     * post with removeCallbacksAndMessages(null).
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last decision made by onLayoutChange, which isShowingKeyboard() returns.
     */
    public boolean keyboardShowing = false;
    private Rect visibleFrame = new Rect();
    private WindowManager windowManager;

    /**
     * Tallest and shortest visible heights seen since the last orientation change, where zero
     * means not yet measured; the tallest is taken as the keyboard-closed height.
     */
    private int maxHeight = 0;
    private int minHeight = 0;

    private int statusBarHeight = 0;
    private int navigationBarHeight = 0;

    private View measureView;
    private boolean fullscreen;
    private EventBus eventBus;

    /**
     * Forwards only real bound changes, deferring each one through handler so the height
     * computation runs as its own main-thread message.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardDetector.this.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                    }
                });
            }
        }
    };

    /**
     * Payload handed to eventBus.post; one instance is reused and overwritten on every report, so a
     * receiver that keeps the reference sees later values.
     */
    public static final class SoftKeyboardState {
        public boolean showing;
        public int height;

        @Override
        public String toString() {
            return super.toString();
        }
    }
    private SoftKeyboardState softKeyboardState = new SoftKeyboardState();

    private Activity activity;
    private View contentView = null;
    private int orientation;

    /**
     * Orientation is captured now so onLayoutChange can detect a rotation by comparison and reset
     * its measurements.
     */
    public KeyboardDetector(Activity activity, boolean fullscreen, EventBus eventBus) {
        this.activity = activity;
        this.fullscreen = fullscreen;
        this.eventBus = eventBus;

        orientation = activity.getResources().getConfiguration().orientation;
    }

    /**
     * Posting rather than calling directly lets start() be called from any thread, because the
     * window is always added on the main looper.
     */
    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showMeasureWindow();
            }
        });
    }

    /**
     * Pending posts are removed first, so a start() followed at once by stop() never adds the
     * window.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        dismissMeasureWindow();
    }

    private void dismissMeasureWindow() {
        if (measureWindowShown && windowManager != null && measureView != null) {
            Logger.debug("KeyboardDetector", "dismissMeasureWindow");
            measureView.removeOnLayoutChangeListener(layoutChangeListener);
            windowManager.removeView(measureView);
            measureWindowShown = false;
        }
    }

    /**
     * Looks up the platform status_bar_height dimension by name, and returns 0 if the resource is
     * absent or the lookup throws.
     */
    private static final int getStatusBarHeight(Context context) {
        int resourceId;
        int result = 0;

        try {
            resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return result;
    }

    public boolean isShowingKeyboard() {
        return keyboardShowing;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Logger.debug("KeyboardDetector", String.format("onLayoutChange left %d top %d right %d bottom %d", left, top, right, bottom));
        Logger.debug("KeyboardDetector", String.format("onLayoutChange oldLeft %d oldTop %d oldRight %d oldBottom %d", oldLeft, oldTop, oldRight, oldBottom));

        // These bounds are the area left above the keyboard; a zero or negative height is ignored
        // and leaves all state unchanged.
        visibleFrame.set(left, top, right, bottom);

        int height = visibleFrame.height();

        if (height <= 0) {
            Logger.debug("KeyboardDetector", "onLayoutChange height <= 0 !");
            return;
        } else {
            Logger.debug("KeyboardDetector", "onLayoutChange height " + height);
        }

        // After a rotation the old extremes no longer apply, so they are cleared and the bar
        // heights are read again for the new orientation.
        boolean orientationChanged = false;
        if (orientation != activity.getResources().getConfiguration().orientation) {
            orientation = activity.getResources().getConfiguration().orientation;
            orientationChanged = true;
        }

        if (orientationChanged) {
            maxHeight = 0;
            minHeight = 0;

            statusBarHeight = getStatusBarHeight(activity);
            navigationBarHeight = DisplayUtil.getNavigationBarHeight(activity);
        }

        // The first measurement, or the first after a rotation, seeds both extremes with the
        // current height.
        if (maxHeight == 0 || minHeight == 0) {
            maxHeight = height;
            minHeight = height;
        }

        maxHeight = Math.max(height, maxHeight);
        minHeight = Math.min(height, minHeight);

        // Nothing is reported until the height has changed. For example, a first layout at 1800
        // gives max = min = 1800 and returns here. After a rotation the event is still reported,
        // with showing false because the height equals the fresh maximum.
        if (maxHeight == minHeight && !orientationChanged) {
            Logger.debug("KeyboardDetector", "onLayoutChange maxHeight == minHeight");
            return;
        }

        // Showing means the height is below the tallest seen, so max 1800 and height 1000 gives
        // true. softKeyboardHeight is the visible height, plus statusBarHeight when not
        // fullscreen: 1000 + 72 = 1072.
        keyboardShowing = (height < maxHeight);
        int softKeyboardHeight = fullscreen ? height : (height + statusBarHeight);

        // A showing result is overridden in two cases: the content view already measures exactly
        // softKeyboardHeight, or the drop is no larger than the navigation bar. With max 1800 and
        // a 126 navigation bar, height 1700 is at least 1674, so it counts as closed.
        if (keyboardShowing && contentView != null) {
            if (contentView.getMeasuredHeight() == softKeyboardHeight) {
                keyboardShowing = false;
            } else if (height >= maxHeight - navigationBarHeight) {
                keyboardShowing = false;
            }
        }

        Logger.debug("KeyboardDetector", "onLayoutChange isShowingKeyboard " + keyboardShowing);

        // The reported height is this same visible-area value, whether or not the keyboard is
        // showing.
        softKeyboardState.height = softKeyboardHeight;
        softKeyboardState.showing = keyboardShowing;
        eventBus.post(softKeyboardState);
    }

    /**
     * Bar heights are read again on every show, while contentView is looked up only once and
     * reused across restarts.
     */
    private void showMeasureWindow() {
        if (!measureWindowShown) {
            Logger.debug("KeyboardDetector", "showMeasureWindow");
            if (windowManager == null) {
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            }

            statusBarHeight = getStatusBarHeight(activity);
            navigationBarHeight = DisplayUtil.getNavigationBarHeight(activity);

            if (contentView == null && activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        contentView = decorView.findViewById(Window.ID_ANDROID_CONTENT);

                        // On API 28+, a top display cutout inset replaces the status bar height
                        // when it lies strictly between half and one and a half times that height.
                        // With 72, an inset of 80 is used and an inset of 120 is not.
                        if (Build.VERSION.SDK_INT >= 28 && decorView.getRootWindowInsets() != null
                                && decorView.getRootWindowInsets().getDisplayCutout() != null) {
                            final int cutoutInsetTop = decorView.getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
                            if (statusBarHeight > 0 && cutoutInsetTop > 0 && cutoutInsetTop > statusBarHeight / 2 && cutoutInsetTop < statusBarHeight * 3 / 2) {
                                statusBarHeight = cutoutInsetTop;
                            }
                        }
                    }
                }
            }

            // Zero-width overlay window that gets resized with the area left above the soft keyboard
            measureView = new View(activity);
            measureView.setBackgroundColor(Color.RED);
            // The listener is attached before addView, so the window's first layout is seen as
            // well and seeds maxHeight.
            measureView.addOnLayoutChangeListener(layoutChangeListener);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = 0;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Adjust-resize makes the window height follow the keyboard. The not-focusable and
            // alt-focusable-IM flags keep the window from taking input focus while it is still
            // treated as one that works with the input method.
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.START;

            windowManager.addView(measureView, params);
            measureWindowShown = true;
        }
    }

}
