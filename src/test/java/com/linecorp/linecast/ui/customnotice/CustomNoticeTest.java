package com.linecorp.linecast.ui.customnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.linecorp.linecast.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localapi.Accounts;

/** Job 7 (custom notice): the notice the server holds pops up over the home screen at start, once. */
@RunWith(RobolectricTestRunner.class)
public class CustomNoticeTest {

    @Test
    public void serversNoticePopsUpOnceAtStart() {
        Accounts.customNotice(31L, "Summer festival", "Gifts x2 all week");

        Activity first = afterNotices(Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        assertEquals(CustomNoticeActivity.class, first.getClass());
        assertTrue(Screens.texts(first).toString(), Screens.texts(first).contains("Summer festival"));
        first.finish();

        Activity second = afterNotices(Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        assertNotEquals(CustomNoticeActivity.class, second.getClass());
    }

    /** The home screen asks the notice service a moment after it shows; the screen on top once that is done. */
    private static Activity afterNotices(Activity top) {
        Intent next = null;
        for (int i = 0; i < 3 && next == null && !(top instanceof CustomNoticeActivity); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
            next = Screens.settle(top);
        }
        return next == null ? top : Screens.launch(next);
    }
}
