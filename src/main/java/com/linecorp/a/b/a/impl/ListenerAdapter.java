/*
 * Bridges the session's as callback interface to one PlaybackListener. Every callback forwards
 * only while delegate is non-null, so events that arrive before setListener, or after it is set to
 * null, are dropped. An exception thrown by the listener propagates to the caller, since each
 * method declares throws Exception.
 */
package com.linecorp.a.b.a.impl;

import com.b.a.a.an;
import com.b.a.a.aq;
import com.b.a.a.as;
import com.linecorp.playback.PlaybackListener;

public final class ListenerAdapter implements as {
  /**
   * Written directly by PlaybackControllerImpl.setListener; null until then.
   */
  PlaybackListener delegate;

  @Override
  public final void a() throws Exception {
    if (delegate != null) {
      delegate.onStart();
    }
  }

  @Override
  public final void a(an event) throws Exception {
    if (delegate != null) {
      delegate.onError(event);
    }
  }

  @Override
  public final void b() throws Exception {
    if (delegate != null) {
      delegate.onStop();
    }
  }

  @Override
  public final void c() throws Exception {
    if (delegate != null) {
      delegate.onFinish();
    }
  }

  @Override
  public final void a(String message) throws Exception {
    if (delegate == null) {
      return;
    }

    delegate.onMessage(message);
  }

  @Override
  public final void a(aq options) throws Exception {
    if (delegate == null) {
      return;
    }

    // b() is checked first, so when both b() and e() are true only onComplete fires; when neither
    // is, nothing is reported.
    if (options.b()) {
      delegate.onComplete();
    } else if (options.e()) {
      delegate.onPause();
    }
  }

  @Override
  public final void a(Throwable cause) throws Exception {
    if (delegate != null) {
      delegate.onThrowable(cause);
    }
  }

  /**
   * b, c, d and e all map to onWarning, so the listener cannot tell these four sources apart.
   */
  @Override
  public final void b(an event) throws Exception {
    if (delegate != null) {
      delegate.onWarning(event);
    }
  }

  @Override
  public final void c(an event) throws Exception {
    if (delegate != null) {
      delegate.onWarning(event);
    }
  }

  @Override
  public final void d(an event) throws Exception {
    if (delegate != null) {
      delegate.onWarning(event);
    }
  }

  @Override
  public final void e(an event) throws Exception {
    if (delegate != null) {
      delegate.onWarning(event);
    }
  }

  @Override
  public final void f(an event) throws Exception {
    if (delegate != null) {
      delegate.onRecoverableError(event);
    }
  }

  @Override
  public final void g(an event) throws Exception {
    if (delegate != null) {
      // The cast always succeeds: the same event type is passed to onError(Exception) above, so it
      // is an Exception.
      delegate.onThrowable((Throwable) event);
    }
  }
}
