package com.linecorp.linecast.ui.p7player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.p7chat.ArchiveChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import localapi.Accounts;

/** Job 16: an ended stream's link opens its recording in the player, with the archive chat and no viewer count. */
@RunWith(RobolectricTestRunner.class)
public class WatchArchiveTest {

    @Test
    public void archivedStreamOpensAsRecording() {
        String streamId = TestAccounts.archive(TestAccounts.user("Streamer", "JP"), "Morning talk");

        Activity top = PlayerScreens.watch(TestAccounts.user("Viewer", "JP"), "Viewer", streamId);

        PlayerFragment player = PlayerScreens.player(top);
        assertTrue(player.getChildFragmentManager().findFragmentByTag("chat_fragment") instanceof ArchiveChatFragment);
        assertEquals(Collections.emptyList(), Accounts.viewers(streamId));
    }
}
