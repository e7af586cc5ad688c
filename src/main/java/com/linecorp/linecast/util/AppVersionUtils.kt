/*
 * Holds one LongPref stored under "LAST_APP_VERSION" with default -1L, exposed to Java through
 * static accessors on the companion.
 */
package com.linecorp.linecast.util

import com.linecorp.linecast.prefs.LongPref

class AppVersionUtils {
    companion object {
        private var lastAppVersionKey = "LAST_APP_VERSION"

        private var lastAppVersionPreference: LongPref = LongPref(
            lastAppVersionKey,
            -1L
        )

        @JvmStatic
        fun getLastAppVersionPreference(): LongPref {
            return lastAppVersionPreference
        }

        @JvmStatic
        fun getInstance(): Companion = this

        /**
         * Called once at start with the version code stored before this run.
         */
        fun updateVersionAtInitialize(version: Long) {
            // Only the cached value of the shared preference is set here, and every caller of
            // getLastAppVersionPreference sees it.
            lastAppVersionPreference.setCachedValue(version)
        }
    }
}
