/*
 * Checks the battle item box from a viewer's side of the player. The battle helper runs the
 * server's invite, accept and ready calls between two live streamers and returns the match id. In
 * the first test the viewer is already watching Mika's stream when the battle starts. There the
 * viewer buys the box for 30 coins, and the test checks the balance, the server's ranking for the
 * match and the result dialog once Mika closes the match. The second test starts the battle before
 * the viewer opens the stream, and checks that the box is still offered at the same price.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localapi.Accounts;

/**
 * Job 23: while two streams battle, a viewer buys the game's item box from the player for the watched side, and sees
 * the result when the battle ends.
 */
@RunWith(RobolectricTestRunner.class)
public class PkItemBoxTest {

    @Test
    public void viewerBuysTheItemBoxOfTheRunningGame() {
        String[] mika = TestAccounts.user("Mika", "JP");
        String[] hana = TestAccounts.user("Hana", "JP");
        String mikaStream = TestAccounts.goLive(mika, "Morning talk", null);
        String hanaStream = TestAccounts.goLive(hana, "Night songs", null);
        String[] me = TestAccounts.user("Kei", "JP");
        Activity top = PlayerScreens.watch(me, "Kei", mikaStream);
        PlayerScreens.videoStarts(top);
        // The chat must be joined before the battle starts, so the player can learn of the battle
        // while it is already open.
        StreamerSession.chatJoined(top, PlayerScreens.chat(top));
        // This is the balance before buying; it should drop by exactly the box's price of 30.
        int coins = Accounts.coins(me[0]);

        // Hana's stream is the invitee; Mika, whose stream the viewer watches, invites.
        String match = battle(mika, hana, hanaStream);
        Screens.settle(top);

        Taps.tap(PlayerScreens.player(top).requireView().findViewById(R.id.pkItemBoxImage));
        Screens.settle(top);
        PlayerPKItemBoxDialogFragment box = Taps.fragment(top, PlayerPKItemBoxDialogFragment.class);
        // The dialog's price must read "30", the same amount later taken from the balance and
        // counted as battle points.
        assertEquals("30", ((TextView) box.requireView().findViewById(R.id.price)).getText().toString());
        Taps.tap(box.requireView().findViewById(R.id.button));
        Screens.settle(top);

        assertEquals(coins - 30, Accounts.coins(me[0]));
        // The ranking is queried for this match and Mika's stream, with the viewer's token.
        JsonObject ranking = TestAccounts.call("GET", "pk/getRanking?pkMatchId=" + match + "&streamId=" + mikaStream, me[1], null);
        // The 30 coins spent show up as 30 battle points for the watched side, and the viewer's
        // name appears among its rankers.
        assertEquals(30, ranking.get("totalPKPoint").getAsLong());
        assertTrue(ranking.get("userPKRankingViews").toString().contains("Kei"));

        // the streamer ends the battle: the viewer sees its result
        JsonObject close = new JsonObject();
        close.addProperty("pkMatchId", match);
        // Mika, the inviter, closes the match; the settle afterwards lets the player show
        // PkResultDialogFragment.
        TestAccounts.call("POST", "pk/closeMatch", mika[1], close);
        Screens.settle(top);
        assertNotNull(Taps.fragment(top, PkResultDialogFragment.class));
    }

    /** A viewer who opens a stream while its battle runs gets the game's item box all the same. */
    @Test
    public void viewerWhoComesDuringTheBattleGetsItsItemBox() {
        String[] mika = TestAccounts.user("Mika", "JP");
        String[] hana = TestAccounts.user("Hana", "JP");
        String mikaStream = TestAccounts.goLive(mika, "Morning talk", null);
        String hanaStream = TestAccounts.goLive(hana, "Night songs", null);
        // Unlike the first test, the battle is running before the player opens, so the box must
        // come from the stream's state at opening.
        battle(mika, hana, hanaStream);

        Activity top = PlayerScreens.watch(TestAccounts.user("Kei", "JP"), "Kei", mikaStream);
        PlayerScreens.videoStarts(top);

        Taps.tap(PlayerScreens.player(top).requireView().findViewById(R.id.pkItemBoxImage));
        Screens.settle(top);
        PlayerPKItemBoxDialogFragment box = Taps.fragment(top, PlayerPKItemBoxDialogFragment.class);
        assertEquals("30", ((TextView) box.requireView().findViewById(R.id.price)).getText().toString());
    }

    /** The inviter's stream battles the invitee's: invited, accepted, and run once both recorders are ready. */
    private static String battle(String[] inviter, String[] invitee, String inviteeStream) {
        // Each call needs the id returned by the one before: the invitation id for accept, and the
        // match id for both ready calls. The ids are copied into the next body as JSON values.
        JsonObject invite = new JsonObject();
        invite.addProperty("streamId", inviteeStream);
        JsonObject accept = new JsonObject();
        accept.add("pkInvitationId", TestAccounts.call("POST", "pk/invite", inviter[1], invite).get("pkInvitationId"));
        JsonObject ready = new JsonObject();
        ready.add("pkMatchId", TestAccounts.call("POST", "pk/accept", invitee[1], accept).get("pkMatchId"));
        // Both streamers must report ready before the match runs; the inviter reports first.
        TestAccounts.call("POST", "pk/ready", inviter[1], ready);
        TestAccounts.call("POST", "pk/ready", invitee[1], ready);
        // The match id is read back from the ready body, which holds the value accept returned.
        return ready.get("pkMatchId").getAsString();
    }
}
