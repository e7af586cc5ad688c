/*
 * Names three download modes, each with a lowercase text label; fromLabel turns a stored label
 * back into its mode.
 */
package com.linecorp.linecast.settings

enum class DownloadMode(val label: String) {
    ENABLE_ALWAYS("enable_always"),
    ENABLE_ONLY_WIFI("enable_only_wifi"),
    DISABLE("disable");

    companion object {
        // Missing or unknown labels fall back to Wi-Fi only
        @JvmStatic
        fun fromLabel(value: String?): DownloadMode {
            if (value != null) {
                for (mode in DownloadMode.values()) {
                    // Case is ignored, so "Enable_Always" returns ENABLE_ALWAYS.
                    if (mode.label.equals(value, ignoreCase = true)) {
                        return mode
                    }
                }
            }

            return ENABLE_ONLY_WIFI
        }
    }
}
