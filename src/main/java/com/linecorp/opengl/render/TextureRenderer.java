/*
 * GlRenderer that exposes a SurfaceTexture to a TextureListener and draws incoming frames through
 * a RendererController. SurfaceStateListener turns SurfaceTextureHolder's create, change and
 * destroy callbacks into controller target and surface updates. It also posts messages 4, 5 and 6
 * to the main handler, where onMessage passes the SurfaceTexture to the listener. Setting a
 * listener makes the texture visible and clearing it hides it. Override sizes decouple the texture
 * size from the view size.
 */
package com.linecorp.opengl.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.os.Message;

import com.linecorp.opengl.GlRenderer;
import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.RenderTarget;
import com.linecorp.opengl.ScreenRenderTarget;
import com.linecorp.opengl.math.Matrix4;

public class TextureRenderer extends GlRenderer {

  protected TextureListener listener;

  public RenderTarget renderTarget;

  public final RendererController renderController;

  public final SurfaceTextureHolder surfaceManager;

  /**
   * Last transform returned by updateTexture. It is reused on frames where no new image arrived,
   * so the draw keeps the previous mapping.
   */
  private Matrix4 lastMatrix = Matrix4.IDENTITY;

  public TextureRenderer(ErrorListener listener) {
    
    super(listener);

    this.renderController = new RendererController(this);
    this.surfaceManager = new SurfaceTextureHolder(this, new SurfaceStateListener());
  }

  @Override
  public final void onSizeReady(int width, int height) throws Exception {
    this.renderTarget = new ScreenRenderTarget(width, height);

    GlRenderer view = this.surfaceManager.view;
    String extension = SurfaceTextureHolder.externalExtension;
    boolean supported = false;
    if (extension != null) {
      // the extension list is queried once and cached on the renderer
      if (view.extensions == null) {
        view.extensions = GLES10.glGetString(GLES10.GL_EXTENSIONS);
      }
      if (view.extensions != null) {
        supported = view.extensions.contains(extension);
      }
    }
    if (!supported) {
      throw new Exception("This device can not support GL_TEXETURE_EXTERNAL_OES.");
    } else {
      this.surfaceManager.setVisible(this.surfaceManager.visible);
      this.renderController.start();
    }
  }

  @Override
  public void onRelease() {

    this.renderController.stop();
    this.surfaceManager.releaseTexture();
    this.renderTarget.clearListeners();
  }

  @Override
  public final void onSizeChanged(int width, int height) {
    
    if (this.surfaceManager.isAvailable() && this.hasNoOverride()) {
      this.renderController.setSurface(null);
    }

    this.renderTarget.setSize(width, height);
    if (this.surfaceManager.isAvailable() && this.hasNoOverride()) {
      this.surfaceManager.resizeTexture(this.surfaceManager.getWidth(), this.surfaceManager.getHeight());
      this.renderController.setSurface(this.surfaceManager.surface);

      TextureRenderer.SurfaceMessage surfaceMessage = new TextureRenderer.SurfaceMessage(this.surfaceManager.surfaceTexture, width, height);
      Message message = this.getMainHandler().obtainMessage(5, surfaceMessage);
      this.getMainHandler().sendMessage(message);
    }
  }

  @Override
  public final void onMessage(Message msg) {
    
    super.onMessage(msg);
    switch(msg.what) {
    case 4: { // surface created
      if (this.listener != null) {
        TextureRenderer.SurfaceMessage surfaceMessage = (TextureRenderer.SurfaceMessage)msg.obj;
        this.listener.onSurfaceCreated(surfaceMessage.texture);
      }
      break;
    }
    case 5: { // surface size changed
      if (this.listener != null) {
        TextureRenderer.SurfaceMessage surfaceMessage = (TextureRenderer.SurfaceMessage)msg.obj;
        this.listener.onSurfaceSizeChanged(surfaceMessage.texture);
      }
      break;
    }
    case 6: { // surface destroyed; released here only when no listener handles it
      TextureRenderer.SurfaceMessage surfaceMessage = (TextureRenderer.SurfaceMessage)msg.obj;
      if (this.listener != null) {
        this.listener.onSurfaceDestroyed();
      } else {
        surfaceMessage.texture.release();
      }
      break;
    }
    default:
      break;
    }

  }

  @Override
  public boolean onDrawFrame(boolean forced) {
    if (!forced && (this.width > 1 || this.height > 1)) {
      Matrix4 matrix = this.surfaceManager.updateTexture();
      if (matrix == null) {
        matrix = this.lastMatrix;
      } else {
        this.lastMatrix = matrix;
      }

      return this.renderController.drawFrame(matrix);
    }

    GLES20.glClearColor(0f, 0f, 0f, 0f);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    return true;
  }

  protected void onSurfaceChanged(GlTexture surface) {
  }

  /**
   * Points the controller at the screen target when the texture is created. A subclass overriding
   * this hook replaces that step.
   */
  protected void onSurfaceAttached(GlTexture surface) {
    this.renderController.setTarget(this.renderTarget);
  }

  protected void onSurfaceDetached(GlTexture surface) {
    this.renderController.setTarget(null);
  }

  /**
   * The override and the texture resize it triggers are both applied on the render thread. Passing
   * null for both values returns the texture to the view size.
   */
  public synchronized void setOverrideSize(Integer width, Integer height) {

    this.runOnRenderThread(new Runnable() {
      @Override
      public final void run() {
        surfaceManager.overrideWidth = width;
        surfaceManager.overrideHeight = height;
        surfaceManager.resizeTexture(surfaceManager.getWidth(), surfaceManager.getHeight());
        requestRender();
      }
    });
  }

  /**
   * The listener field is set on the caller's thread, but visibility changes on the render thread.
   * A non-null listener creates the texture and null deletes it, each followed by a render
   * request.
   */
  public void setListener(TextureListener listener) {
    
    this.listener = listener;

    final boolean visible = listener != null;
    this.runOnRenderThread(new Runnable() {
      @Override
      public final void run() {
        surfaceManager.setVisible(visible);
        requestRender();
      }
    });
  }

  public interface TextureListener {
    void onSurfaceCreated(SurfaceTexture texture);

    boolean onSurfaceDestroyed();

    void onSurfaceSizeChanged(SurfaceTexture texture);
  }

  /**
   * onCreated binds the target before the surface, so the surface attaches to an initialised
   * renderer, and onDestroyed unbinds in reverse. onReleased only detaches the surface, leaving
   * onChanged to reattach it after the resize.
   */
  final class SurfaceStateListener implements SurfaceTextureHolder.SurfaceCallback {
    private SurfaceStateListener() {
      super();
    }

    @Override
    public final void onCreated(GlTexture surface, SurfaceTexture texture) {
      TextureRenderer.this.onSurfaceAttached(surface);
      TextureRenderer.this.renderController.setSurface(surface);

      TextureRenderer.SurfaceMessage surfaceMessage = new TextureRenderer.SurfaceMessage(texture, surface.width, surface.height);
      Message message = TextureRenderer.this.getMainHandler().obtainMessage(4, surfaceMessage);
      TextureRenderer.this.getMainHandler().sendMessage(message);
    }

    @Override
    public final void onReleased() {
      TextureRenderer.this.renderController.setSurface(null);
    }

    @Override
    public final void onChanged(GlTexture surface, SurfaceTexture texture) {
      TextureRenderer.this.onSurfaceChanged(surface);
      TextureRenderer.this.renderController.setSurface(surface);

      TextureRenderer.SurfaceMessage surfaceMessage = new TextureRenderer.SurfaceMessage(texture, surface.width, surface.height);
      Message message = TextureRenderer.this.getMainHandler().obtainMessage(5, surfaceMessage);
      TextureRenderer.this.getMainHandler().sendMessage(message);
    }

    @Override
    public final void onDestroyed(GlTexture surface, SurfaceTexture texture) {
      TextureRenderer.this.renderController.setSurface(null);
      TextureRenderer.this.onSurfaceDetached(surface);
      TextureRenderer.SurfaceMessage surfaceMessage = new TextureRenderer.SurfaceMessage(texture, surface.width, surface.height);
      Message message = TextureRenderer.this.getMainHandler().obtainMessage(6, surfaceMessage);
      TextureRenderer.this.getMainHandler().sendMessage(message);
    }
  }

  /**
   * width and height are recorded, but onMessage reads only texture.
   */
  final class SurfaceMessage {
    SurfaceTexture texture;
    int height;

    int width;

    public SurfaceMessage(SurfaceTexture texture, int width, int height) {
      super();
      this.texture = texture;
      this.width = width;
      this.height = height;
    }

  }

  protected final synchronized SurfaceTexture getSurfaceTexture() {
    return this.surfaceManager.surfaceTexture;
  }

  protected final synchronized GlTexture getSurface() {
    return this.surfaceManager.surface;
  }

  /**
   * True only when neither override dimension is set. A single override is enough to stop
   * onSizeChanged from resizing the texture.
   */
  private boolean hasNoOverride() {
    return this.surfaceManager.overrideWidth == null && this.surfaceManager.overrideHeight == null;
  }
}
