/*
 * Limits the app to Arabic or English. It keeps the device default locale when that locale's
 * language starts with one of the listed codes, otherwise it switches to English, and it returns a
 * context that carries the chosen locale.
 */
package com.linecorp.linecast.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.linecorp.linecast.logging.Logger;

import java.util.Locale;

public final class LocaleUtils {
    private static final String[] languages = {"ar", "en"};

    public static Context applyAppLocale(Context context) {
        Locale locale = Locale.getDefault();
        boolean exists = false;
        // The language code is matched by prefix: ar_EG keeps its default, while fr_FR falls back
        // to Locale.ENGLISH.
        for (String language : languages) {
            if (locale.getLanguage().startsWith(language)) {
                exists = true;
                break;
            }
        }

        Locale newLocale = exists ? Locale.getDefault() : Locale.ENGLISH;

        Logger.debug("LocaleUtils", "old:" + Locale.getDefault() + " new:" + newLocale);

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // On API 17+ a new configuration context is returned, and callers must use it; older
        // devices update the existing resources in place and get the same context back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(newLocale);
            context = context.createConfigurationContext(config);
        } else {
            config.locale = newLocale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        // This also changes the JVM-wide default, so later Locale.getDefault() calls see the
        // chosen locale.
        Locale.setDefault(newLocale);

        return context;
    }
}
