/*
 * Renders frames into an offscreen target and hands RGBA pixel buffers to a listener on a private
 * handler thread. The renderer's post-draw callback goes to the active delegate. On API 19 and
 * above, an ImageReader receives the frames and its callback delivers them. Otherwise,
 * glReadPixels copies each frame into pooled direct buffers that a handler message delivers. If
 * the ImageReader path fails, the error listener decides whether to switch to glReadPixels, or
 * allowReadPixels decides when no listener is set. The size given to setBufferSize is stored and
 * replayed to whichever delegate is created.
 */
package com.linecorp.andromeda.render;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.linecorp.andromeda.render.common.RenderFlipType;
import com.linecorp.andromeda.render.common.RenderPixelFormat;
import com.linecorp.andromeda.render.common.RenderRotationType;
import com.linecorp.andromeda.render.common.RenderScaleType;
import com.linecorp.andromeda.render.egl.GLTextureConsumer;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RenderByteBufferOutput extends RenderOutput {

    /**
     * width and height describe the buffer rows (row stride divided by pixel stride), which can
     * exceed imageWidth when rows are padded. size is the byte count of the buffer.
     */
    public interface BufferListener {
        void onBufferAvailable(@NonNull ByteBuffer buffer, int size, int width, int height, int imageWidth, int imageHeight, int rotation, boolean mirror);
    }

    /**
     * Returning true switches output to the glReadPixels path after the ImageReader path fails.
     */
    public interface ErrorListener {
        boolean onError();
    }

    public interface ByteBufferOutputListener extends BufferListener, ErrorListener {
    }

    /**
     * Upper bound on the number of ReadPixelsImage buffers allocated per frame size.
     */
    private static final int BUFFER_SIZE = 3;

    /**
     * Daemon thread whose looper runs ImageReader setup and callbacks as well as glReadPixels
     * delivery. release quits it.
     */
    private final HandlerThread thread = new HandlerThread("BBOThread");
    private final Handler handler;
    private final boolean allowReadPixels;

    private ByteBufferOutputDelegate delegate;
    private BufferListener bufferListener;
    private ErrorListener errorListener;

    /**
     * Cleared for good once the ImageReader path throws. It is checked before delivering images or
     * creating readers.
     */
    private boolean imageReaderAvailable;
    /**
     * Last requested size, guarded by this, and replayed to each new delegate.
     */
    private int width = 0, height = 0;

    private OnFrameAvailableListener frameAvailableListener;

    RenderByteBufferOutput(boolean allowReadPixels) {
        super(RenderPixelFormat.RGBA);

        // The thread must be started before getLooper, so that the Handler below can be built.
        thread.setDaemon(true);
        thread.start();

        handler = new Handler(thread.getLooper());
        this.allowReadPixels = allowReadPixels;

        setScaleType(RenderScaleType.FitXY);
        setRotationType(RenderRotationType.R0);

        // Runs for each drawn frame. The delegate sees the frame before the frame listener is
        // told.
        getRenderer().setOnPostDrawListener(new GLTextureConsumer.OnPostDrawListener() {
            @Override
            public void onPostDraw(int sliceIndex, int externalTexture, int halfTexture,
                                   int outputWidth, int outputHeight, int rotation, boolean mirror) {
                handlePostDraw(sliceIndex, externalTexture, halfTexture, outputWidth,
                        outputHeight, rotation, mirror);

                OnFrameAvailableListener listener = RenderByteBufferOutput.this.frameAvailableListener;
                if (listener != null) {
                    listener.onFrameAvailable(RenderByteBufferOutput.this);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            imageReaderAvailable = true;
            setupImageReader();
        } else {
            imageReaderAvailable = false;
            setupReadPixels();
        }
    }

    /**
     * Clearing the field first stops handlePostDraw from forwarding frames. Posting at the front
     * of the queue runs the release ahead of pending size changes and deliveries. Quitting
     * afterwards discards whatever is still queued.
     */
    public final void release() {
        final ByteBufferOutputDelegate delegate = this.delegate;
        this.delegate = null;
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                // Uses the delegate captured above; the field is already null, so a postDraw
                // arriving after release skips the delegate.
                delegate.release();
                thread.quit();
            }
        });
    }

    public final void setListener(ByteBufferOutputListener listener) {
        this.bufferListener = listener;
        this.errorListener = listener;
    }

    public final void setBufferListener(BufferListener listener) {
        this.bufferListener = listener;
    }

    public final void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Forwards only when the size changes; for example, calling it twice with 640x480 resizes
     * once. The stored values also reach a delegate created later.
     */
    public final void setBufferSize(int width, int height) {
        synchronized (this) {
            if (this.width != width || this.height != height) {
                this.width = width;
                this.height = height;
                if (delegate != null) {
                    delegate.setBufferSize(width, height);
                }
            }
        }
    }

    @Override
    public void setFrameAvailableListener(@Nullable OnFrameAvailableListener listener) {
        this.frameAvailableListener = listener;
    }

    private void handlePostDraw(int sliceIndex, int externalTexture, int halfTexture,
                                int outputWidth, int outputHeight, int rotation, boolean mirror) {
        // Read once, so the null check and the call use the same delegate even if release clears
        // the field in between.
        final ByteBufferOutputDelegate delegate = this.delegate;
        if (delegate != null) {
            delegate.handlePostDraw(sliceIndex, externalTexture, halfTexture, outputWidth,
                    outputHeight, rotation, mirror);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void setupImageReader() {
        // Each delegate sets the renderer flip it needs: X here, and NONE for glReadPixels.
        getRenderer().setFlipType(RenderFlipType.X);
        synchronized (this) {
            delegate = new ImageReaderOutput();
            // With the default size of 0x0, no reader is created until a positive size arrives.
            delegate.setBufferSize(this.width, this.height);
        }
    }

    private void setupReadPixels() {
        getRenderer().setFlipType(RenderFlipType.NONE);
        synchronized (this) {
            delegate = new ReadPixelsOutput();
            delegate.setBufferSize(this.width, this.height);
        }
    }

    interface ByteBufferOutputDelegate {
        void release();
        void setBufferSize(int width, int height);
        void handlePostDraw(int wrapperIndex, int sliceIndex, int inTexture, int width, int height, int rotation, boolean mirrorH);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    class ImageReaderOutput implements ByteBufferOutputDelegate {
        private static final int IMAGE_READER_BUFFER_SIZE = 3;

        private ImageReader imageReader;

        /**
         * Written by handlePostDraw for each drawn frame and read when an image arrives. Delivered
         * images therefore carry the latest frame's rotation and mirroring.
         */
        private int rotation;
        private boolean mirrored;

        private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                if (!imageReaderAvailable) {
                    return;
                }

                // Callbacks from a reader that initImageReader has since replaced are dropped.
                if (reader != null && imageReader == reader) {
                    BufferListener listener = bufferListener;
                    try {
                        // Takes the newest image and discards older ones, so a slow listener sees
                        // skipped frames rather than a backlog.
                        Image image = reader.acquireLatestImage();
                        if (image != null) {
                            try {
                                Image.Plane plane = image.getPlanes()[0];
                                if (plane != null) {
                                    // For example, a row stride of 2816 bytes and a pixel stride
                                    // of 4 give a plane width of 704 pixels, even if the image is
                                    // 700 wide. size is then 2816 times the height.
                                    int planeWidth = plane.getRowStride() / plane.getPixelStride();
                                    int planeHeight = image.getHeight();
                                    int size = plane.getRowStride() * planeHeight;
                                    if (listener != null) {
                                        listener.onBufferAvailable(plane.getBuffer(), size,
                                                planeWidth, planeHeight,
                                                image.getWidth(), image.getHeight(),
                                                rotation, mirrored);
                                    }
                                }
                            } finally {
                                // Closing hands the image back to the reader, so the listener must
                                // be finished with the buffer by the time it returns.
                                if (image != null) {
                                    image.close();
                                }
                            }
                        }
                    } catch (IllegalStateException e) {
                        // Skip this frame.
                    } catch (Throwable t) {
                        // Any other failure retires the ImageReader path for good. The fallback
                        // then follows the error listener's answer, or allowReadPixels when no
                        // error listener is set.
                        imageReaderAvailable = false;
                        releaseImageReader();

                        ErrorListener errorLsn = errorListener;
                        if (errorLsn != null ? errorLsn.onError() : allowReadPixels) {
                            setupReadPixels();
                        }
                    }
                }
            }
        };

        private ImageReaderOutput() {
        }

        @Override
        public void release() {
            releaseImageReader();
        }

        @Override
        public void setBufferSize(final int width, final int height) {
            // Runs on the handler thread, so reader creation is serialized with the image
            // callbacks.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initImageReader(width, height);
                }
            });
        }

        @Override
        public void handlePostDraw(int wrapperIndex, int sliceIndex, int inTexture, int width, int height, int rotation, boolean mirrorH) {
            // Only records metadata; the pixels arrive through the reader's callback.
            this.rotation = rotation;
            this.mirrored = mirrorH;
        }

        private void initImageReader(int width, int height) {
            if (!imageReaderAvailable) {
                return;
            }

            // When resizing, the old reader's listener is detached first. The renderer is moved to
            // the new surface before the old reader is closed. A zero or negative size releases
            // the reader.
            if (this.imageReader != null) {
                if (width > 0 && height > 0) {
                    this.imageReader.setOnImageAvailableListener(null, null);
                    ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, IMAGE_READER_BUFFER_SIZE);
                    imageReader.setOnImageAvailableListener(imageListener, handler);
                    getRenderer().onSurfaceSizeChanged(imageReader.getSurface(), width, height);

                    this.imageReader.close();
                    this.imageReader = imageReader;
                } else {
                    releaseImageReader();
                }
            } else {
                // A first reader announces its surface as created rather than resized.
                if (width > 0 && height > 0) {
                    ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, IMAGE_READER_BUFFER_SIZE);
                    imageReader.setOnImageAvailableListener(imageListener, handler);
                    getRenderer().onSurfaceCreated(imageReader.getSurface(), width, height);
                    this.imageReader = imageReader;
                }
            }
        }

        private void releaseImageReader() {
            if (this.imageReader != null) {
                // The renderer stops drawing to the surface before the reader that owns it is
                // closed.
                getRenderer().onSurfaceDestroyed(this.imageReader.getSurface());
                this.imageReader.setOnImageAvailableListener(null, null);
                this.imageReader.close();
                this.imageReader = null;
            }
        }
    }

    /**
     * Holds one RGBA frame in a direct buffer of width*height*4 bytes (640x480, for example, takes
     * 1,228,800 bytes), plus the rotation and mirroring it was drawn with.
     */
    static class ReadPixelsImage {
        private final ByteBuffer buffer;
        private final int width;
        private final int height;
        private final int size;

        private int rotation;
        private boolean mirrored;

        ReadPixelsImage(int width, int height) {
            this.width = width;
            this.height = height;
            this.size = width * height * 4;
            this.buffer = ByteBuffer.allocateDirect(this.size);
        }

        void updateImage(int rotation, boolean mirrored) {
            this.rotation = rotation;
            this.mirrored = mirrored;
            // glReadPixels reads from the GL context that is current on the calling thread, so
            // this must run inside the post-draw callback.
            GLES10.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getSize() {
            return size;
        }

        public int getRotation() {
            return rotation;
        }

        public boolean isMirrored() {
            return mirrored;
        }
    }

    /**
     * Copies each drawn frame with glReadPixels on the render thread and delivers it on the
     * handler thread. The two threads share the pool, queue, count and size under bufferLock.
     */
    class ReadPixelsOutput implements ByteBufferOutputDelegate {
        private final Object bufferLock = new Object();
        /**
         * imagePool holds free buffers, and imageQueue holds filled buffers awaiting delivery.
         */
        private final List<ReadPixelsImage> imagePool = new LinkedList<>();
        private final Queue<ReadPixelsImage> imageQueue = new LinkedList<>();

        /**
         * Number of buffers allocated for the current size, capped at BUFFER_SIZE.
         */
        private int imageCount = 0;
        private int bufferWidth = 0;
        private int bufferHeight = 0;

        private final Handler innerHandler = new Handler(handler.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 1 means the queue has at least one filled image.
                if (msg.what == 1) {
                    ReadPixelsImage readImage;
                    synchronized (bufferLock) {
                        readImage = imageQueue.poll();
                        // Only the newest queued image is delivered, and older ones go back to the
                        // pool. For example, a queue of A, B, C returns A and B and delivers C.
                        while (!imageQueue.isEmpty()) {
                            if (readImage != null) {
                                imagePool.add(readImage);
                            }
                            readImage = imageQueue.poll();
                        }
                    }

                    if (readImage != null) {
                        int size = readImage.getSize();
                        int width = readImage.getWidth();
                        int height = readImage.getHeight();
                        int rotation = readImage.getRotation();
                        boolean mirrored = readImage.isMirrored();

                        BufferListener listener = bufferListener;
                        if (listener != null) {
                            listener.onBufferAvailable(readImage.getBuffer(),
                                    size, width, height, width, height, rotation, mirrored);
                        }

                        synchronized (bufferLock) {
                            // A buffer whose size no longer matches is dropped, since
                            // releaseBuffers has already reset the count for the new size.
                            if (width == bufferWidth && height == bufferHeight) {
                                imagePool.add(readImage);
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        /**
         * The renderer draws into this surface. Nothing here reads frames from the SurfaceTexture,
         * because the pixels come from glReadPixels.
         */
        private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        private final Surface surface = new Surface(surfaceTexture);

        ReadPixelsOutput() {
            getRenderer().onSurfaceCreated(surface, 0, 0);
        }

        @Override
        public void release() {
            getRenderer().onSurfaceDestroyed(surface);
            surface.release();
            surfaceTexture.release();
        }

        @Override
        public void setBufferSize(int width, int height) {
            // Applied directly on the caller's thread, unlike the ImageReader path.
            surfaceTexture.setDefaultBufferSize(width, height);
            getRenderer().onSurfaceSizeChanged(surface, width, height);
        }

        @Override
        public void handlePostDraw(int wrapperIndex, int sliceIndex, int inTexture, int width, int height, int rotation, boolean mirrorH) {
            ReadPixelsImage image = null;

            synchronized (bufferLock) {
                // A size change discards all buffers and restarts allocation for the new size.
                if (bufferWidth != width || bufferHeight != height) {
                    releaseBuffers();
                    bufferWidth = width;
                    bufferHeight = height;
                }

                // Prefers a free buffer, then allocates up to BUFFER_SIZE, then reuses the oldest
                // undelivered buffer, which drops that frame. If no buffer is available, the frame
                // is skipped.
                image = imagePool.isEmpty() ? null : imagePool.remove(0);
                if (image == null) {
                    if (imageCount < BUFFER_SIZE) {
                        image = new ReadPixelsImage(width, height);
                        imageCount++;
                    } else {
                        image = imageQueue.poll();
                    }
                }
            }

            if (image != null) {
                image.updateImage(rotation, mirrorH);

                // Hand the filled image over to the delivery handler.
                synchronized (bufferLock) {
                    imageQueue.add(image);
                }

                // Removing any pending message first keeps at most one delivery queued.
                innerHandler.removeMessages(1);
                innerHandler.sendEmptyMessage(1);
            }
        }

        /**
         * Called with bufferLock held. An image that is being delivered is not reclaimed.
         */
        private void releaseBuffers() {
            imagePool.clear();
            imageQueue.clear();
            imageCount = 0;
        }
    }
}
