package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertTrue;

import android.view.View;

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
        // the panel's tabs and lists lie below the screen while it is collapsed (fragment_broad_casting_sticker)
        tabs.getTabAt(BroadCastingFilterStickerFragment.FilterSection.FILTER.ordinal()).view.performClick();
        Screens.settle(recorder);
        // the list gets a phone's screen to lay its cells out in
        RecyclerView filters = Taps.fragment(recorder, FilterListFragment.class).getRecyclerView();
        filters.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 1080, 1920);
        for (int i = 0; i < filters.getChildCount(); i++) {
            if (Screens.texts(filters.getChildAt(i)).contains("Milky")) {
                filters.getChildAt(i).performClick();
            }
        }
        Screens.settle(recorder);

        String shown = DebugState.ensureInstance().screenFilterName;
        assertTrue(shown, shown.startsWith("Milky"));
    }
}
