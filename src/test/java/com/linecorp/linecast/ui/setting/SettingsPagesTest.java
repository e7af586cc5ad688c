/*
 * Walks the settings entries for notices, help and about, then the terms and legal entries inside
 * about, and checks the screen or URL each one opens. The open helper taps a preference by its
 * displayed title and launches the activity the tap starts. The shown helper finds a fragment of a
 * given type, and loadedUrl reads the last URL recorded by Robolectric's WebView shadow. Terms and
 * legal are opened from the about activity and its fragment, so about has to be opened first.
 */
package com.linecorp.linecast.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 52: from the settings screen, the announcements, help and "about" entries, and the terms and legal notices
 * under "about".
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @Test
    public void settingsEntriesOpenTheirPages() {
        Activity settings = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("linecast://settings"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // shown throws instead of returning null, so a missing settings fragment fails the test
        // here.
        SettingsFragment fragment = shown(settings, SettingsFragment.class);

        Activity notices = open(settings, fragment, R.string.pref_key_notice);
        assertEquals(P7WebViewActivity.class, notices.getClass());
        assertTrue(Screens.texts(notices).contains(settings.getString(R.string.settings_notice)));

        Activity help = open(settings, fragment, R.string.pref_key_help);
        assertEquals(P7WebViewActivity.class, help.getClass());
        // Help only has to load some http or https URL; its host is not pinned.
        assertTrue(loadedUrl(help).startsWith("http"));

        Activity about = open(settings, fragment, R.string.pref_key_about);
        AboutFragment aboutFragment = shown(about, AboutFragment.class);
        // The about screen must show this version string among its texts.
        assertTrue(Screens.texts(about).contains("2.9.5"));

        Activity terms = open(about, aboutFragment, R.string.pref_key_eula);
        assertEquals(P7WebViewActivity.class, terms.getClass());
        // The loaded URL is the failure message, so a mismatch shows where the page actually went.
        assertTrue(loadedUrl(terms), loadedUrl(terms).startsWith(TestLineCastApp.server().url() + "pages/terms"));

        Activity legal = open(about, aboutFragment, R.string.pref_key_legal);
        assertTrue(loadedUrl(legal), loadedUrl(legal).startsWith(TestLineCastApp.server().url() + "pages/legal"));
    }

    /** Taps the entry with the given key and follows the activity it starts. */
    private static Activity open(Activity activity, PreferenceFragmentCompat fragment, int key) {
        // The preference is looked up by its key but tapped through its title text, because
        // tapText matches the visible text.
        Taps.tapText(activity, fragment.findPreference(activity.getString(key)).getTitle().toString());
        Intent next = Screens.settle(activity);
        return Screens.launch(next);
    }

    /**
     * Returns the first fragment of the given type from the activity's support fragment manager.
     * If none matches, it throws an AssertionError naming the type and the activity. The activity
     * must be a FragmentActivity, or the cast fails.
     */
    private static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown in " + activity);
    }

    private static String loadedUrl(Activity activity) {
        // Only works for a P7WebViewActivity; any other activity makes the cast throw
        // ClassCastException.
        WebView web = ((P7WebViewActivity) activity).p7WebView.getWebView();
        return shadowOf(web).getLastLoadedUrl();
    }
}
