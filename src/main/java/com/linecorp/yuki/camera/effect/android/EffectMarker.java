/*
 * Declares an empty interface with no methods or constants.
 */
package com.linecorp.yuki.camera.effect.android;

public interface EffectMarker {
}
