/*
 * Delivers rendered RGBA frames to CPU code through an ImageReader whose surface is handed to the
 * render output. A dedicated worker thread owns the reader. onSizeChanged sends message 20, whose
 * handler creates, replaces or drops the reader and reports the surface to the output's surface
 * listener. The same thread runs imageListener, which reads each frame's first plane and passes
 * its buffer to frameListener. A read failure stops delivery, posts readyListener on the main
 * thread and closes the reader; releaseOutput closes the reader on the worker thread and then
 * quits it.
 */
package com.linecorp.yuki.camera.effect.android.preview;

import android.annotation.TargetApi;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.RequiresApi;

import com.linecorp.andromeda.render.common.RenderPixelFormat;
import com.linecorp.andromeda.render.common.RenderRotationType;
import com.linecorp.yuki.base.android.DebugLog;

import java.nio.ByteBuffer;

public class ImageReaderTarget extends AbstractRenderTarget {

    private static final String TAG = "c";
    // Configs -------------------------------------------------------------------------
    public FrameCallback frameListener;
    /**
     * May be null; it runs on the main thread only after the image listener fails with something
     * other than IllegalStateException.
     */
    ReadyCallback readyListener;
    // Handlers -------------------------------------------------------------------------
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // ImageReader -------------------------------------------------------------------------
    private Handler workerHandler;
    private ImageReader imageReader;

    /**
     * Cleared by releaseOutput or by a read failure; nothing here sets it back to true.
     */
    private boolean running = true;
    // AsyncImageListener -------------------------------------------------------------------------
    private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public final void onImageAvailable(final ImageReader reader) {
            // Ignores callbacks from a reader that a resize has already replaced, so frames of a
            // stale size never reach frameListener.
            if (imageReader != reader) {
                return;
            }
            if (!running || reader == null) {
                return;
            }

            Image image = null;
            try {
                // Returns the newest image and discards older ones, or null if none is ready. An
                // IllegalStateException, thrown when all the reader's images are held, only skips
                // this frame.
                image = reader.acquireLatestImage();
                if (image != null) {
                    final Image.Plane plane = image.getPlanes()[0];
                    if (plane != null) {
                        // Gives the row length in pixels, padding included. For example, a
                        // 4352-byte row stride with 4-byte RGBA pixels gives 1088, which is larger
                        // than an image width of 1080.
                        final int length = plane.getRowStride() / plane.getPixelStride();
                        final int height = image.getHeight();
                        final int size = plane.getRowStride();
                        if (frameListener != null) {
                            // The buffer is valid only until the finally block closes the image,
                            // so the receiver must read or copy it before returning.
                            frameListener.onFrame(
                                    plane.getBuffer(),
                                    image.getWidth(),
                                    image.getHeight(),
                                    length,
                                    height
                            );
                        }
                    }
                }
            } catch (IllegalStateException ignored) {

            } catch (Throwable t) {
                // Stop on any other failure, notify on the main thread and release the reader.
                running = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (readyListener != null) {
                            readyListener.onReady();
                        }
                    }
                });
                // Also tells the surface listener that the surface is gone.
                closeReader();
            } finally {
                if (image != null) {
                    // Closing hands the buffer back; the reader holds at most three images, so
                    // images left open would block later acquires.
                    image.close();
                }
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public ImageReaderTarget(ReadyCallback readyCallback) {
        super(RenderPixelFormat.RGBA);
        this.readyListener = readyCallback;

        // Create carrier handler for creating and releasing image surface.
        final HandlerThread thread = new HandlerThread("YukiImageReaderTransfer");
        // A daemon thread does not keep the process alive.
        thread.setDaemon(true);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

        final Handler.Callback callback = new Handler.Callback() {
            @Override
            @TargetApi(19)
            public final boolean handleMessage(final Message message) {
                // Any message other than 20 returns false, so the Handler itself can process it.
                switch (message.what) {
                    // Size change request sent by onSizeChanged.
                    case 20: {
                        final int width = message.arg1;
                        final int height = message.arg2;

                        // Replace the reader with one of the new size, or drop it when the size is empty.
                        if (imageReader != null) {
                            if (width > 0 && height > 0) {
                                // The new surface goes to the output before the old reader is
                                // closed; the old listener is detached first, so it stops
                                // delivering during the swap.
                                imageReader.setOnImageAvailableListener(null, null);
                                final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3);
                                reader.setOnImageAvailableListener(imageListener, workerHandler);

                                if (getOutput() != null && getOutput().getSurfaceListener() != null) {
                                    getOutput().getSurfaceListener().onSurfaceSizeChanged(reader.getSurface(), width, height);
                                }

                                imageReader.close();
                                imageReader = reader;
                            } else {
                                // A width or height of zero or less tears the surface down, and
                                // the listener is told before the reader closes.
                                if (getOutput() != null && getOutput().getSurfaceListener() != null) {
                                    getOutput().getSurfaceListener().onSurfaceDestroyed(imageReader.getSurface());
                                }
                                imageReader.close();
                                imageReader = null;
                            }

                        } else {
                            // With no reader yet, a non-positive size is ignored until a real size
                            // arrives.
                            if (width > 0 && height > 0) {
                                imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3);
                                imageReader.setOnImageAvailableListener(imageListener, workerHandler);

                                if (getOutput() != null && getOutput().getSurfaceListener() != null) {
                                    getOutput().getSurfaceListener().onSurfaceCreated(imageReader.getSurface(), width, height);
                                }
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        };

        // Common -------------------------------------------------------------------------
        this.workerHandler = new Handler(thread.getLooper(), callback);
        setRotation(RenderRotationType.R0);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public ImageReaderTarget() {
        this(null);
    }

    // Render target -------------------------------------------------------------------------

    @Override
    public final void releaseOutput() {
        // Stop handling incoming frames.
        running = false;

        if (workerHandler != null) {
            // Release the reader ahead of pending work, then quit the worker looper.
            final Handler localHandler = workerHandler;
            // Looper.quit discards the messages still queued, so a pending resize is dropped
            // instead of creating a new reader after the close.
            localHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                public final void run() {
                    try {
                        closeReader();
                        localHandler.getLooper().quit();
                    } catch (final Throwable ignored) {
                    }
                }
            });

            // After this, onSizeChanged sends nothing, and a second release does nothing.
            workerHandler = null;
        }
    }

    // Methods -------------------------------------------------------------------------

    @Override
    public final void onRotationChanged(final int rotation) {
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public final void onSizeChanged() {
        DebugLog.logDebug(TAG, "ImageReader Out - source size changed : " + getRawWidth() + ", " + getRawHeight());
        if (workerHandler != null) {
            // The reader is built on the worker thread. This sends the size after pixel-format
            // conversion, and the base setSize calls here only when the raw size changes.
            workerHandler.sendMessage(workerHandler.obtainMessage(
                    20,
                    getWidth(),
                    getHeight())
            );
        }
    }

    @Override
    public final void onNewFrame() {
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void closeReader() {
        // Does nothing when no reader exists, so both the failure path and releaseOutput can reach
        // it.
        if (imageReader != null) {
            if (getOutput() != null && getOutput().getSurfaceListener() != null) {
                getOutput().getSurfaceListener().onSurfaceDestroyed(imageReader.getSurface());
            }
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
    }

    // Callbacks -------------------------------------------------------------------------
    public interface FrameCallback {
        /**
         * stride receives the padded row length in pixels and bufferSize receives the image
         * height, as imageListener passes them.
         */
        void onFrame(ByteBuffer buffer, int width, int height, int stride, int bufferSize);
    }

    public interface ReadyCallback {
        void onReady();
    }
}
