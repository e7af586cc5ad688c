package com.linecorp.linecast.ui.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.category.CategoryFragment;
import com.linecorp.live.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7: the home feed lists the streams that are on air, on its Discover and Featured tabs; a category of its
 * strip opens that category's page with its live streams.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeTabsShowLiveStreams() {
        TestAccounts.goLive(TestAccounts.user("Mika", "JP"), "Morning coffee talk", null);

        Activity top = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertTrue(Screens.texts(Taps.fragment(top, DiscoverFragment.class).getView()).contains("Morning coffee talk"));
        assertTrue(Screens.texts(Taps.fragment(top, FeaturedFragment.class).getView()).contains("Morning coffee talk"));
    }

    @Test
    public void aCategoryOpensItsPageWithItsLiveStreams() {
        TestAccounts.goLive(TestAccounts.user("Mika", "JP"), "Morning coffee talk", 1L);
        TestAccounts.goLive(TestAccounts.user("Hana", "JP"), "Late night chat", 1L);
        Activity top = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        Taps.tapRow(Taps.fragment(top, DiscoverFragment.class).getView().findViewById(R.id.recycler_view), "Talk");
        Activity page = Screens.launch(Screens.settle(top));

        List<String> texts = Screens.texts(Taps.fragment(page, CategoryFragment.class).getView());
        assertTrue(texts.contains("Morning coffee talk"));
        assertTrue(texts.contains("Late night chat"));
    }
}
