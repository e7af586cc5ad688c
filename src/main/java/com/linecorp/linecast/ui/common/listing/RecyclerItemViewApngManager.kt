package com.linecorp.linecast.ui.common.listing

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.d.a.b_2
import com.linecorp.linecast.util.WeakReferenceListUtils
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ay
import kotlinx.coroutines.cj
import kotlinx.coroutines.t

// Starts or stops the registered animations following the lifecycle.
class RecyclerItemViewApngManager(private val lifecycle: Lifecycle) : LifecycleEventObserver, CoroutineScope {

  /**
   * Cancelled on ON_DESTROY, ending all coroutines launched in this scope.
   */
  val scope: t = cj.a()

  override val coroutineContext: CoroutineContext = ay.b() + scope

  private val viewRefs: MutableList<WeakReference<b_2>> = ArrayList()

  init {
    lifecycle.addObserver(this)
  }

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    when (event) {
      Lifecycle.Event.ON_START -> {
        // The lock guards the list because register and unregister may run on other threads;
        // cleared references are pruned before iterating.
        synchronized(viewRefs) {
          WeakReferenceListUtils.removeClearedReferences<b_2>(viewRefs)
          for (ref in viewRefs) {
            ref.get()?.f()
          }
        }
      }
      Lifecycle.Event.ON_STOP -> {
        synchronized(viewRefs) {
          WeakReferenceListUtils.removeClearedReferences<b_2>(viewRefs)
          for (ref in viewRefs) {
            ref.get()?.g()
          }
        }
      }
      Lifecycle.Event.ON_DESTROY -> {
        scope.j()
      }
      else -> {}
    }
  }

  /**
   * A newly registered view is immediately put into the state matching the lifecycle: f() when at
   * least STARTED, otherwise g().
   */
  fun register(v: b_2) {
    synchronized(viewRefs) {
      WeakReferenceListUtils.addReferenceIfAbsent<b_2>(viewRefs, v)
    }
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
      v.f()
    } else {
      v.g()
    }
  }

  fun unregister(v: b_2) {
    synchronized(viewRefs) {
      WeakReferenceListUtils.removeReference<b_2>(viewRefs, v)
    }
  }

  /**
   * Only drops references whose views were collected; live views stay registered.
   */
  fun clearViews() {
    synchronized(viewRefs) {
      WeakReferenceListUtils.removeClearedReferences<b_2>(viewRefs)
    }
  }
}
