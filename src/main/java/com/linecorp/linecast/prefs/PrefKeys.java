/*
 * Declares the app's stored string settings as shared static StringPref instances and offers a
 * reset for the country and URL ones.
 */
package com.linecorp.linecast.prefs;

public final class PrefKeys {
    /**
     * These are created during class initialization, so each constructor registers its key with
     * PrefStore the first time PrefKeys is used. PrefStore's items map must be assigned by then.
     */
    public static StringPref lastStreamerLevel = new StringPref("LAST_STREAMER_LEVEL", "");
    public static StringPref lastViewerLevel = new StringPref("LAST_VIEWER_LEVEL", "");
    public static StringPref currentStreamerLevel = new StringPref("CURRENT_STREAMER_LEVEL", "");
    public static StringPref currentViewerLevel = new StringPref("CURRENT_VIEWER_LEVEL", "");

    public static StringPref lastCheckinDate = new StringPref("LAST_CHECKIN_DATE", "");

    public static StringPref countryCode = new StringPref("COUNTRY_CODE", "");
    public static StringPref csFormUrl = new StringPref("CS_FORM_URL", "");
    public static StringPref termsUrl = new StringPref("TERMS_URL", "");
    public static StringPref privacyPolicyUrl = new StringPref("PRIVACY_POLICY_URL", "");
    public static StringPref legalNoticeUrl = new StringPref("LEGAL_NOTICE_URL", "");
    public static StringPref riskSensitizationUrl = new StringPref("RISK_SENSITIZATION_URL", "");
    public static StringPref imprintUrl = new StringPref("IMPRINT_URL", "");

    /**
     * Resets only the country code and URL settings to empty and leaves the level and check-in
     * values alone. A write is skipped only when the cached value is already empty.
     */
    public static void clearStrings() {
        countryCode.setCachedValue("");
        csFormUrl.setCachedValue("");
        termsUrl.setCachedValue("");
        privacyPolicyUrl.setCachedValue("");
        legalNoticeUrl.setCachedValue("");
        riskSensitizationUrl.setCachedValue("");
        imprintUrl.setCachedValue("");
    }
}
