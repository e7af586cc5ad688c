package com.cyvevik.crash;

/**
 * Send mode Enum class.
 */
public enum SendMode {
    /**
     * ALL sends without network conditions; flush switches a sender to it for the duration of a
     * send.
     */
    ALL,
    ONLY_WIFI_WITHOUT_FILE_SAVE,
    ONLY_WIFI_WITH_FILE_SAVE,
    SESSION_BASE
}
