package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 37: in the recorder's stream settings the streamer makes the stream private (invite-only); started, it is
 * registered as private and public search does not find it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = StreamerSession.PhoneAudio.class)
public class PrivateStreamTest {

    @Test
    public void privateStreamIsRegisteredPrivateAndHiddenFromSearch() {
        String[] me = StreamerSession.signIn("yui");
        BroadCastingMainActivity2 recorder = StreamerSession.open();

        ((EditText) recorder.findViewById(R.id.cast_title_edit_txt)).setText("Secret jam");
        recorder.findViewById(R.id.access_policy_btn).performClick();
        Screens.settle(recorder);
        ShadowDialog.getLatestDialog().findViewById(R.id.private_stream_layout).performClick();
        Screens.settle(recorder);
        recorder.findViewById(R.id.btn_shutter).performClick();
        Screens.settle(recorder);

        JsonObject stream = TestAccounts.call("GET", "player/getPlayInfo?streamId=" + recorder.getStreamIdString(),
                me[1], null).getAsJsonObject("stream");
        assertEquals("PRIVATE", stream.get("accessPolicy").getAsString());
        assertFalse(TestAccounts.call("GET", "search/getStreamList?keyword=Secret", null, null).toString()
                .contains("Secret jam"));
    }
}
