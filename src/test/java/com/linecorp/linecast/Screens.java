package com.linecorp.linecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts activities the way a tap on the launcher or on a link does under Robolectric: resolves the intent
 * through the manifest, creates the activity, and follows each activity it starts in turn while the main
 * looper runs the app's callbacks (API answers arrive from background threads). At the end of a test the
 * activities it started end as Android ends them (TestLineCastApp.onTerminate calls {@link #close()}).
 */
public final class Screens {

    private Screens() {
    }

    /** The activities started since the app started, first to last. */
    private static final List<ActivityController<? extends Activity>> LAUNCHED = new ArrayList<>();

    public static Activity launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        intent.setPackage(app.getPackageName());
        Activity top = null;
        for (int hop = 0; hop < 8 && intent != null; hop++) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity for " + intent);
            }
            try {
                Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
                LAUNCHED.add(controller);
                top = controller.setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            intent = settle(top);
        }
        return top;
    }

    /**
     * Pauses, stops and destroys the started activities, last first, so that their own stop code ends the timers
     * and threads they run before the next test's app starts.
     */
    static void close() {
        for (int i = LAUNCHED.size() - 1; i >= 0; i--) {
            LAUNCHED.remove(i).close();
        }
    }

    /** The app's clock ticks: timers that post to the main thread as long as a screen shows, never "done". */
    private static final List<String> TICKS = Arrays.asList(
            "com.linecorp.linecast.gift.GiftMessageAnimationManager$1",
            "com.linecorp.linecast.ui.p7player.PromptlyStatsManager$StatsTimerTask$1",
            "com.linecorp.linecast.p7chat.ActiveViewerManager$1$1",
            "com.linecorp.linecast.p7creator.pk.TimeUpdater$1");

    /** Recreates the activity as turning the phone does, and returns the new instance that shows. */
    public static Activity recreated(Activity top) {
        List<Activity> before = new ArrayList<>(
                ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
        top.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (activity.getClass() == top.getClass() && !before.contains(activity)) {
                return activity;
            }
        }
        throw new AssertionError("no new " + top.getClass().getSimpleName());
    }

    /**
     * Runs the main looper until the activity starts another one or nothing but the app's clock ticks has happened
     * for a while.
     */
    public static Intent settle(Activity activity) {
        long end = System.currentTimeMillis() + 10_000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = hasWork();
            shadowOf(Looper.getMainLooper()).idle();
            if (TestLineCastApp.crash != null) {
                throw new AssertionError("the app crashed", TestLineCastApp.crash);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                return null;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    /** Whether the main looper holds a message due now that is not one of the app's clock ticks. */
    private static boolean hasWork() {
        try {
            Field head = MessageQueue.class.getDeclaredField("mMessages");
            Field next = Message.class.getDeclaredField("next");
            head.setAccessible(true);
            next.setAccessible(true);
            long now = SystemClock.uptimeMillis();
            for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null && m.getWhen() <= now;
                    m = (Message) next.get(m)) {
                if (m.getCallback() == null || !TICKS.contains(m.getCallback().getClass().getName())) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that the screen shows, top to bottom in view order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown texts of a view and its children, in view order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen at a phone's size into a PNG file (needs Robolectric's NATIVE graphics mode). */
    public static void png(Activity activity, File file) throws IOException {
        Taps.layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
