/*
 * Implements PlaybackController by forwarding each call to fields or methods of the wrapped
 * session. The constructor creates one ListenerAdapter and registers it in session.d, so the
 * session's events reach whichever PlaybackListener is later given to setListener. start builds a
 * d_2 thread from the session and starts it.
 */
package com.linecorp.a.b.a.impl;

import com.b.a.a.aj;
import com.b.a.a.al;
import com.b.a.a.aq;
import com.b.a.a.au;
import com.b.a.a.d_2;
import com.b.a.a.m;
import com.b.a.a.r;
import com.b.a.a.s;
import com.linecorp.playback.PlaybackController;
import com.linecorp.playback.PlaybackListener;

import java.util.ArrayList;

public final class PlaybackControllerImpl implements PlaybackController {
  private al session;
  private ListenerAdapter sink;
  public PlaybackControllerImpl(al session) {
    this.session = session;
    sink = new ListenerAdapter();
    ListenerAdapter sink = this.sink;
    r listeners = session.d;
    // Register the adapter with the session's listener list.
    if (sink != null) {
      // The add and setting listeners.b happen under the same lock, so anyone holding that lock
      // sees both changes together.
      synchronized (listeners.a) {
        listeners.a.add(sink);
        listeners.b = true;
      }
    }
  }

  @Override
  public final void setListener(PlaybackListener listener) {
    // The same adapter stays registered; only its target changes, and passing null makes it drop
    // every event.
    sink.delegate = listener;
  }

  @Override
  public final void addHeader(String key, String value) {
    m headers = session.c;
    // A null or empty key is ignored, a null value is stored as an empty string, and a repeated
    // key is appended, not replaced.
    if (key != null && key.length() != 0) {
      if (value == null) {
        value = "";
      }
      synchronized (headers) {
        // The list is created lazily under the headers lock, so two concurrent first calls cannot
        // each create a list.
        if (headers.j == null) {
          headers.j = new ArrayList<>();
        }
        headers.j.add(new String[]{key, value});
      }
    }
  }

  @Override
  public final void start() {
    al engine = session;
    Thread thread = new d_2(engine);
    r listeners = engine.d;
    if (listeners != null) {
      int threadType = aj.c;
      // listeners.f() runs on the caller's thread before the new thread starts, and is skipped
      // when session.d is null.
      listeners.f();
    }
    thread.start();
  }

  @Override
  public final void release() {
    session.b();
  }

  @Override
  public final boolean isPrepared() {
    return session.a(au.c);
  }

  @Override
  public final void seekTo(long millis) {
    session.e.a(millis);
  }

  @Override
  public final void setSource(String url) {
    aq frame = new aq();
    frame.a = true;
    frame.e = 1;
    // A null or empty url passes null to frame.a instead of calling s.a.
    session.a(url != null && url.length() != 0 ? frame.a(s.a(url)) : frame.a(null));
  }
}
