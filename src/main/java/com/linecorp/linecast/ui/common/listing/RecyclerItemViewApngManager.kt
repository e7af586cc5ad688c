/*
 * Holds weak references to APNG drawables in list rows, and ON_START or ON_STOP runs start or stop
 * on every live one. Cleared references are pruned first on each of these events. register puts a
 * new drawable in the current state at once. All list access is synchronized on viewRefs, but
 * register's start or stop runs outside the lock. The coroutine scope runs on the main dispatcher
 * and is cancelled on ON_DESTROY.
 */
package com.linecorp.linecast.ui.common.listing

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.apng.core.ApngDrawable
import com.linecorp.linecast.util.WeakReferenceListUtils
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// Starts or stops the registered animations following the lifecycle.
class RecyclerItemViewApngManager(private val lifecycle: Lifecycle) : LifecycleEventObserver, CoroutineScope {

  val scope: CompletableJob = SupervisorJob()

  override val coroutineContext: CoroutineContext = Dispatchers.Main + scope

  /**
   * Weak references let drawables of discarded rows be collected without unregister.
   */
  private val viewRefs: MutableList<WeakReference<ApngDrawable>> = ArrayList()

  init {
    lifecycle.addObserver(this)
  }

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    when (event) {
      Lifecycle.Event.ON_START -> {
        synchronized(viewRefs) {
          WeakReferenceListUtils.removeClearedReferences<ApngDrawable>(viewRefs)
          for (ref in viewRefs) {
            ref.get()?.start()
          }
        }
      }
      Lifecycle.Event.ON_STOP -> {
        synchronized(viewRefs) {
          WeakReferenceListUtils.removeClearedReferences<ApngDrawable>(viewRefs)
          for (ref in viewRefs) {
            ref.get()?.stop()
          }
        }
      }
      Lifecycle.Event.ON_DESTROY -> {
        // Cancels coroutines launched in this scope; the observer stays attached to the lifecycle.
        scope.cancel()
      }
      else -> {}
    }
  }

  /**
   * A newly registered view is immediately put into the state matching the lifecycle: start() when at
   * least STARTED, otherwise stop().
   */
  fun register(v: ApngDrawable) {
    synchronized(viewRefs) {
      WeakReferenceListUtils.addReferenceIfAbsent<ApngDrawable>(viewRefs, v)
    }
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
      v.start()
    } else {
      v.stop()
    }
  }

  fun unregister(v: ApngDrawable) {
    synchronized(viewRefs) {
      WeakReferenceListUtils.removeReference<ApngDrawable>(viewRefs, v)
    }
  }

  /**
   * Only prunes references whose drawables were collected; live drawables stay registered.
   */
  fun clearViews() {
    synchronized(viewRefs) {
      WeakReferenceListUtils.removeClearedReferences<ApngDrawable>(viewRefs)
    }
  }
}
