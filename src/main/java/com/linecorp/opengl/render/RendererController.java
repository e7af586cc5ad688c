/*
 * Binds one BaseRenderer to a render target and a surface texture on behalf of a GlRenderer. It
 * drives the renderer's hooks in a fixed order: attach the view, init on the target, attach the
 * surface, then listen for target size changes. Before start, and after stop, setRenderer,
 * setTarget and setSurface only record pending values, which start applies. stop keeps the
 * renderer as pending but forgets the target and surface.
 */
package com.linecorp.opengl.render;

import com.linecorp.opengl.GlRenderer;
import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.RenderTarget;
import com.linecorp.opengl.math.Matrix4;

public final class RendererController {
  /**
   * Forwards target size changes to the current renderer's onResize. It is registered only while a
   * renderer and a target are both bound.
   */
  final class SizeListener implements RenderTarget.SizeListener {
    private SizeListener() {
      super();
    }

    @Override
    public final void onSizeChanged(RenderTarget target, int width, int height) {
      if (renderer != null) {
        renderer.onResize(target);
      }
    }
  }

  BaseRenderer renderer;

  private GlTexture targetSurface;

  private RenderTarget target;

  private final GlRenderer view;

  private final boolean externalTexture;

  /**
   * True between start and stop. While false, the setters only store pending values.
   */
  private boolean attached;

  // values remembered while not started
  private BaseRenderer pendingRenderer;

  private GlTexture pendingSurface;

  private RenderTarget pendingTarget;

  private SizeListener sizeListener = new SizeListener();

  public RendererController(GlRenderer view) {
    super();
    this.view = view;
    externalTexture = true;
  }

  /**
   * Each step needs the previous one. With no renderer nothing is bound, and with no target the
   * renderer only gets the view. The surface is attached only after init. Fields are stored even
   * when the renderer is null.
   */
  private void attachAll(BaseRenderer renderer, RenderTarget target, GlTexture surface) {
    this.renderer = renderer;
    this.targetSurface = surface;
    this.target = target;
    if (this.renderer == null) {
      return;
    }

    this.renderer.attach(this.view);
    if (this.target == null) {
      return;
    }

    this.renderer.onInit(this.target, this.externalTexture);
    if (this.targetSurface != null) {
      this.renderer.onAttach(target, surface);
    }

    target.addListener(this.sizeListener);
  }

  /**
   * Undoes attachAll in reverse: remove the listener, detach the surface, release the renderer,
   * then clear its view. Fields are reset even when no renderer was set.
   */
  private void detachRenderer() {
    if (renderer != null) {
      if (target != null) {
        target.removeListener(this.sizeListener);
        if (targetSurface != null) {
          renderer.onDetach(target, targetSurface);
        }
        renderer.onRelease2();
      }
      renderer.clearView();
    }
    renderer = null;
    targetSurface = null;
    target = null;
  }

  /**
   * Returns false when there is no renderer or no target. A missing surface still lets the
   * renderer draw.
   */
  public final boolean drawFrame(Matrix4 texmatrix) {
    if (renderer == null) {
      return false;
    }
    if (target == null) {
      return false;
    }
    renderer.onDraw(target, texmatrix);
    return true;
  }

  /**
   * The current target and surface carry over: the old renderer is fully torn down and the new one
   * rebuilt on them.
   */
  public final void setRenderer(BaseRenderer renderer) {
    if (!attached) {
      pendingRenderer = renderer;
      return;
    }

    GlTexture targetSurface = this.targetSurface;
    RenderTarget target = this.target;
    detachRenderer();
    attachAll(renderer, target, targetSurface);
  }

  /**
   * With a renderer, it is released from the old target and re-initialised on the new one,
   * reattaching the same surface. A null target leaves it released. Without a renderer, only the
   * field changes.
   */
  public final void setTarget(RenderTarget target) {

    if (!attached) {
      pendingTarget = target;
      return;
    }

    if (renderer != null) {
      if (this.target != null) {
        this.target.removeListener(this.sizeListener);
        if (this.targetSurface != null) {
          renderer.onDetach(this.target, this.targetSurface);
        }

        renderer.onRelease2();
      }
      if (target != null) {
        renderer.onInit(target, externalTexture);

        if (this.targetSurface != null) {
          renderer.onAttach(target, this.targetSurface);
        }
        target.addListener(this.sizeListener);
      }
    }
    this.target = target;
  }

  /**
   * The surface is swapped on the renderer only when a renderer and a target are both set.
   * Otherwise it is just remembered and attached at the next init.
   */
  public final void setSurface(GlTexture surface) {
    if (!attached) {
      pendingSurface = surface;
      return;
    }

    if (renderer != null && target != null) {
      if (targetSurface != null) {
        renderer.onDetach(target, targetSurface);
      }

      if (surface != null) {
        renderer.onAttach(target, surface);
      }
    }
    targetSurface = surface;

  }

  public final void start() {
    attached = true;
    attachAll(pendingRenderer, pendingTarget, pendingSurface);
  }

  public final void stop() {

    BaseRenderer renderer = this.renderer;
    detachRenderer();
    // Keeping the renderer as pending lets start rebind it. Target and surface are dropped and
    // must be set again after the next start.
    pendingRenderer = renderer;
    pendingTarget = null;
    pendingSurface = null;
    attached = false;
  }
}
