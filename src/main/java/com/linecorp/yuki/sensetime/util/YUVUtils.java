/*
 * Converts an ARGB Bitmap to an NV21 byte buffer: a full-size Y plane followed by interleaved V, U
 * samples. getNV21 reads the pixels and sizes the buffer, then encodeYUV420SP fills it, with
 * isYuvPoint choosing which pixels give a chroma sample.
 */
package com.linecorp.yuki.sensetime.util;

import android.graphics.Bitmap;

/**
 * @brief YUV tool.
 */
public class YUVUtils {

        /**
         * The bitmap must be at least inputWidth by inputHeight. Even sizes give an exact buffer:
         * 4x2 gives 8 Y bytes plus 2 chroma pairs, 12 bytes in all.
         */
        public static byte[] getNV21(int inputWidth, int inputHeight, Bitmap scaled) {

                int [] argb = new int[inputWidth * inputHeight];

                scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);

                byte [] yuv;

                // Odd sizes need extra room. Example 3x3: w and h round to 4, aLen 16, uvLen 4, pad 0,
                // giving 24 bytes.
                if(inputWidth % 2 == 0 && inputHeight % 2 == 0) {
                    yuv = new byte[inputWidth * inputHeight * 3/2];
                } else {
                    int w = (inputWidth + 1) / 2 * 2;
                    int h = inputHeight;
                    if(h % 2 != 0){
                        h = (h + 1) / 2;
                        h *= 2;
                    }
                    int aLen = w * h;
                    int uvLen = aLen / 4;
                    int pad = (aLen % 4 + 1) / 2;
                    yuv = new byte[aLen + 2 * uvLen + 2 * pad];
                }

                encodeYUV420SP(yuv, argb, inputWidth, inputHeight);

                return yuv;
        }

        /**
         * Alpha is ignored. The integer coefficients are the BT.601 limited-range formula, so
         * white (255, 255, 255) gives Y 235 and U, V 128. Chroma bytes start at frameSize, one V,
         * U pair for each even column of each even row, and every value is clamped to 0..255.
         */
        static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
                final int frameSize = width * height;

                int yIndex = 0;
                int uvIndex = frameSize;

                int R, G, B, Y, U, V;
                int index = 0;
                for (int j = 0; j < height; j++) {
                    for (int i = 0; i < width; i++) {

                        R = (argb[index] & 0xff0000) >> 16;
                        G = (argb[index] & 0xff00) >> 8;
                        B = (argb[index] & 0xff) >> 0;

                        // convert RGB to Y, U, V space.
                        Y = ( ( 66 * R + 129 * G + 25 * B + 128 ) >> 8) + 16;
                        U = ( ( -38 * R - 74 * G + 112 * B + 128 ) >> 8) + 128;
                        V = ( ( 112 * R - 94 * G - 18 * B + 128 ) >> 8) + 128;

                        yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                        if (isYuvPoint(i, j, index, width)) {
                            // NV21 stores V before U
                            yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                            yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                        }

                        index ++;
                    }
                }
        }

        /**
         * Chroma is sampled on even rows only, at even columns on every such row so the samples
         * stay aligned.
         */
        private static boolean isYuvPoint(int x, int y, int index, int width) {
            // Odd rows never sample chroma; on even rows each branch below gives the same answer,
            // true for even x.
            if (y % 2 != 0) {
                return false;
            }
            if (y == 0) {
                return x % 2 == 0;
            }
            if (width % 2 == 0) {
                return x % 2 == 0;
            }
            return x % 2 == 0;
        }
    }
