package com.linecorp.linecast.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestLineCastApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job 55: the events the app sends while it is used reach the tracking service's collector. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TrackingTest.App.class)
public class TrackingTest {

    /** The app with its developer setting "Tracking Collector Url" pointed at the local server. */
    public static class App extends TestLineCastApp {
        @Override
        public void onCreate() {
            String url = server().url();
            getSharedPreferences("DevSetting", MODE_PRIVATE).edit()
                    .putString("Tracking Collector Url", url.substring(0, url.length() - 1)).commit();
            super.onCreate();
        }
    }

    @Test
    public void theAppComingToTheForegroundReachesTheCollector() throws Exception {
        Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        JsonObject resume = null;
        for (long end = System.currentTimeMillis() + 10_000; resume == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            resume = find(TestLineCastApp.server().trackedEvents(), "linelivede.appresume");
        }
        assertTrue(String.valueOf(TestLineCastApp.server().trackedEvents()), resume != null);
        // the country the app knew when it came to the foreground (before the server identified it)
        assertFalse(resume.getAsJsonObject("eventParams").get("country").getAsString().isEmpty());
        assertEquals("linecast", resume.get("tsid").getAsString());
    }

    private static JsonObject find(List<JsonObject> events, String name) {
        for (JsonObject event : events) {
            if (event.has("eventName") && name.equals(event.get("eventName").getAsString())) {
                return event;
            }
        }
        return null;
    }
}
