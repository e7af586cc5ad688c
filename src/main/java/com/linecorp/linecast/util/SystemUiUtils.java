package com.linecorp.linecast.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * Status and navigation bar handling: immersive (sticky) mode for activities, and the same state
 * carried over to dialogs, whose windows otherwise bring the system bars back. The members under
 * the other names in {@link SystemUiHelper} are the same operations.
 */
public class SystemUiUtils {

    static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * The bar-hiding flags without the sticky mode, for devices where the app hides the bars
     * again itself after the user brings them back.
     */
    public static final int SYSTEM_UI_LEGACY_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    protected SystemUiUtils() {
    }

    // activities

    public static void setImmersiveMode(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            setSystemUiVisibility(activity.getWindow(), IMMERSIVE_FLAGS);
        }
    }

    public static void hideSystemUi(Activity activity) {
        setImmersiveMode(activity);
    }

    public static boolean isImmersiveMode(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        return (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0;
    }

    /** Hides the status bar and enters immersive mode. */
    public static void setFullScreen(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setImmersiveMode(activity);
    }

    public static void setFullscreen(Activity activity) {
        setFullScreen(activity);
    }

    // dialogs

    /** Gives the dialog's window the immersive state of the activity it belongs to. */
    public static void applyImmersiveToDialog(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Activity activity = dialog.getOwnerActivity();
        if (activity == null) {
            activity = findActivity(dialog.getContext());
        }
        if (isImmersiveMode(activity)) {
            setSystemUiVisibility(dialog.getWindow(), IMMERSIVE_FLAGS);
        }
    }

    public static void syncDialogUi(Dialog dialog) {
        applyImmersiveToDialog(dialog);
    }

    public static void setDialogImmersiveMode(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            setSystemUiVisibility(dialog.getWindow(), IMMERSIVE_FLAGS);
        }
    }

    public static void hideSystemUi(Dialog dialog) {
        setDialogImmersiveMode(dialog);
    }

    /** Brings the system bars back over the dialog. */
    public static void showSystemUi(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setSystemUiVisibility(dialog.getWindow(), View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * true: the dialog hides the status bar and goes immersive; false: the status bar is allowed
     * again and the dialog follows its activity's immersive state.
     */
    public static void setDialogFullScreen(Dialog dialog, boolean fullScreen) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        if (fullScreen) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setSystemUiVisibility(dialog.getWindow(), IMMERSIVE_FLAGS);
        } else {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = dialog.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~(SYSTEM_UI_LEGACY_FLAGS | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
            applyImmersiveToDialog(dialog);
        }
    }

    public static void setFullscreen(Dialog dialog) {
        setDialogFullScreen(dialog, true);
    }

    public static void clearFullscreen(Dialog dialog) {
        setDialogFullScreen(dialog, false);
    }

    /** Lets the dialog fragment's window draw under a transparent status bar. */
    public static void makeStatusBarTransparent(DialogFragment fragment) {
        Dialog dialog = fragment == null ? null : fragment.getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private static void setSystemUiVisibility(Window window, int flags) {
        window.getDecorView().setSystemUiVisibility(flags);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
