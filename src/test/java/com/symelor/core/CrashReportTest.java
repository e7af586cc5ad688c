package com.symelor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static localapi.LogCollector.field;

import android.content.Intent;
import android.os.Build;

import com.fenrivan.event.LogEvent;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import localapi.LogCollector;

/**
 * Job 56: a crash in any thread of the app goes, through the app's crash handler and the log client's send thread,
 * to the log collector (the stand-in on this machine), with the user, the app's latest log lines and the device's
 * and network's info.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void aCrashReachesTheCollectorWithTheUserTheRecentLogsAndTheDevice() throws Exception {
        LogCollector collector = TestLineCastApp.logCollector();
        Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        String userId = TestAccounts.signIn("kumi").getAsJsonObject("authTokenInfo").get("userId").getAsString();

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("decoder gone");
        }, "decoder");
        crashing.setUncaughtExceptionHandler(TestLineCastApp.appCrashHandler);
        crashing.start();
        // After the report the handler waits 2 s and kills the process; an interrupt of that wait makes it return.
        while (crashing.isAlive()) {
            crashing.interrupt();
            crashing.join(20);
        }

        LogEvent crash = collector.await("UncaughtException");
        assertNotNull("no crash report at the collector", crash);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nelo_project_name), crash.projectName);
        assertEquals("2.9.5", crash.projectVersion);
        assertEquals("release", crash.logType);
        assertEquals("FATAL", field(crash, "logLevel"));
        assertEquals(userId, field(crash, "UserId"));
        // the message, then the app's latest log lines
        String body = LogCollector.text(crash.body);
        assertTrue(body, body.startsWith("decoder gone") && body.contains("setUserId:" + userId));
        assertTrue(field(crash, "Exception").startsWith("java.lang.IllegalStateException: decoder gone"));
        assertTrue(field(crash, "Location").contains(CrashReportTest.class.getName()));

        // the device and its network
        assertEquals("Android " + Build.VERSION.RELEASE, field(crash, "Platform"));
        assertEquals(Build.MODEL, field(crash, "DeviceModel"));
        assertEquals(Locale.getDefault().getLanguage(), field(crash, "Locale"));
        assertEquals("Cellular", field(crash, "NetworkType"));
        assertNotNull(field(crash, "Rooted"));
        assertNotNull(crash.host);
    }
}
