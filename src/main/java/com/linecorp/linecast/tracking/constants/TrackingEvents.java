/*
 * Maps each tracked event kind to a pair of key strings. The lookup helper returns only the
 * primary key of each pair.
 */
package com.linecorp.linecast.tracking.constants;

public final class TrackingEvents {

    public enum EventName {
        INSTALL("ADJUST_INSTALL_TOKEN_1", "ADJUST_INSTALL_TOKEN_2"),
        UPDATE("ADJUST_UPDATE_TOKEN_1", "ADJUST_UPDATE_TOKEN_2"),
        OPEN("ADJUST_OPEN_TOKEN_1", "ADJUST_OPEN_TOKEN_2"),
        PURCHASE("ADJUST_PURCHASE_TOKEN_1", "ADJUST_PURCHASE_TOKEN_2");

        public final String primaryKey, secondaryKey;

        EventName(final String primaryKey, final String secondaryKey) {
            this.primaryKey = primaryKey;
            this.secondaryKey = secondaryKey;
        }

        /**
         * Takes the constant as an argument rather than using this, so it is called as
         * EventName.getEventKey(name). A null argument throws NullPointerException.
         */
        public static String getEventKey(final EventName name) {
            return name.primaryKey;
        }
    }
}
