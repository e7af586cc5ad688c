package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * Job 30: a streamer whom a channel's operators slotted into the channel's schedule opens the (legacy) recorder
 * during the slot, from the recorder link or from the slot's own link (linecast://recorder/channel/&lt;slot&gt;):
 * on-air verification (or the slot's check) names the channel, the recorder shows the slot's ready screen, which
 * starts at once as the slot has begun; the stream is registered on the channel's slot and the channel's home
 * shows it as its program.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = StreamerSession.PhoneAudio.class)
public class ChannelSlotBroadcastTest {

    @Test
    public void slottedStreamerBroadcastsOnTheChannel() {
        String[] me = StreamerSession.signIn("rin");
        slot(me, "1");

        Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://recorder"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        assertOnTheSlot(me, "1");
    }

    @Test
    public void slotLinkRegistersTheStreamOnItsSlot() {
        String[] me = StreamerSession.signIn("rin");
        String scheduleId = slot(me, "2").get("scheduleId").getAsString();

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("linecast://recorder/channel/" + scheduleId)).addCategory(Intent.CATEGORY_BROWSABLE));

        assertEquals(BroadCastingMainActivity.class, top.getClass());
        assertOnTheSlot(me, "2");
    }

    /** On a phone in India (UTC+5:30), the ready screen counts down the two minutes left until the slot begins. */
    @Test
    public void readyScreenCountsDownTheMinutesLeftInAHalfHourZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            String[] me = StreamerSession.signIn("rin");
            String scheduleId = slot(me, "2", System.currentTimeMillis() + 120_000).get("scheduleId").getAsString();

            Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("linecast://recorder/channel/" + scheduleId)).addCategory(Intent.CATEGORY_BROWSABLE));

            String left = ((TextView) top.findViewById(R.id.record_countdown_remain_time)).getText().toString();
            assertTrue(left, left.startsWith("01:") || left.startsWith("02:"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The operators slot the streamer into the channel's schedule, from a minute ago for an hour. */
    private static JsonObject slot(String[] me, String channelId) {
        return slot(me, channelId, System.currentTimeMillis() - 60_000);
    }

    /** The operators slot the streamer into the channel's schedule, from the given start for an hour. */
    private static JsonObject slot(String[] me, String channelId, long startTime) {
        JsonObject slot = new JsonObject();
        slot.addProperty("channelId", channelId);
        slot.addProperty("streamerId", me[0]);
        slot.addProperty("title", "Night Music");
        slot.addProperty("startTime", startTime);
        slot.addProperty("endTime", startTime + 3_660_000);
        FeatureFlags.useNewRecorder.resetValue();
        return TestAccounts.call("POST", "operator/channel/schedule", null, slot);
    }

    private static void assertOnTheSlot(String[] me, String channelId) {
        JsonObject program = TestAccounts.call("GET", "channel/getHome?channelId=" + channelId, me[1], null)
                .getAsJsonObject("channelHomeProgram");
        assertEquals("Night Music", program.get("programTitle").getAsString());
        assertEquals(me[0], program.getAsJsonObject("streamer").get("id").getAsString());
    }
}
