/*
 * Follows the process-wide lifecycle from construction and tracks whether the app is in the
 * background. On each process start it connects the player connection pool, and on each stop it
 * disconnects the pool and stops ApngHelper. After that, in both cases, it notifies registered
 * listeners in the order they were added.
 */
package com.linecorp.linecast.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.yuki.PlayerConnectionPoolManager

class ProcessLifecycleUtils : LifecycleObserver {
    interface AppStateListener {
        fun onForeground()
        fun onBackground()
    }

    init {
        val lifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get()
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * Duplicates are allowed: a listener added twice is notified twice, and removeListener removes
     * one occurrence.
     */
    private val listeners = mutableListOf<AppStateListener>()

    var isInBackground: Boolean = false

    fun addListener(listener: AppStateListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AppStateListener) {
        listeners.remove(listener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStart() {
        isInBackground = false
        Logger.logMessage("Process state : foreground")
        // The pool is connected before any listener hears onForeground.
        PlayerConnectionPoolManager.connect3(null)
        for (listener in listeners) {
            listener.onForeground()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStop() {
        isInBackground = true
        Logger.logMessage("Process state : background")
        // The disconnect and ApngHelper.stop complete before listeners hear onBackground.
        PlayerConnectionPoolManager.disconnect3()
        ApngHelper.stop()
        for (listener in listeners) {
            listener.onBackground()
        }
    }
}
