/*
 * Holds the current face and its index. reset clears both, and tempRect is a single RectF shared
 * by all instances.
 */
package com.linecorp.yuki.camera.effect.android.media;

import android.graphics.RectF;

import com.linecorp.yuki.camera.android.CameraMeta;

public final class FaceState {

    private CameraMeta.Face face;
    @SuppressWarnings("unused")
	private int faceIndex;

    private static RectF tempRect = new RectF();

    public final void reset() {
		face = null;
		faceIndex = 0;
	}
}
