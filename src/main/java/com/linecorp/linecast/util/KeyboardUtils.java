package com.linecorp.linecast.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Shows and hides the soft keyboard through the InputMethodManager. */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /** Hides the keyboard from the activity's focused view, or from its window when nothing has focus. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardFromView(Context context, View view) {
        hideKeyboard(context, view);
    }

    /** Shows the keyboard for the activity's focused view. */
    public static void showKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        showKeyboard(activity, activity.getCurrentFocus());
    }

    /** Focuses the view and shows the keyboard for it. */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboardForView(Context context, View view) {
        showKeyboard(context, view);
    }

    /** A touch on any view of the tree that is not a text field hides the keyboard. */
    public static void setupHideKeyboardOnTouch(View root) {
        setupHideKeyboardOnTouch(root, null);
    }

    /** As {@link #setupHideKeyboardOnTouch(View)}, leaving the excluded view and its children alone. */
    @SuppressLint("ClickableViewAccessibility")
    public static void setupHideKeyboardOnTouch(View root, View excluded) {
        if (root == null || root == excluded) {
            return;
        }
        if (!(root instanceof EditText)) {
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v.getContext(), v);
                    return false;
                }
            });
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupHideKeyboardOnTouch(group.getChildAt(i), excluded);
            }
        }
    }
}
