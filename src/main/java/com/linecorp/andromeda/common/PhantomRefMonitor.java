/*
 * Runs a task after a registered object becomes phantom reachable. register pairs a
 * PhantomReference on the shared queue with its task in taskMap. The single daemon MonitorThread
 * starts when getInstance first creates the instance, blocks on the queue, removes the matching
 * task, runs it and clears the reference.
 */
package com.linecorp.andromeda.common;

import androidx.annotation.NonNull;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PhantomRefMonitor {
  static class SingletonHolder {
    private static final PhantomRefMonitor INSTANCE = new PhantomRefMonitor();

    private SingletonHolder() {}
  }

  public static PhantomRefMonitor getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private static final String TAG = "AndromedaCommon";

  private final ReferenceQueue<Object> queue = new ReferenceQueue<>();
  /**
   * Holding each reference here keeps it strongly reachable until it is handled, which the
   * collector needs in order to enqueue it; a task that holds its target strongly keeps that
   * target from being collected.
   */
  private final Map<Reference, Runnable> taskMap = Collections.synchronizedMap(new HashMap<Reference, Runnable>());
  private final MonitorThread monitorThread = new MonitorThread();

  private PhantomRefMonitor() {
    monitorThread.start();
  }

  @Override
  protected final void finalize() throws Throwable {
    super.finalize();
    monitorThread.interrupt();
  }

  public final void register(@NonNull Object target, @NonNull Runnable task) {
    // Registering one target twice creates two references, and both tasks run.
    PhantomReference<Object> phantomReference = new PhantomReference<>(target, queue);
    taskMap.put(phantomReference, task);
  }

  class MonitorThread extends Thread {
    private static final String NAME_PREFIX = "APRMThread";

    MonitorThread() {
      setName(NAME_PREFIX + "-" + getId());
      setDaemon(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
      try {
        AndromedaLog.debug(TAG, "PhantomRef monitor started");
        while (true) {
          if (isInterrupted()) {
            break;
          }
          // Blocks until a reference is enqueued; an interrupt ends the wait with
          // InterruptedException and leaves the loop.
          Reference reference = queue.remove();
          if (reference == null) {
            continue;
          }
          handleReference(reference);
        }
      } catch (InterruptedException interruptedException) {
        // Finish signal, no need stacktrace.
      } finally {
        AndromedaLog.debug(TAG, "PhantomRef monitor is finishing");
        Reference reference;
        // Drains references already queued, so their tasks still run while the thread finishes.
        while ((reference = queue.poll()) != null) {
          handleReference(reference);
        }
        AndromedaLog.debug(TAG, "PhantomRef monitor is finished");
      }
    }

    @SuppressWarnings("unchecked")
    private void handleReference(@NonNull Reference reference) {
      // Any Throwable from a task is swallowed, so one failing task cannot stop the monitor; the
      // log line prints null when no task matched.
      try {
        Runnable task = taskMap.remove(reference);
        if (task != null) {
          task.run();
        }
        AndromedaLog.debug(TAG, "PhantomRef monitor found reference and executed task - " + task);
      } catch (Throwable ignored) {
      } finally {
        reference.clear();
      }
    }
  }
}
