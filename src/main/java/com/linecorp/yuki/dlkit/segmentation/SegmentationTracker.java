/*
 * Loads a TensorFlow Lite model once and runs it on YUV420SP camera frames. detect runs it
 * synchronously; submitFrame copies the frame and lets a HandlerThread process the newest copy and
 * report it to the listener. Both paths go through detectImage, which downsamples the frame to a
 * bitmap and draws it rotated into a reused 128 by 128 bitmap. runInference then fills the float
 * tensor, runs the interpreter and passes the result to MaskRefiner. setFrameInfo fills
 * captureInfo with the frame size, rotation and scales that detection reads. release frees the
 * interpreter, the frame bitmap and the orientation monitor.
 */
package com.linecorp.yuki.dlkit.segmentation;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.capture.CaptureConfig;
import com.linecorp.yuki.dlkit.utils.ImageUtils;
import com.linecorp.yuki.dlkit.utils.OrientationMonitor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.TensorFlowLite;

public class SegmentationTracker {
    private static final String TAG = "b";
    private String modelPath;
    /**
     * Guards creating, running and closing the interpreter, so release cannot close it during an
     * inference.
     */
    private Object interpreterLock = new Object();
    private Context context;
    private int[] intArray;
    private ByteBuffer tensorImg;
    /**
     * Reused 128 by 128 drawing target that becomes the model input; it is used only inside the
     * synchronized detectImage.
     */
    private Bitmap maskImg = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
    private float[][][][] tfLiteOutput;
    /**
     * Guards tempData and originImg while a frame is copied in or converted.
     */
    private Object originImgLock = new Object();
    private Bitmap originImg;
    /**
     * Latest frame copied by submitFrame; it is reallocated only when the frame length changes.
     */
    private byte[] tempData;
    /**
     * Set by submitFrame and cleared by the worker, so of several queued messages only the first
     * does work, and bursts of frames collapse to the newest copy.
     */
    private volatile boolean needUpdate = false;
    /**
     * Screen orientation in degrees. Starting at 90 cancels the screen term in both rotation
     * formulas, so the rotation used equals captureInfo.rotation until the first orientation
     * change.
     */
    private int isScreenRotation = 90;
    private boolean inAssert   = false;
    /**
     * Copied into captureInfo.flipped by setFrameInfo.
     */
    public boolean isMirror;
    /**
     * Called on the worker thread with each asynchronous result.
     */
    public volatile SegmentationListener res;

    private Interpreter interpreter;
    private HandlerThread handlerThread;
    private WorkerHandler workerHandler;
    private OrientationMonitor orientationMonitor;
    public CaptureConfig captureInfo;
    private MaskRefiner maskGaussianFilter;


    private SegmentationTracker(Context context, String modelPath, boolean inAssert) throws IOException {
        this.context = context;
        this.modelPath = modelPath;
        this.inAssert = inAssert;
        synchronized (interpreterLock) {
            MappedByteBuffer myfile = null;
            // An asset model is mapped only over its own region, given by the asset's start offset
            // and declared length.
            if (this.inAssert) {
                AssetFileDescriptor modelDesc = context.getAssets().openFd(this.modelPath);
                FileDescriptor fileDesc = modelDesc.getFileDescriptor();
                FileInputStream inputStream = new FileInputStream(fileDesc);
                FileChannel fileCha = inputStream.getChannel();
                long startOffset = modelDesc.getStartOffset();
                long declaredLength = modelDesc.getDeclaredLength();
                myfile = fileCha.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
                // Closing the stream after mapping leaves the MappedByteBuffer usable, because a
                // mapping stays valid until the buffer is collected.
                inputStream.close();
                modelDesc.close();
                this.interpreter = new Interpreter(myfile);
            } else {
                // A model given by file path is mapped in full, from 0 to the channel size.
                File modelFile = new File(this.modelPath);
                FileInputStream fileInputStream = new FileInputStream(modelFile);
                FileChannel channel = fileInputStream.getChannel();
                long size = channel.size();
                myfile = channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
                fileInputStream.close();
                this.interpreter = new Interpreter(myfile);
            }
            DebugLog.logDebug(TAG, "tflite version" + TensorFlowLite.runtimeVersion());
            if (this.interpreter != null) {
                this.interpreter.allocateTensors();
            }
        }
        // 196608 bytes is 128 × 128 pixels × 3 channels × 4-byte floats; intArray holds one int
        // for each of the 16384 input pixels.
        this.tensorImg = ByteBuffer.allocateDirect(196608);
        this.tensorImg.order(ByteOrder.nativeOrder());
        this.intArray = new int[16384];
        this.orientationMonitor = new OrientationMonitor(context);
        this.orientationMonitor.addListener(new OrientationMonitor.OnOrientationChangedListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                // Read without locking by the worker and by detect when they compute rotation.
                SegmentationTracker.this.isScreenRotation = orientation;
            }
        });
        this.orientationMonitor.start();
        this.captureInfo = new CaptureConfig();
        this.maskGaussianFilter = new MaskRefiner();
    }

    public interface SegmentationListener {
        void onResult(SegmentationResult segmentationResult, CaptureConfig configInfo);
    }


    final class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Only message 1, which stands for a new frame, is handled here; other messages go to
            // Handler's default handling.
            if (msg.what != 1) {
                super.handleMessage(msg);
                return;
            }
            int  rotation;
            byte[] tempD;
            // Does nothing if an earlier message already took the frame or detect cancelled it.
            if (SegmentationTracker.this.needUpdate) {
                SegmentationTracker.this.needUpdate = false;
                tempD = SegmentationTracker.this.tempData;
                if (tempD == null) {
                    return;
                }
                // Example with camera rotation 270 and screen rotation 0: mirrored gives 270 - 0 +
                // 90 = 360, unmirrored gives 270 + 0 - 90 = 180. The sum is not reduced modulo 360
                // here.
                if (SegmentationTracker.this.captureInfo.mirrored) {
                    rotation = SegmentationTracker.this.captureInfo.rotation - SegmentationTracker.this.isScreenRotation + 90;
                } else {
                    rotation = SegmentationTracker.this.captureInfo.rotation + SegmentationTracker.this.isScreenRotation - 90;
                }
                SegmentationResult segmentationRes = SegmentationTracker.this.detectImage(tempD,
                        SegmentationTracker.this.captureInfo.width, SegmentationTracker.this.captureInfo.height,rotation);
                if (SegmentationTracker.this.res != null) {
                    SegmentationTracker.this.res.onResult(segmentationRes, SegmentationTracker.this.captureInfo);
                }
            }
        }
    }

    /**
     * Returns null if loading the model or setup throws, so callers must check the result.
     */
    public static SegmentationTracker create(Context context, String modelPath, boolean inAssert) {
        SegmentationTracker segmentationTracker = null;
        try {
            segmentationTracker = new SegmentationTracker(context, modelPath, inAssert);
            return segmentationTracker;
        }
        catch (Exception e) {
            DebugLog.logError(SegmentationTracker.TAG, "[DLKitSegmentationTracker] : Failed to create DLKitSegmentationTracker !");
            return segmentationTracker;
        }
    }

    public final void submitFrame(byte[] data) {
        if (data == null) {
            return;
        }

        synchronized (this.originImgLock) {
            // The buffer is reused when the frame length matches, which avoids an allocation per
            // frame.
            if (this.tempData == null || this.tempData.length != data.length) {
                this.tempData = new byte[data.length];
            }
            System.arraycopy(data, 0, this.tempData, 0, data.length);
        }

        // The worker thread starts lazily on the first submitted frame, and release behaves
        // differently depending on whether it has started.
        if (handlerThread == null) {
            this.startWorkerThread();
        }
        // The flag is raised only after the copy is complete. Each call queues a message, but the
        // flag lets only one of them process the frame.
        this.needUpdate = true;
        this.workerHandler.sendEmptyMessage(1);
    }

    public final SegmentationResult detect(byte[] data) {
        int rotation;
        if (data == null) {
            return null;
        }
        // Drops any pending asynchronous frame: queued messages are removed and tempData is
        // cleared, so the worker finds nothing to report.
        if (this.needUpdate) {
            if (this.workerHandler != null) {
                this.workerHandler.removeMessages(1);
            }
            this.tempData = null;
            this.needUpdate = false;
        }
        if (this.captureInfo.mirrored) {
            rotation = this.captureInfo.rotation - this.isScreenRotation + 90;
        } else {
            rotation = this.captureInfo.rotation + this.isScreenRotation - 90;
        }
        return this.detectImage(data, this.captureInfo.width, this.captureInfo.height, rotation);
    }

    /**
     * Synchronized on the tracker, so the worker and detect callers never share maskImg, tensorImg
     * or tfLiteOutput at the same time.
     */
    private synchronized SegmentationResult detectImage(byte[] array, final int width, final int height, final int rotation) {
        final long currentTimeMillis = System.currentTimeMillis();
        Bitmap yuvToBitmap;
        synchronized (this.originImgLock) {
            if (array == null) {
                DebugLog.logWarning(SegmentationTracker.TAG, "[detectImage] input nv21Data is null");
                return null;
            }
            // Example for 1280×720: min(10, 5) = 5, clamped to 3, and ceiling division gives a
            // 427×240 bitmap. Frames with a side under 256 pixels use 1.
            int sampleSize = Math.min(width / 128, height / 128);
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            if (sampleSize > 3) {
                sampleSize = 3;
            }
            final int bitmapWidth = (width + sampleSize - 1) / sampleSize;
            final int bitmapHeight = (height + sampleSize - 1) / sampleSize;
            // originImg is kept across frames and recreated only when the downsampled size
            // changes.
            if (this.originImg == null || this.originImg.getWidth() != bitmapWidth || this.originImg.getHeight() != bitmapHeight) {
                if (this.originImg != null) {
                    this.originImg.recycle();
                }
                this.originImg = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            }

            try {
                // If the native conversion reports failure or throws, yuvToBitmap builds a
                // separate bitmap, which is recycled below.
                if (ImageUtils.YUV420SPToBitmapNativeWithScale(array, this.originImg, width, height, sampleSize)) {
                    yuvToBitmap = this.originImg;
                } else {
                    yuvToBitmap = ImageUtils.yuvToBitmap(array, width, height, this.context);
                }
            }
            catch (Exception ex) {
                DebugLog.logError(SegmentationTracker.TAG, ex.toString());
                yuvToBitmap = ImageUtils.yuvToBitmap(array, width, height, this.context);
            }
        }

        final Matrix matrix = ImageUtils.createTransformMatrix(width, height, 128, 128, rotation);
        // A second matrix is built when the bitmap size differs from the frame size, as after
        // downsampling, so the actual bitmap is mapped into 128 by 128.
        final Matrix matrix2 = yuvToBitmap.getWidth() != width || yuvToBitmap.getHeight() != height
                ? ImageUtils.createTransformMatrix(yuvToBitmap.getWidth(), yuvToBitmap.getHeight(), 128, 128, rotation) : matrix;

        final Canvas canvas = new Canvas(this.maskImg);
        // Filling with opaque black (0xFF000000) first leaves areas the transformed frame does not
        // cover black, rather than showing the previous frame.
        canvas.drawColor(-16777216);
        canvas.drawBitmap(yuvToBitmap, matrix2, null);
        final SegmentationResult segmentationResult = this.runInference(this.maskImg, rotation);
        if (segmentationResult != null) {
            final int frameRotation = this.captureInfo.rotation;
            float scaleX = this.captureInfo.scaleX;
            float scaleY = this.captureInfo.scaleY;
            // When both offsets equal 1, the mask is taken as unscaled: full 128 size and zero
            // offsets.
            if (segmentationResult.offsetY == 1.0f && segmentationResult.offsetX == 1.0f) {
                segmentationResult.scaledWidth = segmentationResult.width;
                segmentationResult.scaledHeight = segmentationResult.height;
                segmentationResult.offsetY = 0;
                segmentationResult.offsetX = 0;
            } else {
                // For frames at 90 or 270 degrees the two scales swap to match the rotated mask
                // axes.
                if (frameRotation % 180 != 0) {
                    final float swap = scaleY;
                    scaleY = scaleX;
                    scaleX = swap;
                }
                // Example: scaleX 0.5 and scaleY 1 give scaledWidth 64 and scaledHeight 128, then
                // offsetX (128 - 64) / 2 = 32 and offsetY 0, which centres the scaled area.
                segmentationResult.scaledWidth = (int)(scaleX * segmentationResult.width);
                segmentationResult.scaledHeight = (int)(scaleY * segmentationResult.height);
                segmentationResult.offsetY = (segmentationResult.height - segmentationResult.scaledHeight) / 2;
                segmentationResult.offsetX = (segmentationResult.width - segmentationResult.scaledWidth) / 2;
            }
        }
        // Only the fallback bitmap is recycled; originImg is kept for the next frame.
        if (yuvToBitmap != this.originImg) {
            yuvToBitmap.recycle();
        }
        if (segmentationResult != null) {
            // processTime covers conversion, drawing, inference and refinement.
            segmentationResult.processTime = System.currentTimeMillis() - currentTimeMillis;
        }
        return segmentationResult;
    }

    private SegmentationResult runInference(Bitmap bitmap, int rotation) {
        if (this.interpreter == null) {
            DebugLog.logWarning(SegmentationTracker.TAG, "[doDetect] tfLite is null");
            return null;
        }
        ((Buffer) this.tensorImg).rewind();
        if (!ImageUtils.putImage2FloatBuffer255(bitmap, this.tensorImg)) {
            // The fallback packs each pixel's red, green and blue as floats from 0 to 1, row by
            // row. It assumes the 128 by 128 maskImg and fills exactly the 196608 bytes.
            bitmap.getPixels(this.intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int i = 0; i < 128; ++i) {
                for (int j = 0; j < 128; ++j) {
                    final int pixel = this.intArray[i * 128 + j];
                    this.tensorImg.putFloat((pixel >> 16 & 0xFF) / 255.0f);
                    this.tensorImg.putFloat((pixel >> 8 & 0xFF) / 255.0f);
                    this.tensorImg.putFloat((pixel & 0xFF) / 255.0f);
                }
            }
        }

        final Object[] inputs = { this.tensorImg };
        // A new [1][128][128][2] output array is made for each inference, so earlier results keep
        // their own data.
        this.tfLiteOutput = (float[][][][])Array.newInstance(Float.TYPE, new int[] { 1, 128, 128, 2 });
        final Map<Integer, Object> outputs = new HashMap<Integer, Object>();
        outputs.put(0, this.tfLiteOutput);
        long currentTimeMillis = 0L;
        synchronized (this.interpreterLock) {
            // Checked again under the lock because release may already have closed the
            // interpreter; in that case the output stays all zeros and inferenceTime stays 0.
            if (this.interpreter != null) {
                currentTimeMillis = System.currentTimeMillis();
                this.interpreter.runForMultipleInputsOutputs(inputs, outputs);
                currentTimeMillis = System.currentTimeMillis() - currentTimeMillis;
            }
        }
        // The result stores the negated rotation.
        final SegmentationResult segmentationResult = new SegmentationResult(this.tfLiteOutput, -rotation);
        segmentationResult.inferenceTime = currentTimeMillis;
        if (this.maskGaussianFilter != null) {
            // Every result passes through MaskRefiner.refine before it is returned.
            this.maskGaussianFilter.refine(segmentationResult);
        }
        return segmentationResult;
    }

    public final void setFrameInfo(int rotation, int width, int height, int outputWidth, int outputHeight, boolean mirror) {
        // captureInfo.width and height hold the output size only while the scales are computed.
        // They are then overwritten with the input frame size, which detect later uses as the
        // frame dimensions.
        captureInfo.width = outputWidth;
        captureInfo.height = outputHeight;
        // The scales map the input frame to the output, and at 90 or 270 degrees the input sides
        // swap. Example: rotation 0, input 1280×720, output 640×640 gives scaleX 0.5 and scaleY
        // about 0.889.
        if (rotation % 180 == 0) {
            captureInfo.scaleX = ((float) captureInfo.width) / width;
            captureInfo.scaleY = ((float) captureInfo.height) / height;
        } else {
            captureInfo.scaleX = ((float) captureInfo.width) / height;
            captureInfo.scaleY = ((float) captureInfo.height) / width;
        }
        captureInfo.rotation = rotation;
        captureInfo.width = width;
        captureInfo.height = height;
        captureInfo.mirrored = mirror;
        // mirrored comes from the argument, while flipped copies the isMirror field.
        captureInfo.flipped = this.isMirror;
    }

    public final void release() {
        try {
            // With no worker thread started, resources are freed immediately on the calling
            // thread.
            if (this.workerHandler == null) {
                synchronized (this.interpreterLock) {
                    if (this.interpreter != null) {
                        this.interpreter.close();
                        this.interpreter = null;
                    }
                }
                if (this.originImg != null) {
                    this.originImg.recycle();
                }
                if (this.orientationMonitor != null) {
                    this.orientationMonitor.stop();
                }
            } else {
                // With a worker, release is posted behind any queued frames, so those frames run
                // before the interpreter closes; the looper then quits. Throwables raised by
                // release are swallowed.
                this.workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (SegmentationTracker.this.interpreterLock) {
                            if (SegmentationTracker.this.interpreter != null) {
                                SegmentationTracker.this.interpreter.close();
                                SegmentationTracker.this.interpreter = null;
                            }
                        }
                        if (SegmentationTracker.this.originImg != null) {
                            SegmentationTracker.this.originImg.recycle();
                        }
                        if (SegmentationTracker.this.orientationMonitor != null) {
                            SegmentationTracker.this.orientationMonitor.stop();
                        }
                        if (SegmentationTracker.this.handlerThread != null) {
                            SegmentationTracker.this.handlerThread.quit();
                            return;
                        }
                    }
                });
            }
        }
        catch (Throwable t) {}
    }

    private void startWorkerThread() {
        // The handler is bound to this thread's looper, so handleMessage and the posted release
        // both run on it.
        this.handlerThread = new HandlerThread(SegmentationTracker.class.getSimpleName());
        this.handlerThread.start();
        this.workerHandler = new WorkerHandler(this.handlerThread.getLooper());
    }

}
