/*
 * Holds a gradient: an array of color strings, a start and an end point, and an optional array of
 * stop locations. By default it blends from the background color to the text color, from (0, 0) to
 * (0, 1), with no locations.
 */
package com.linecorp.yuki.effect.android.sticker.text;

import android.graphics.PointF;
import androidx.annotation.Keep;

import com.linecorp.yuki.effect.android.util.DefaultColors;

@Keep
public class GradientColor {
    /**
     * Every instance that keeps the default points at this same array, so writing into its
     * elements changes them all; setGradientColors swaps the reference instead.
     */
    public static String[] DEFAULT_COLORS = {
            DefaultColors.BACKGROUND_COLOR,
            DefaultColors.TEXT_COLOR,
    };

    @Keep
    public String[] gradientColors = DEFAULT_COLORS;

    @Keep
    public PointF start = new PointF(0, 0);

    @Keep
    public PointF end = new PointF(0, 1);

    @Keep
    public double[] locations = {};

    public GradientColor() {

    }

    private GradientColor(Builder builder) {
        this.gradientColors = builder.gradientColors;
        this.start = builder.start;
        this.end = builder.end;
    }

    @Keep
    public void setGradientColors(String[] gradientColors) {
        this.gradientColors = gradientColors;
    }


    @Keep
    public void setStart(float x, float y) {
        // Builds a new PointF rather than changing the old one, so a point read out earlier keeps
        // its values.
        this.start = new PointF(x, y);
    }

    @Keep
    public void setEnd(float x, float y) {
        this.end = new PointF(x, y);
    }


    @Keep
    public void setLocations(double[] locations) {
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
