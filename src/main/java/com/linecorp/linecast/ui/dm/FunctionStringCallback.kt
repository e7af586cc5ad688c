/*
 * Adapts a Kotlin lambda to CallbackTask.StringCallback, passing each result string straight to
 * it.
 */
package com.linecorp.linecast.ui.dm

import com.linecorp.linecast.messageboard.task.CallbackTask

internal class FunctionStringCallback(private val onMessage: (String) -> Unit) :
    CallbackTask.StringCallback {
    override fun onResult(state: String) {
        onMessage.invoke(state)
    }
}
