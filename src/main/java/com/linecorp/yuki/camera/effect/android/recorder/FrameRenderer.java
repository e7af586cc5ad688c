/*
 * Draws the current input frame texture into a render target through a QuadRenderer, using a
 * transform computed from the frame size, the target size, an optional crop rect and a rotation.
 * init creates the quad renderer and stores the target. attachSurface stores the frame, and
 * currentTarget only recomputes once both exist; resize and CropUpdateTask also call it.
 * adjustMatrix and currentTarget synchronize on this object and share the cached source and target
 * sizes.
 */
package com.linecorp.yuki.camera.effect.android.recorder;

import android.graphics.RectF;
import android.opengl.GLES20;

import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.RenderTarget;
import com.linecorp.opengl.drawer.QuadRenderer;
import com.linecorp.opengl.drawer.RendererConfig;
import com.linecorp.opengl.layout.ContentTransform;
import com.linecorp.opengl.math.MathUtils;
import com.linecorp.opengl.math.Matrix4;
import com.linecorp.opengl.model.ModelMatrix;
import com.linecorp.opengl.render.DelegatingRenderer;

public final class FrameRenderer extends DelegatingRenderer {
    protected final ModelMatrix modelMatrix = new ModelMatrix();
    /**
     * 다 계산된 matrix
     */
    protected final ContentTransform transform = new ContentTransform();
    protected QuadRenderer renderer;
    protected RenderTarget target;
    /**
     * 실제 프레임 (input)
     */
    protected GlTexture frame;
    /**
     * Crop area in source pixels; currentTarget replaces null with an empty rect before
     * configuring the transform.
     */
    protected RectF contentRect;
    /**
     * Only 90 and 270 swap the target sides and rotate the crop rect; any value is still applied
     * as a rotation of minus this many degrees.
     */
    protected int rotationDegrees;

    private int sourceWidth;
    private int sourceHeight;

    private int targetWidth;
    private int targetHeight;

    /**
     * Until currentTarget has cached a positive source size the result is the identity; otherwise
     * the transform matrix is rescaled so unit input coordinates cover the source size.
     */
    public synchronized void adjustMatrix(Matrix4 matrix) {
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            matrix.setIdentity();
        } else {
            int contentWidth = sourceWidth;
            int contentHeight = sourceHeight;
            float scaleX = transform.getContentWidth() / contentWidth;
            float scaleY = transform.getContentHeight() / contentHeight;
            matrix.set(transform.matrix);
            // Columns 0 and 1 are divided by the source size, so an input of 1 maps to where one
            // full source width or height used to map.
            matrix.values[0] /= (float) contentWidth;
            matrix.values[1] /= (float) contentWidth;
            matrix.values[4] /= (float) contentHeight;
            matrix.values[5] /= (float) contentHeight;
            // Centres horizontally: with target width 1080, source width 720 and content width
            // 900, scaleX is 1.25 and 90 is added.
            matrix.values[12] += (targetWidth - contentWidth * scaleX) / 2f;
            // Vertical centring offset minus the existing Y translation, which flips the direction
            // of that translation.
            matrix.values[13] = ((targetHeight - contentHeight * scaleY) / 2f) - matrix.values[13];
        }
    }

    @Override
    public final void init(RenderTarget t, boolean srgb) {
        // The srgb flag is passed only to the renderer config; the renderer starts at the target's
        // size.
        renderer = new QuadRenderer(new RendererConfig(srgb));
        target = t;
        renderer.setSize(t.getWidth(), t.getHeight());
    }

    @Override
    public void attachSurface(RenderTarget target, GlTexture surfaceTexture) {
        frame = surfaceTexture;
        currentTarget();
    }

    @Override
    public void detachSurface(RenderTarget target, GlTexture surfaceTexture) {
        frame = null;
    }

    @Override
    public void resize(RenderTarget target) {
        int w = target.getWidth();
        int h = target.getHeight();
        QuadRenderer r = renderer;
        if (r != null) {
            r.setSize(w, h);
        }
        currentTarget();
    }

    @Override
    public void draw(RenderTarget target, Matrix4 projection) {
        // A local copy keeps one frame for the whole draw, even if detachSurface clears the field
        // meanwhile.
        GlTexture frame = this.frame;
        if (frame == null) {
            return;
        }

        target.bind();
        // Clears to transparent black, so areas outside the quad stay empty.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        frame.bind();

        QuadRenderer r = renderer;
        if (r != null) {
            r.draw(projection);
            r.setModelMatrix(modelMatrix);
        }
    }

    @Override
    public void release() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        // With target null, currentTarget does nothing until init runs again.
        target = null;
    }

    /* CONTENT RECT -------------------------------------------------------------------------------------------------------------------------- */

    /**
     * Recompute the content transform from the frame size, target size, crop rect and rotation.
     */
    synchronized void currentTarget() {
        // Both init and attachSurface must have run; earlier calls are no-ops and leave the old
        // transform.
        if (target == null || frame == null) {
            return;
        }

        if (contentRect == null) {
            contentRect = new RectF(0, 0, 0, 0);
        }

        // Cached for adjustMatrix, which reads them under the same lock.
        sourceWidth = frame.width;
        sourceHeight = frame.height;
        targetWidth = target.getWidth();
        targetHeight = target.getHeight();

        // Works on a copy so the stored crop rect stays in unrotated source coordinates.
        RectF desiredRect = new RectF(contentRect);
        // A quarter turn swaps the target's sides, and the crop rect is rotated into that frame
        // using the source height and width.
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            targetWidth = target.getHeight();
            targetHeight = target.getWidth();
            MathUtils.rotateRect(desiredRect, sourceHeight, sourceWidth, rotationDegrees);
        }

        transform.configure(sourceWidth, sourceHeight, targetWidth, targetHeight, desiredRect);
        // The translation from configure is swapped for quarter turns: with tx 10 and ty 20, 90
        // degrees passes (20, -10) and 270 passes (-20, 10).
        if (rotationDegrees == 90) {
            float tx = transform.getTranslateX();
            float ty = transform.getTranslateY();
            transform.translate(ty, -tx);
        } else if (rotationDegrees == 270) {
            float tx = transform.getTranslateX();
            float ty = transform.getTranslateY();
            transform.translate(-ty, tx);
        }
        transform.rotate((float) Math.toRadians(-rotationDegrees));

        // renderer is set together with target in init and cleared with it in release, so it is
        // non-null here.
        renderer.setTransform(transform.getMatrix());
    }
}
