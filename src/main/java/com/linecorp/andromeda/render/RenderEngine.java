package com.linecorp.andromeda.render;

import android.graphics.SurfaceTexture;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.render.common.RenderFrameInfo;
import com.linecorp.andromeda.render.common.RenderMetadataGenerator;
import com.linecorp.andromeda.render.common.RenderPixelFormat;
import com.linecorp.andromeda.render.common.RenderRotation;
import com.linecorp.andromeda.render.common.RenderSourceType;
import com.linecorp.andromeda.render.egl.GLFilter;
import com.linecorp.andromeda.render.egl.GLRenderThread;
import com.linecorp.andromeda.render.egl.GLTextureProducer;

import java.util.HashSet;
import java.util.Set;

/**
 * A class to manage frame data and rendering.
 * Create an instance using {@link RenderLibrary#newRenderEngineInstance(RenderSourceType, RenderPixelFormat)}.
 * <p>
 * Register some filters, outputs, metadata generators.
 * Call {@link #pause()}, {@link #resume()} to pause/resume rendering.
 * After rendering is finished, {@link #release()} must be called to stop the render thread and clear registered outputs.
 * </p>
 * <h2>Usage</h2>
 * <ol>
 * <li>Call {@link #start()}.</li>
 * <li>Call {@link #registerFilter(RenderFilter)} if you need to add some filters.</li>
 * <li>Call {@link #addOutput(RenderOutput)} for adding some consumers.</li>
 * <li>Call {@link #addMetadataGenerator(RenderMetadataGenerator)} if you need to generate faces.</li>
 * <li>Call {@link #pause()} to pause rendering.</li>
 * <li>Call {@link #resume()} to resume rendering.</li>
 * <li>Call {@link #removeOutput(RenderOutput)} for remove consumers.</li>
 * <li>Call {@link #removeMetadataGenerator(RenderMetadataGenerator)} to disables generating faces.</li>
 * <li>Call {@link #stop()} to stop rendering.</li>
 * <li>Call {@link #release()} to free all registered objects.</li>
 * </ol>
 *
 * <h2>Lifecycle Callbacks</h2>
 * <p>
 * These methods are called when rendering lifecycle is changed.
 * </p>
 * <tt>void {@link #start}() or void {@link #start}(int width, int height)</tt>
 * <pre>
 * rendering engine will be started.
 * <br>
 * changed to {@link #isStarted()} == true.
 * </pre>
 * <br>
 * <tt>void {@link #resume}()</tt>
 * <pre>
 * resume rendering.
 * </pre>
 * <br>
 * <tt>void {@link #pause}()</tt>
 * <pre>
 * pause rendering.
 * </pre>
 * <br>
 * <tt>void {@link #stop()}</tt>
 * <pre>
 *     rendering engine will be stopped.
 *     <br>
 *     changed to {@link #isStarted()} == false.
 * </pre>
 * <br>
 * <tt>void {@link #release()}()</tt>
 * <pre>
 * rendering engine will be released.
 * <br>
 * changed to {@link #isReleased()} == true.
 * </pre>
 *
 * @see RenderLibrary#newRenderEngineInstance(RenderSourceType, RenderPixelFormat)
 * @see #registerFilter(RenderFilter)
 * @see #addOutput(RenderOutput)
 * @see #addMetadataGenerator(RenderMetadataGenerator)
 */
public final class RenderEngine {

    /**
     * The render thread is created per engine and started in the constructor, so every engine owns
     * one thread until release() stops it.
     */
    private final GLRenderThread thread = new GLRenderThread();
    /**
     * Guarded by this engine's monitor; only synchronized methods change it, which keeps it in
     * step with the consumers registered on the thread.
     */
    private final Set<RenderOutput> outputs = new HashSet<RenderOutput>();
    /**
     * Guarded by its own monitor, not the engine's, so frame callbacks from the producer never
     * wait on lifecycle calls.
     */
    private final Set<RenderMetadataGenerator> metadataGenerators = new HashSet<RenderMetadataGenerator>();

    private final RenderFrameInfo renderFrameInfo = new RenderFrameInfo();

    private boolean paused = false;
    private boolean released = false;
    /**
     * Set by updateSourceInfo and cleared by render(), so new source info reaches the producer and
     * generators once, on the next rendered frame.
     */
    private boolean frameInfoUpdateRequested = false;
    private boolean started = false;

    private final GLTextureProducer renderer;
    private final RenderSourceType sourceType;
    private final RenderPixelFormat pixelFormat;

    /**
     * Latest source size from updateSourceInfo; also handed to metadata generators as they are
     * added.
     */
    private int width;
    private int height;
    @NonNull
    private RenderRotation rotation = RenderRotation.ORIENTATION_0;
    private boolean mirrored;

    RenderEngine(@NonNull RenderSourceType sourceType, @NonNull RenderPixelFormat pixelFormat) {
        this.sourceType = sourceType;
        this.pixelFormat = pixelFormat;

        renderer = new GLTextureProducer(sourceType, pixelFormat);
        // Raw frame bytes from the producer go to every registered metadata generator, under the
        // set's lock so add and remove cannot change it mid-loop.
        renderer.setOnNewFrameListener(new GLTextureProducer.OnNewFrameListener() {
            @Override
            public void onNewFrame(byte[] data) {
                synchronized (metadataGenerators) {
                    for (RenderMetadataGenerator metadataGenerator : metadataGenerators) {
                        metadataGenerator.onNewFrame(data);
                    }
                }
            }
        });

        // Only a texture source gets frames through its SurfaceTexture; other source types are
        // driven by processFrame().
        if (sourceType == RenderSourceType.TEXTURE) {
            renderer.getSurfaceTexture().setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    // The producer is marked invalid before render() so the new texture frame is
                    // drawn instead of the previous one.
                    renderer.markInvalidate();
                    render();
                }
            });
        }

        // The thread is paused before it starts, so nothing is drawn until start() resumes it; the
        // producer is attached only once the thread is running.
        thread.pauseThread();
        thread.start();
        thread.setTextureProducer(renderer);
    }

    /**
     * Release rendering engine.
     * <pre>
     * Calling this method stops the render thread and clears all outputs.
     * </pre>
     *
     * @see #isReleased()
     */
    public synchronized final void release() {
        // Waits for the render thread to exit before outputs are cleared, so the thread is done
        // with them by then.
        thread.exitThreadAndWait();

        outputs.clear();

        released = true;
    }

    /**
     * <tt>start()</tt>
     * Called when rendering start.
     * changed to {@link #isStarted()} == true.
     *
     * @see #stop()
     * @see #isStarted()
     */
    public synchronized final void start() {
        // A size of -1 by -1 is passed through unchanged to the producer's generated texture size.
        start(-1, -1);
    }

    /**
     * <tt>start(int, int)</tt>
     * Called when rendering start.
     * changed to {@link #isStarted()} == true.
     * @param width renderer size.
     * @param height renderer size.
     *
     * @see #stop()
     * @see #isStarted()
     */
    public synchronized final void start(int width, int height) {
        if (released) {
            return;
        }

        // A repeated start with the current width and height does nothing; any other size stops
        // and restarts the engine. The comparison uses the size set by updateSourceInfo, so
        // start(-1, -1) on a started engine restarts it unless that size is -1 by -1.
        if (started) {
            if (this.width == width && this.height == height) {
                return;
            }

            stop();
        }

        // started must be true before resume(), which does nothing while it is false.
        started = true;

        renderer.setGeneratedTextureSize(width, height);

        resume();

    }

    /**
     * <tt>stop()</tt>
     * Called when rendering stop.
     * the internal rendering engine will be paused.
     * changed to {@link #isStarted()} == false.
     *
     * @see #start()
     * @see #isStarted()
     */
    public synchronized final void stop() {

        if (released) {
            return;
        }

        if (!started) {
            return;
        }

        // Pausing needs started to still be true, so the flag is cleared only after pause().
        pause();

        started = false;
    }

    /**
     * <tt>pause()</tt>
     * Called when rendering paused.
     * pause rendering.
     *
     * @see #resume()
     */
    public synchronized final void pause() {
        if (released) {
            return;
        }

        if (!started) {
            return;
        }

        thread.pauseThread();
        paused = true;
    }

    /**
     * Called when rendering resumed.
     * resume rendering.
     *
     * @see #pause()
     */
    public synchronized final void resume() {
        if (released) {
            return;
        }

        if (!started) {
            return;
        }

        thread.resumeThread();
        paused = false;
    }

    /**
     * Check rendering is released.
     *
     * @return released state.
     * @see #release()
     */
    public synchronized final boolean isReleased() {
        return released;
    }

    /**
     * Check rendering started or not.
     *
     * @return started state.
     * @see #start()
     */
    public synchronized final boolean isStarted() {
        return started;
    }

    /**
     * Returns the source type of rendering.
     *
     * @return source type.
     * @see RenderSourceType
     */
    @NonNull
    public final RenderSourceType getSourceType() {
        return sourceType;
    }

    /**
     * Returns the pixel format of rendering.
     *
     * @return pixel format.
     * @see RenderPixelFormat
     */
    @NonNull
    public final RenderPixelFormat getPixelFormat() {
        return pixelFormat;
    }

    /**
     * Returns the address of internal EGL context.
     *
     * @return EGL context address.
     */
    public final long getEGLContextHandle() {
        return thread.getEglContext();
    }

    /**
     * Returns the instance of the {@link android.graphics.SurfaceTexture}.
     * Use the returned {@link android.graphics.SurfaceTexture} for render a Surface, SurfaceView, or TextureView.
     *
     * @return SurfaceTexture instance.
     */
    @NonNull
    public final SurfaceTexture getSurfaceTexture() {
        return renderer.getSurfaceTexture();
    }

    /**
     * Returns the information of current rendering frame.
     *
     * @return RenderFrameInfo instance.
     * @see RenderFrameInfo
     */
    public final RenderFrameInfo getRenderFrameInfo() {
        // After release the last filled info is returned without asking the producer again.
        if (!released) {
            renderer.updateFrameInfo(renderFrameInfo);
        }
        return renderFrameInfo;
    }

    /**
     * Returns the address of internal native renderer.
     *
     * @return native renderer address.
     * @see RenderSourceType#NATIVE_RAW_DATA
     */
    public final long getNativeRenderEngine() {
        // Returns 0 after release and for every source type except NATIVE_RAW_DATA.
        if (released) {
            return 0;
        }

        if (sourceType == RenderSourceType.NATIVE_RAW_DATA) {
            return renderer.getNativeRenderer();
        }

        return 0;
    }

    /**
     * Sets the information of the source frame such as source size, rotation and mirrored.
     * It is applied on the next render.
     *
     * @param inputWidth source frame width.
     * @param inputHeight source frame height.
     * @param rotationResolving camera rotationResolving for rendering.
     * @param mirrored camera preview mirrored.
     */
    public final void updateSourceInfo(int inputWidth, int inputHeight, @NonNull RenderRotation rotationResolving, boolean mirrored) {
        // These fields are not written under a lock; they take effect at the next render(), which
        // also passes them to the metadata generators.
        this.width = inputWidth;
        this.height = inputHeight;
        this.rotation = rotationResolving;
        this.mirrored = mirrored;
        this.frameInfoUpdateRequested = true;
    }

    /**
     * Register RenderFilter into the render thread of the rendering engine.
     *
     * @param filter filters for add on engine.
     */
    public final void registerFilter(@NonNull RenderFilter filter) {
        // A filter created before the native library was prepared has no GL filter, so register,
        // unregister, add and remove all silently do nothing for it.
        GLFilter glFilter = filter.getGLFilter();
        if (glFilter != null) {
            thread.addFilter(glFilter);
        }
    }

    /**
     * Unregister RenderFilter from rendering engine.
     *
     * @param filter filters for unregister on engine.
     * @see #registerFilter(RenderFilter)
     */
    public final void unregisterFilter(@NonNull RenderFilter filter) {
        GLFilter glFilter = filter.getGLFilter();
        if (glFilter != null) {
            thread.removeFilter(glFilter);
        }
    }

    /**
     * Add {@link RenderFilter} into the texture producer of the rendering engine.
     *
     * @param filter filters for add on engine.
     * @see #registerFilter(RenderFilter)
     * @see #addFilterAt(RenderFilter, int)
     * @see #removeFilter(RenderFilter)
     */
    public final void addFilter(@NonNull RenderFilter filter) {
        GLFilter glFilter = filter.getGLFilter();
        if (glFilter != null) {
            renderer.addFilter(glFilter);
        }
    }

    /**
     * Add {@link RenderFilter} into the rendering engine at given index.
     *
     * @param filter filters for add on engine.
     * @param id the index where the filter will be added.
     * @see #registerFilter(RenderFilter)
     * @see #addFilter(RenderFilter)
     * @see #removeFilter(RenderFilter)
     */
    public final void addFilterAt(@NonNull RenderFilter filter, int id) {
        GLFilter glFilter = filter.getGLFilter();
        if (glFilter != null) {
            renderer.addFilterAt(glFilter, id);
        }
    }

    /**
     * Remove given {@link RenderFilter} from the rendering engine.
     *
     * @param filter filters for remove from engine.
     * @see #addFilter(RenderFilter)
     * @see #registerFilter(RenderFilter)
     */
    public final void removeFilter(@NonNull RenderFilter filter) {
        GLFilter glFilter = filter.getGLFilter();
        if (glFilter != null) {
            renderer.removeFilter(glFilter);
        }
    }

    /**
     * Attaches the specified output to this rendering engine.
     *
     * @param holder output holder to be drawn from this rendering engine.
     * @see RenderOutput
     * @see #addOutput(RenderOutput)
     * @see #removeOutput(RenderOutput.Holder)
     */
    public synchronized final void addOutput(RenderOutput.Holder holder) {
        addOutput(holder.getOutput());
    }

    /**
     * Removes the output of an output holder from this rendering engine.
     *
     * @param holder output holder to be removed from this rendering engine.
     * @see RenderOutput
     * @see #addOutput(RenderOutput.Holder)
     * @see #addOutput(RenderOutput)
     */
    public synchronized final void removeOutput(RenderOutput.Holder holder) {
        removeOutput(holder.getOutput());
    }

    /**
     * Attaches the specified output to this rendering engine.
     *
     * @param output output to be drawn from this rendering engine.
     * @see RenderOutput
     * @see #addOutput(RenderOutput)
     * @see #removeOutput(RenderOutput)
     */
    public synchronized final void addOutput(RenderOutput output) {
        if (released) {
            return;
        }

        if (output == null) {
            return;
        }

        // An output already attached is ignored, so its renderer is never added to the thread
        // twice.
        if (outputs.contains(output)) {
            return;
        }

        thread.addTextureConsumer(output.getRenderer());
        outputs.add(output);
    }

    /**
     * Removes an output from this rendering engine.
     *
     * @param output output to be removed from this rendering engine.
     * @see RenderOutput
     * @see #addOutput(RenderOutput)
     */
    public synchronized final void removeOutput(RenderOutput output) {
        if (released) {
            return;
        }

        if (output == null) {
            return;
        }

        if (!outputs.contains(output)) {
            return;
        }

        outputs.remove(output);
        thread.removeTextureConsumer(output.getRenderer());
    }

    /**
     * Attaches the specified metadata generator to this rendering engine.
     *
     * @param metadataGenerator metadata generator is used to generate {@link com.linecorp.andromeda.render.common.RenderMetadata} using rendered images.
     * @see RenderMetadataGenerator
     * @see #removeMetadataGenerator(RenderMetadataGenerator)
     */
    public final void addMetadataGenerator(@NonNull RenderMetadataGenerator metadataGenerator) {
        synchronized (metadataGenerators) {
            // A newly added generator is given the current source info at once instead of waiting
            // for the next change; adding it again does nothing.
            if (metadataGenerators.add(metadataGenerator)) {
                metadataGenerator.onUpdateFrameInfo(width, height, rotation, mirrored);
            }
        }
    }

    /**
     * Removes the specified metadata generator from rendering engine.
     *
     * @param metadataGenerator metadata generator is used to generate metadata using renderd images.
     * @see RenderMetadataGenerator
     * @see #addMetadataGenerator(RenderMetadataGenerator)
     */
    public final void removeMetadataGenerator(@NonNull RenderMetadataGenerator metadataGenerator) {
        synchronized (metadataGenerators) {
            if (metadataGenerators.remove(metadataGenerator)) {
                // A removed generator is reset to zero size, ORIENTATION_0 and not mirrored.
                metadataGenerator.onUpdateFrameInfo(0, 0, RenderRotation.ORIENTATION_0, false);
            }
        }
    }

    /**
     * Runs the specified task on this rendering engine thread.
     *
     * @param runnable the task to run
     */
    public final void runOnRenderThread(Runnable runnable) {
        thread.runOnThread(runnable);
    }

    /**
     * <tt>processFrame(byte[])</tt>
     * Passes raw frame data to the texture producer and renders it when the source type is
     * {@link RenderSourceType#RAW_DATA}. Nothing is done while paused or without outputs.
     *
     * @return the frame data returned by the texture producer, or the given data if nothing was done.
     */
    public final byte[] processFrame(byte[] data) {
        // Frames are dropped while paused or with no outputs, and the caller's array is then
        // returned unchanged. The array returned by the producer may differ from the one passed
        // in, so callers should use the result.
        if (!paused && outputs.size() > 0) {
            data = renderer.setRawData(data);

            // Only RAW_DATA renders here; a TEXTURE source renders from its frame-available
            // callback.
            if(sourceType == RenderSourceType.RAW_DATA) {
                render();
            }
        }

        return data;
    }

    private void render() {
        // Called from processFrame and from the SurfaceTexture callback without the engine lock,
        // so paused and the source fields are read unsynchronized.
        if(!paused) {
            if(frameInfoUpdateRequested) {
                frameInfoUpdateRequested = false;
                renderer.setSourceInfo(width, height, rotation, mirrored);
                updateFrameInfoToFaceTrackers();
            }

            thread.requestRender();
        }
    }

    /**
     * Iterates under the metadataGenerators lock, like the frame callback.
     */
    private void updateFrameInfoToFaceTrackers() {
        synchronized (metadataGenerators) {
            for (RenderMetadataGenerator metadataGenerator : metadataGenerators) {
                metadataGenerator.onUpdateFrameInfo(width, height, rotation, mirrored);
            }
        }
    }
}
