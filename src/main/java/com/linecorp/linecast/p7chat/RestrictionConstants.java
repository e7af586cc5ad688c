package com.linecorp.linecast.p7chat;

/**
 * What a viewer's restriction applies to: chatting or sending gifts.
 */
public final class RestrictionConstants {
    public static final int CHAT = 0;
    public static final int GIFT = 1;

    private RestrictionConstants() {
    }
}
