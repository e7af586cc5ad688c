/*
 * Defines two integer mode values, 1 and 2, which a static initializer sets and also gathers into
 * a private array.
 */
package com.linecorp.linecast.p7chat;

public final class ChatModeConstants {
    public static final int MODE_ONE;
    public static final int MODE_TWO;
    private static final int[] MODES;

    protected ChatModeConstants() {
    }

    static {
        MODE_ONE = 1;
        MODE_TWO = 2;
        MODES = new int[]{MODE_ONE, MODE_TWO};
    }
}
