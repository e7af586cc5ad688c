/*
 * Checks that deleting viewing history clears recently watched streams. A viewer watches a live
 * stream, and the stream must appear in the recent list on my page. The settings entry, confirmed
 * through its dialog, must then remove it from that list and from the server's record. The
 * recycler view is looked up once and read again after the deletion, so the list that is already
 * open must refresh itself.
 */
package com.linecorp.linecast.ui.userpage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.SingleFragmentActivity;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 39 (recently watched): a viewer's recently watched streams on my page; deleting the history in settings empties the list and the server's record. */
@RunWith(RobolectricTestRunner.class)
public class DeleteViewingHistoryTest {

    @Test
    public void deletedHistoryEmptiesRecentlyWatched() {
        String streamId = TestAccounts.goLive(TestAccounts.user("Hana", "KR"), "Guitar night", 2L);
        String[] mina = TestAccounts.user("Mina", "JP");
        // Watching the stream and finishing the player gives Mina one entry to appear in her
        // recently watched list.
        PlayerScreens.watch(mina, "Mina", streamId).finish();

        Activity myPage = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // The entry labelled with the stream result string opens the screen that holds the recent
        // viewing fragment.
        Taps.tapText(myPage, myPage.getString(R.string.search_result_stream));
        Activity lists = Screens.launch(Screens.settle(myPage));
        RecyclerView recent = (RecyclerView) Taps.fragment(lists, MyRecentViewingFragment.class).getView()
                .findViewById(R.id.recycler_view);
        // The row texts are the failure message, to show what the list held.
        assertTrue(Taps.rowTexts(recent).toString(), Taps.rowTexts(recent).contains("Guitar night"));

        SingleFragmentActivity settings = (SingleFragmentActivity) Screens.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://settings")));
        Taps.tapText(settings, ((PreferenceFragmentCompat) settings.currentFragment)
                .findPreference(LineCastApp.getInstance().getString(R.string.pref_key_delete_history)).getTitle().toString());
        // The delete entry opens a confirmation dialog, not a new screen, so the settle result is
        // not launched.
        Screens.settle(settings);
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive));
        Screens.settle(settings);
        // The screen holding the list is settled too, before its rows are read again.
        Screens.settle(lists);

        assertFalse(Taps.rowTexts(recent).contains("Guitar night"));
        // Mina's record on the server side must be empty as well, not only the list on screen.
        assertTrue(localapi.Accounts.recentStreams(mina[0]).isEmpty());
    }
}
