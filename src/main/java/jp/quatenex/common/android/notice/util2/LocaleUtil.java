/*
 * Substitutes the default locale for null, then delegates to the util3 LocaleUtil of the same
 * name.
 */
package jp.quatenex.common.android.notice.util2;

import java.util.Locale;

public final class LocaleUtil {

    public static String getLocaleString(Locale locale) {
        if ( locale == null ) {
            locale = Locale.getDefault();
        }

        return jp.quatenex.common.android.notice.util3.LocaleUtil.getLocaleString(locale);
    }

}
