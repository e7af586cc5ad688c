/*
 * Detects and announces level changes using two string preferences per role. "current" holds the
 * level already acknowledged, and "last" holds the level most recently received. checkLevelUps
 * records the incoming levels and posts a LevelUpEvent while they differ. The show and toast
 * methods copy last into current before displaying anything, so each change is announced once. A
 * streamer popup chains to the viewer popup when it closes, and weakly held dialogs let a pending
 * viewer popup wait while one is still on screen. Each popup's APNG animations run in coroutines
 * under a Job that is cancelled on dismiss.
 */
package com.linecorp.linecast.level;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.prefs.PrefKeys;
import com.linecorp.linecast.ui.common.IntegerParser;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

public final class LevelUpManager {
    /**
     * Eager singleton. Only the instance methods, which use shownDialogs, need it; the rest are
     * static.
     */
    private static LevelUpManager instance = new LevelUpManager();

    // Level-up popups that have been opened
    public List<WeakReference<DialogInterface>> shownDialogs = new ArrayList<>();

    public static LevelUpManager getInstance() {
        return instance;
    }

    /**
     * With all values empty, the next checkLevelUps seeds current from last, so that first sync
     * becomes the baseline rather than a level-up.
     */
    public static void clearStoredLevels() {
        PrefKeys.currentStreamerLevel.setCachedValue("");
        PrefKeys.lastStreamerLevel.setCachedValue("");
        PrefKeys.currentViewerLevel.setCachedValue("");
        PrefKeys.lastViewerLevel.setCachedValue("");
        PrefKeys.lastCheckinDate.setCachedValue("");
    }

    /**
     * Order matters: last is written first, and current is seeded from it only when empty. For
     * example, with current "10" stored and 11 received, last becomes "11", current stays "10",
     * and the event is posted.
     */
    public static void checkLevelUps(UserAppDataView vo) {
        String lastStreamerLv = String.valueOf(vo.getStreamerLevel());
        String lastViewerLv = String.valueOf(vo.getUserLevel());

        PrefKeys.lastStreamerLevel.setCachedValue(lastStreamerLv);
        if (TextUtils.isEmpty(PrefKeys.currentStreamerLevel.getCachedValue())) {
            PrefKeys.currentStreamerLevel.setCachedValue(lastStreamerLv);
        }

        // Celeb streamers get no streamer level-up popup
        Integer temp = IntegerParser.parseInteger(lastStreamerLv, "parseApiResponse#1");
        Integer temp2 = IntegerParser.parseInteger(PrefKeys.currentStreamerLevel.getCachedValue(), "parseApiResponse#2");
        // If either the new or the acknowledged streamer level parses to 9999 (the only value
        // forLevel maps to CELEB), current is overwritten with last, so no streamer change is
        // reported. For example, current "25" and last "9999" end with both at "9999". A side that
        // fails to parse is left out of the test.
        if (temp != null && StreamerLevel.forLevel(temp).equals(StreamerLevel.CELEB) ||
                temp2 != null && StreamerLevel.forLevel(temp2).equals(StreamerLevel.CELEB)) {
            syncStreamerLevel();
        }

        if (TextUtils.isEmpty(PrefKeys.currentViewerLevel.getCachedValue())) {
            PrefKeys.currentViewerLevel.setCachedValue(lastViewerLv);
        }

        PrefKeys.lastViewerLevel.setCachedValue(lastViewerLv);

        // The event is posted again on every call until a show or toast method syncs current with
        // last.
        if (hasStreamerLevelChanged() || hasUserLevelChanged()) {
            EventBus.getDefault().post(new LevelUpEvent());
        }
    }

    /**
     * Streamer changes count only in a logged-in session; viewer changes have no such check.
     */
    private static boolean hasStreamerLevelChanged() {
        if (!LoginHelper.isLoggedIn()) {
            return false;
        }
        return !TextUtils.equals(PrefKeys.currentStreamerLevel.getCachedValue(), PrefKeys.lastStreamerLevel.getCachedValue());
    }

    private static void syncStreamerLevel() {
        PrefKeys.currentStreamerLevel.setCachedValue(PrefKeys.lastStreamerLevel.getCachedValue());
    }

    private static boolean hasUserLevelChanged() {
        return !TextUtils.equals(PrefKeys.currentViewerLevel.getCachedValue(), PrefKeys.lastViewerLevel.getCachedValue());
    }

    /**
     * Current is synced before any dialog is built, so in debugging mode the change is consumed
     * and true returned without a popup. If last does not parse as an integer, false is returned
     * and nothing is synced, so the change stays pending.
     */
    public boolean showPendingViewerLevelUp(Context context, boolean isDebugging) {
        if (!hasUserLevelChanged()) {
            return false;
        }

        Integer level = IntegerParser.parseInteger(PrefKeys.lastViewerLevel.getCachedValue(), "attemptShowViewerLevelUp");
        if (level == null) {
            return false;
        }
        PrefKeys.currentViewerLevel.setCachedValue(PrefKeys.lastViewerLevel.getCachedValue());
        if (!isDebugging) {
            shownDialogs.add(new WeakReference<>(createUserLevelUpDialog(context, level)));
        }
        return true;
    }

    public boolean showPendingViewerLevelUp(Context context) {
        return showPendingViewerLevelUp(context, false);
    }

    /**
     * With no streamer change, the viewer popup shows at once unless a tracked dialog is still
     * showing. With a change, the streamer popup appears and the viewer check runs when it closes.
     */
    public void showPendingStreamerLevelUp(Context context) {
        if (!hasStreamerLevelChanged()) {
            // A streamer popup still open shows the viewer popup when it is dismissed.
            if (!isPopupShowing()) {
                showPendingViewerLevelUp(context, false);
            }
            return;
        }

        // Deferred so the viewer popup appears only after the streamer popup is gone.
        Runnable showViewerLevelUpAfter = () -> showPendingViewerLevelUp(context, false);

        // An unparsable value leaves current unsynced and shows neither popup.
        Integer level = IntegerParser.parseInteger(PrefKeys.lastStreamerLevel.getCachedValue(), "attemptShowStreamerViewerLevelUp");
        if (level != null) {
            syncStreamerLevel();
            shownDialogs.add(new WeakReference<>(createStreamerLevelUpDialog(context, level, showViewerLevelUpAfter)));
        }
    }

    /** Whether a level-up popup opened here is still on the screen. */
    private boolean isPopupShowing() {
        // Entries whose dialog was collected, or that were stored for a null dialog, yield null
        // and fail the instanceof test.
        for (WeakReference<DialogInterface> shown : shownDialogs) {
            DialogInterface dialog = shown.get();
            if (dialog instanceof Dialog && ((Dialog) dialog).isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the context is null or the window token is rejected with
     * BadTokenException. The caller still wraps that null in a weak reference.
     */
    private static Dialog createUserLevelUpDialog(Context context, int level) {
        Logger.debug("UserLevelUp", "Level=" + level);

        if (context == null) {
            Logger.warn("informUserLevelUp() context=" + context + ", level=" + level);
            return null;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.p7popup_user_levelup, null);

        ImageView icon = (ImageView) view.findViewById(R.id.popup_levelup_icon);
        TextView title = (TextView) view.findViewById(R.id.popup_levelup_title);
        TextView content = (TextView) view.findViewById(R.id.popup_levelup_content);
        Button button = (Button) view.findViewById(R.id.popup_levelup_button);

        view.setBackgroundResource(LevelPrivilegeListFactoryD.fromLevel(level).backgroundRes);

        // Parent job for the badge animation coroutine; cancelling it on dismiss stops the
        // animation.
        final Job job = JobKt.Job(null);

        String levelString = String.valueOf(level);
        title.setText(context.getString(R.string.liveglobal_livestreampopup_title_userleveledup, levelString));
        content.setText(context.getString(R.string.liveglobal_livestreampopup_desc_seenewbenefits, levelString));

        try {
            final Dialog dialog = new Dialog(context, R.style.P7DialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            button.setOnClickListener(v -> dialog.dismiss());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            // The animation starts only once the dialog is shown, in a scope made of the default
            // dispatcher plus the dialog's job.
            dialog.setOnShowListener(dialog1 -> {
                playApngBadge(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(job)), "informUserLevelUp",
                        icon, LevelPrivilegeListFactoryD.fromLevel(level).assetPath, null);
            });
            dialog.setOnDismissListener(dialog1 -> job.cancel((java.util.concurrent.CancellationException) null));
            dialog.show();
            return dialog;
        } catch (WindowManager.BadTokenException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Built like the user popup, but dismissCallback also runs after the dialog closes.
     */
    private static Dialog createStreamerLevelUpDialog(Context context, int level, Runnable dismissCallback) {
        Logger.debug("StreamerLevelUp", "Level=" + level);

        if (context == null) {
            Logger.warn("informStreamerLevelUp() context is null");
            return null;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.p7popup_streamer_levelup, null);

        ImageView icon = (ImageView) view.findViewById(R.id.popup_levelup_icon);
        ImageView iconBg = (ImageView) view.findViewById(R.id.popup_levelup_icon_bg);
        TextView title = (TextView) view.findViewById(R.id.popup_levelup_title);
        TextView content = (TextView) view.findViewById(R.id.popup_levelup_content);
        Button button = (Button) view.findViewById(R.id.popup_levelup_button);

        view.setBackgroundResource(StreamerLevel.forLevel(level).backgroundRes);

        final Job job = JobKt.Job(null);

        // The title embeds the band name and number, so level 23 gives STAR's name followed by "
        // 23".
        title.setText(context.getString(R.string.liveglobal_livestreampopup_title_streamerleveledup, LevelDisplayHelper.getLevelTitle(level, true)));
        content.setText(context.getString(R.string.liveglobal_livestreampopup_desc_seenewbenefits, String.valueOf(level)));

        try {
            final Dialog dialog = new Dialog(context, R.style.P7DialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (dismissCallback != null) {
                    dismissCallback.run();
                }
            });

            // Runs on every dismissal, including back press and touches outside, so the chained
            // viewer check follows however the popup closes.
            dialog.setOnDismissListener(d -> {
                if (dismissCallback != null) {
                    dismissCallback.run();
                }
                job.cancel((java.util.concurrent.CancellationException) null);
            });

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            // Both animations share the one job, so a single cancel on dismiss stops both.
            dialog.setOnShowListener(dialog1 -> {
                playApngBadge(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(job)), "informStreamerLevelUp",
                        icon, StreamerLevel.forLevel(level).imagePath, null);

                playApngBadge(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(job)), "informStreamerLevelUp",
                        iconBg, StreamerLevel.forLevel(level).popupLightPath, null);
            });
            dialog.show();
            return dialog;
        } catch (WindowManager.BadTokenException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Shows a full-screen long toast with the band title, the user name, and the band thumbnail
     * beside the name, plus two APNG animations.
     */
    public static void toastStreamerLevelUp2(Context context, int level, String userName) {
        Logger.debug("TOAST StreamerLevelUp", "Level=" + level);

        if (context == null) {
            Logger.warn("toastStreamerLevelUp() context is null");
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.p7toast_streamer_levelup, null);

        ImageView icon = (ImageView) view.findViewById(R.id.popup_levelup_icon);
        ImageView iconBg = (ImageView) view.findViewById(R.id.popup_levelup_icon_bg);
        TextView title = (TextView) view.findViewById(R.id.popup_levelup_streamer_group);
        TextView content = (TextView) view.findViewById(R.id.popup_levelup_user_name);

        title.setText(LevelDisplayHelper.getLevelTitle(level, true));
        content.setText(userName);

        // In right-to-left layouts the text's start side is the right drawable slot, so the icon
        // moves there.
        if (ViewLayoutUtils.isViewRtl(content)) {
            content.setCompoundDrawablesWithIntrinsicBounds(0, 0, LevelDisplayHelper.getListIconRes(level, true, false), 0);
        } else {
            content.setCompoundDrawablesWithIntrinsicBounds(LevelDisplayHelper.getListIconRes(level, true, false), 0, 0, 0);
        }

        final CompletableJob job = JobKt.Job(null);

        // The toast view is passed so the error listener can stop the animation once that view's
        // window is no longer visible.
        playApngBadge(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(job)), "toastStreamerLevelUp",
                icon, StreamerLevel.forLevel(level).imagePath, view);

        playApngBadge(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(job)), "toastStreamerLevelUp",
                iconBg, StreamerLevel.forLevel(level).lightImagePath, view);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Same consume-then-show order as the popups: current is synced before the toast, which names
     * the session's user.
     */
    public static void toastPendingStreamerLevelUp(Context context) {
        if (!hasStreamerLevelChanged()) {
            return;
        }
        Integer level = IntegerParser.parseInteger(PrefKeys.lastStreamerLevel.getCachedValue(), "attemptToastStreamerLevelUp");
        if (level != null) {
            syncStreamerLevel();
            toastStreamerLevelUp2(context, level, LineCastApp.getSession().getUserName());
        }
    }

    /**
     * Falls back to 1 when nothing is stored. A non-empty value that is not a number makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int getStoredUserLevel() {
        String storedLevel = PrefKeys.lastViewerLevel.getCachedValue();
        return Integer.parseInt(TextUtils.isEmpty(storedLevel) ? "1" : storedLevel);
    }

    /**
     * Only onError is overridden; every other callback keeps the no-op behavior.
     */
    private static void playApngBadge(CoroutineScope scope, String tag, ImageView targetView, String path, View popupView) {
        ApngHelper.launchFromUrl(scope, tag, targetView.getContext(), path, targetView, new IApngPlayer.NoOpApngAnimationListener() {
            @Override
            public void onError(Drawable drawable) {
                // Stop the animation when the hosting view is no longer shown
                if (popupView != null && drawable instanceof com.apng.core.ApngDrawable) {
                    // Dialog callers pass a null popupView, so for them nothing is stopped here.
                    if (popupView.getWindowVisibility() != View.VISIBLE) {
                        ((com.apng.core.ApngDrawable) drawable).stop();
                    }
                }
            }
        });
    }
}
