/*
 * Drives the legacy recorder through one filter tap and checks both ends of its path. After
 * sign-in and the flag reset, the recorder link opens BroadCastingMainActivity; the test opens the
 * filter list, scrolls its grid to "Milky" and taps it, then reads the name the effect engine
 * reports through DebugState and the id the recorder keeps in its broadcast settings. Each step is
 * followed by Screens.settle so queued work runs before the next lookup.
 */
package com.linecorp.linecast.p7creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.p7creator.filtersticker.FilterListFragment;
import com.linecorp.linecast.yuki.debugging.debug.DebugState;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 31: in the (legacy) recorder the streamer opens the filters and taps one: the camera effect engine puts it
 * on the preview and the recorder keeps it as its setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = StreamerSession.PhoneAudio.class)
public class BeautyFilterTest {

    @Test
    public void tappedFilterReachesTheCameraEffects() {
        StreamerSession.signIn("mio");
        // The reset comes before the launch, as the link picks which recorder to open.
        FeatureFlags.useNewRecorder.resetValue();
        BroadCastingMainActivity recorder = (BroadCastingMainActivity) Screens.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://recorder")).addCategory(Intent.CATEGORY_BROWSABLE));

        Taps.tap(recorder.findViewById(R.id.btn_filter));
        Screens.settle(recorder);
        RecyclerView filters = Taps.fragment(recorder, FilterListFragment.class).requireView()
                .findViewById(R.id.recycler_view);
        filters.scrollToPosition(Taps.rowTexts(filters).indexOf("Milky")); // the streamer scrolls the grid to it
        Screens.settle(recorder);
        // The row must be laid out to be found by its text, hence the scroll above.
        Taps.tapText(recorder, "Milky");
        Screens.settle(recorder);

        // Only the start of the engine's name is checked, while the settings must hold exactly
        // "Milky".
        assertTrue(DebugState.ensureInstance().screenFilterName.startsWith("Milky"));
        assertEquals("Milky", recorder.broadcastSettings.filterId);
    }
}
