/*
 * Turns a two-class per-pixel score tensor from a segmentation model into a byte mask and cleans
 * it up, in place, on a SegmentationResult. refine runs a fixed sequence: pick a class per pixel,
 * rotate by output.rotation, optionally keep the largest 8-connected region, optionally vote over
 * recent frames, optionally close short gaps, and optionally upscale by repeated doubling with a
 * blur and a re-threshold. In the mask, 0 marks the pixels that the region and history steps count
 * as foreground, and -1 (0xFF) marks the rest. Temporal smoothing keeps frame history in the
 * instance across calls, so one instance should serve one stream of frames of a steady size.
 */
package com.linecorp.yuki.dlkit.segmentation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Queue;

/**
 * This is a class to refine the Segmentation output from a TFlite model
 */
public class MaskRefiner {
    private static final String TAG = "c";
    /**
     * Shared by every MaskRefiner instance and used after each doubling step of the upscale.
     */
    private static MaskGaussianFilter gaussianFilter = new MaskGaussianFilter(3.0F);
    /**
     * Ring of copies of recent masks with 20 slots; historyIndex is the next slot to write.
     * historySize must stay at most 20, because averaging reads that many slots back from the
     * newest frame.
     */
    private byte[][] frameHistory = new byte[20][];
    private int historyIndex = 0;
    /**
     * Number of most recent frames averaged per pixel, once that many similar frames have arrived
     * in a row.
     */
    public int historySize = 10;
    public int blockSize = 1;
    /**
     * Frames stored since the history was last cleared; it drops back to 0 whenever consecutive
     * frames differ too much.
     */
    private int frameCount = 0;
    /**
     * Upscaling doubles the size while the remaining factor exceeds 1 and halves the factor each
     * time, so 2 gives one doubling, 4 gives two and 3 gives one.
     */
    public int upscaleFactor = 2;
    public boolean smoothEdges = false;

    /**
     * Apply Temporal Smoothing to Mask output. It helps stabilize the output
     */
    public boolean temporalSmoothing = true;

    /**
     * Keep only the largest blob/region in the mask output
     */
    public boolean keepLargestRegion = false;

    /**
     * Upscale Mask to match the image size
     */
    public boolean upscaleOutput = true;

    /**
     * Reads output.data, width, height and rotation, writes output.mask, and may change
     * output.width and output.height. Each stage replaces workingMask with a new array, except
     * temporal smoothing, which rewrites it in place.
     */
    public final void refine(SegmentationResult output) {
        int outputWidth;
        int outputHeight;
        byte[] mask;
        byte[] workingMask;
        byte[] outMask;
        byte[] mask2;

        // With no data or a non-positive size nothing is done, and output.mask keeps whatever it
        // held before.
        if (output.data != null && output.width > 0 && output.height > 0) {
            outputWidth = output.width;
            outputHeight = output.height;
            if (output.data == null || output.width <= 0 || output.height <= 0) {
                mask = null;
            } else {
                int maskWidth = output.width;
                int maskHeight = output.height;
                // Indexed as [batch][y][x][class]; only batch 0 and classes 0 and 1 are read, so
                // the last dimension needs at least two entries.
                float[][][][] probabilities = output.data;
                // Row-major, one byte per model pixel, at index y * width + x.
                mask = new byte[(maskWidth * maskHeight)];
                int index = 0;
                for (int outY = 0; outY < maskHeight; outY++) {
                    for (int outX = 0; outX < maskWidth; outX++) {
                        float p1 = probabilities[0][outY][outX][1];
                        // Class 0 only when its score beats class 1, otherwise class 1
                        int currentClass = 1;
                        for (int channel = 0; channel < 2; channel++) {
                            // Only channel 0 can win, and only with a strictly greater score, so a
                            // tie such as 0.5 and 0.5 goes to class 1.
                            if (probabilities[0][outY][outX][channel] > p1 && channel != 1) {
                                currentClass = channel;
                                break;
                            }
                        }
                        // Class 1 is written as 0 and class 0 as -1, which makes 0 the value that
                        // the later stages treat as foreground.
                        if (currentClass == 1) {
                            mask[index] = 0;
                        } else {
                            mask[index] = -1;
                        }
                        index++;
                    }
                }
            }

            if (output.rotation != 0) {
                int orientation = output.rotation;
                workingMask = new byte[mask.length];
                // Maps any angle into 0..359; for example, -90 becomes 270 and 450 becomes 90.
                int normalizedOrientation = ((orientation % 360) + 360) % 360;
                // For 90 and 270 the result is outputHeight wide and outputWidth tall, so
                // outputWidth and outputHeight are swapped afterwards for later steps.
                if (90 == normalizedOrientation) {
                    int dstIdx = 0;
                    // Source column x, read bottom to top, becomes row x of the result, which is a
                    // clockwise quarter turn: a mask with rows ab, cd, ef becomes rows eca, fdb.
                    for (int x = 0; x < outputWidth; x++) {
                        for (int y = outputHeight - 1; y >= 0; y--) {
                            workingMask[dstIdx++] = mask[(outputWidth * y) + x];
                        }
                    }
                } else if (180 == normalizedOrientation) {
                    int dstIdx = 0;
                    // Reading both rows and columns in reverse turns the mask half way round and
                    // keeps its size.
                    for (int y = outputHeight - 1; y >= 0; y--) {
                        for (int x = outputWidth - 1; x >= 0; x--) {
                            workingMask[dstIdx++] = mask[(outputWidth * y) + x];
                        }
                    }
                } else if (270 == normalizedOrientation) {
                    int dstIdx = 0;
                    // Columns from right to left, each read top to bottom, give a
                    // counter-clockwise quarter turn: rows ab, cd, ef become bdf, ace.
                    for (int x = outputWidth - 1; x >= 0; x--) {
                        for (int y = 0; y < outputHeight; y++) {
                            workingMask[dstIdx++] = mask[(outputWidth * y) + x];
                        }
                    }
                } else {
                    // Angles that are not a multiple of 90 leave the mask as it is, and the size
                    // is not swapped.
                    workingMask = mask;
                }
                if (90 == normalizedOrientation || 270 == normalizedOrientation) {
                    int swappedWidth = outputHeight;
                    outputHeight = outputWidth;
                    outputWidth = swappedWidth;
                    output.width = outputWidth;
                    output.height = outputHeight;
                }
            } else {
                workingMask = mask;
            }

            if (this.keepLargestRegion) {
                // Marks pixels already placed in a region, so each foreground pixel is enqueued at
                // most once.
                byte[] visited = new byte[(outputWidth * outputHeight)];
                ArrayList<ArrayList<Point2>> regions = new ArrayList<>();
                ArrayList<Point2> currentRegion = new ArrayList<>();
                Queue<Point2> queue = new ArrayDeque<>();

                // Flood fill every foreground region using 8-connectivity
                for (int y = 0; y < outputHeight; y++) {
                    for (int x = 0; x < outputWidth; x++) {
                        int idx = (y * outputWidth) + x;
                        // Each unvisited 0 pixel starts a breadth-first search that collects its
                        // whole region before the scan moves on.
                        if (visited[idx] == 0 && workingMask[idx] == 0) {
                            Point2 pt = new Point2(x, y);
                            currentRegion.add(pt);
                            queue.add(pt);
                            visited[idx] = 1;

                            while (queue.size() > 0) {
                                Point2 front = queue.poll();
                                visitNeighbor(front, -1, -1, workingMask, outputWidth, outputHeight, visited, queue, currentRegion);
                                visitNeighbor(front, 0, -1, workingMask, outputWidth, outputHeight, visited, queue, currentRegion);
                                visitNeighbor(front, 1, -1, workingMask, outputWidth, outputHeight, visited, queue, currentRegion);
                                visitNeighbor(front, -1, 0, workingMask, outputWidth, outputHeight, visited, queue, currentRegion);
                                visitNeighbor(front, 1, 0, workingMask, outputWidth, outputHeight, visited, queue, currentRegion);
                                visitNeighbor(front, -1, 1, workingMask, outputWidth, outputHeight, visited, queue, currentRegion);
                                visitNeighbor(front, 0, 1, workingMask, outputWidth, outputHeight, visited, queue, currentRegion);
                                visitNeighbor(front, 1, 1, workingMask, outputWidth, outputHeight, visited, queue, currentRegion);
                            }

                            regions.add(currentRegion);
                            // A fresh empty list replaces the stored one, so after the scan
                            // currentRegion is empty and serves as the starting best for the size
                            // search below.
                            currentRegion = new ArrayList<>();
                            queue.clear();
                        }
                    }
                }

                // Strictly greater keeps the first of several equally large regions in scan order;
                // with no regions, the empty list stays chosen and the whole mask becomes -1.
                for (ArrayList<Point2> region : regions) {
                    if (region.size() > currentRegion.size()) {
                        currentRegion = region;
                    }
                }

                // Starts as all -1, so every pixel outside the chosen region becomes background.
                byte[] largestRegionMask = new byte[(outputWidth * outputHeight)];
                for (int i = 0; i < largestRegionMask.length; i++) {
                    largestRegionMask[i] = (byte) -1;
                }

                Iterator<Point2> regionIter = currentRegion.iterator();
                while (regionIter.hasNext()) {
                    Point2 pt = regionIter.next();
                    largestRegionMask[(pt.y * outputWidth) + pt.x] = 0;
                }

                workingMask = largestRegionMask;
            }

            // Runs before gap filling and upscaling, so the history holds masks at model size
            // after rotation and region filtering.
            if (temporalSmoothing) {
                applyTemporalSmoothing(workingMask);
            }

            if (this.smoothEdges) {
                // Both gap passes edit in place, so they work on a copy of the current mask.
                mask2 = Arrays.copyOf(workingMask, outputWidth * outputHeight);
                // Background gaps are closed first and the foreground pass sees that result, so
                // swapping the two calls changes the output.
                fillBackgroundGaps(mask2, outputWidth, outputHeight);
                fillForegroundGaps(mask2, outputWidth, outputHeight);
                workingMask = mask2;
            }

            if (upscaleOutput) {
                int scale = upscaleFactor;
                // Each pass doubles both sides, resamples by nearest neighbour and blurs; a
                // 128x128 mask with factor 4 goes to 256x256 and then to 512x512.
                while (scale > 1) {
                    int prevWidth = outputWidth;
                    int prevHeight = outputHeight;
                    outputWidth = prevWidth * 2;
                    outputHeight = prevHeight * 2;
                    byte[] upscaled = resampleMask(workingMask, prevWidth, prevHeight, outputWidth, outputHeight);
                    workingMask = gaussianFilter.blur(upscaled, outputWidth, outputHeight);
                    scale /= 2;
                }
                outMask = new byte[workingMask.length];
                for (int i = 0; i < workingMask.length; i++) {
                    // The blurred bytes are read unsigned and split at 127, so 200 becomes -1 and
                    // 100 becomes 0, and the final mask again holds only 0 and -1.
                    outMask[i] = (double) (workingMask[i] & 255) > 127.0d ? (byte) -1 : (byte) 0;
                }
                // output.width and output.height change when upscaling or rotating by 90 or 270,
                // so callers must read them after refine.
                output.width = outputWidth;
                output.height = outputHeight;
            } else {
                outMask = workingMask;
            }

            output.mask = outMask;
        }
    }

    // Closes runs of up to 8 pixels between two -1 pixels, horizontally and vertically
    private static void fillForegroundGaps(byte[] mask, int width, int height) {
        int maxGapFilling = 8;
        // Rows and columns stop one short of the end, so idx + 1 and idx + width stay inside the
        // array, and the last row and column never start a gap. Pixels filled earlier in the scan
        // are seen by later checks.
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                int idx = (y * width) + x;
                if (mask[idx] == -1 && mask[idx + 1] == 0) {
                    int gapXEnd = x + 1;
                    // The scan looks at x + 1 through x + 8 and can stop at x + 9. A -1 at x and
                    // at x + 9 with 0s between fills all 8 pixels.
                    while (gapXEnd <= x + maxGapFilling && gapXEnd < width && mask[(gapXEnd - x) + idx] != -1) {
                        gapXEnd++;
                    }
                    // Reaching the right edge without a closing -1 leaves the run unchanged.
                    if (gapXEnd != width && mask[(gapXEnd - x) + idx] == -1) {
                        for (int i = x + 1; i < gapXEnd; i++) {
                            mask[(i - x) + idx] = -1;
                        }
                    }
                }
                if (mask[idx] == -1 && mask[idx + width] == 0) {
                    int gapYEnd = y + 1;
                    // The bound y + 8 is exclusive, so a vertical fill covers at most 7 pixels.
                    while (gapYEnd < height && gapYEnd < y + maxGapFilling && mask[((gapYEnd - y) * width) + idx] != -1) {
                        gapYEnd++;
                    }
                    // gapYEnd equal to height means no closing -1 was found before the bottom, and
                    // nothing is filled.
                    if (gapYEnd != height && mask[((gapYEnd - y) * width) + idx] == -1) {
                        for (int i = y + 1; i < gapYEnd; i++) {
                            mask[((i - y) * width) + idx] = -1;
                        }
                    }
                }
            }
        }
    }

    // Closes runs of up to 4 pixels between two 0 pixels, horizontally and vertically
    private static void fillBackgroundGaps(byte[] mask, int width, int height) {
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                int idx = (y * width) + x;
                if (mask[idx] == 0 && mask[idx + 1] == -1) {
                    int gapXEnd = x + 1;
                    // Mirrors the foreground pass but closes runs of -1 between 0s; the scan can
                    // reach x + 5, so a horizontal fill covers up to 4 pixels.
                    while (gapXEnd <= x + 4 && gapXEnd < width && mask[(gapXEnd - x) + idx] != 0) {
                        gapXEnd++;
                    }
                    if (gapXEnd != width && mask[(gapXEnd - x) + idx] == 0) {
                        for (int i = x + 1; i < gapXEnd; i++) {
                            mask[(i - x) + idx] = 0;
                        }
                    }
                }
                if (mask[idx] == 0 && mask[idx + width] == -1) {
                    int gapYEnd = y + 1;
                    // The exclusive bound y + 4 limits a vertical fill to 3 pixels.
                    while (gapYEnd < height && gapYEnd < y + 4 && mask[((gapYEnd - y) * width) + idx] != 0) {
                        gapYEnd++;
                    }
                    if (gapYEnd != height && mask[((gapYEnd - y) * width) + idx] == 0) {
                        for (int i = y + 1; i < gapYEnd; i++) {
                            mask[((i - y) * width) + idx] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores a copy of the mask, compares it with the previously stored frame, and then either
     * clears the history or, once historySize similar frames have been stored, rewrites the mask
     * in place with a per-pixel majority over the last historySize frames.
     */
    private void applyTemporalSmoothing(byte[] mask) {
        this.frameHistory[this.historyIndex] = Arrays.copyOf(mask, mask.length);
        int currentIndex = this.historyIndex;
        // Wraps at 20, the ring size, whatever historySize is.
        this.historyIndex = (this.historyIndex + 1) % 20;
        this.frameCount++;

        float similarity;
        // The first frame after a reset has nothing to compare with and counts as unchanged.
        if (this.frameCount < 2) {
            similarity = 0.0f;
        } else {
            int prevIndex = (currentIndex - 1 + 20) % 20;
            byte[] current = this.frameHistory[currentIndex];
            byte[] prev = this.frameHistory[prevIndex];
            // A size change between frames yields -1, which clears the history below.
            if (current != null && prev != null && current.length == prev.length) {
                int differentCount = 0;
                int foregroundCount = 0;
                for (int i = 0; i < current.length; i++) {
                    byte currentVal = current[i];
                    byte prevVal = prev[i];
                    if (currentVal == 0) {
                        foregroundCount++;
                    }
                    if (currentVal != prevVal) {
                        differentCount++;
                    }
                }
                if (foregroundCount > 0) {
                    // Changed pixels divided by current foreground pixels: 120 changes among 10000
                    // foreground pixels give 0.012 and the history is kept, while 200 give 0.02
                    // and it is cleared. A frame with no foreground gives 1.0, which also clears
                    // it.
                    similarity = (1.0f * differentCount) / foregroundCount;
                } else {
                    similarity = 1.0f;
                }
            } else {
                similarity = -1.0f;
            }
        }

        // Too much change between frames: drop the history
        if (similarity > 0.015d || similarity < 0.0f) {
            // A reset discards the current frame too and leaves the mask unchanged, so averaging
            // resumes only after historySize further similar frames.
            this.frameHistory = new byte[20][];
            this.historyIndex = 0;
            this.frameCount = 0;
            return;
        }

        // Until historySize frames have been stored since the last reset, the mask passes through
        // unchanged.
        if (this.frameCount >= this.historySize) {
            for (int pixelIdx = 0; pixelIdx < mask.length; pixelIdx++) {
                int sum = 0;
                for (int histIdx = 0; histIdx < this.historySize; histIdx++) {
                    // Walks back from the newest frame and wraps past slot 0 to slot 19.
                    int idx = currentIndex - histIdx;
                    if (idx < 0) {
                        idx += 20;
                    }
                    int frameValue = this.frameHistory[idx][pixelIdx];
                    sum += frameValue & 255;
                }
                // Each frame adds 0 or 255, so with historySize 10 a pixel becomes -1 only when at
                // least 6 of the 10 frames had -1; 5 such frames give 1275 / 10 = 127, which is
                // not above 127.
                int average = sum / this.historySize;
                mask[pixelIdx] = (byte) ((average > 127 ? 255 : 0) & 255);
            }
        }
    }

    /**
     * Enqueues the pixel at the given offset if it lies inside the mask, is 0 and is not yet
     * visited; marking it visited on enqueue stops other neighbours from adding it again.
     */
    private static void visitNeighbor(Point2 start, int xOffset, int yOffset, byte[] mask, int width, int height, byte[] visited, Queue<Point2> queue, ArrayList<Point2> region) {
        int neighborX = start.x + xOffset;
        int neighborY = start.y + yOffset;
        if (neighborX < width && neighborX >= 0 && neighborY < height && neighborY >= 0) {
            int idx = (width * neighborY) + neighborX;
            if (visited[idx] == 0 && mask[idx] == 0) {
                Point2 newPt = new Point2(neighborX, neighborY);
                region.add(newPt);
                queue.add(newPt);
                visited[idx] = 1;
            }
        }
    }

    // Nearest-neighbour resize
    private static byte[] resampleMask(byte[] mask, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        byte[] result = new byte[(dstWidth * dstHeight)];
        int dstIndex = 0;
        for (int y = 0; y < dstHeight; y++) {
            int srcY = (y * srcHeight) / dstHeight;
            for (int x = 0; x < dstWidth; x++) {
                // Integer division picks the source column: scaling 3 columns to 6 makes x = 0..5
                // read 0, 0, 1, 1, 2, 2.
                int srcX = (x * srcWidth) / dstWidth;
                result[dstIndex] = mask[(srcY * srcWidth) + srcX];
                dstIndex++;
            }
        }
        return result;
    }

    /**
     * Mutable pixel coordinate stored in region lists and in the search queue.
     */
    static final class Point2 {
        public int x;
        public int y;

        public Point2(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
