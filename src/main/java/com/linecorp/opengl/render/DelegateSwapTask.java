/*
 * Replaces a DelegatingRenderer's delegate in a fixed order. It detaches the surface, releases the
 * owner, unhooks the old delegate's view, installs the new delegate, then re-inits and reattaches
 * with the saved target and surface and requests a frame.
 */
package com.linecorp.opengl.render;

import com.linecorp.opengl.GlRenderer;
import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.RenderTarget;

// Swaps the delegate of a DelegatingRenderer, tearing down and rebuilding its GL state.
public final class DelegateSwapTask implements Runnable {
  final DelegatingRenderer owner;
  final BaseRenderer delegate;

  public DelegateSwapTask(DelegatingRenderer owner, BaseRenderer delegate) {
    this.owner = owner;
    this.delegate = delegate;
  }

  @Override
  public final void run() {
    RenderTarget target = owner.displayTarget;
    GlTexture surface = owner.displaySurface;
    if (surface != null) {
      owner.onDetach(target, surface);
    }

    if (target != null) {
      owner.onRelease2();
    }

    if (owner.delegate != null) {
      owner.delegate.clearView();
    }

    owner.delegate = this.delegate;
    if (owner.delegate == null) {
      return;
    }

    owner.delegate.attach(owner.view);
    if (target != null) {
      owner.onInit(target, owner.externalTexture);
    }

    if (surface != null) {
      owner.onAttach(target, surface);
    }

    GlRenderer view = owner.getView();
    if (view != null) {
      view.requestRender();
    }
  }
}
