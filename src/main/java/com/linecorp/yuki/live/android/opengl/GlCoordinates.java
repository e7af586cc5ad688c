package com.linecorp.yuki.live.android.opengl;

/**
 * Coordinates of the full-screen quad, drawn as a four-vertex triangle strip with two components
 * per vertex.
 */
public final class GlCoordinates {
    /** Lower left, lower right, upper left, upper right in clip space. */
    public static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private GlCoordinates() {
    }

    /** The texture coordinates of the quad's vertices for the given layout. */
    public static float[] textureCoords(TextureOrientation mode) {
        switch (mode) {
            case DEFAULT:
            default:
                return new float[]{
                        0.0f, 0.0f,
                        1.0f, 0.0f,
                        0.0f, 1.0f,
                        1.0f, 1.0f,
                };
        }
    }
}
