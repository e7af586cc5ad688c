/*
 * Plain holder of timing, motion and limit values with no behaviour; tolerance is derived from the
 * static unitScale, giving 1000000 while unitScale is 1.
 */
package com.linecorp.opengl.render2;

/**
 * Mutable state for an offset transformation.
 */

public final class TransformState {
    public long startTime;
    public long lastUpdate;
    public long elapsedTime;

    public boolean finished;

    public float damping;
    public float acceleration;
    public float speed;
    public float velocity;

    private static float unitScale = 1.0f;
    public float tolerance = 1000000.0f / unitScale;
    public float maxValue = Float.MAX_VALUE;

    public TransformState() { }
}
