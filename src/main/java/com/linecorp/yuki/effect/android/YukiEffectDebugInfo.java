/*
 * Holds debug count entries as string pairs kept in insertion order.
 */
package com.linecorp.yuki.effect.android;

import androidx.annotation.Keep;

import java.util.LinkedHashMap;

@Keep
public class YukiEffectDebugInfo {

    @Keep
    public LinkedHashMap<String ,String> countInfos;

}
