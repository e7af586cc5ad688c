package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.p7creator.filtersticker.FilterListFragment;
import com.linecorp.linecast.yuki.debugging.debug.DebugState;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 31: in the new recorder's preview the streamer opens the filters and taps one: the camera effect engine
 * puts it on the preview. The recorder opens its filter panel only once the sticker catalogue has come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = StreamerSession.PhoneAudio.class)
public class BeautyFilter2Test {

    @Test
    public void tappedFilterReachesTheCameraEffects() {
        StreamerSession.signIn("mio");
        BroadCastingMainActivity2 recorder = StreamerSession.open();
        // the engine's sticker content service (native, its catalogue from the CDN) answers with one sticker
        StreamerSession.engine(recorder).getCameraEffectService().getStickerService().onResponseContentInfo(0,
                "{\"categories\":[{\"id\":1,\"stickerIds\":[7]}],\"stickers\":[{\"stickerId\":7,\"name\":\"Cat\"}]}");
        Screens.settle(recorder);

        Taps.tap(recorder.findViewById(R.id.btn_filter));
        Screens.settle(recorder);
        TabLayout tabs = recorder.findViewById(R.id.tabs);
        Taps.tap(tabs.getTabAt(BroadCastingFilterStickerFragment.FilterSection.FILTER.ordinal()).view);
        Screens.settle(recorder);
        RecyclerView filters = Taps.fragment(recorder, FilterListFragment.class).getRecyclerView();
        filters.scrollToPosition(Taps.rowTexts(filters).indexOf("Milky")); // the streamer scrolls the grid to it
        Screens.settle(recorder);
        Taps.tapText(recorder, "Milky");
        Screens.settle(recorder);

        String shown = DebugState.ensureInstance().screenFilterName;
        assertTrue(shown, shown.startsWith("Milky"));
    }
}
