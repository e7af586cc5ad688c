/*
 * Shows messages through one reused Toast per helper, so a new message replaces the current one
 * instead of queueing another. The first show call creates the toast, records its default gravity
 * and Y offset, and applies the Arabic font. Later calls only swap the text and duration, and
 * every call sets the position again.
 */
package com.linecorp.linecast.util;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.linecorp.live.R;

import java.util.Locale;

public final class ToastHelper {

    private Context context;
    private Toast toast;
    private int defaultGravity;
    private int defaultYOffset;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void showResShort(int resId) {
        showRes(resId, Toast.LENGTH_SHORT);
    }

    public void showRes(int resId, int length) {
        String toastString = context.getString(resId);
        show(toastString, length, -1);
    }

    public void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG, -1);
    }

    public void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, -1);
    }

    // A gravity of -1 keeps the toast's default position.
    public void show(CharSequence text, int length, int gravity) {
        if (toast == null) {
            toast = Toast.makeText(context, text, length);
            // The defaults are read once, so a later call with gravity -1 can restore the original
            // position after an earlier call moved the toast.
            defaultGravity = toast.getGravity();
            defaultYOffset = toast.getYOffset();
            applyArabicFont(toast);
        } else {
            toast.setText(text);
            toast.setDuration(length);
        }

        if (gravity == -1) {
            toast.setGravity(defaultGravity, 0, defaultYOffset);
        } else {
            // A custom gravity always uses zero X and Y offsets.
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }

    /**
     * Runs only when the toast is first created, so it uses the locale in effect at that moment.
     */
    private void applyArabicFont(Toast toast) {
        String displayLanguage = Locale.getDefault().getLanguage();
        // Text toasts on current platforms have no view of their own, so they keep the system font.
        if (displayLanguage.startsWith("ar") && toast.getView() != null) {
            // A toast's own view is a LinearLayout whose first child is the message TextView.
            LinearLayout linearLayout = (LinearLayout) toast.getView();
            TextView textView = (TextView) linearLayout.getChildAt(0);
            textView.setTypeface(ResourcesCompat.getFont(context, R.font.bahij_plain));
        }
    }

    public boolean isShowing() {
        // Returns false whenever the toast has no view, even while a text toast is on screen.
        return toast != null && toast.getView() != null && toast.getView().isShown();
    }
}
