/*
 * Smooths a one-byte-per-pixel mask with a separable blur whose normalized weights are built once
 * in the constructor. blur passes a copy to the native filterJNI. Only if that call throws does it
 * run blurPass twice in Java.
 */
package com.linecorp.yuki.dlkit.segmentation;

import java.util.Arrays;

public class MaskGaussianFilter {

    private static final String TAG = "MaskGaussianFilter";
    protected Kernel kernel;

    protected float sigma;

    static final class Kernel {
        float[] weights;
        private int stride;
        int size;

        public Kernel(int size, float[] weights) {
            this.size = size;
            this.stride = 1;
            this.weights = weights;
        }
    }

    public MaskGaussianFilter() {
        this(2.0f);
    }

    /**
     * sigma sets the kernel radius and cutoff; later it only decides whether the Java fallback
     * blurs at all.
     */
    public MaskGaussianFilter(float sigma) {
        this.sigma = sigma;
        this.kernel = createKernel(sigma);
    }

    private static Kernel createKernel(float sigma) {
        // Example with sigma 2: radius 2, size 5; exp(-i²/8) gives 0.607, 0.882, 1, 0.882, 0.607,
        // which normalize to about 0.153, 0.222, 0.251, 0.222, 0.153.
        int radius = (int) Math.ceil(sigma);
        int size = radius * 2 + 1;
        float[] weights = new float[size];
        float coefficient = (float) Math.sqrt(12.566370964050293);
        float variance    = sigma * sigma;
        float totalWeight = 0.0f;
        int idx = 0;
        for (int i = -radius; i <= radius; ++i) {
            float squaredDistance = (float) (i * i);
            // Offsets beyond sigma get zero weight: with sigma 1.5 the radius is 2, but the outer
            // taps (4 > 2.25) are dropped.
            if (squaredDistance > variance) {
                weights[idx] = 0.0f;
            } else {
                // The divisor 8 does not depend on sigma, and the constant divisor cancels in the
                // normalization below.
                weights[idx] = (float) Math.exp(-squaredDistance / 8.0f) / coefficient;
            }
            totalWeight += weights[idx];
            ++idx;
        }
        for (int i = 0; i < size; ++i) {
            weights[i] /= totalWeight;
        }
        StringBuffer debugLog = new StringBuffer();
        for (int i = 0; i < size; ++i) {
            debugLog.append(weights[i]);
            debugLog.append(", ");
        }
        return new Kernel(size, weights);
    }

    private static byte clampToByte(final int n) {
        if (n < 0) {
            return 0;
        }
        if (n > 255) {
            // -1 reads back as 255 under & 0xFF, so the range is 0 to 255.
            return -1;
        }
        return (byte)(n & 0xFF);
    }

    // Filters each row horizontally and writes the result transposed into dst.
    private static void blurPass(final MaskGaussianFilter.Kernel kernel, final byte[] src, final byte[] dst, final int width, final int height) {
        final float[] weights = kernel.weights;
        final int radius = kernel.size / 2;
        int i = 0;
        while (i < height) {
            final int rowOffset = i * width;
            int dstIndex = i;
            int j = 0;
            while (j < width) {
                float sum = 0.0f;
                int k = -radius;
                while (k <= radius) {
                    final float weight = weights[radius + k];
                    if (weight != 0.0f) {
                        int sampleX = j + k;
                        // Samples past either edge repeat the edge pixel.
                        if (sampleX < 0) {
                            sampleX = 0;
                        }
                        else if (sampleX >= width) {
                            sampleX = width - 1;
                        }
                        sum += weight * (src[sampleX + rowOffset] & 0xFF);
                    }
                    ++k;
                }
                dst[dstIndex] = clampToByte((int)(sum + 0.5));
                // Column j of row i is written at j*height + i, which is its transposed position.
                dstIndex += height;
                ++j;
            }
            ++i;
        }
    }

    public final byte[] blur(final byte[] mask, final int width, final int height) {
        final int length = mask.length;
        final byte[] copy = Arrays.copyOf(mask, mask.length);
        final byte[] output = new byte[length];
        if (this.kernel == null || this.kernel.weights == null) {
            return copy;
        }
        try {
            // The native boolean result is not checked; output is returned whenever the call does
            // not throw.
            filterJNI(copy, width, height, this.kernel.weights, this.kernel.size, output);
            return output;
        }
        catch (Exception ex) {
            if (this.sigma > 0.0f) {
                // The first pass blurs rows of copy into output, transposed. The second pass blurs
                // the former columns back into copy in the original layout. If sigma is 0 or less,
                // the copy returns unblurred.
                blurPass(this.kernel, copy, output, width, height);
                blurPass(this.kernel, output, copy, height, width);
            }
            return copy;
        }
    }

    public static native boolean filterJNI(final byte[] p0, final int p1, final int p2, final float[] p3, final int p4, final byte[] p5);
}
