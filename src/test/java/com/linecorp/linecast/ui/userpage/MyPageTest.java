package com.linecorp.linecast.ui.userpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.following.FollowerListFragment;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import localapi.Accounts;

/** Job 39: a signed-in user opens the my page tab and sees the home the server holds for them. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    @Test
    public void myPageLinkShowsTheSignedInUsersHome() {
        // Signing in before the launch means the page's first load fetches this user's home; the
        // name checked below is the one given here.
        Accounts.login("Mina");

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        // The fragment may sit inside another fragment's child manager, so the recursive find is
        // used instead of a lookup on the activity's own manager alone.
        assertTrue(find(((FragmentActivity) top).getSupportFragmentManager(), MyPageEndNewFragment.class) != null);
        // The full list of shown texts is the failure message, so a failing run prints what the
        // page showed instead.
        assertTrue(Screens.texts(top).toString(), Screens.texts(top).contains("Mina"));
    }

    @Test
    public void followingSomeoneRaisesTheFollowingNumberOfMyPage() {
        // The first element of the returned array is used as the id in the user link below.
        String[] mika = TestAccounts.user("Mika", "JP");
        Accounts.login("Mina");
        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // The fragment is kept from the first screen so its header can be read after another
        // screen has been opened on top.
        MyPageEndNewFragment myPage = find(((FragmentActivity) top).getSupportFragmentManager(), MyPageEndNewFragment.class);

        Activity page = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://user/" + mika[0]))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // The follow happens on the other screen, so my page only shows the new count if it picks
        // it up when laid out again.
        Taps.tap(page.findViewById(R.id.follow_button));
        Screens.settle(page);

        // The first activity is laid out again before its header is read.
        Taps.layout(top);
        View header = myPage.getView();
        // Mina follows one user, Mika, and nobody follows her, hence 1 and 0.
        assertEquals("1", ((TextView) header.findViewById(R.id.following_count)).getText().toString());
        assertEquals("0", ((TextView) header.findViewById(R.id.follower_count)).getText().toString());
    }

    @Test
    public void aFollowerWhoLeftIsGoneFromTheFollowerListAfterARefresh() {
        // login returns the user id, which is the streamerId that Joon follows below.
        String me = Accounts.login("Mina");
        String[] joon = TestAccounts.user("Joon", "JP");
        JsonObject follow = new JsonObject();
        follow.addProperty("streamerId", me);
        // Joon follows Mina on the server before the page is opened, so the follower list shows
        // him on its first load.
        TestAccounts.call("POST", "user/follow", joon[1], follow);

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // Tapping the follower area starts the list activity; settle returns its intent and launch
        // brings it up.
        Taps.tap(top.findViewById(R.id.follower_container));
        Activity page = Screens.launch(Screens.settle(top));
        FollowerListFragment followers = Taps.fragment(page, FollowerListFragment.class);
        RecyclerView list = followers.getView().findViewById(R.id.recycler_view);
        assertTrue(Taps.rowTexts(list).toString(), Taps.rowTexts(list).contains("Joon"));

        // The same request body is reused, so this undoes exactly the follow made above while the
        // list still shows Joon.
        TestAccounts.call("POST", "user/unfollow", joon[1], follow);
        followers.onRefresh(); // the list pulled down
        Screens.settle(page);

        // The same RecyclerView reference is checked, so the refresh has to update this list in
        // place.
        assertFalse(Taps.rowTexts(list).toString(), Taps.rowTexts(list).contains("Joon"));
    }

    @Test
    public void cancellingTheDeletePromptKeepsMyPastStream() {
        // The past stream is archived on the server before Hana signs in, so it is there when my
        // page first loads.
        String[] hana = TestAccounts.user("Hana", "JP");
        TestAccounts.archive(hana, "Guitar night");
        TestAccounts.signIn(hana, "Hana");
        Activity myPage = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // The tab is found by its shown label and opens the stream lists as a new activity.
        Taps.tapText(myPage, myPage.getString(R.string.search_result_stream));
        Activity lists = Screens.launch(Screens.settle(myPage));
        RecyclerView streams = Taps.fragment(lists, MyStreamFragment.class).getView().findViewById(R.id.recycler_view);
        // Rows exist as children of the RecyclerView only after layout; without it the loop below
        // finds nothing.
        Taps.layout(lists);
        View row = null;
        // Takes the first row with a more button; the loop stops once one is found and row stays
        // null if none has one.
        for (int i = 0; i < streams.getChildCount() && row == null; i++) {
            row = streams.getChildAt(i).findViewById(R.id.more_image);
        }
        Taps.tap(row);
        Screens.settle(lists);
        // The more button opens an alert dialog listing the row's options; its list has to be
        // shown and laid out before its children exist.
        ListView options = ShadowAlertDialog.getLatestAlertDialog().getListView();
        Taps.shown(options);
        // performItemClick takes the row view, its position and its id; position 1 is the second
        // option.
        options.performItemClick(options.getChildAt(1), 1, 1); // Delete
        Screens.settle(lists);
        // Delete asks again in a second dialog; its negative button cancels, so the stream must
        // still be listed.
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_negative));
        Screens.settle(lists);

        assertTrue(Taps.rowTexts(streams).toString(), Taps.rowTexts(streams).contains("Guitar night"));
    }

    /**
     * Depth-first: each fragment is tested before its children, and the first match in the
     * manager's order wins; returns null when no fragment in the tree matches.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
