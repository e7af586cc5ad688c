/*
 * Wires a layout's KeyboardHeightDetector to its activity when run, and makes the layout the
 * detector's listener. It inflates two copies of one detection view and puts each in a zero-width,
 * full-height PopupWindow. One popup resizes with the soft keyboard and the other does not. It
 * then registers the detector for layout passes on both views and shows both popups over the
 * activity's content view.
 */
package com.linecorp.linecast.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.KeyboardHeightDetector;
import com.linecorp.live.R;

public final class KeyboardDetectorBindAction implements Runnable {
    final DetectableSoftKeyboardRelativeLayout layout;

    public KeyboardDetectorBindAction(DetectableSoftKeyboardRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        Logger.log("DetectableSoftKeyboardRelativeLayout", "bind()");
        KeyboardHeightDetector detector = layout.keyboardDetector;
        // The layout's context must be an Activity; any other Context makes this cast throw.
        Activity activity = (Activity) layout.getContext();
        detector.activity = activity;
        detector.listener = layout;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        detector.resizeContentView = inflater.inflate(R.layout.view_keyboard_height_detection, null, false);
        detector.fixedContentView = inflater.inflate(R.layout.view_keyboard_height_detection, null, false);
        detector.resizePopup = new PopupWindow(activity);
        detector.resizePopup.setContentView(detector.resizeContentView);
        // ADJUST_RESIZE lets this popup's height shrink when the keyboard opens;
        // STATE_ALWAYS_VISIBLE asks for the soft input to be shown when this window gains focus.
        detector.resizePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // INPUT_METHOD_NEEDED keeps the popup laid out with the keyboard showing.
        detector.resizePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Zero width keeps the popup invisible; MATCH_PARENT height spans the window's height.
        detector.resizePopup.setWidth(0);
        detector.resizePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        detector.fixedPopup = new PopupWindow(activity);
        detector.fixedPopup.setContentView(detector.fixedContentView);
        // ADJUST_NOTHING keeps this popup at full height whatever the keyboard does, giving an
        // unchanged counterpart to the resizing popup.
        detector.fixedPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        detector.fixedPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        detector.fixedPopup.setWidth(0);
        detector.fixedPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The detector hears layout passes from both views, so it is notified whenever either
        // popup's size changes.
        detector.resizeContentView.getViewTreeObserver().addOnGlobalLayoutListener(detector);
        detector.fixedContentView.getViewTreeObserver().addOnGlobalLayoutListener(detector);
        // Both popups anchor at the top-left of the content view's window; showAtLocation needs
        // that view already attached to a window.
        detector.fixedPopup.showAtLocation((android.view.View) activity.findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, 0);
        detector.resizePopup.showAtLocation((android.view.View) activity.findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, 0);
    }
}
