package com.linecorp.opengl.transform;

import android.graphics.RectF;

import com.linecorp.opengl.math.Matrix4;
import com.linecorp.opengl.math.Vector3;

/**
 * Basic 2D transform using scale and translation.
 *
 * This has public translate, scale, and rotation property.
 * If you want to create custom transformation you should use
 * computeMatrix() and get calculated Matrix4.
 */

public final class Basic2DTransform {
    protected float translateX;
    protected float translateY;

    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;

    protected float rotation;

    public Matrix4 matrix;

    public Basic2DTransform(){
        matrix = new Matrix4();
    }

    public float getTranslateX() { return this.translateX; }
    public float getTranslateY() { return this.translateY; }

    public float getScaleX() { return this.scaleX; }
    public float getScaleY() { return this.scaleY; }

    public void setTranslate(float x, float y){
        translateX = x;
        translateY = y;
    }

    public final void setScale(float viewWidth, float viewHeight, float textureWidth, float textureHeight, int scaleMode) {
        setScaleWithSrcRect2(viewWidth, viewHeight, textureWidth, textureHeight, null, scaleMode);
    }

    /**
     * Set scale and translation from src rectangle.
     *
     * If src rectangle has aspect ratio different from texture size, you get skewed image.
     *
     * @param viewWidth Surface view width
     * @param viewHeight Surface view height
     * @param textureWidth texture width
     * @param textureHeight texture height
     * @param srcRect rectangle of texture.
     *                Rectangle is relative coordinates of the texture and has center pivot.
     */
    public final void setScaleFromRect(float viewWidth, float viewHeight, float textureWidth, float textureHeight, RectF srcRect){
        // Returns silently on non-positive sizes, unlike setScaleWithSrcRect2 which throws.
        // srcRect must not be null.
        if (viewWidth <= 0 || viewHeight <= 0 || textureWidth <= 0 || textureHeight <= 0) {
            return;
        }

        float srcWidthRatio;
        float srcHeightRatio;
        // An empty rect would divide by a zero width or height.
        if (srcRect.isEmpty()) {
            // set to 0, 0 to avoid NaN
            translateX = 0.0f;
            translateY = 0.0f;
            scaleX = textureWidth;
            scaleY = textureHeight;
        } else {
            // E.g. view width 1000 over rect width 500 gives ratio 2; with texture width 200,
            // scaleX is 400.
            srcWidthRatio = viewWidth / srcRect.width();
            srcHeightRatio = viewHeight / srcRect.height();

            translateX = viewWidth * 0.5f - srcRect.centerX();
            translateY = -(viewHeight * 0.5f - srcRect.centerY()); // Y-axis transltae inverted in Matrix

            scaleX = srcWidthRatio * textureWidth;
            scaleY = srcHeightRatio * textureHeight;
        }
    }

    /**
     * Set scale and translation from srcrect and scaleMode.
     *
     * This methods automatically align image to center.
     *
     * @param viewWidth Surface view width
     * @param viewHeight Surface view height
     * @param textureWidth texture width
     * @param textureHeight texture height
     * @param srcRect rectangle of texture.
     *                Rectangle is relative coordinates of the texture and has center pivot.
     * @param scaleMode Scale behaviors. Should be one of GlConstants.
     */
    public final void setScaleWithSrcRect2(float viewWidth, float viewHeight, float textureWidth, float textureHeight, RectF srcRect, int scaleMode) {
        if (viewWidth <= 0 || viewHeight <= 0 || textureWidth <= 0 || textureHeight <= 0) {
            throw new IllegalArgumentException("Basic2DTransform setScaleWithSrcRect() is given parameters are wrong.");
        }

        // Rejects a degenerate rect before its width or height is used as a divisor in the aspect
        // ratio below.
        if (srcRect != null && (srcRect.width() <= 0 || srcRect.height() <= 0)) {
            throw new IllegalArgumentException("Basic2DTransform setScaleWithSrcRect() is given parameters are wrong.");
        }

        if (srcRect == null) {
            translateX = 0.0f;
            translateY = 0.0f;
            scaleX = textureWidth;
            scaleY = textureHeight;
        } else {
            translateX = srcRect.centerX() - textureWidth * 0.5f;
            translateY = -(srcRect.centerY() - textureHeight * 0.5f); // Y-axis transltae inverted in Matrix

            scaleX = srcRect.width();
            scaleY = srcRect.height();
        }

        // Mode 0 and STRETCH keep the rect-derived scale. Any other mode apart from the two
        // fixed-side modes also leaves it unchanged.
        if (scaleMode != 0 && scaleMode != GlConstants.STRETCH) {
            float viewRatio = viewWidth / viewHeight;
            float srcRatio = (srcRect == null)
                    ? textureWidth / textureHeight
                    : srcRect.width() / srcRect.height();

            if (scaleMode == GlConstants.FIXED_SHORTSIDE || scaleMode == GlConstants.FIXED_LONGSIDE) {
                // Both branches end with scaleX / scaleY equal to viewRatio. The mode only picks
                // which axis keeps its size. E.g. view 1000x500 (ratio 2), source 400x400 (ratio
                // 1): ratio is 0.5, so FIXED_SHORTSIDE multiplies scaleY by 0.5, giving 400x200.
                float ratio = srcRatio / viewRatio;

                boolean compareWithOne = false;

                if (scaleMode == GlConstants.FIXED_SHORTSIDE) {
                    compareWithOne = ratio > 1;
                } else if (scaleMode == GlConstants.FIXED_LONGSIDE) {
                    compareWithOne = ratio < 1;
                }

                // keep aspect ratio by shrinking width or stretching height
                if (compareWithOne) {
                    scaleX /= ratio;
                } else {
                    scaleY *= ratio;
                }
            }
        }
    }

    /**
     *
     * @param rad Angle in radian.
     */
    public final void setRotation(float rad) {
        rotation = rad;
    }

    /**
     * Compute transform matrix.
     */
    public final Matrix4 computeMatrix() {
        Vector3 axis = Vector3.UNIT_Z;
        double angle = rotation;
        float cos = (float)Math.cos(angle);
        float sin = (float)Math.sin(angle);
        float oneMinusCos = 1.0f - cos;

        // Axis-angle rotation terms, expanded for the axis components.
        float xx = axis.values[0] * axis.values[0];
        float yy = axis.values[1] * axis.values[1];
        float zz = axis.values[2] * axis.values[2];
        float xy = axis.values[0] * axis.values[1] * oneMinusCos;
        float xz = axis.values[0] * axis.values[2] * oneMinusCos;
        float yz = axis.values[1] * axis.values[2] * oneMinusCos;
        float xSin = axis.values[0] * sin;
        float ySin = axis.values[1] * sin;
        float zSin = axis.values[2] * sin;

        // set rotation around the axis
        matrix.values[0] = xx * oneMinusCos + cos;
        matrix.values[4] = xy - zSin;
        matrix.values[8] = xz + ySin;
        matrix.values[12] = 0.0f;
        matrix.values[1] = xy + zSin;
        matrix.values[5] = yy * oneMinusCos + cos;
        matrix.values[9] = yz - xSin;
        matrix.values[13] = 0.0f;
        matrix.values[2] = xz - ySin;
        matrix.values[6] = yz + xSin;
        matrix.values[10] = zz * oneMinusCos + cos;
        matrix.values[14] = 0.0f;
        matrix.values[3] = 0.0f;
        matrix.values[7] = 0.0f;
        matrix.values[11] = 0.0f;
        matrix.values[15] = 1.0f;

        // apply scale
        matrix.values[0] *= scaleX;
        matrix.values[1] *= scaleX;
        matrix.values[4] *= scaleY;
        matrix.values[5] *= scaleY;

        // apply translate
        matrix.values[12] = translateX;
        matrix.values[13] = translateY;

        return matrix;
    }
}
