/*
 * Enumerates scene kinds, each carrying a fixed integer code from 0 to 5 in value.
 */
package com.linecorp.yuki.effect.android;

public enum SceneType {
    kYukiScene(0),
    kEffectScene(1),
    kMultiScene(2),
    kMultiEffectScene(3),
    kChannelScene(4),
    kGameScene(5),
    ;

    final int value;

    SceneType(int value) {
        this.value = value;
    }
}
