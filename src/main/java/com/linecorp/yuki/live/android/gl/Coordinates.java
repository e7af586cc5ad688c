package com.linecorp.yuki.live.android.gl;

/**
 * Coordinates of the full-screen quad, drawn as a four-vertex triangle strip with two components
 * per vertex.
 */
public final class Coordinates {
    /** Lower left, lower right, upper left, upper right in clip space. */
    public static final float[] VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private Coordinates() {
    }

    /** The texture coordinates of the quad's vertices for the given layout. */
    public static float[] textureCoordinates(TextureMode mode) {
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
