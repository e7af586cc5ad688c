/*
 * Empty interface with no methods, so it only serves as a shared type.
 */
package com.linecorp.yuki.camera.effect.android;

public interface Placeholder {
}
