package com.linecorp.linecast.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.KeyboardHeightDetector;
import com.linecorp.live.R;

/**
 * Sets up the layout's keyboard detector: two full-height, zero-width popups, one resized by the
 * keyboard and one not, each reporting its layouts to the detector.
 */
public final class DetectableSoftKeyboardRelativeLayoutClosure implements Runnable {
    final DetectableSoftKeyboardRelativeLayout layout;

    public DetectableSoftKeyboardRelativeLayoutClosure(DetectableSoftKeyboardRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        Logger.log("DetectableSoftKeyboardRelativeLayout", "bind()");
        KeyboardHeightDetector detector = layout.keyboardDetector;
        // The layout's context must be an Activity, or this cast throws.
        Activity activity = (Activity) layout.getContext();
        DetectableSoftKeyboardRelativeLayout listener = layout;
        detector.activity = activity;
        detector.listener = listener;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        detector.resizeContentView = inflater.inflate(R.layout.view_keyboard_height_detection, null, false);
        detector.fixedContentView = inflater.inflate(R.layout.view_keyboard_height_detection, null, false);
        detector.resizePopup = new PopupWindow(activity);
        detector.resizePopup.setContentView(detector.resizeContentView);
        // adjustResize | stateAlwaysVisible
        detector.resizePopup.setSoftInputMode(21);
        // Input method mode 1 is INPUT_METHOD_NEEDED, so the popup stays laid out with the
        // keyboard showing.
        detector.resizePopup.setInputMethodMode(1);
        // Zero width keeps the popup invisible; height -1 is MATCH_PARENT, so it spans the
        // window's height.
        detector.resizePopup.setWidth(0);
        detector.resizePopup.setHeight(-1);
        detector.fixedPopup = new PopupWindow(activity);
        detector.fixedPopup.setContentView(detector.fixedContentView);
        // adjustNothing | stateAlwaysVisible
        detector.fixedPopup.setSoftInputMode(53);
        detector.fixedPopup.setInputMethodMode(1);
        detector.fixedPopup.setWidth(0);
        detector.fixedPopup.setHeight(-1);
        // Both popups report to the same detector, which hears layout passes of either one.
        detector.resizeContentView.getViewTreeObserver().addOnGlobalLayoutListener(detector);
        detector.fixedContentView.getViewTreeObserver().addOnGlobalLayoutListener(detector);
        // Both popups are anchored to the activity's content view at the top-left corner, so the
        // content view must be attached by then.
        detector.fixedPopup.showAtLocation((android.view.View) activity.findViewById(android.R.id.content), 0, 0, 0);
        detector.resizePopup.showAtLocation((android.view.View) activity.findViewById(android.R.id.content), 0, 0, 0);
    }
}
