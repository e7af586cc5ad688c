package com.linecorp.linecast.ui.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linecast.LiveSeed;
import com.linecorp.linecast.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the home feed lists the streams that are on air, on its Discover and Featured tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeTabsShowLiveStreams() {
        LiveSeed.goLive(LiveSeed.signUp("Mika", "JP"), "Morning coffee talk", null);

        Activity top = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertTrue(LiveSeed.texts(LiveSeed.find(top, DiscoverFragment.class).getView()).contains("Morning coffee talk"));
        assertTrue(LiveSeed.texts(LiveSeed.find(top, FeaturedFragment.class).getView()).contains("Morning coffee talk"));
    }
}
