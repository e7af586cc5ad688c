/*
 * Static UI helpers: set visibility or enabled state on several views, show custom dialogs and
 * toasts, convert dips to pixels, and measure the screen and text. Most dialogs inflate the
 * p7popup_dialog layout, hide the unused title or button, wire the button listeners, create a
 * Dialog in P7DialogStyle with no title bar, apply immersive mode, and then show it. Each dialog
 * method returns null when the context is null, and the custom-layout ones also return null when
 * showing fails with BadTokenException. Toasts are posted to the main looper, and the pixel and
 * screen helpers get the Application through reflection rather than from a passed context.
 */
package com.linecorp.linecast.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import java.lang.reflect.Method;

import jp.quatenex.common.android.notice.NoticeCallback;
import jp.quatenex.common.android.notice.NoticeManager;
import jp.quatenex.common.android.notice.appinfo.model.AppInfoData;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;

public final class UiUtil {

    /**
     * Null entries in views are skipped, so callers can pass views that may not exist in the
     * current layout.
     */
    public static void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void setViewsEnabled(boolean enabled, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * Shows a single OK button with no action and no dismiss callback.
     */
    public static Dialog showInform(final Context context, final String msg) {
        return showInformWithCallbacks(context, msg, null, null);
    }

    public static Dialog showInformWithAction(final Context context, final String msg,
                                             final Runnable action) {
        // The runnable is passed as the dismiss callback, not as the OK action, so it runs once on
        // any dismissal, whether by OK or by the back key, and the OK label stays the default.
        return showInformWithCallbacks(context, msg, null, action);
    }

    public static Dialog showInformWithCallbacks(final Context context, final String msg,
                                                final Runnable action, final Runnable dismiss) {
        Logger.debug("MESSAGE_BOX", "null : " + msg);
        if (context == null) {
            Logger.warn("UIUtil.inform() context is null");
            return null;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.p7popup_dialog, null);
        TextView title = contentView.findViewById(R.id.popup_tv_title);
        TextView content = contentView.findViewById(R.id.popup_tv_content);
        Button negative = contentView.findViewById(R.id.popup_btn_negative);
        Button positive = contentView.findViewById(R.id.popup_btn_positive);

        // The negative button is hidden and only dismisses, leaving OK as the one visible button.
        title.setVisibility(View.GONE);
        content.setText(msg);

        negative.setText(R.string.common_cancel);
        negative.setVisibility(View.GONE);
        // A LabeledRunnable passed as action supplies its own button text; any other runnable, or
        // null, gets the common OK label.
        if (action instanceof LabeledRunnable) {
            positive.setText(((LabeledRunnable) action).getLabel());
        } else {
            positive.setText(R.string.common_ok);
        }

        try {
            final Dialog dialog = new Dialog(context, R.style.P7DialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);

            // Even though the negative button is gone, clicking OK runs the action first and then
            // dismisses, which in turn triggers the dismiss callback, so both run in that order.
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dialog.dismiss();
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (action != null) {
                        action.run();
                    }
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    if (dismiss != null) {
                        dismiss.run();
                    }
                }
            });
            // Outside taps are ignored, but the dialog stays cancelable by back, which dismisses
            // without running action while still running the dismiss callback.
            dialog.setCanceledOnTouchOutside(false);
            SystemUiUtils.applyImmersiveToDialog(dialog);
            dialog.show();
            return dialog;
        } catch (WindowManager.BadTokenException e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Asks the user to update; on OK it requests app info and opens the store link.
     */
    public static void showUpdateNotice(final Activity activity) {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                NoticeManager.requestAppInfo(new NoticeCallback<AppInfoData>() {
                    @Override
                    public final void onResult(boolean isSuccess, NoticeCallbackResult<AppInfoData> noticeCallbackResult) {
                        // The result is dropped if the activity is no longer alive, so
                        // startActivity is never called on a dead activity; a failed request or
                        // missing data also ends silently.
                        if (!FragmentUtils.isActivityAlive(activity)) {
                            return;
                        }

                        if (!isSuccess) {
                            return;
                        }

                        AppInfoData appInfoData = noticeCallbackResult.data;
                        if (appInfoData == null) {
                            return;
                        }

                        // The market app link is tried first; if no activity resolves the intent,
                        // its data is replaced with the browser link and resolution is tried
                        // again. If neither resolves, nothing is shown.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (!TextUtils.isEmpty(appInfoData.marketAppLink)) {
                            intent.setData(Uri.parse(appInfoData.marketAppLink));
                        }

                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                            return;
                        }

                        if (!TextUtils.isEmpty(appInfoData.marketBrowserLink)) {
                            intent.setData(Uri.parse(appInfoData.marketBrowserLink));
                        }

                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        };
        // Only the OK button of askOkCancel runs the action, which leads to the update lookup.
        askOkCancel(activity, activity.getString(R.string.linelivede_generic_toast_pleaseupdate), runnable);
    }

    /**
     * Same dialog as askOkCancel.
     */
    public static Dialog askOkCancelDialog(Context context, String msg, Runnable action) {
        return askOkCancel(context, msg, action);
    }

    /**
     * OK runs the action before dismissing; Cancel only dismisses. The dialog cannot be cancelled
     * by back or outside tap, so a button press is the only exit.
     */
    public static Dialog askOkCancel(final Context context, final String msg, final Runnable action) {
        Logger.debug("MESSAGE_BOX", "null : " + msg);
        if (context == null) {
            Logger.warn("UIUtil.askOkCancel() context is null");
            return null;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.p7popup_dialog, null);
        TextView title = contentView.findViewById(R.id.popup_tv_title);
        TextView content = contentView.findViewById(R.id.popup_tv_content);
        Button negative = contentView.findViewById(R.id.popup_btn_negative);
        Button positive = contentView.findViewById(R.id.popup_btn_positive);

        title.setVisibility(View.GONE);
        content.setText(msg);

        // Both buttons stay visible: Cancel uses common_cancel and OK uses common_ok.
        negative.setText(context.getString(R.string.common_cancel));
        positive.setText(context.getString(R.string.common_ok));

        try {
            final Dialog dialog = new Dialog(context, R.style.P7DialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dialog.dismiss();
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (action != null) {
                        action.run();
                    }
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            SystemUiUtils.applyImmersiveToDialog(dialog);

            dialog.show();
            return dialog;
        } catch (WindowManager.BadTokenException e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Calls askOkWithTitle with a null label, so the button reads as the common OK text.
     */
    public static Dialog askOk(final Context context, final String title, final String msg, final Runnable action) {
        return askOkWithTitle(context, title, msg, null, action);
    }

    /**
     * A null title hides the title view, and a null btnLabel falls back to common_ok; the negative
     * button is always hidden.
     */
    public static Dialog askOkWithTitle(final Context context, final String title, final String msg, final String btnLabel, final Runnable action) {
        Logger.debug("MESSAGE_BOX", title + " : " + msg);
        if (context == null) {
            Logger.warn("UIUtil.askOk() context is null");
            return null;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.p7popup_dialog, null);
        TextView titleView = contentView.findViewById(R.id.popup_tv_title);
        TextView content = contentView.findViewById(R.id.popup_tv_content);

        Button negative = contentView.findViewById(R.id.popup_btn_negative);
        negative.setVisibility(View.GONE);

        Button positive = contentView.findViewById(R.id.popup_btn_positive);
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        content.setText(msg);

        if (btnLabel != null) {
            positive.setText(btnLabel);
        } else {
            positive.setText(context.getString(R.string.common_ok));
        }

        try {
            final Dialog dialog = new Dialog(context, R.style.P7DialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (action != null) {
                        action.run();
                    }
                    // The action has run; the dismiss listener is cleared so it does not run again.
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                }
            });
            // An outside tap dismisses without a click, so the action runs here then.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    if (action != null) {
                        action.run();
                    }
                }
            });
            // Outside taps and back both dismiss the dialog, and through the dismiss listener the
            // action still runs exactly once, just as with the OK button.
            dialog.setCanceledOnTouchOutside(true);
            SystemUiUtils.applyImmersiveToDialog(dialog);
            dialog.show();

            return dialog;
        } catch (WindowManager.BadTokenException e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Same as showButtonDialog.
     */
    public static Dialog askOkCancelWithButtons(Context context, String msg, LabeledRunnable positive, LabeledRunnable negative) {
        return showButtonDialog(context, msg, positive, negative);
    }

    public static Dialog showButtonDialog(final Context context, final String msg,
                                         final LabeledRunnable positiveAction,
                                         final LabeledRunnable negativeAction) {
        Logger.debug("MESSAGE_BOX", "null : " + msg);

        if (context == null) {
            Logger.warn("UIUtil.askOk() context is null");
            return null;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.p7popup_dialog, null);
        TextView title = contentView.findViewById(R.id.popup_tv_title);
        TextView content = contentView.findViewById(R.id.popup_tv_content);

        Button negative = contentView.findViewById(R.id.popup_btn_negative);
        Button positive = contentView.findViewById(R.id.popup_btn_positive);

        title.setVisibility(View.GONE);
        content.setText(msg);

        // Both actions must be non-null, because their labels are read before the dialog is built.
        positive.setText(positiveAction.getLabel());
        negative.setText(negativeAction.getLabel());

        try {
            final Dialog dialog = new Dialog(context, R.style.P7DialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (positiveAction != null) {
                        positiveAction.run();
                    }
                    dialog.dismiss();
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (negativeAction != null) {
                        negativeAction.run();
                    }
                    dialog.dismiss();
                }
            });

            // The dialog can be dismissed by back or an outside tap only when negativeAction is
            // the very instance returned by LabeledRunnable.cancelAction(), compared by reference.
            // In that case such a dismissal runs neither action; otherwise a button press is the
            // only exit.
            if (negativeAction == LabeledRunnable.cancelAction()) {
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
            } else {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            SystemUiUtils.applyImmersiveToDialog(dialog);
            dialog.show();
            return dialog;
        } catch (WindowManager.BadTokenException e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Each list item's text is its action's toString(), and tapping item i runs actions[i]; with
     * no actions the list is empty. Unlike the custom-layout dialogs, this one has no
     * BadTokenException handling.
     */
    public static Dialog showOptionDialog(final Context context, final LabeledRunnable... actions) {
        if (context == null) {
            Logger.warn("UIUtil.optionDialog() context is null");
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.P7DialogStyle);
        CharSequence[] items = new CharSequence[actions.length];
        for (int i = 0; i < actions.length; i++) {
            items[i] = actions[i].toString();
        }

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Tapping an item dismisses the dialog after the action runs, since setItems
                // closes the dialog on selection; the index check guards against any which outside
                // the array.
                if (which < actions.length) {
                    actions[which].run();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Dividers are removed by nulling the drawable and also setting height 0.
        dialog.getListView().setDivider(null);
        dialog.getListView().setDividerHeight(0);

        SystemUiUtils.applyImmersiveToDialog(dialog);
        dialog.show();
        return dialog;
    }

    /**
     * The string is resolved from the application instance, so the resource id must exist in the
     * app's resources.
     */
    public static void showToastResource(int resId) {
        showToast(LineCastApp.getInstance().getString(resId));
    }

    public static void showToast(final String msg) {
        // Posting to a Handler on the main looper lets this be called from any thread; the toast
        // always appears on a later main-thread pass, never synchronously.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                Logger.info("TOAST", msg);
                LineCastApp.getConfig().show(msg, Toast.LENGTH_SHORT, -1);
            }
        });
    }

    public static void showCenterToastResource(int resId) {
        showCenterToast(LineCastApp.getInstance().getString(resId));
    }

    public static void showCenterToast(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                Logger.info("TOAST", msg);
                // Same as showToast, except Gravity.CENTER is passed in place of -1.
                LineCastApp.getConfig().show(msg, Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        });
    }

    /**
     * There is no null-context check and no BadTokenException handling here, unlike the dialog
     * helpers above.
     */
    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.AppThemeProgressDialog);
        SystemUiUtils.applyImmersiveToDialog(progressDialog);
        progressDialog.show();
        return progressDialog;
    }

    public static Dialog showUserBlockDialog(final Context context, final String profileImageUrl, final User blockUser,
                                            final String descMsg, final LabeledRunnable action) {
        // blockUser is dereferenced before the context check, so it must be non-null even when
        // context is null; action must be non-null too, since its label is read.
        Logger.debug("MESSAGE_BOX", "askUserBlock() user=" + blockUser.getDisplayName() + " id=" + blockUser.getId());

        if (context == null) {
            Logger.warn("UIUtil.askUserBlock() context is null");
            return null;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.p7popup_user_block, null);
        ImageView profile = contentView.findViewById(R.id.popup_iv_profile);
        TextView name = contentView.findViewById(R.id.popup_tv_user_name);
        Button negative = contentView.findViewById(R.id.popup_btn_negative);
        Button positive = contentView.findViewById(R.id.popup_btn_positive);
        TextView messageView = contentView.findViewById(R.id.popup_tv_content);

        // profileImageUrl is handed to the user's getProfileImageUrl, and the resulting image
        // loads with ImageSize.ProfileM defaults.
        ImageSize.ProfileM.loadWithDefaults(profile, blockUser.getProfileImageUrl(profileImageUrl), true);
        name.setText(ViewLayoutUtils.wrapLtr(blockUser.getDisplayName()));
        messageView.setText(descMsg);

        positive.setText(action.getLabel());

        try {
            final Dialog dialog = new Dialog(context, R.style.P7DialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (action != null) {
                        action.run();
                    }
                    dialog.dismiss();
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Back and outside taps dismiss without running action; only the positive button runs
            // it.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            SystemUiUtils.applyImmersiveToDialog(dialog);

            dialog.show();

            return dialog;
        } catch (WindowManager.BadTokenException e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * The value is already an int from dipToPixels, so the extra ceil leaves it unchanged.
     */
    public static int dipToPixelsInt(int dips) {
        return (int) Math.ceil(dipToPixels(dips));
    }

    public static int dipToPixels(float dips) {
        // Rounds up: at density 1.5, 3 dips is 4.5 pixels, which becomes 5, and 10 dips is exactly
        // 15.
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                getCurrentApplication().getResources().getDisplayMetrics()));
    }

    // Looks up the running Application through the hidden ActivityThread API.
    private static Application getCurrentApplication() {
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            // The static method is invoked with no receiver and no arguments; any reflection
            // failure is printed and yields null.
            return (Application) currentApplication.invoke(null, (Object[]) null);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) getCurrentApplication().getSystemService(Context.WINDOW_SERVICE);
        // Display.getSize gives the default display's size in pixels, which can exclude system
        // decorations, so the width can be less than the physical panel.
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Sums the widths of the single characters of the text as measured by the given paint.
     */
    public static int measureTextWidth(TextPaint textPaint, CharSequence charSequence) {
        float widths[] = new float[charSequence.length()];
        textPaint.getTextWidths(charSequence, 0, charSequence.length(), widths);
        float sum = 0.0f;
        for (float width : widths) {
            sum += width;
        }
        // The float sum is truncated toward zero, so widths 3.4 and 3.4 give 6; empty text gives
        // 0.
        return (int) sum;
    }
}
