package com.linecorp.linecast.apiservice;

import java.util.HashSet;
import java.util.Set;

/**
 * Warnings that the server has given the signed-in user during this session. LoginHelper clears
 * them when a session starts and when it ends, so that one user's warnings never carry over.
 */
public final class WarningManager {

    private static final Set<String> warnings = new HashSet<>();

    private WarningManager() {
    }

    public static synchronized void clear() {
        warnings.clear();
    }
}
