/* Stand-in for the APNG renderer's log switch (com.apng.*), which no registry serves. */
package com.apng.core;

public final class ApngLogger {
    public static boolean enabled;

    private ApngLogger() {
    }
}
