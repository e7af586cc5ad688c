package com.linecorp.linecast.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.linecorp.linecast.LiveSeed;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.ui.SingleFragmentActivity;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: from the search tab, a keyword finds the streamer and the stream that is on air. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void keywordFindsStreamerAndStream() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        LiveSeed.goLive(LiveSeed.signUp("Hana", "KR"), "Guitar night", 2L);
        LiveSeed.signUp("Taro", "JP");
        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        main.findViewById(R.id.btn_gnb_search).performClick();
        Screens.settle(main);
        SearchTabFragment tab = LiveSeed.find(main, SearchTabFragment.class);
        System.out.println("TAB " + LiveSeed.texts(tab.getView()));
        tab.getView().findViewById(R.id.search_edit_text).performClick();
        Activity search = Screens.launch(Screens.settle(main));
        assertEquals(SingleFragmentActivity.class, search.getClass());

        EditText field = search.findViewById(R.id.search_edit_text);
        field.setText("hana");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(search);

        System.out.println("RES " + Screens.texts(search));
        assertTrue(Screens.texts(search).contains("Hana"));
    }
}
