/*
 * Launches app-scheme links through Screens.launch, which returns the activity on top once the
 * launch chain settles, and checks which screen each link ends on. Channel links must land on
 * SingleFragmentActivity hosting ChannelPageFragment, and board links on MessageBoardActivity.
 * Both screens must survive Screens.recreated without finishing or stacking a second copy of their
 * fragment.
 */
package com.linecorp.linecast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.messageboard.MessageBoardFragment;
import com.linecorp.linecast.ui.channel.ChannelPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: an app-scheme link opens LaunchActivity, which hands it to the main screen, which routes it (job 14: a board
 * link opens the message board).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void channelLinkOpensTheChannelPage() {
        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://channel/7"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        assertEquals(SingleFragmentActivity.class, top.getClass());
        // Any fragment in the manager may be the channel page, so the flag is OR-ed over all of
        // them rather than checked at one position.
        boolean shown = false;
        for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            shown |= fragment instanceof ChannelPageFragment;
        }
        assertTrue(shown);
    }

    @Test
    public void channelPageStaysOpenWhenTheScreenIsRecreated() {
        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://channel/7"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(SingleFragmentActivity.class, top.getClass());

        SingleFragmentActivity again = (SingleFragmentActivity) Screens.recreated(top);
        assertFalse(again.isFinishing());
        assertTrue(again.currentFragment instanceof ChannelPageFragment);
    }

    @Test
    public void boardLinkOpensTheBoard() {
        Activity top = openMikasBoard();

        assertEquals(MessageBoardActivity.class, top.getClass());
        assertFalse(top.isFinishing());
    }

    @Test
    public void boardShowsOnceWhenTheScreenIsRecreated() {
        Activity top = openMikasBoard();
        assertEquals(MessageBoardActivity.class, top.getClass());

        // Counts instead of testing for presence, so a board fragment restored from saved state
        // plus one added again on recreation gives 2 and fails.
        int boards = 0;
        for (Fragment fragment : ((FragmentActivity) Screens.recreated(top)).getSupportFragmentManager().getFragments()) {
            boards += fragment instanceof MessageBoardFragment ? 1 : 0;
        }
        assertEquals(1, boards);
    }

    /** Opens Mika's message board from its link. */
    private static Activity openMikasBoard() {
        // Mika's first array entry fills both the user and the board segments of the link, so the
        // board opened is Mika's own, at comment 1.
        String[] mika = TestAccounts.user("Mika", "JP");
        return Screens.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("linecast://user/" + mika[0] + "/board/" + mika[0] + "/comment/1"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
    }
}
