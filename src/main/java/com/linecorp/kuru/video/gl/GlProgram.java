/*
 * Compiles one of two shader pairs that share a vertex shader, chosen by TextureType, and looks up
 * the attribute and uniform locations a draw call needs to bind the FrameRect vertex data and the
 * two matrices.
 */
package com.linecorp.kuru.video.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Shader program that draws one texture with an MVP and a texture matrix; built on the calling
 * thread, so a GL context must be current. Used by KuruVideoFrameExtractorAndroid.copyTexture.
 */
public final class GlProgram {
    public enum TextureType { TEXTURE_2D, TEXTURE_EXT }

    /**
     * Positions are transformed by uMVPMatrix, while texture coordinates pass through uTexMatrix
     * and only their xy reach the fragment shader, so identity matrices sample the texture
     * unchanged.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Same as the 2D shader except for the extension line and the external sampler, which a
     * GL_TEXTURE_EXTERNAL_OES texture requires.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    public int handle;
    public final int textureTarget;
    public final int mvpMatrixLocation;
    public final int texMatrixLocation;
    public final int positionLocation;
    public final int texCoordLocation;
    // These shaders have no convolution kernel: the locations stay -1.
    public final int kernelOffsetLocation = -1;
    public final int kernelWeightLocation = -1;
    public final int kernelScaleLocation = -1;
    public final float[] kernelOffsets = new float[9];
    public final float[] kernelWeights = new float[18];
    public float kernelScale = 1.0f;

    public GlProgram(TextureType type) {
        // Any type other than TEXTURE_EXT, null included, takes the 2D path; textureTarget tells
        // the caller which target to bind the texture to.
        if (type == TextureType.TEXTURE_EXT) {
            textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            handle = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
        } else {
            textureTarget = GLES20.GL_TEXTURE_2D;
            handle = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
        }
        // These lookups return -1 for a name that is not an active variable of the linked program.
        positionLocation = GLES20.glGetAttribLocation(handle, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(handle, "aTextureCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(handle, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(handle, "uTexMatrix");
    }
}
