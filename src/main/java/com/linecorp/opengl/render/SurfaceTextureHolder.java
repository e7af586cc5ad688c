/*
 * Owns a GL texture and the Android SurfaceTexture that feeds it. They are created when the holder
 * is made visible and deleted when it is hidden, and each create, resize and destroy is reported
 * through SurfaceCallback. Frame-available callbacks only bump a counter and request a render.
 * updateTexture later latches that many frames and returns the combined texture transform. Texture
 * size follows the view unless an override dimension is set.
 */
package com.linecorp.opengl.render;

import android.graphics.SurfaceTexture;

import com.linecorp.opengl.GlRenderer;
import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.TextureFactory;
import com.linecorp.opengl.math.Matrix4;
import com.linecorp.opengl.render2.QuadConstants;

public final class SurfaceTextureHolder {

  public interface SurfaceCallback {

    void onReleased();

    void onCreated(GlTexture surface, SurfaceTexture texture);

    void onChanged(GlTexture surface, SurfaceTexture texture);

    void onDestroyed(GlTexture surface, SurfaceTexture texture);
  }

  /**
   * Extension that TextureRenderer requires GL_EXTENSIONS to contain before it makes the texture
   * visible.
   */
  static String externalExtension = "GL_OES_EGL_image_external";

  public GlTexture surface;

  SurfaceTexture surfaceTexture;

  /**
   * When true, updateTexture premultiplies the transform by QuadConstants.flippedQuad instead of
   * the identity.
   */
  public boolean flipped = false;

  boolean visible;

  /**
   * When non-null, these replace the view's width and height in getWidth and getHeight, each
   * independently.
   */
  Integer overrideWidth;

  Integer overrideHeight;

  final GlRenderer view;

  // frames reported by the SurfaceTexture but not yet latched
  private int frameCount;

  private Matrix4 transform;

  private final SurfaceCallback callback;

  public SurfaceTextureHolder(GlRenderer view, SurfaceCallback callback) {
    super();
    this.transform = new Matrix4();
    this.view = view;
    this.callback = callback;
  }

  /**
   * Repeating a call has no effect, because createTexture returns when a texture exists and
   * releaseTexture returns when none does.
   */
  public final void setVisible(boolean visible) {
    this.visible = visible;

    if (visible) {
      createTexture(getWidth(), getHeight());
    } else {
      releaseTexture();
    }
  }

  public final boolean isAvailable() {
    return surfaceTexture != null;
  }

  /**
   * frameCount is sampled once, that many frames are latched, and exactly that many are
   * subtracted, so frames counted meanwhile wait for the next call. For example, 3 counted plus 1
   * arriving during the loop leaves 1. Returns null with no texture or no pending frame, and
   * reuses the same Matrix4 each time.
   */
  public final Matrix4 updateTexture() {
    final int frames;
    synchronized (this) {
      frames = frameCount;
    }
    if (surfaceTexture != null && frames > 0) {
      for (int i = 0; i < frames; i++) {
        surfaceTexture.updateTexImage();
      }

      surfaceTexture.getTransformMatrix(transform.values);
      transform.preMultiply(flipped ? QuadConstants.flippedQuad : Matrix4.IDENTITY);
      synchronized (this) {
        frameCount -= frames;
      }
      return transform;
    } else {
      return null;
    }
  }

  /**
   * The transform and counter are reset before the new SurfaceTexture exists, so nothing from an
   * earlier texture is latched. The callback runs last, once both objects are set.
   */
  private void createTexture(int width, int height) {
    if (surface != null) {
      return;
    }

    this.transform.setIdentity();
    this.frameCount = 0;

    this.surface = TextureFactory.createMutableTexture(width, height);
    this.surfaceTexture = new SurfaceTexture(this.surface.id.intValue());
    this.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

      @Override
      public final void onFrameAvailable(SurfaceTexture surfaceTexture) {

        // Counted on the producer's callback thread; updateTexture subtracts the frames it
        // latched.
        synchronized (SurfaceTextureHolder.this) {
          frameCount++;
        }
        view.requestRender();
      }
    });
    callback.onCreated(surface, surfaceTexture);
  }

  /**
   * When the texture exists and the size differs, consumers are told onReleased before the resize
   * and onChanged after it. The same SurfaceTexture is kept throughout.
   */
  final void resizeTexture(int width, int height) {
    if (surface == null) {
      return;
    }

    if (surface.width == width && surface.height == height) {
      return;
    }
    callback.onReleased();
    TextureFactory.resizeTexture(surface, width, height);
    callback.onChanged(surface, surfaceTexture);
  }

  /**
   * onDestroyed runs while both objects are still alive. Then the GL texture is deleted and the
   * SurfaceTexture released, and both fields end null, which isAvailable reports as false.
   */
  final void releaseTexture() {
    if (surface == null) {
      return;
    }
    callback.onDestroyed(surface, surfaceTexture);
    this.surface.deleteTexture();
    this.surface = null;

    this.surfaceTexture.release();
    this.surfaceTexture = null;
  }

  final int getWidth() {
    return overrideWidth == null ? view.width : overrideWidth;
  }

  final int getHeight() {
    return overrideHeight == null ? view.height : overrideHeight;
  }
}
