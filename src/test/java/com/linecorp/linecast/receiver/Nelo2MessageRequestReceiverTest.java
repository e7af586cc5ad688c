package com.linecorp.linecast.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import static localapi.LogCollector.field;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenrivan.event.LogEvent;
import com.linecorp.linecast.TestLineCastApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localapi.LogCollector;

/**
 * Job 56: a log request broadcast to the app (priority, error code, message, location, any other text as a field of
 * its own) goes out through the log client to the log collector (the stand-in on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class Nelo2MessageRequestReceiverTest {

    @Test
    public void aLogRequestReachesTheCollectorWithItsExtraFields() throws Exception {
        LogCollector collector = TestLineCastApp.logCollector();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.linecorp.linecast.android.SYMELOR_MESSAGE").setPackage(app.getPackageName())
                .putExtra("priority", "error").putExtra("error-code", "OBS_UPLOAD").putExtra("message", "upload failed")
                .putExtra("location", "ObsClient").putExtra("stage", "live"));
        shadowOf(Looper.getMainLooper()).idle();

        LogEvent log = collector.await("OBS_UPLOAD");
        assertNotNull("no log at the collector", log);
        assertEquals("ERROR", field(log, "logLevel"));
        assertEquals("upload failed", LogCollector.text(log.body));
        assertEquals("ObsClient", field(log, "Location"));
        assertEquals("live", field(log, "stage"));
    }
}
