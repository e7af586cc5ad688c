/*
 * Mutable camera-frame settings read by HandGestureTracker; both scales default to 1, other fields
 * to 0 or false.
 */
package com.linecorp.yuki.handgesture;

public final class TrackingConfig {
    public int cropX;
    public int cropY;
    public int height;
    public boolean mirrored;
    public int rotation;
    public int rotationOffset;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public int width;
}
