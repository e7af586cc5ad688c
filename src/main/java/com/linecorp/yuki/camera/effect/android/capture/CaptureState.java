/*
 * Keeps three independent mode flags and resolves them to one Mode by priority: snapshot beats
 * video, video beats gif, and with none set the result is PREVIEW. getMode never returns the EDIT
 * modes.
 */
package com.linecorp.yuki.camera.effect.android.capture;

/**
 * Holds the camera session state and resolves the current shooting mode.
 *
 */
public final class CaptureState {

	public boolean video, snapshot, gif;

	public final Mode getMode() {
		if (snapshot) {
			return Mode.SNAPSHOT;
		}

		if (video) {
			return Mode.VIDEO;
		}

		if (gif) {
			return Mode.GIF;
		}
		return Mode.PREVIEW;
	}

	public enum Mode {
		PREVIEW(0),
		SNAPSHOT(0x01),
		VIDEO(0x02),
		GIF(0x03),
		EDIT_PREVIEW(0x10),
		EDIT_PHOTO(0x11),
		EDIT_VIDEO(0x12),
		EDIT_GIF(0x13);

		public final int code;

		Mode(int code) {
			this.code = code;
		}
	}

}
