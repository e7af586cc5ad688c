/*
 * Nothing in this class sets id or type, so they hold 0 and null and toString yields "User0".
 */
package com.linecorp.yuki.content.android.source;

public final class UserSticker implements StickerSource {
    private int id;
    private SourceType type;

    public final int getId() {
        return id;
    }

    public final SourceType getType() {
        return type;
    }

    public final String toString() {
        return "User" + id;
    }
}
