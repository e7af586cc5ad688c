/*
 * When a delegate is set, the subclass draws into an off-screen FrameBuffer, and the delegate then
 * draws that buffer's texture onto the real target. With no delegate, every hook passes through
 * unchanged. Each hook runs the subclass against currentTarget() and replays the matching step on
 * the delegate against the display target. displayTarget, displaySurface and externalTexture are
 * kept so DelegateSwapTask can tear both sides down and rebuild them.
 */
package com.linecorp.opengl.render;

import com.linecorp.opengl.FrameBuffer;
import com.linecorp.opengl.GlRenderer;
import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.RenderTarget;
import com.linecorp.opengl.math.Matrix4;
import com.linecorp.opengl.math.Vector3;

public abstract class DelegatingRenderer extends BaseRenderer {

  /**
   * Chooses the texture matrix the delegate draws with: selectedColor when true, normalColor
   * otherwise.
   */
  public boolean selected = false;

  BaseRenderer delegate;

  // off-screen target this renderer draws into while a delegate is set
  private FrameBuffer sizeHolder;

  GlTexture displaySurface;

  RenderTarget displayTarget;

  boolean externalTexture;

  // texture matrices handed to the delegate when drawing the off-screen result
  private static final Matrix4 normalColor = new Matrix4();
  private static final Matrix4 selectedColor = new Matrix4();

  static {
    // selectedColor combines an X-axis plane reflection with normalColor's Y-axis one.
    normalColor.setPlaneReflection(Vector3.UNIT_Y, new Vector3(0, 0.5f, 0));
    selectedColor.setPlaneReflection(Vector3.UNIT_X, new Vector3(0.5f, 0, 0));
    selectedColor.multiply(normalColor);
  }

  @Override
  protected final void attach(GlRenderer view) {
    super.attach(view);
    if (delegate != null) {
      delegate.attach(view);
    }
  }

  /**
   * Once sizeHolder exists the subclass renders into it; before that it renders straight into the
   * display target.
   */
  private RenderTarget currentTarget() {
    return sizeHolder != null ? sizeHolder : displayTarget;
  }

  @Override
  protected final void onInit(RenderTarget target, boolean externalTexture) {
    this.displayTarget = target;
    this.externalTexture = externalTexture;
    if (delegate != null) {
      sizeHolder = new FrameBuffer(target.getWidth(), target.getHeight());
    }
    super.onInit(currentTarget(), externalTexture);
    if (delegate != null) {
      delegate.onInit(target, false);
      delegate.onAttach(target, sizeHolder.texture);
    }
  }

  @Override
  protected final void onAttach(RenderTarget target, GlTexture surface) {
    this.displaySurface = surface;
    super.onAttach(currentTarget(), surface);
  }
  

  @Override
  protected final void onResize(RenderTarget target) {
    if (delegate != null) {
      delegate.onDetach(target, sizeHolder.texture);
      sizeHolder.setSize(target.getWidth(), target.getHeight());
    }
    super.onResize(currentTarget());
    if (delegate != null) {
      delegate.onResize(target);
      delegate.onAttach(target, sizeHolder.texture);
    }
  }

  @Override
  protected final void onDetach(RenderTarget target, GlTexture surface) {
    super.onDetach(currentTarget(), surface);
    this.displaySurface = null;
  }

  @Override
  protected final void onDraw(RenderTarget target, Matrix4 texmatrix) {
    super.onDraw(currentTarget(), texmatrix);
    if (delegate != null) {
      delegate.onDraw(target, selected ? selectedColor : normalColor);
    }
  }

  @Override
  protected final void onRelease2() {
    if (delegate != null) {
      delegate.onDetach(displayTarget, sizeHolder.texture);
      delegate.onRelease2();
      sizeHolder.clearListeners();
    }
    super.onRelease2();
    this.displayTarget = null;
  }

  @Override
  protected final void clearView() {
    if (delegate != null) {
      delegate.clearView();
    }
    super.clearView();
  }
}
