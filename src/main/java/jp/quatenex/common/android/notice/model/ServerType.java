/*
 * Server environments, with REAL used as the fallback when parsing fails.
 */
package jp.quatenex.common.android.notice.model;

import java.util.Locale;

public enum ServerType {
    ALPHA, BETA, SANDBOX, REAL;

    public static ServerType parse(String name) {
        try {
            // "beta" or "Beta" parses to BETA. A null name, or an unknown one such as "prod",
            // throws inside the try and falls back to REAL.
            return ServerType.valueOf(name.toUpperCase(Locale.getDefault()));
        } catch (Exception e) {

            return ServerType.REAL;
        }
    }
}
