/*
 * Lists the face-detection modes, each pairing an integer value from 0 to 3 with a display label.
 */
package com.linecorp.yuki.camera.effect.android.media;

/**
 * Camera detect mode label.
 */
public enum FaceDetectMode {
	NONE(0, "None"),
	MANUAL(1, "Manual"),
	AUTO(2, "Auto"),
	ALL(3, "All");

	private final int value;
	private final String label;

	private FaceDetectMode(int value, String label) {
		this.value = value;
		this.label = label;
	}
}
