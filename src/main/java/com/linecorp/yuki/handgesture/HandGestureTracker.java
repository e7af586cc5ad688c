/*
 * Runs a TensorFlow Lite hand-gesture model on camera frames away from the caller's thread. create
 * builds the interpreter and starts orientation monitoring, and setCameraParams records the frame
 * size and device rotation. Each submitFrame copies a YUV frame into a shared array and signals a
 * HandlerThread that is started on the first frame. The worker downscales and rotates the frame
 * onto a 300x300 canvas, runs inference, filters and de-duplicates the detections, maps their
 * boxes back to frame coordinates and passes them to the listener on the worker thread. release
 * closes everything, on the worker if it was started.
 */
package com.linecorp.yuki.handgesture;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.capture.CaptureConfig;
import com.linecorp.yuki.dlkit.utils.ImageUtils;
import com.linecorp.yuki.dlkit.utils.OrientationMonitor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tensorflow.lite.TensorFlowLite;
import org.tensorflow.lite.Interpreter;

public class HandGestureTracker {

    private static final String TAG = "a";
    private static final int MESSAGE_DETECTION = 1;

    private Bitmap scaledBitmap;
    private Context context;
    private String modelPath;
    private HandlerThread workerThread;
    private WorkerHandler workerHandler;
    private Interpreter interpreter;
    private int[] pixels;
    private float[][][] boxes;
    private float[][] types;
    private float[][] scores;
    private float[] count;
    /**
     * The model input canvas; its 300x300 size matches the 90000-entry pixel array and the
     * 270000-byte input buffer, which holds 3 bytes per pixel.
     */
    private Bitmap canvasBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
    /**
     * Guards frameData, so the worker never converts a frame while submitFrame is still copying
     * into it.
     */
    private Object lock = new Object();

    /**
     * Set by submitFrame and cleared by the worker before a frame is processed, so a frame
     * submitted during detection is still picked up. Extra queued messages see false and do
     * nothing.
     */
    private volatile boolean pending = false;
    private byte[] frameData;
    /**
     * Device orientation in degrees, written from the orientation monitor's callback and read on
     * the worker; it starts at 90 until the first report arrives.
     */
    private int rotation = 90;
    public volatile HandGestureListener listener;
    private OrientationMonitor orientationMonitor;
    private ByteBuffer inputBuffer;
    private CaptureConfig cameraParams;


    /**
     * Returns null when any step of construction throws, such as a model that cannot be opened or
     * mapped, so callers must check for null.
     */
    public static HandGestureTracker create(Context context, String handsModelPath) {
        try {
            return new HandGestureTracker(context, handsModelPath);
        } catch (Exception ex) {
            DebugLog.logError(TAG, "[HandGestureTracker] : Failed to create HandGestureTracker !");
            return null;
        }
    }


    private HandGestureTracker(Context context, String modelPath) throws IOException {
        this.context = context;
        this.modelPath = modelPath;

        // With no path given, the model is mapped from a bundled asset at the descriptor's start
        // offset and declared length; otherwise the whole file at modelPath is mapped.
        if (TextUtils.isEmpty(this.modelPath)) {
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd("hgr/hgr_quantized_1.0.0.tflite");
            FileDescriptor fd = fileDescriptor.getFileDescriptor();
            FileInputStream inputStream = new FileInputStream(fd);
            FileChannel channel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
            // Closing the stream after mapping is allowed because a NIO mapping stays valid once
            // created.
            inputStream.close();
            fileDescriptor.close();
            interpreter = new Interpreter(byteBuffer);
        } else {
            File file = new File(this.modelPath);
            FileInputStream inputStream = new FileInputStream(file);
            FileChannel channel = inputStream.getChannel();
            MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            inputStream.close();
            interpreter = new Interpreter(byteBuffer);
        }
        DebugLog.logDebug(TAG, "tflite version" + TensorFlowLite.runtimeVersion());
        interpreter.allocateTensors();

        inputBuffer = ByteBuffer.allocateDirect(270000);
        inputBuffer.order(ByteOrder.nativeOrder());

        // Sized for a 300x300 canvas, with room for up to 10 detections per output tensor.
        pixels = new int[90000];
        boxes = new float[1][10][4];
        types = new float[1][10];
        scores = new float[1][10];
        count = new float[1];

        orientationMonitor = new OrientationMonitor(context);
        orientationMonitor.addListener(new OrientationMonitor.OnOrientationChangedListener() {
            @Override
            public void onOrientationChanged(int angle) {
                HandGestureTracker.this.rotation = angle;
            }
        });
        orientationMonitor.start();

        cameraParams = new CaptureConfig();
    }

    public interface HandGestureListener {
        void onGesturesDetected(List<HandGestureData> result);
    }

    /**
     * Copies the frame rather than keeping the caller's array, so the caller can reuse its buffer
     * right away.
     */
    public final void submitFrame(byte[] frame) {
        if (frame == null) {
            return;
        }

        if (frameData == null || frameData.length != frame.length) {
            frameData = new byte[frame.length];
        }
        synchronized (lock) {
            System.arraycopy(frame, 0, frameData, 0, frame.length);
        }

        // The worker is created on the first frame, so release can tell from workerHandler whether
        // a worker exists.
        if (workerThread == null) {
            startWorker();
        }
        // The flag is set before the message is sent, so the worker sees it when the message
        // arrives.
        pending = true;
        workerHandler.sendEmptyMessage(MESSAGE_DETECTION);
    }

    /**
     * Produces detections in the coordinates of the full width x height frame, rotated by
     * rotationTarget.
     */
    private List<HandGestureData> detectHands(byte[] frame, int width, int height, int rotationTarget) {

        // Integer downscale factor that keeps both sides near or above 300, and at least 1. For
        // 1280x720 it is min(4, 2) = 2, and the rounded-up division below gives a 640x360 bitmap.
        int scaleFactor = Math.min(width / 300, height / 300);
        scaleFactor = scaleFactor > 0 ? scaleFactor : 1;
        int newWidth = (width + scaleFactor - 1) / scaleFactor;
        int newHeight = (height + scaleFactor - 1) / scaleFactor;
        // The scaled bitmap is reused across frames and only rebuilt when the frame size changes.
        if (scaledBitmap == null || scaledBitmap.getWidth() != newWidth || scaledBitmap.getHeight() != newHeight) {
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        }

        Bitmap frameBitmap;
        synchronized (lock) {
            try {
                // Conversion runs under the lock so submitFrame cannot overwrite the frame
                // mid-read; if native scaling fails or throws, a full-size bitmap is built
                // instead.
                boolean success = ImageUtils.YUV420SPToBitmapNativeWithScale(frame, scaledBitmap, width, height,
                        scaleFactor);
                if (success) {
                    frameBitmap = scaledBitmap;
                } else {
                    frameBitmap = ImageUtils.yuvToBitmap(frame, width, height, context);
                }
            } catch (Exception e) {
                frameBitmap = ImageUtils.yuvToBitmap(frame, width, height, context);
            }
        }

        // This matrix is built for the full frame size, so its inverse maps canvas boxes back to
        // full-frame coordinates even when the drawn bitmap was downscaled.
        Matrix frameTransformMatrix = ImageUtils.createTransformMatrix(width, height, 300, 300, rotationTarget);
        Matrix transformMatrix = new Matrix();
        frameTransformMatrix.invert(transformMatrix);

        // The drawing matrix is rebuilt for the actual bitmap size, so a downscaled bitmap still
        // fills the 300x300 canvas the same way.
        if (frameBitmap.getWidth() != width || frameBitmap.getHeight() != height) {
            frameTransformMatrix = ImageUtils.createTransformMatrix(frameBitmap.getWidth(), frameBitmap.getHeight(),
                    300, 300, rotationTarget);
        }

        // The canvas is cleared to black first, so areas the frame does not cover hold no pixels
        // from the previous frame.
        Canvas frameCanvas = new Canvas(canvasBitmap);
        frameCanvas.drawColor(Color.BLACK);
        frameCanvas.drawBitmap(frameBitmap, frameTransformMatrix, null);
        List<HandGestureData> results = runInference(canvasBitmap);
        for (HandGestureData result : results) {
            RectF resultRect = result.getLocation();
            transformMatrix.mapRect(resultRect);
            result.setLocation(resultRect);
        }

        // Only the full-size fallback bitmap is recycled; scaledBitmap is kept for the next frame.
        if (frameBitmap != scaledBitmap) {
            frameBitmap.recycle();
        }

        return results;
    }

    private List<HandGestureData> runInference(Bitmap frameBitmap) {
        if (interpreter == null) {
            return new ArrayList<>();
        }

        ((Buffer) inputBuffer).rewind();
        boolean result = ImageUtils.putImage2Buffer(frameBitmap, inputBuffer);
        if (!result) {
            // Fallback packing writes each pixel of the 300x300 canvas row by row as three bytes,
            // red, green and blue, which fills exactly 270000 bytes.
            frameBitmap.getPixels(pixels, 0, frameBitmap.getWidth(), 0, 0, frameBitmap.getWidth(),
                    frameBitmap.getHeight());
            for (int i = 0; i < 300; i++) {
                for (int j = 0; j < 300; j++) {
                    int val = pixels[i * 300 + j];
                    inputBuffer.put((byte) ((val >> 16) & 0xFF));
                    inputBuffer.put((byte) ((val >> 8) & 0xFF));
                    inputBuffer.put((byte) (val & 0xFF));
                }
            }
        }

        // Output tensors 0 to 3 are written into the preallocated boxes, types, scores and count
        // arrays.
        Object[] inputs = {inputBuffer};
        Map<Integer, Object> outputMap = new HashMap<>();
        outputMap.put(0, boxes);
        outputMap.put(1, types);
        outputMap.put(2, scores);
        outputMap.put(3, count);
        interpreter.runForMultipleInputsOutputs(inputs, outputMap);

        ArrayList<HandGestureData> handGestureDataList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            float guessScore = scores[0][i];
            // Keeps a slot only if its score is above 0.5 and at most 1 and its truncated type is
            // 0 to 10; a NaN score fails the first test and is skipped.
            if (!(guessScore > 0.5f) || guessScore > 1f || !HandGestureData.isValidGesture((int) types[0][i])) {
                continue;
            }

            float top = boxes[0][i][1];
            float left = boxes[0][i][0];
            float bottom = boxes[0][i][3];
            float right = boxes[0][i][2];

            // Each box value is clamped to 0..1 before scaling, so the rectangles stay inside the
            // 300x300 canvas.
            if (top < 0) {
                top = 0;
            } else if (top > 1) {
                top = 1;
            }

            if (left < 0) {
                left = 0;
            } else if (left > 1) {
                left = 1;
            }

            if (bottom < 0) {
                bottom = 0;
            } else if (bottom > 1) {
                bottom = 1;
            }

            if (right < 0) {
                right = 0;
            } else if (right > 1) {
                right = 1;
            }

            // The RectF takes box element 1 as its left, 0 as its top, 3 as its right and 2 as its
            // bottom, each multiplied by 300 to give canvas pixels.
            RectF detection = new RectF(top * 300, left * 300, bottom * 300, right * 300);
            // The id is the output slot index from 0 to 9, not a tracking id.
            handGestureDataList.add(new HandGestureData(i, (int) types[0][i], scores[0][i], detection));
        }
        return suppressOverlaps(handGestureDataList);

    }

    private void startWorker() {
        workerThread = new HandlerThread(HandGestureTracker.class.getSimpleName());
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
    }

    /**
     * Handles detection requests one at a time on the worker's looper, so detections never run
     * concurrently.
     */
    final class WorkerHandler extends Handler {

        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_DETECTION) {
                // Clearing the flag before reading frameData means a frame submitted during this
                // detection raises it again and is processed next.
                if (HandGestureTracker.this.pending) {
                    HandGestureTracker.this.pending = false;
                    final byte[] frame = HandGestureTracker.this.frameData;
                    // Combines the device rotation that setCameraParams stored in offsetX with the
                    // monitored orientation, subtracting it for mirrored cameras. With offsetX 90
                    // and orientation 90, both branches give 90.
                    int rotationTarget =
                            HandGestureTracker.this.cameraParams.mirrored
                                    ? HandGestureTracker.this.cameraParams.offsetX - HandGestureTracker.this.rotation
                                    + 90
                                    : HandGestureTracker.this.cameraParams.offsetX + HandGestureTracker.this.rotation
                                    - 90;
                    List<HandGestureData> results = HandGestureTracker.this.detectHands(frame,
                            HandGestureTracker.this.cameraParams.width, HandGestureTracker.this.cameraParams.height, rotationTarget);
                    if (HandGestureTracker.this.listener != null) {
                        HandGestureTracker.this.listener.onGesturesDetected(results);
                    }
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Detection reads the width, height, mirrored and offsetX values set here, so this should be
     * called before frames are submitted. The model size goes into offsetY and rotation, swapped
     * when exifRotation is 90 or 270.
     */
    public final void setCameraParams(int deviceRotation, int srcWidth, int srcHeight, int modelWidth,
                                      int modelHeight, int exifRotation, boolean mirrored) {
        if (exifRotation % 180 == 0) {
            cameraParams.offsetY = modelWidth;
            cameraParams.rotation = modelHeight;
        } else {
            cameraParams.offsetY = modelHeight;
            cameraParams.rotation = modelWidth;
        }

        // Scale ratios use the source sides swapped when the device is rotated. For deviceRotation
        // 90, a 1280x720 source and a 300x300 model with exifRotation 0, scaleX is 300/720 and
        // scaleY is 300/1280.
        if (deviceRotation % 180 == 0) {
            cameraParams.scaleX = (float) cameraParams.offsetY / srcWidth;
            cameraParams.scaleY = (float) cameraParams.rotation / srcHeight;
        } else {
            cameraParams.scaleX = (float) cameraParams.offsetY / srcHeight;
            cameraParams.scaleY = (float) cameraParams.rotation / srcWidth;
        }

        cameraParams.offsetX = deviceRotation;
        cameraParams.width = srcWidth;
        cameraParams.height = srcHeight;
        cameraParams.mirrored = mirrored;
    }

    /**
     * If no frame was ever submitted, cleanup runs directly. Otherwise cleanup is posted so it runs on the worker
     * after any queued detection, then the thread quits.
     */
    public final void release() {
        // Without a handler no frame was ever submitted, so detectHands never ran and there is no
        // scaledBitmap to recycle.
        if (workerHandler == null) {
            if (interpreter != null) {
                interpreter.close();
            }
            if (orientationMonitor != null) {
                orientationMonitor.stop();
            }
            return;
        }

        // Any failure while posting the cleanup task is swallowed, so release itself never throws.
        try {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (interpreter != null) {
                        interpreter.close();
                    }
                    if (scaledBitmap != null) {
                        scaledBitmap.recycle();
                    }
                    if (orientationMonitor != null) {
                        orientationMonitor.stop();
                    }
                    if (workerThread != null) {
                        workerThread.quit();
                    }
                }
            });
        } catch (Throwable t) {
            // ignored
        }
    }

    /**
     * Greedy de-duplication in model slot order. The first result is kept; each later result is
     * compared with the kept ones in order, and at the first whose IoU exceeds 0.9 it is dropped,
     * or takes that one's place if it has higher confidence. For example, with A at 0.6 and B at
     * 0.8 overlapping with IoU 0.95, B replaces A. The survivors are then sorted by descending
     * confidence.
     */
    private static List<HandGestureData> suppressOverlaps(List<HandGestureData> results) {
        if (results.size() <= 1) {
            return results;
        }

        List<HandGestureData> suppressed = new ArrayList<>();
        suppressed.add(results.get(0));

        for (int i = 1; i < results.size(); i++) {
            HandGestureData currentResult = results.get(i);
            boolean shouldAdd = true;
            for (int j = 0; j < suppressed.size(); j++) {
                HandGestureData handGestureData = suppressed.get(j);
                float iou = iou(currentResult.getLocation(), handGestureData.getLocation());
                // When both rectangles have zero area the IoU is NaN, which fails this test, so
                // such results are kept.
                if (!(iou > 0.90f)) {
                    continue;
                }

                // the current result overlaps an already kept one, so it is not added
                shouldAdd = false;
                if (currentResult.getConfidence() > handGestureData.getConfidence()) {
                    suppressed.set(j, currentResult);
                }
                break;
            }
            if (shouldAdd) {
                suppressed.add(currentResult);
            }
        }

        // Returning 1 when o1 is less confident places higher confidence first.
        Collections.sort(suppressed, (o1, o2) -> {
            if (o1.getConfidence() == o2.getConfidence()) {
                return 0;
            } else {
                if (o1.getConfidence() < o2.getConfidence()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        return suppressed;
    }

    /**
     * Writes the overlap rectangle into intersection and returns its area, or 0 when the
     * rectangles do not overlap or only touch.
     */
    private static float intersect(RectF intersection, RectF currentValue, RectF preValue) {
        float currentFloat = currentValue.left;
        float preFloat = preValue.left;
        float maxLeft = currentFloat > preFloat ? currentFloat : preFloat;
        currentFloat = currentValue.top;
        preFloat = preValue.top;
        float maxTop = currentFloat > preFloat ? currentFloat : preFloat;
        currentFloat = currentValue.right;
        preFloat = preValue.right;
        float minRight = currentFloat < preFloat ? currentFloat : preFloat;
        currentFloat = currentValue.bottom;
        preFloat = preValue.bottom;
        float minBottom = currentFloat < preFloat ? currentFloat : preFloat;
        intersection.set(maxLeft, maxTop, minRight, minBottom);
        return !intersection.isEmpty() ? intersection.width() * intersection.height() : 0.0F;
    }

    /**
     * Intersection over union. For two 100x100 boxes offset by 10 horizontally, the overlap is
     * 9000 and the union is 20000 - 9000 = 11000, so the IoU is about 0.82 and both boxes survive
     * suppression.
     */
    private static float iou(RectF currentValue, RectF preValue) {
        RectF intersect = new RectF();
        float area = intersect(intersect, currentValue, preValue);
        float iou = area / (currentValue.width() * currentValue.height() + preValue.width() * preValue.height() - area);
        return iou;
    }
}
