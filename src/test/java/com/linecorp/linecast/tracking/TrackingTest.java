package com.linecorp.linecast.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.TestLineCastApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job 55: the events the app sends while it is used (coming to the foreground, a sign-in) reach the tracking service's collector. */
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
    public void theAppComingToTheForegroundAndTheUserSigningInReachTheCollector() throws Exception {
        Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        JsonObject resume = await("eventName", "linelivede.appresume");
        // the country the app knew when it came to the foreground (before the server identified it)
        assertFalse(resume.getAsJsonObject("eventParams").get("country").getAsString().isEmpty());
        assertEquals("linecast", resume.get("tsid").getAsString());

        // a sign-in tells the tracker who is using the app: a user change with the user's id
        String userId = TestAccounts.signIn("tomo").getAsJsonObject("authTokenInfo").get("userId").getAsString();
        assertEquals("C", await("tuid", userId).get("type").getAsString());
    }

    /** The first event at the collector whose field has the value, waiting up to 10 s for it. */
    private static JsonObject await(String field, String value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            JsonObject event = find(TestLineCastApp.server().trackedEvents(), field, value);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("no event with " + field + "=" + value + " in " + TestLineCastApp.server().trackedEvents());
    }

    private static JsonObject find(List<JsonObject> events, String field, String value) {
        for (JsonObject event : events) {
            if (event.has(field) && value.equals(event.get(field).getAsString())) {
                return event;
            }
        }
        return null;
    }
}
