/*
 * Nearly every method here forwards to UiUtil under one or more alternative names, so calls that
 * map to the same UiUtil method behave the same. Only two dialogs are built in this class: the OK
 * AlertDialog with click and cancel listeners, and the one-button popup in showSingleButton. Plain
 * Runnables pass through labeled() before they reach UiUtil.showButtonDialog. showConfirm with a
 * title folds the title into the message text. The two dialogs built here return null instead of
 * throwing when the context is null or its window token is gone, so callers must allow a null
 * Dialog.
 */
package com.linecorp.linecast.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.live.R;

/**
 * Dialogs, toasts and dp math under the names the player, board and profile screens call. The
 * context-less "message", "alert" and "error" calls show a toast; the others build the app's popup
 * dialog ({@link UiUtil} builds most of them). Actions that are {@link LabeledRunnable}s (such as
 * {@link DialogAction} and {@link Button}) give their button its text; plain Runnables get OK or
 * Cancel.
 */
public final class DialogHelper {

    /** A dialog button whose click runs {@link #onClick()}. */
    public abstract static class Button extends LabeledRunnable {

        public Button(String label) {
            super(label);
        }

        /**
         * Subclasses put the click work here. run() is final and only calls onClick(), so any code
         * that runs a LabeledRunnable reaches it.
         */
        public abstract void onClick();

        @Override
        public final void run() {
            onClick();
        }
    }

    /**
     * Static methods only, so no instances.
     */
    private DialogHelper() {
    }

    // pixels and views

    public static int dpToPx(float dp) {
        // The float overload and the int overload go to different UiUtil conversions.
        return UiUtil.dipToPixels(dp);
    }

    public static int dpToPxInt(int dp) {
        return UiUtil.dipToPixelsInt(dp);
    }

    public static void setVisibility(int visibility, View... views) {
        UiUtil.setViewsVisibility(visibility, views);
    }

    /** true shows the views, false hides them (GONE). */
    public static void setVisibility(boolean visible, View... views) {
        // VISIBLE for true, GONE for false, never INVISIBLE.
        UiUtil.setViewsVisibility(visible ? View.VISIBLE : View.GONE, views);
    }

    // toasts

    public static void showToast(String message) {
        UiUtil.showToast(message);
    }

    public static void showToast(@StringRes int resId) {
        UiUtil.showToastResource(resId);
    }

    /** Shows the toast, then runs the action once the toast's short duration has passed. */
    public static void showToast(Context context, String message, final Runnable afterToast) {
        UiUtil.showToast(message);
        if (afterToast != null) {
            // Posted on the main looper, so the action runs on the UI thread whichever thread
            // called. The 2000 ms delay is a fixed timer and is not tied to the toast actually
            // disappearing.
            new Handler(Looper.getMainLooper()).postDelayed(afterToast, 2000L);
        }
    }

    /**
     * These Context-less message, alert and error overloads are toast aliases of showToast and
     * give the same result.
     */
    public static void showMessage(String message) {
        UiUtil.showToast(message);
    }

    public static void showMessage(@StringRes int resId) {
        UiUtil.showToastResource(resId);
    }

    public static void showMessageText(String message) {
        UiUtil.showToast(message);
    }

    public static void showAlert(String message) {
        UiUtil.showToast(message);
    }

    public static void showAlert(@StringRes int resId) {
        UiUtil.showToastResource(resId);
    }

    public static void showError(@StringRes int resId) {
        UiUtil.showToastResource(resId);
    }

    // one-button message dialogs

    public static Dialog showMessage(Context context, String message) {
        // Every overload that takes a Context builds a dialog through UiUtil instead of a toast.
        return UiUtil.showInform(context, message);
    }

    /** The action runs whenever the dialog closes. */
    public static Dialog showMessage(Context context, String message, Runnable onClose) {
        return UiUtil.showInformWithAction(context, message, onClose);
    }

    public static Dialog showAlert(Context context, String message) {
        return UiUtil.showInform(context, message);
    }

    public static Dialog showAlertDialog(Context context, String message) {
        return UiUtil.showInform(context, message);
    }

    public static Dialog showErrorDialog(Context context, String message) {
        return UiUtil.showInform(context, message);
    }

    public static Dialog showDialog(Context context, String message) {
        return UiUtil.showInform(context, message);
    }

    /** The action runs whenever the dialog closes. */
    public static Dialog showDialog(Context context, String message, Runnable onClose) {
        return UiUtil.showInformWithAction(context, message, onClose);
    }

    /**
     * Both callbacks are handed to UiUtil unchanged.
     */
    public static Dialog showInformWithCallbacks(Context context, String message, Runnable action, Runnable dismiss) {
        return UiUtil.showInformWithCallbacks(context, message, action, dismiss);
    }

    /** One button labelled buttonLabel (OK when null) that runs the action. */
    public static Dialog showDialog(Context context, String message, String buttonLabel, Runnable action) {
        // Goes through showSingleButton with no title and no dismiss callback. A null buttonLabel
        // falls back to the action's own label when the action is a LabeledRunnable, and to OK
        // only after that.
        return showSingleButton(context, null, message, buttonLabel, action, null);
    }

    /**
     * A null title hides the title. "action" runs on the button, "dismiss" on every close of the
     * dialog.
     */
    public static Dialog showDialog(Context context, String title, String message, Runnable action, Runnable dismiss) {
        // A null button label is passed, so the button text comes from the action's label when it
        // has one, otherwise OK.
        return showSingleButton(context, title, message, null, action, dismiss);
    }

    /** An OK dialog; the listener gets the OK click, the cancel listener a back press. */
    public static Dialog showDialog(Context context, String message, DialogInterface.OnClickListener onOk,
                                    DialogInterface.OnCancelListener onCancel) {
        // A null context is logged and yields null instead of a dialog.
        if (context == null) {
            Logger.warn("DialogHelper.showDialog() context is null");
            return null;
        }
        try {
            // A null onOk still shows the OK button, and a click on it just closes the dialog, as
            // with any AlertDialog positive button.
            AlertDialog dialog = new AlertDialog.Builder(context, R.style.P7DialogStyle)
                    .setMessage(message)
                    .setPositiveButton(R.string.common_ok, onOk)
                    .setOnCancelListener(onCancel)
                    .create();
            // Immersive mode is applied after create() and before show().
            SystemUiUtils.applyImmersiveToDialog(dialog);
            dialog.show();
            return dialog;
        } catch (WindowManager.BadTokenException e) {
            Logger.error(e);
        }
        return null;
    }

    // two-button dialogs

    public static Dialog showDialog(Context context, String message, LabeledRunnable positive, LabeledRunnable negative) {
        // The button texts come from the two LabeledRunnables themselves.
        return UiUtil.showButtonDialog(context, message, positive, negative);
    }

    public static Dialog showMessage(Context context, String message, LabeledRunnable positive, LabeledRunnable negative) {
        return UiUtil.showButtonDialog(context, message, positive, negative);
    }

    /** Plain Runnables are labelled OK and Cancel. */
    public static Dialog showConfirmDialog(Context context, CharSequence message, Runnable positive, Runnable negative) {
        // The CharSequence is flattened to a String, and null stays null. Each action goes through
        // labeled(): DialogAction.cancel() keeps its Cancel label, while a plain lambda as
        // positive gets OK.
        return UiUtil.showButtonDialog(context, message == null ? null : message.toString(), labeled(positive, R.string.common_ok),
                labeled(negative, R.string.common_cancel));
    }

    public static Dialog showConfirm(Context context, String message, Runnable positive, Runnable negative) {
        return showConfirmDialog(context, message, positive, negative);
    }

    /** An OK / Cancel confirmation with a title (hidden when null); the action runs on OK. */
    public static Dialog showConfirm(Context context, String title, String message, Runnable positive) {
        // The button dialog takes only a message, so the title is joined to it on a newline:
        // "Delete" and "Sure?" become "Delete\nSure?". The null negative becomes a Cancel button
        // that only closes.
        if (title == null) {
            return showConfirmDialog(context, message, positive, null);
        }
        return showConfirmDialog(context, title + "\n" + message, positive, null);
    }

    // lists and user dialogs

    public static Dialog show(Context context, LabeledRunnable... actions) {
        // show, showActions and showActionList are the same call; the last one takes an array
        // instead of varargs.
        return UiUtil.showOptionDialog(context, actions);
    }

    public static Dialog showActions(Context context, LabeledRunnable... actions) {
        return UiUtil.showOptionDialog(context, actions);
    }

    public static Dialog showActionList(Context context, LabeledRunnable[] actions) {
        return UiUtil.showOptionDialog(context, actions);
    }

    /**
     * Both user dialog names go to the same UiUtil user-block dialog.
     */
    public static Dialog showUserDialog(Context context, String imageType, User user, String message, LabeledRunnable action) {
        return UiUtil.showUserBlockDialog(context, imageType, user, message, action);
    }

    public static Dialog showUserConfirm(Context context, String imageType, User user, String message, LabeledRunnable action) {
        return UiUtil.showUserBlockDialog(context, imageType, user, message, action);
    }

    // helpers

    private static LabeledRunnable labeled(final Runnable action, @StringRes int defaultLabel) {
        // A LabeledRunnable is returned untouched, so its own label wins over the default.
        if (action instanceof LabeledRunnable) {
            return (LabeledRunnable) action;
        }
        // A null action still gets a button with the default label; its run() does nothing.
        return new LabeledRunnable(defaultLabel) {
            @Override
            public void run() {
                if (action != null) {
                    action.run();
                }
            }
        };
    }

    private static Dialog showSingleButton(Context context, String title, String message, String buttonLabel,
                                           final Runnable action, final Runnable dismiss) {
        // Title and message are logged before the null check, so they appear even when no dialog
        // is shown.
        Logger.debug("MESSAGE_BOX", title + " : " + message);
        if (context == null) {
            Logger.warn("DialogHelper.showDialog() context is null");
            return null;
        }

        // Inflated with no parent because the dialog's setContentView below becomes its parent.
        View contentView = LayoutInflater.from(context).inflate(R.layout.p7popup_dialog, null);
        TextView titleView = contentView.findViewById(R.id.popup_tv_title);
        TextView content = contentView.findViewById(R.id.popup_tv_content);
        android.widget.Button negative = contentView.findViewById(R.id.popup_btn_negative);
        android.widget.Button positive = contentView.findViewById(R.id.popup_btn_positive);

        if (title != null) {
            titleView.setText(title);
        } else {
            // The title view is hidden rather than left empty, so it takes no space.
            titleView.setVisibility(View.GONE);
        }
        content.setText(message);
        // The layout's negative button is always hidden here; this dialog has exactly one button.
        negative.setVisibility(View.GONE);
        // Label order is the explicit label first, then the action's label, then OK.
        if (buttonLabel != null) {
            positive.setText(buttonLabel);
        } else if (action instanceof LabeledRunnable) {
            positive.setText(((LabeledRunnable) action).getLabel());
        } else {
            positive.setText(R.string.common_ok);
        }

        try {
            final Dialog dialog = new Dialog(context, R.style.P7DialogStyle);
            // Removes the window title bar so only the layout's own title view shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            // The action runs before dismiss(), so the dismiss callback below fires after the
            // action on a button click.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action != null) {
                        action.run();
                    }
                    dialog.dismiss();
                }
            });
            // Fires on every close, whether from the button, a back press, or dismiss() by the
            // caller.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (dismiss != null) {
                        dismiss.run();
                    }
                }
            });
            // A touch outside does not close the dialog; a back press still can.
            dialog.setCanceledOnTouchOutside(false);
            SystemUiUtils.applyImmersiveToDialog(dialog);
            dialog.show();
            return dialog;
        } catch (WindowManager.BadTokenException e) {
            Logger.error(e);
        }
        return null;
    }
}
