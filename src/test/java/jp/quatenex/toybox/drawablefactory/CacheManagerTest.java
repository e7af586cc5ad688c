/*
 * Opens a viewer's player on an archived stream, double-taps it and checks the fast-forward
 * effect: the text reads "15 seconds" and the image view holds a CachedBitmapDrawable of 96 by 96.
 * Test helpers create the accounts and the recording, open the player and lay it out. The touches
 * then go to the window's decor view, and Screens.settle lets the resulting work finish before the
 * views are read.
 */
package jp.quatenex.toybox.drawablefactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.ui.p7player.PlayerScreens;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 16: a double tap on the right half of a recording skips forward and flashes the skip icon, which the app's
 * image cache (CacheManager) decodes from the asset file into the player's DImageView.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void doubleTapOnARecordingShowsTheDecodedSkipIcon() {
        String streamId = TestAccounts.archive(TestAccounts.user("Streamer", "JP"), "Morning talk");
        Activity top = PlayerScreens.watch(TestAccounts.user("Viewer", "JP"), "Viewer", streamId);
        // Layout comes before the touches, so the touches reach views that have positions and
        // sizes.
        Taps.layout(top);

        View screen = top.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Down time steps by 120 ms per tap and event time by 60 ms per event. That gives two
            // taps, starting at t and t+120, each lifted 60 ms after it lands, all at x 900, y
            // 960.
            screen.dispatchTouchEvent(MotionEvent.obtain(t + (i / 2) * 120, t + i * 60, actions[i], 900, 960, 0));
        }
        Screens.settle(top);

        View player = PlayerScreens.player(top).getView();
        assertEquals("15 seconds", ((TextView) player.findViewById(R.id.play_ff_effect_text)).getText().toString());
        Drawable icon = ((ImageView) player.findViewById(R.id.play_ff_effect_image)).getDrawable();
        assertTrue(icon instanceof CachedBitmapDrawable);
        assertEquals(96, icon.getIntrinsicWidth()); // archive_player/ic_player_bookmark_ff.png is 96 x 96
        assertEquals(96, icon.getIntrinsicHeight());
    }
}
