/*
 * Lists scene kinds, each with a fixed integer sceneCode readable within the package.
 */
package com.linecorp.yuki.effect.android;

public enum YukiSceneType {
    kYukiScene(0),
    kEffectScene(1),
    kMultiScene(2),
    kMultiEffectScene(3),
    kChannelScene(4),
    kGameScene(5);
    final int sceneCode;

    YukiSceneType(int code) {
        sceneCode = code;
    }
}
