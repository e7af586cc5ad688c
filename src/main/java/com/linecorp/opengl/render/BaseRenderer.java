/*
 * Defines the renderer lifecycle that subclasses implement: init, attach and detach a surface,
 * resize, draw and release. Callers use the on* hooks, which by default forward straight to those
 * abstract methods so subclasses can wrap them. It also routes Runnables to a GlRenderer view.
 * Until a view is attached they wait in a queue, and attach hands the backlog over. The view
 * reference is read and written under the instance lock, while the queue is a concurrent queue.
 */
package com.linecorp.opengl.render;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.linecorp.opengl.GlRenderer;
import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.RenderTarget;
import com.linecorp.opengl.math.Matrix4;

public abstract class BaseRenderer {

  public abstract void init(RenderTarget target, boolean externalTexture);

  public abstract void attachSurface(RenderTarget target, GlTexture surface);

  public abstract void detachSurface(RenderTarget target, GlTexture surface);

  public abstract void resize(RenderTarget target);

  public abstract void draw(RenderTarget target, Matrix4 texmatrix);

  public abstract void release();

  // runnables posted before a view was attached
  protected Queue<Runnable> pendingQueue;

  protected GlRenderer view;

  public BaseRenderer() {
    pendingQueue = new ConcurrentLinkedQueue<Runnable>();
  }

  public final synchronized GlRenderer getView() {
    return view;
  }

  /**
   * Reads the view under the lock but runs the runnable after leaving it, so the lock is never
   * held during the view call. With no view yet, the runnable waits in pendingQueue until attach
   * drains it.
   */
  public final void post(Runnable r) {
    GlRenderer v;
    synchronized (this) {
      v = view;
      if (v == null) {
        pendingQueue.add(r);
        return;
      }
    }
    v.runOnRenderThread(r);
  }

  /**
   * The view is published under the lock before draining. A post that saw a null view has
   * therefore already queued its runnable, and this loop picks it up.
   */
  protected void attach(GlRenderer view) {
    synchronized(this) {
      this.view = view;
    }

    while (true) {
      Runnable r = pendingQueue.poll();
      if (r == null) {
        break;
      }
      // Drained runnables go through post rather than runOnRenderThread, keeping them in
      // posted order.
      view.post(r);
    }
  }

  protected void onInit(RenderTarget target, boolean externalTexture) {
    init(target, externalTexture);
  }

  protected void onAttach(RenderTarget target, GlTexture surface) {
    attachSurface(target, surface);
  }

  protected void onResize(RenderTarget target) {
    resize(target);
  }

  protected void onDetach(RenderTarget target, GlTexture surface) {
    detachSurface(target, surface);
  }

  protected void onDraw(RenderTarget target, Matrix4 texmatrix) {
    draw(target, texmatrix);
  }

  protected void onRelease2() {
    release();
  }

  /**
   * Only drops the view reference. Runnables already handed to the view are left alone, and later
   * posts queue up again until the next attach.
   */
  protected synchronized void clearView() {
    view = null;
  }
}
