/*
 * Holds the capture region, 1280x720 at offset 0,0 by default, with its rotation, per-axis scale
 * and mirror and flip flags.
 */
package com.linecorp.yuki.camera.effect.android.capture;

public final class CaptureConfig {

	public int offsetX = 0;
	public int width = 1280;
	public int height = 720;
	public int offsetY = 0;

	public int rotation = 0;

	public float scaleX = 1.0f;
	public float scaleY = 1.0f;

	public boolean mirrored = false;
	public boolean flipped = false;
}
