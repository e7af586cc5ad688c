/*
 * Launches from the launcher with a fixed SIM operator and checks what the launch stores in
 * preferences and which screen it ends on.
 */
package com.linecorp.linecast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.prefs.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the app starts at the launcher, identifies the country from the SIM and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void launchStoresCountryAndTermsFromTheServerAndOpensMainScreen() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Set on the shadow telephony manager before the launch, so the country lookup during
        // launch reads this operator; the test expects it to yield "KR".
        shadowOf(telephony).setSimOperator("45005");

        Activity top = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertEquals("KR", PrefKeys.countryCode.getCachedValue());
        // The stored terms URL must begin with the test server's URL, showing it came from the
        // server's reply during launch.
        assertTrue(PrefKeys.termsUrl.getCachedValue().startsWith(TestLineCastApp.server().url()));
        assertEquals(MainActivityNew.class, top.getClass());
    }
}
