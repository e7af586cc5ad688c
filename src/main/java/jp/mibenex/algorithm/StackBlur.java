/*
 * Approximates a Gaussian blur in place with the stack blur method. A horizontal pass over each
 * row writes red, green and blue into the arrays r, g and b. A vertical pass over each column then
 * reads those arrays and writes the final pixels back. Each pass keeps a triangle-weighted running
 * sum over a circular window of 2*radius+1 pixels, so each pixel costs the same few additions
 * whatever the radius. Pixels beyond an edge repeat the edge pixel, and alpha keeps its source
 * value.
 */
package jp.mibenex.algorithm;

import android.graphics.Bitmap;

public final class StackBlur {
  public static Bitmap blur(Bitmap bitmap, int radius) {
    // A zero or negative radius returns null and leaves the bitmap untouched.
    if (radius <= 0) {
      return null;
    } else {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      int size = width * height;

      int[] pixels = new int[size];
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

      int widthMinus1 = width - 1;
      int heightMinus1 = height - 1;
      int radiusPlus1 = radius + 1;

      int[] r = new int[size];
      int[] g = new int[size];
      int[] b = new int[size];
      int[] vmin = new int[Math.max(width, height)];
      // Weights across the window run 1, 2, up to radius+1, then back down to 1, and sum to
      // (radius+1)^2, so dv maps a weighted sum directly to its average. For radius 1: divisor is
      // 3, weights are 1,2,1, dividendSquare is 4 and dv has 1024 entries. A window of 255s sums
      // to 1020, and dv[1020] is 255.
      int divisor = radius + radius + 1;
      int dividend = (divisor + 1) >> 1;
      int dividendSquare = dividend * dividend;
      int dv[] = new int[256 * dividendSquare];
      for (int i = 0; i < dv.length; i++) {
        dv[i] = (i / dividendSquare);
      }

      // sir is the circular window, one red/green/blue triple per slot, and stackPointer marks its
      // centre slot.
      int[][] sir = new int[divisor][3];

      int y = 0;
      int yw = 0;

      for (int yi = 0; yi < height; yi++) {
        int rSum = 0;
        int gSum = 0;
        int bSum = 0;
        int rInSum, gInSum, bInSum;
        rInSum = gInSum = bInSum = 0;
        int rOutSum = 0;
        int gOutSum = 0;
        int bOutSum = 0;

        // This fills the window for the row's first pixel. Indexes below 0 clamp to the first
        // pixel and indexes past the end clamp to the last.
        for (int i = -radius; i <= radius; i++) {
          int pixel = pixels[y + Math.min(widthMinus1, Math.max(i, 0))];
          int[] sirIndex = sir[i + radius];

          sirIndex[0] = (pixel & 0xFF0000) >> 16;
          sirIndex[1] = (pixel & 0xFF00) >> 8;
          sirIndex[2] = pixel & 0xFF;

          int rbs = radiusPlus1 - Math.abs(i);

          rSum += sirIndex[0] * rbs;
          gSum += sirIndex[1] * rbs;
          bSum += sirIndex[2] * rbs;

          // inSum covers the right half of the window and outSum the left half including the
          // centre. Sliding one pixel subtracts outSum from the weighted sum and adds inSum.
          if (i > 0) {
            rInSum += sirIndex[0];
            gInSum += sirIndex[1];
            bInSum += sirIndex[2];
          } else {
            rOutSum += sirIndex[0];
            gOutSum += sirIndex[1];
            bOutSum += sirIndex[2];
          }
        }

        int stackPointer = radius;

        for (int x = 0; x < width; x++) {
          r[y] = dv[rSum];
          g[y] = dv[gSum];
          b[y] = dv[bSum];

          rSum -= rOutSum;
          gSum -= gOutSum;
          bSum -= bOutSum;

          // The slot at stackStart % divisor is the oldest, leftmost one, and it is reused for the
          // pixel now entering at the right.
          int stackStart = stackPointer - radius + divisor;
          int[] sirIndex = sir[stackStart % divisor];

          rOutSum -= sirIndex[0];
          gOutSum -= sirIndex[1];
          bOutSum -= sirIndex[2];

          // vmin depends only on x, so it is filled during the first row and reused for every
          // later row.
          if (yi == 0) {
            vmin[x] = Math.min(x + radius + 1, widthMinus1);
          }
          int pixel = pixels[yw + vmin[x]];

          sirIndex[0] = (pixel & 0xFF0000) >> 16;
          sirIndex[1] = (pixel & 0x00FF00) >> 8;
          sirIndex[2] = (pixel & 0x0000FF);

          rInSum += sirIndex[0];
          gInSum += sirIndex[1];
          bInSum += sirIndex[2];

          rSum += rInSum;
          gSum += gInSum;
          bSum += bInSum;

          stackPointer = (stackPointer + 1) % divisor;
          sirIndex = sir[(stackPointer) % divisor];

          rOutSum += sirIndex[0];
          gOutSum += sirIndex[1];
          bOutSum += sirIndex[2];

          rInSum -= sirIndex[0];
          gInSum -= sirIndex[1];
          bInSum -= sirIndex[2];

          y++;
        }
        yw += width;
      }

      // The vertical pass reuses sir and vmin. vmin is refilled with row offsets while x is 0,
      // before any later column reads it.
      for (int x = 0; x < width; x++) {
        int rInSum, gInSum, bInSum;
        rInSum = gInSum = bInSum = 0;
        int rOutSum, gOutSum, bOutSum;
        rOutSum = gOutSum = bOutSum = 0;
        int rSum = 0;
        int gSum = 0;
        int bSum = 0;

        int yp = -radius * width;
        for (int i = -radius; i <= radius; i++) {
          y = Math.max(0, yp) + x;

          int[] sirIndex = sir[i + radius];

          sirIndex[0] = r[y];
          sirIndex[1] = g[y];
          sirIndex[2] = b[y];

          int rbs = radiusPlus1 - Math.abs(i);

          rSum += (r[y] * rbs);
          gSum += g[y] * rbs;
          bSum += b[y] * rbs;

          if (i > 0) {
            rInSum += sirIndex[0];
            gInSum += sirIndex[1];
            bInSum += sirIndex[2];
          } else {
            rOutSum += sirIndex[0];
            gOutSum += sirIndex[1];
            bOutSum += sirIndex[2];
          }

          // Stepping down stops at the last row, so a column shorter than the window repeats its
          // bottom pixel.
          if (i < heightMinus1) {
            yp += width;
          }
        }

        int yi = x;
        int stackPointer = radius;
        for (int q = 0; q < height; q++) {
          // The original alpha byte is kept, and the colour bytes become the averaged values.
          pixels[yi] = (pixels[yi] & (0xFF << 24)) | (dv[rSum] << 16) | (dv[gSum] << 8) | dv[bSum];

          rSum -= rOutSum;
          gSum -= gOutSum;
          bSum -= bOutSum;

          int stackStart = stackPointer - radius + divisor;
          int[] sirIndex = sir[stackStart % divisor];

          rOutSum -= sirIndex[0];
          gOutSum -= sirIndex[1];
          bOutSum -= sirIndex[2];

          if (x == 0) {
            vmin[q] = Math.min(q + radiusPlus1, heightMinus1) * width;
          }

          int pixel = x + vmin[q];

          sirIndex[0] = r[pixel];
          sirIndex[1] = g[pixel];
          sirIndex[2] = b[pixel];

          rInSum += sirIndex[0];
          gInSum += sirIndex[1];
          bInSum += sirIndex[2];

          rSum += rInSum;
          gSum += gInSum;
          bSum += bInSum;

          stackPointer = (stackPointer + 1) % divisor;
          sirIndex = sir[stackPointer];

          rOutSum += sirIndex[0];
          gOutSum += sirIndex[1];
          bOutSum += sirIndex[2];

          rInSum -= sirIndex[0];
          gInSum -= sirIndex[1];
          bInSum -= sirIndex[2];

          yi += width;
        }
      }

      bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
      return bitmap;
    }
  }
}
