package com.linecorp.linecast.util;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.ui.LaunchActivity;
import com.linecorp.linecast.ui.MainActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 57: the app registers with the anti-tamper SDK at start and tells it of every screen that comes to the
 * foreground (and leaves it); each call and its result is in the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AntiTamperTest.App.class)
public class AntiTamperTest {

    /** The app, with every line of its log kept from the start (the app's own buffer keeps the last 150). */
    public static class App extends TestLineCastApp {
        static final List<String> log = new CopyOnWriteArrayList<>();

        @Override
        public void onCreate() {
            Logger.getInstance().listeners.add(log::add);
            super.onCreate();
        }
    }

    @Test
    public void startRegistersWithTheSdkAndEachScreenIsReportedAsItComesToTheForeground() {
        Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        List<String> log = App.log;
        assertTrue(has(log, "AirArmorHelper: Register successRegister=-?\\d+"));
        assertTrue(has(log, "AirArmorHelper: Initialize success=-?\\d+"));
        assertTrue(has(log, "AirArmorHelper: AirForeground success=-?\\d+, activity=" + LaunchActivity.class.getName() + "@.*"));
        assertTrue(has(log, "AirArmorHelper: AirForeground success=-?\\d+, activity=" + MainActivityNew.class.getName() + "@.*"));
        assertTrue(has(log, "AirArmorHelper: AirActive success=-?\\d+, activity=" + MainActivityNew.class.getName() + "@.*"));
    }

    private static boolean has(List<String> log, String pattern) {
        for (String line : log) {
            if (line.matches(".*" + pattern)) {
                return true;
            }
        }
        return false;
    }
}
