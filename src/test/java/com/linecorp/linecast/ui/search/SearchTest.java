/*
 * Exercises search in four ways: the search tab lists a live stream, a keyword keeps matching
 * users and drops others, the results pager keeps its chosen tab across a new search, and a
 * category on home opens its page. Each test starts from the launcher intent and drives views
 * through Taps. After each tap it calls Screens.settle, and when the tap starts a new screen, the
 * intent that settle returns is passed to Screens.launch.
 */
package com.linecorp.linecast.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.category.CategoryFragment;
import com.linecorp.linecast.ui.SingleFragmentActivity;
import com.linecorp.live.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 8: the search tab lists the live streams; a keyword finds the streamer by name; a category on home opens the
 * category's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchTabListsLiveStreamsAndKeywordFindsStreamer() {
        // Only Hana goes live. Taro stays offline and is the name the "hana" keyword must not
        // match.
        TestAccounts.goLive(TestAccounts.user("Hana", "KR"), "Guitar night", 2L);
        TestAccounts.user("Taro", "JP");
        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        Taps.tap(main.findViewById(R.id.btn_gnb_search));
        Screens.settle(main);
        SearchTabFragment tab = Taps.fragment(main, SearchTabFragment.class);
        assertTrue(Screens.texts(tab.getView()).contains("Guitar night"));

        // Tapping the field on the tab does not search in place: it starts a separate
        // SingleFragmentActivity, which the next lines follow and check.
        Taps.tap(tab.getView().findViewById(R.id.search_edit_text));
        Activity search = Screens.launch(Screens.settle(main));
        assertEquals(SingleFragmentActivity.class, search.getClass());
        EditText field = search.findViewById(R.id.search_edit_text);
        field.setText("hana");
        // The keyword is submitted as the keyboard's search action, the same way in both search
        // tests.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(search);

        List<String> results = Screens.texts(Taps.fragment(search, SearchResultsFragment.class).getView());
        assertTrue(results.contains("Hana"));
        assertFalse(results.contains("Taro"));
    }

    @Test
    public void searchingAgainKeepsTheChosenTab() {
        TestAccounts.user("Hana", "KR");
        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Taps.tap(main.findViewById(R.id.btn_gnb_search));
        Screens.settle(main);
        Taps.tap(Taps.fragment(main, SearchTabFragment.class).getView().findViewById(R.id.search_edit_text));
        Activity search = Screens.launch(Screens.settle(main));
        EditText field = search.findViewById(R.id.search_edit_text);
        field.setText("hana");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(search);

        Taps.layout(search);
        // The UserId tab is chosen by its position constant, the same constant the final assertion
        // compares with the pager's current item.
        Taps.tap(Taps.fragment(search, SearchResultsFragment.class).tabLayout.getTabAt(SearchResultsFragment.SearchTab.UserId.position).view);
        Screens.settle(search);
        // The same keyword is submitted again; the pager must stay on the UserId tab instead of
        // moving off it.
        field.setText("hana");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(search);

        assertEquals(SearchResultsFragment.SearchTab.UserId.position,
                Taps.fragment(search, SearchResultsFragment.class).viewPager.getCurrentItem());
    }

    @Test
    public void homeCategoryOpensTheCategoryPage() {
        // No accounts are set up here; the test relies on home showing a category titled "Music".
        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // The category is found by its visible title and tapped.
        Taps.tapText(main, "Music");
        Activity page = Screens.launch(Screens.settle(main));
        assertNotNull(Taps.fragment(page, CategoryFragment.class));
    }
}
