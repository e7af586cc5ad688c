/*
 * Posts schedule slots for channel 1 through the operator endpoint, opens the channel link and
 * checks the page. One test has an upcoming program listed. Another taps a program whose streamer
 * deleted the account and expects the page to stay in place. The last pages the horizontal list of
 * earlier broadcasts, whose first page holds 30 entries and whose next page loads when the list is
 * scrolled to its end.
 */
package com.linecorp.linecast.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: a channel link opens the official channel's page with its program schedule. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPageTest {

    @Test
    public void channelPageShowsUpcomingPrograms() {
        String[] ryo = TestAccounts.user("Ryo", "JP");
        // The slot starts 3,600,000 ms (one hour) from now and ends an hour after that, so it is
        // still upcoming when the page loads.
        TestAccounts.call("POST", "operator/channel/schedule", null,
                nightJazz(ryo, System.currentTimeMillis() + 3_600_000L, System.currentTimeMillis() + 7_200_000L));

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://channel/1"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        List<String> texts = Screens.texts(top);
        assertTrue(texts.contains("Music Channel"));
        assertTrue(texts.contains("Night jazz session"));
    }

    @Test
    public void tapOnAProgramWhoseStreamerLeftKeepsTheChannelPage() {
        String[] ryo = TestAccounts.user("Ryo", "JP");
        TestAccounts.call("POST", "operator/channel/schedule", null,
                nightJazz(ryo, System.currentTimeMillis() + 3_600_000L, System.currentTimeMillis() + 7_200_000L));
        // Ryo deletes the account: the slot stays on the schedule without its streamer
        TestAccounts.call("POST", "user/deleteAccount", ryo[1], null);

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://channel/1"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // The program row is found by its title text; after the tap the page must still show the
        // channel name.
        Taps.tapText(top, "Night jazz session");
        Screens.settle(top);

        assertTrue(Screens.texts(top).contains("Music Channel"));
    }

    @Test
    public void flingToTheEndOfPreviousProgramsLoadsTheNextPage() {
        String[] ryo = TestAccounts.user("Ryo", "JP");
        // Starting one minute ago and ending in an hour makes the slot current while the test
        // runs.
        JsonObject slot = nightJazz(ryo, System.currentTimeMillis() - 60_000L, System.currentTimeMillis() + 3_600_000L);
        JsonObject register = new JsonObject();
        // The programId returned for the new slot is sent as scheduleId when registering
        // broadcasts on it.
        register.addProperty("scheduleId", TestAccounts.call("POST", "operator/channel/schedule", null, slot)
                .get("programId").getAsLong());
        // 31 broadcasts on the slot: one more than the page's first 30
        String streamId = null;
        for (int i = 0; i < 31; i++) {
            // Each registration adds a broadcast; only the last streamId survives the loop, and
            // only that stream is ended below.
            streamId = TestAccounts.call("POST", "channel/registerStream", ryo[1], register)
                    .getAsJsonObject("urlInfo").get("streamId").getAsString();
        }
        JsonObject end = new JsonObject();
        end.addProperty("streamId", streamId);
        TestAccounts.call("POST", "onair/end", ryo[1], end);

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://channel/1"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // Laying out the views first gives the RecyclerView its child rows, so their texts can be
        // read below.
        Taps.layout(top);
        RecyclerView previous = horizontalList(top.getWindow().getDecorView());
        assertEquals(30, previous.getAdapter().getItemCount());
        assertTrue(Taps.rowTexts(previous).toString(), Taps.rowTexts(previous).contains("Night jazz session"));

        // a quick fling: the list jumps to its end in one scroll
        previous.scrollBy(100_000, 0);
        // Settling lets the request for the next page run and its entry reach the adapter: 30
        // first-page items plus 1 gives 31.
        Screens.settle(top);

        assertEquals(31, previous.getAdapter().getItemCount());
    }

    /**
     * Depth-first search of the view tree for the first RecyclerView whose LinearLayoutManager
     * scrolls horizontally, returning null when none is found. Subclasses of LinearLayoutManager,
     * such as GridLayoutManager, also match when horizontal.
     */
    private static RecyclerView horizontalList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) ((RecyclerView) view).getLayoutManager()).getOrientation()
                == LinearLayoutManager.HORIZONTAL) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = horizontalList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The "Night jazz session" slot of channel 1 for the streamer, from start to end. */
    private static JsonObject nightJazz(String[] streamer, long start, long end) {
        // All the tests use channel 1 and the streamer's first array entry as streamerId; times
        // are milliseconds since the epoch, as System.currentTimeMillis gives them.
        JsonObject slot = new JsonObject();
        slot.addProperty("channelId", "1");
        slot.addProperty("streamerId", streamer[0]);
        slot.addProperty("title", "Night jazz session");
        slot.addProperty("startTime", start);
        slot.addProperty("endTime", end);
        return slot;
    }
}
