package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.Taps;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 29: the recorder link opens the new recorder; the streamer gives a title and a category and starts: the
 * stream is registered on the server; stop ends it there. The camera and encoder engine (native code) runs as
 * Robolectric's no-op natives: the com.linecorp.yuki packages are instrumented; the device has a phone's audio output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = StreamerSession.PhoneAudio.class)
public class GoLiveTest {

    @Test
    public void startRegistersTheStreamWithTitleAndCategoryAndStopEndsIt() {
        String[] me = StreamerSession.signIn("kaito");

        // The browsable category makes the link resolve as one opened from a browser would.
        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://recorder"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(BroadCastingMainActivity2.class, top.getClass());
        BroadCastingMainActivity2 recorder = (BroadCastingMainActivity2) top;

        // The edit field is tapped into view through the title text, and checked shown before its
        // text is set.
        Taps.tap(recorder.findViewById(R.id.cast_title_txt));
        EditText title = recorder.findViewById(R.id.cast_title_edit_txt);
        Taps.shown(title);
        title.setText("Morning talk");
        Taps.tap(recorder.findViewById(R.id.category_selector_btn));
        Screens.settle(recorder);
        ViewGroup tags = recorder.findViewById(R.id.category_tags_layout);
        // Every tag whose text equals "Music" is tapped; with none, the category stays unset and
        // the categoryName check fails.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if ("Music".contentEquals(((TextView) tags.getChildAt(i)).getText())) {
                Taps.tap(tags.getChildAt(i));
            }
        }
        Taps.tap(recorder.findViewById(R.id.btn_shutter));
        Screens.settle(recorder);

        // The stream id exists only after the shutter has started the broadcast.
        String streamId = recorder.getStreamIdString();
        JsonObject stream = TestAccounts.call("GET", "player/getPlayInfo?streamId=" + streamId, me[1], null)
                .getAsJsonObject("stream");
        assertTrue(stream.get("onAir").getAsBoolean());
        assertEquals("Morning talk", stream.get("title").getAsString());
        assertEquals("Music", stream.get("categoryName").getAsString());
        // me[0] is the streamer's id, while me[1] is the credential passed to each server call.
        assertEquals(me[0], stream.getAsJsonObject("streamer").get("id").getAsString());

        // Back is the stop route here; the second getPlayInfo must then report onAir false.
        recorder.onBackPressed();
        Screens.settle(recorder);

        stream = TestAccounts.call("GET", "player/getPlayInfo?streamId=" + streamId, me[1], null)
                .getAsJsonObject("stream");
        assertFalse(stream.get("onAir").getAsBoolean());
    }
}
