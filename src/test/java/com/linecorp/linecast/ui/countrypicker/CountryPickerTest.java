/*
 * Drives the app from launch through the search tab to one country's list of live streams. Two
 * streamers from different countries are on air, so the list can be checked both for the picked
 * country's stream and against the other country's stream.
 */
package com.linecorp.linecast.ui.countrypicker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.search.SearchTabFragment;
import com.linecorp.live.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8 (browse by country): the search tab's country picker; a tapped country lists the server's live streams of that country. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    @Test
    public void pickedCountryListsItsLiveStreams() {
        localapi.Accounts.privacyPolicy(false);
        TestAccounts.goLive(TestAccounts.user("Hana", "KR"), "Guitar night", 2L);
        TestAccounts.goLive(TestAccounts.user("Taro", "JP"), "Tokyo walk", 2L);
        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        Taps.tap(main.findViewById(R.id.btn_gnb_search));
        Screens.settle(main);
        // The row is matched by the country name that the app's own CountryUtils gives for "KR",
        // so the test follows the app's spelling rather than a fixed string.
        Taps.tapRow((RecyclerView) Taps.fragment(main, SearchTabFragment.class).getView().findViewById(R.id.recycler_view),
                Country.CountryUtils.getCountryName("KR"));
        // Settling the home screen returns the intent that the row tap started, and that intent is
        // launched as the picker's own screen.
        Activity picked = Screens.launch(Screens.settle(main));

        CountryPickerCategoryCountryFragment list = Taps.fragment(picked, CountryPickerCategoryCountryFragment.class);
        Screens.settle(picked);
        List<String> rows = Taps.rowTexts((RecyclerView) list.getView().findViewById(R.id.recycler_view));
        assertTrue(rows.toString(), rows.contains("Guitar night"));
        // Both streams get the same last argument and differ only in country, so the absence of
        // the JP stream shows that the list is filtered by country and not just filled.
        assertFalse(rows.contains("Tokyo walk"));
    }
}
