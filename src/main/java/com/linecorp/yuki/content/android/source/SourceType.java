/*
 * Four source kinds; each constant records its own ordinal, 0 to 3, in value.
 */
package com.linecorp.yuki.content.android.source;

public enum SourceType {
    kAuto, kImage, kData, kEffect;

    private final int value;

    SourceType() {
        this.value = ordinal();
    }

}
