/*
 * Checks, against the test server, that the missions screens report a mission's progress and its
 * fans. Each test starts with missionWithAFan, which registers "Sing three songs" and sends one
 * 10-coin rose, so the target chosen sets where the mission starts: a target of 10 gives 100%, a
 * target of 100 gives 10%. The screens are opened either by the missions deep link or from the
 * stream's player, and each list is checked through the texts its rows show.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.live.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 22: missions. A fan's gifts count toward the streamer's mission: the missions link opens the missions tab,
 * which lists the mission and its fans; a viewer in the stream opens the mission from the player and sees its fans.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionsTest {

    @Test
    public void missionsLinkListsTheMissionAndItsFans() {
        String[] streamer = TestAccounts.user("Mika", "JP");
        TestAccounts.signIn(streamer, "Mika");
        String streamId = TestAccounts.goLive(streamer, "Karaoke night", null);
        // A target of 10 lets the single 10-coin rose fill the mission, so the list below must
        // show 100%.
        missionWithAFan(streamer, streamId, 10);
        // the rose reached the goal: a later gift is no longer the mission's, which keeps the 10 it finished with
        JsonObject gift = new JsonObject();
        gift.addProperty("streamId", streamId);
        gift.addProperty("itemId", "gift_rose");
        // This gift comes after the goal is met, so the fans list further down must hold "Fan" but
        // not "Late fan".
        TestAccounts.call("POST", "reaction/sendGift", TestAccounts.user("Late fan", "JP")[1], gift);

        // The missions link, sent as a browsable view intent, the way a link from outside the app
        // arrives.
        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/pkandmissions/missions"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        PledgeScoresFragment scores = Taps.fragment(top, PledgeScoresFragment.class);
        // The link must select the pager's second page, index 1; the PK battles test expects index
        // 0 for its own link.
        assertEquals(1, ((ViewPager) scores.getView().findViewById(R.id.viewpager)).getCurrentItem()); // Missions
        RecyclerView missions = Taps.fragment(top, PledgeListFragment.class).getView().findViewById(R.id.recycler_view);
        List<String> rows = Taps.rowTexts(missions);
        // The rows' toString is the failure message, so a failing run prints what the list did
        // show.
        assertTrue(rows.toString(), rows.contains("Sing three songs") && rows.contains("100%"));

        Taps.tapRow(missions, "Sing three songs");
        // Screens.settle hands back what the row tap asked to open, and launch starts it as the
        // detail page.
        Activity detail = Screens.launch(Screens.settle(top));
        RecyclerView fans = Taps.fragment(detail, PledgeFanViewFragment.class).getView().findViewById(R.id.recycler_view);
        assertTrue(Taps.rowTexts(fans).toString(), Taps.rowTexts(fans).contains("Fan")
                && !Taps.rowTexts(fans).contains("Late fan"));

        // the phone turns: the page is made again and still lists the mission's fans
        Activity turned = Screens.recreated(detail);
        Screens.settle(turned);
        // The fragment is looked up again in the recreated activity, since the earlier list
        // belonged to the destroyed one.
        fans = Taps.fragment(turned, PledgeFanViewFragment.class).getView().findViewById(R.id.recycler_view);
        assertTrue(Taps.rowTexts(fans).toString(), Taps.rowTexts(fans).contains("Fan"));
    }

    @Test
    public void viewerOpensTheStreamsMissionAndSeesItsFans() {
        String[] streamer = TestAccounts.user("Mika", "JP");
        String streamId = TestAccounts.goLive(streamer, "Karaoke night", null);
        // A target of 100 keeps the mission open, with the single rose at 10%.
        missionWithAFan(streamer, streamId, 100);

        Activity top = PlayerScreens.watch(TestAccounts.user("Viewer", "JP"), "Viewer", streamId);
        ViewPager icons = PlayerScreens.player(top).getView().findViewById(R.id.pnr_icon_viewpager);
        // The guides are tapped away first so that the tap on the first child of the player's icon
        // pager reaches it.
        PlayerScreens.tapGuidesAway(top);
        Taps.tap(icons.getChildAt(0));
        Screens.settle(top);

        PledgeOngoingFanListDialogFragment fans = Taps.fragment(top, PledgeOngoingFanListDialogFragment.class);
        // The dialog's texts are the failure message, so a miss shows what the dialog listed.
        assertTrue(Screens.texts(fans.getView()).toString(), Screens.texts(fans.getView()).contains("Fan"));
    }

    /** The missions list, pulled to refresh after another fan's rose, shows the mission's new amount. */
    @Test
    public void refreshedMissionsListShowsTheNewAmount() {
        String[] streamer = TestAccounts.user("Mika", "JP");
        TestAccounts.signIn(streamer, "Mika");
        String streamId = TestAccounts.goLive(streamer, "Karaoke night", null);
        // A target of 100 puts the first rose at 10%, and the second rose below must raise it to
        // 20%.
        missionWithAFan(streamer, streamId, 100);

        Activity top = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://mypage/pkandmissions/missions"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        PledgeListFragment list = Taps.fragment(top, PledgeListFragment.class);
        RecyclerView missions = list.getView().findViewById(R.id.recycler_view);
        // The screen is laid out before its texts are read, here and again after the refresh.
        Taps.layout(top);
        assertTrue(Screens.texts(missions).toString(), Screens.texts(missions).contains("10%"));

        JsonObject gift = new JsonObject();
        gift.addProperty("streamId", streamId);
        gift.addProperty("itemId", "gift_rose");
        TestAccounts.call("POST", "reaction/sendGift", TestAccounts.user("Second fan", "JP")[1], gift);
        // Calls the list's refresh handler directly, as the pull gesture would; the settle after
        // it lets the reload finish.
        list.onRefresh();
        Screens.settle(top);
        Taps.layout(top);
        assertTrue(Screens.texts(missions).toString(), Screens.texts(missions).contains("20%"));
    }

    /** The streamer registers the mission "Sing three songs" with the given target; a fan sends a 10-coin rose. */
    private static void missionWithAFan(String[] streamer, String streamId, int targetAmount) {
        JsonObject mission = new JsonObject();
        mission.addProperty("title", "Sing three songs");
        mission.addProperty("targetAmount", targetAmount);
        mission.addProperty("timer", 3_600_000L);
        TestAccounts.call("POST", "pledge/register", streamer[1], mission);
        JsonObject gift = new JsonObject();
        gift.addProperty("streamId", streamId);
        gift.addProperty("itemId", "gift_rose"); // 10 coins
        // Fan is a fresh account, and its second entry is what call takes as the sender's
        // credential.
        TestAccounts.call("POST", "reaction/sendGift", TestAccounts.user("Fan", "JP")[1], gift);
    }
}
