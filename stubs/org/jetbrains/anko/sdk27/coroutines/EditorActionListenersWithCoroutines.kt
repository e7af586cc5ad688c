/* Stand-in for Anko's coroutine editor-action listener (org.jetbrains.anko:anko-sdk27-coroutines), which no registry serves: each editor action launches the handler as a coroutine, on the main thread by default, and reports returnValue as handled or not. */
@file:JvmName("Sdk27CoroutinesEditorActionListenersKt")
package org.jetbrains.anko.sdk27.coroutines

import android.view.KeyEvent
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun TextView.onEditorAction(
    context: CoroutineContext = Dispatchers.Main,
    returnValue: Boolean = false,
    handler: suspend CoroutineScope.(v: TextView?, actionId: Int, event: KeyEvent?) -> Unit
) {
    setOnEditorActionListener { v, actionId, event ->
        GlobalScope.launch(context) { handler(v, actionId, event) }
        returnValue
    }
}
