/*
 * Builds a scale-then-translate Matrix that stretches an image along one axis so its aspect ratio
 * matches the screen, with the other axis kept at scale 1. The constructor does all the math, and
 * createMatrix only packs the stored values.
 */
package com.linecorp.linecast.util;

import android.graphics.Matrix;

public final class ImageFitMatrix {

    private int width, height;
    private int targetWidth, targetHeight;

    private float scaleX = 1;
    private float scaleY = 1;
    private float translateX = 0;
    private float translateY = 0;

    public ImageFitMatrix(int imageWidth, int imageHeight, int screenWidth, int screenHeight) {
        width = imageWidth;
        height = imageHeight;
        targetWidth = screenWidth;
        targetHeight = screenHeight;

        // Comparing width*targetHeight with targetWidth*height compares the two aspect ratios
        // without division. Example: a 100x200 image on a 100x100 screen gives 10000 vs 20000. The
        // else branch then sets scaleX to 2 and translateX to (100-200)/2 = -50, which centres the
        // widened image. Equal ratios also take the else branch and leave the identity.
        int scaleWithLock = width * targetHeight;
        int scaleHeightLock = targetWidth * height;

        if (scaleWithLock > scaleHeightLock) {
            // 이미지가 화면보다 가로로 길 때,
            // 세로 길이에 맞춰진다.
            scaleX = 1;
            scaleY = ((float) width / targetWidth) / ((float) height / targetHeight);
            translateX = 0;
            translateY = 0;
            float hidenY = height - scaleY * (height / 2.0f);
            if (hidenY < 0) translateY = hidenY;
        } else {
            // 세로가 길 때,
            // 너비가 맞춰진다.
            scaleX = ((float) height / targetHeight) / ((float) width / targetWidth);
            scaleY = 1;
            translateX = (width - scaleX * width) / 2.0f;
            translateY = 0;
        }
    }

    public Matrix createMatrix() {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate(translateX, translateY);
        return matrix;
    }
}
