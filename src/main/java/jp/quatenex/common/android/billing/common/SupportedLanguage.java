/*
 * Lists the supported languages, each with its Locale and a derived tag, and maps any Locale back
 * to a constant by language code. The country is used only to split Chinese into simplified and
 * traditional.
 */
package jp.quatenex.common.android.billing.common;

import java.util.HashMap;
import java.util.Locale;

/**
 * Languages supported by the billing library.
 */
public enum SupportedLanguage {
    en(Locale.ENGLISH),
    ja(Locale.JAPANESE),
    ko(Locale.KOREAN),
    zh_CN(Locale.SIMPLIFIED_CHINESE),
    zh_TW(Locale.TRADITIONAL_CHINESE),
    th(new Locale("th")),
    id(new Locale("id")),

    ;

    /**
     * Keyed by Locale.getLanguage(); zh_CN and zh_TW both key on "zh", so the later put leaves
     * zh_TW there and fromLocale picks between the two by country.
     */
    private static final HashMap<String, SupportedLanguage> byLanguage;

    static {
        byLanguage = new HashMap<String, SupportedLanguage>();
        for (SupportedLanguage sl : SupportedLanguage.values()) {
            byLanguage.put(sl.locale.getLanguage(), sl);
        }
    }

    public final Locale locale;

    public final String tag;

    /**
     * Runs while the constants are built, before the static block fills byLanguage, so this
     * constructor must not read that map.
     */
    SupportedLanguage(Locale locale) {
        this.locale = locale;
        this.tag = createLanguageTag(locale);
    }

    public static SupportedLanguage fromLocale(Locale locale) {
        if (locale == null) {
            return null;
        }

        locale.getLanguage();
        // Returns null for a null locale or for a language that is not listed.
        SupportedLanguage result = byLanguage.get(locale.getLanguage());
        if (result != null) {
            switch (result) {
                case zh_CN:
                case zh_TW: {
                    // Example: zh with no country or with CN gives zh_CN; zh_TW or zh_HK gives
                    // zh_TW.
                    if (StringUtil.isEmpty(locale.getCountry()) ||
                            Locale.SIMPLIFIED_CHINESE.getCountry().equals(locale.getCountry())) {
                        // no country or CN means Simplified Chinese
                        result = zh_CN;
                    } else {
                        result = zh_TW;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Builds a BCP-47 style language tag: the language, plus the script for Chinese.
     *
     * @param locale language locale.
     * @return language tag
     * @see java.util.Locale#getLanguage()
     * @see java.util.Locale#getCountry()
     */
    private static String createLanguageTag(Locale locale) {
        if (locale == null) {
            return "";
        }
        String language = locale.getLanguage();
        if (StringUtil.isEmpty(language)) {
            return "";
        } else if (("in").equals(language)) {
            language = "id";
        }

        String script = null;
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            if (StringUtil.isEmpty(country) || Locale.SIMPLIFIED_CHINESE.getCountry().equals(country)) {
                script = "Hans";
            } else {
                script = "Hant";
            }
        }
        if (StringUtil.isEmpty(language)) {
            return "";
        }
        // Examples: en gives "en", zh_CN gives "zh-Hans", zh_TW gives "zh-Hant".
        StringBuilder builder = new StringBuilder(10);
        builder.append(language);
        if (StringUtil.isNotEmpty(script)) {
            builder.append('-').append(script);
        }
        return builder.toString();
    }
}
