/*
 * Checks the store rating prompt after a broadcast ends. TwoBroadcastsApp writes launch and
 * broadcast counts before the app starts, so one more finished broadcast reaches the prompt. The
 * test pauses the main activity, runs the broadcast activity through setup, back and pause, and
 * then resumes main, which brings up the prompt dialog fragment. Finally it checks that the
 * session allows no further prompt and that the positive button opens the store listing.
 */
package com.linecorp.linecast.util.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.p7creator2.BroadCastingMainActivity2;
import com.linecorp.linecast.ui.MainActivityNew;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 54: after the third finished broadcast, back on the main screen, the app asks for a store rating once. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @Test
    @Config(application = TwoBroadcastsApp.class)
    public void aFinishedBroadcastBringsThePromptThatOpensTheStoreListing() {
        Activity main = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The launch has to end on the main screen, because the prompt is looked for in that
        // activity's fragment manager.
        assertEquals(MainActivityNew.class, main.getClass());

        // the recorder's preview closed with back: the broadcast screen ends with the "finished" request
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // setup creates, starts and resumes the broadcast activity directly, without a tap from
        // main.
        ActivityController<BroadCastingMainActivity2> recorder = Robolectric.buildActivity(BroadCastingMainActivity2.class,
                new Intent(main, BroadCastingMainActivity2.class)).setup();
        recorder.get().onBackPressed();
        recorder.pause();
        // Main is resumed by hand, as returning from the broadcast screen would do; this is when
        // the prompt is expected.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Screens.settle(main);

        ReviewPromptDialogFragment prompt = (ReviewPromptDialogFragment) ((FragmentActivity) main)
                .getSupportFragmentManager().findFragmentByTag(ReviewPromptDialogFragment.FRAGMENT_TAG);
        assertNotNull(prompt);
        // The session refuses another prompt, so the prompt comes once.
        assertFalse(LineCastApp.getSession().canShowReviewPrompt());

        Taps.tap(prompt.getView().findViewById(R.id.positive_button));
        // The shadow records the started activity instead of running it, so its data can be read.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.linecorp.live", store.getDataString());
    }

    /** The app of a user who has launched it before and finished two broadcasts. */
    public static class TwoBroadcastsApp extends TestLineCastApp {
        @Override
        public void onCreate() {
            // Written with commit, which writes at once, before super.onCreate, so the app can
            // read these counts during its own start-up.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("key.AppLaunchCount", 5).putInt("key.BroadcastingCount", 2).commit();
            super.onCreate();
        }
    }
}
