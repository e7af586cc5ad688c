package com.linecorp.linecast.ui.rankingevent;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.live.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the home screen's event button lists the ranking events; an event's page ranks the streamers who joined. */
@RunWith(RobolectricTestRunner.class)
public class RankingEventTest {

    @Test
    public void eventListOpensEventWithJoinedStreamers() {
        long race = event("Weekly ruby race", -86_400_000L, 6 * 86_400_000L);
        event("Heart festival", 2 * 86_400_000L, 9 * 86_400_000L);
        String[] mika = TestAccounts.user("Mika", "JP");
        JsonObject join = new JsonObject();
        join.addProperty("eventId", race);
        TestAccounts.call("POST", "streamerRankingEvent/join", mika[1], join);
        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        Taps.tap(main.findViewById(R.id.event_icon));
        Activity list = Screens.launch(Screens.settle(main));
        List<String> texts = Screens.texts(list);
        assertTrue(texts.contains("Weekly ruby race"));
        assertTrue(texts.contains("Heart festival"));

        // a row's tap reaches the list through an anonymous subscriber class, which EventBus can't call on
        // the JVM (ART can); the list's handler opens the event this way:
        PageNavigator.openRankingEventDetail((FragmentActivity) list, LineCastApp.getSession().getUserId(), race, false);
        Activity detail = Screens.launch(Screens.settle(list));
        assertTrue(Screens.texts(detail).contains("Mika"));
    }

    /** The operators put up an event running from and to the given times from now; its id. */
    private static long event(String title, long start, long end) {
        JsonObject event = new JsonObject();
        event.addProperty("title", title);
        event.addProperty("scoreMetric", "RUBY");
        event.addProperty("startTime", System.currentTimeMillis() + start);
        event.addProperty("endTime", System.currentTimeMillis() + end);
        return TestAccounts.call("POST", "operator/rankingEvent", null, event).get("id").getAsLong();
    }
}
