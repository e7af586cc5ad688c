/*
 * Draws one texture as a quad onto a render target. The constructor builds the shader program and
 * quad, then updateLayout reads the texture and surface sizes, has Basic2DTransform compute scale,
 * translation and rotation, and uploads the projection and model matrices. draw only binds, clears
 * and draws, so changes to the public scaleMode, rotation or sourceRect take effect only after
 * updateLayout runs again.
 */
package com.linecorp.opengl.render2;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.RenderTarget;
import com.linecorp.opengl.geometry.QuadVertexSource;
import com.linecorp.opengl.math.MathUtils;
import com.linecorp.opengl.math.Matrix4;
import com.linecorp.opengl.shader.BasicRenderProgram;
import com.linecorp.opengl.shader.TextureProgramSource;
import com.linecorp.opengl.transform.Basic2DTransform;

/**
 * Simple texture renderer with same vertex buffer.
 */

public final class GLRenderer {
    private final BasicRenderProgram renderProgram;
    private final QuadVertexSource vertexSource;

    private final boolean preRotated;
    private final RenderTarget surfaceSize;

    // state
    private float textureWidth, surfaceWidth;
    private float textureHeight, surfaceHeight;
    private final Basic2DTransform transform;

    // properties
    public int scaleMode;
    public int rotation;
    public RectF sourceRect;
    private GlTexture texture;

    public GLRenderer(GlTexture texture, RenderTarget surfaceSize, RectF sourceRect, int scaleMode, int rotation, boolean preRotated, boolean flipped) {
        this.texture = texture;
        this.surfaceSize = surfaceSize;
        this.preRotated = preRotated;

        // An external OES texture needs the samplerExternalOES fragment shader; a null texture
        // selects the sampler2D one.
        boolean isExternal = texture != null && texture.target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

        renderProgram = new BasicRenderProgram(new TextureProgramSource(isExternal));
        vertexSource = new QuadVertexSource(flipped);

        transform = new Basic2DTransform();

        if (sourceRect == null) {
            this.sourceRect = null;
        } else {
            // Copied so later edits to the caller's rectangle don't change this renderer's layout.
            this.sourceRect = new RectF(sourceRect);
        }

        this.scaleMode = scaleMode;
        // updateLayout compares rotation only with exactly 90 and 270.
        this.rotation = MathUtils.normalizeDegrees(rotation);

        updateLayout();
    }

    /**
     * Copies the transform matrix last computed in updateLayout, divides the texture size out of
     * its scale terms, then recentres it: x translation gains (surfaceWidth - transform scaleX) /
     * 2, and y translation is negated and offset the same way. Example: scaleX 1920 on a 1080-wide
     * surface adds -420 to x. With no known texture size it writes identity.
     */
    public synchronized void applyTransform(Matrix4 matrix) {
        if (textureWidth <= 0 || textureHeight <= 0) {
            matrix.setIdentity();
            return;
        }

        float scaleX = transform.getScaleX() / (float)textureWidth;
        float scaleY = transform.getScaleY() / (float)textureHeight;

        matrix.set(transform.matrix);

        float matrixScaleX = scaleX;
        float matrixScaleY = scaleY;

        matrix.values[0] /= textureWidth;
        matrix.values[1] /= textureWidth;
        matrix.values[4] /= textureHeight;
        matrix.values[5] /= textureHeight;

        matrix.values[12] += (surfaceWidth - textureWidth * matrixScaleX) / 2.0f;
        matrix.values[13] = (surfaceHeight - textureHeight * matrixScaleY) / 2.0f - matrix.values[13];
    }

    /**
     * Clears to transparent black first, so nothing from an earlier frame shows around the quad.
     */
    public void draw() {
        surfaceSize.bind();

        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        texture.bind();

        renderProgram.draw(vertexSource);
    }

    public void release() {
        if (renderProgram != null) {
            renderProgram.release();
        }
    }

    /**
     * Returns unchanged when texture or surface is null; a zero or negative size, or an empty
     * sourceRect, makes setScaleWithSrcRect2 throw IllegalArgumentException.
     */
    public synchronized void updateLayout() {
        if (texture == null || surfaceSize == null) {
            return;
        }

        textureWidth = texture.width;
        textureHeight = texture.height;

        surfaceWidth = surfaceSize.getWidth();
        surfaceHeight = surfaceSize.getHeight();

        // Scale is computed in the rotated frame, with width and height swapped at 90 and 270;
        // then the translation is rotated with the content, so at 90 degrees (10, 20) becomes
        // (-20, 10), and the angle is set on the transform.
        if (preRotated) {
            if (rotation == 90 || rotation == 270) {
                surfaceWidth = surfaceSize.getHeight();
                surfaceHeight = surfaceSize.getWidth();
            }

            transform.setScaleWithSrcRect2(textureWidth, textureHeight, surfaceWidth, surfaceHeight, sourceRect, scaleMode);

            if (rotation == 90) {
                float oldTx = transform.getTranslateX();
                float oldTy = transform.getTranslateY();
                transform.setTranslate(-oldTy, oldTx);

            } else if (rotation == 270) {
                float oldTx = transform.getTranslateX();
                float oldTy = transform.getTranslateY();
                transform.setTranslate(oldTy, -oldTx);
            }

            transform.setRotation((float)Math.toRadians(rotation));

        } else if (sourceRect != null && (rotation == 90 || rotation == 270)) {
            RectF viewFrame = new RectF(sourceRect);
            MathUtils.rotateRect(viewFrame, surfaceHeight, surfaceWidth, rotation);
            transform.setScaleWithSrcRect2(textureWidth, textureHeight, surfaceWidth, surfaceHeight, viewFrame, scaleMode);

        } else {
            transform.setScaleWithSrcRect2(textureWidth, textureHeight, surfaceWidth, surfaceHeight, sourceRect, scaleMode);
        }

        // The projection always uses the unswapped surface size.
        renderProgram.setViewSize(surfaceSize.getWidth(), surfaceSize.getHeight());
        renderProgram.setModelMatrix(transform.computeMatrix());
    }
}
