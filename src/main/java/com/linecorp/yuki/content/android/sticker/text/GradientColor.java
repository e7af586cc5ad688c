/*
 * Describes a gradient as an array of color strings, start and end points, and stop locations. By
 * default it runs from white to black, from (0, 0) to (0, 1), with an empty locations array.
 */
package com.linecorp.yuki.content.android.sticker.text;

import android.graphics.PointF;

import androidx.annotation.Keep;

import com.linecorp.yuki.content.android.util.ColorParser;

@Keep
public class GradientColor {
    /**
     * One array is shared by every default instance and Builder, so changing its elements changes
     * the default colors everywhere; setGradientColors only replaces this instance's reference.
     */
    public static String[] DEFAULT_COLORS = {ColorParser.WHITE_HEX, ColorParser.BLACK_HEX};
    @Keep
    public String[] gradientColors = DEFAULT_COLORS;
    @Keep
    public PointF start = new PointF(0, 0);
    @Keep
    public PointF end = new PointF(0, 1);

    @Keep
    public double[] locations = new double[0];

    public GradientColor() {
    }

    /**
     * locations is not copied here and stays an empty array.
     */
    private GradientColor(final Builder builder) {
        this.gradientColors = builder.gradientColors;
        this.start = builder.start;
        this.end = builder.end;
    }

    @Keep
    public void setGradientColors(final String[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    /**
     * Creates a new PointF instead of mutating the old one, so a point read earlier from start
     * keeps its previous value.
     */
    @Keep
    public void setStart(float x, float y) {
        this.start = new PointF(x, y);
    }

    @Keep
    public void setEnd(float x, float y) {
        this.end = new PointF(x, y);
    }

    @Keep
    public void setLocations(final double[] locations) {
        this.locations = locations;
    }

    public static final class Builder {
        @Keep
        String[] gradientColors = DEFAULT_COLORS;
        @Keep
        PointF start = new PointF(0, 0);
        @Keep
        PointF end = new PointF(0, 1);
    }
}
