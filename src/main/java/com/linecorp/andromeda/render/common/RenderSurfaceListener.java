package com.linecorp.andromeda.render.common;

import android.view.Surface;

/**
 * Callbacks for the lifecycle of the output Surface, each with its current size where known.
 */
public interface RenderSurfaceListener {
    /**
     * OpenGL Surface 생성시 실행된다.
     */
    void onSurfaceCreated(Surface surface, int width, int height);

    /**
     * OpenGL Surface 가 사이즈 변경을 가질시 처리된다.
     */
    void onSurfaceSizeChanged(Surface surface, int width, int height);

    /**
     * OpenGL Surface 가 파괴될시 처리된다.
     */
    void onSurfaceDestroyed(Surface surface);
}
