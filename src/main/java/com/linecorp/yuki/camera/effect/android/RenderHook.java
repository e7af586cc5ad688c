/*
 * Empty interface; it declares nothing for implementers to provide.
 */
package com.linecorp.yuki.camera.effect.android;

public interface RenderHook {
}
