package com.linecorp.linecast.p7creator2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.StreamerSession;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.linecast.ui.placard.PlacardOptionStampItem;
import com.linecorp.linecast.widget.FloatLayout;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Job 33, seen by a viewer: while a viewer watches, the streamer puts an image stamp up from the new recorder's
 * decorate menu; the viewer's player shows it once the stamp's image is in. (A class of its own: the app's
 * decoration files keep to the first app of a process, as on a phone.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.linecorp.yuki", shadows = {StreamerSession.PhoneAudio.class, StreamerSession.AudioEngine.class})
public class DecorateStreamViewerTest {

    @Test
    public void watchingViewerSeesTheImageStampTheStreamerPutsUp() throws Exception {
        String[] me = StreamerSession.signIn("mio");
        BroadCastingMainActivity2 recorder = StreamerSession.onAir();
        // a viewer's phone watches, its chat in the stream's room; then the streamer's phone again
        Activity viewer = PlayerScreens.watch(TestAccounts.user("sora", "JP"), "sora", recorder.getStreamIdString());
        PlayerScreens.videoStarts(viewer);
        StreamerSession.chatJoined(viewer, PlayerScreens.chat(viewer));
        TestAccounts.signIn(me, "mio");

        Taps.tap(recorder.findViewById(R.id.btn_decorate_menu));
        Screens.settle(recorder);
        Taps.tap(((ViewGroup) Taps.fragment(recorder, BroadCastingDecorateMenuFragment.class).requireView()).getChildAt(0));
        Screens.settle(recorder);
        RecyclerView menu = Taps.fragment(recorder, BroadCastingStampMenuFragment.class).requireView()
                .findViewById(R.id.recycler_view);
        for (int i = 0; ; i++) { // the streamer scrolls to the first image stamp and taps it
            menu.scrollToPosition(i);
            Taps.shown(menu);
            RecyclerView.ViewHolder row = menu.findViewHolderForAdapterPosition(i);
            if (row instanceof PlacardOptionStampItem.LocalViewHolder) {
                Taps.tap(row.itemView);
                break;
            }
        }
        Screens.settle(recorder);
        downloadsComplete(viewer);

        // the viewer's phone syncs its placards once the image is in, on its own threads
        FloatLayout placards = placards(PlayerScreens.player(viewer).requireView());
        for (int i = 0; i < 10 && placards.findViewById(R.id.item_image) == null; i++) {
            Screens.settle(viewer);
        }
        ImageView stamp = placards.findViewById(R.id.item_image);
        Taps.shown(stamp);
        assertNotNull(stamp.getDrawable());
    }

    /** The player's placards, over the video. */
    private static FloatLayout placards(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            FloatLayout found = placards(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof FloatLayout ? (FloatLayout) view : null;
    }

    /** The phone's download manager fetches each file the app queued and reports it complete. */
    private static void downloadsComplete(Activity activity) throws Exception {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = manager.query(new DownloadManager.Query());
        for (boolean more = queued.moveToFirst(); more; more = queued.moveToNext()) {
            long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
            if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL) continue;
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .setPackage(activity.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        queued.close();
        Screens.settle(activity);
    }
}
