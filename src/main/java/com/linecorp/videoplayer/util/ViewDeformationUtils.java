/*
 * Shrinks one side of a width-by-height box so that its ratio matches a target aspect ratio.
 * Differences within one percent are left as they are.
 */
package com.linecorp.videoplayer.util;

import android.graphics.Rect;

public class ViewDeformationUtils {
    private static final float MAX_ASPECT_RATIO_DEFORMATION_PERCENT = .01f;

    private ViewDeformationUtils() {}

    public static Rect getFittedSize(int width, int height, float aspectRatio) {
        if (aspectRatio != 0) {
            // Example: 1000x1000 with ratio 2 gives deformation 1, so height becomes 500. A ratio
            // of 0.5 gives -0.5, so width becomes 500.
            float deformation = aspectRatio / ((float) width / height) - 1;
            if (deformation > MAX_ASPECT_RATIO_DEFORMATION_PERCENT) {
                height = (int) (width / aspectRatio);
            } else if (deformation < -MAX_ASPECT_RATIO_DEFORMATION_PERCENT) {
                width = (int) (height * aspectRatio);
            }
        }
        return new Rect(0, 0, width, height);
    }
}
