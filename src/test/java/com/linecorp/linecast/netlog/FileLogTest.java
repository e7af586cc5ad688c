package com.linecorp.linecast.netlog;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestLineCastApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 56: with the developer setting "File Log" on, what the app logs while it runs is written to its log file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FileLogTest.App.class)
public class FileLogTest {

    /** The app as a developer runs it with "File Log" switched on in the developer settings. */
    public static class App extends TestLineCastApp {
        @Override
        public void onCreate() {
            getSharedPreferences("DevSetting", MODE_PRIVATE).edit().putInt("File Log", 1).commit();
            super.onCreate();
        }
    }

    @Test
    public void theStartupBannerAndTheApiCallsOfALaunchAreInTheLogFile() throws Exception {
        Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        FileLogger logger = FileLogger.getInstance();
        CountDownLatch written = new CountDownLatch(1);
        logger.executor.execute(written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));

        assertTrue(logger.file.getPath().startsWith(FileLogger.logDirectory()));
        String log = new String(Files.readAllBytes(logger.file.toPath()), Charset.defaultCharset());
        assertTrue(log.contains(" AppVer: 2.9.5"));
        assertTrue(log, log.contains("[HTTP] --> " + TestLineCastApp.server().url() + "api/v1.5/user/identifyCountry"));
    }
}
