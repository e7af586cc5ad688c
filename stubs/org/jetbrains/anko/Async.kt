/* Stand-in for Anko's runOnUiThread (org.jetbrains.anko:anko-commons), which no registry serves: runs the block at once on the main thread, else posts it there. */
@file:JvmName("AsyncKt")
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

private val mainHandler = Handler(Looper.getMainLooper())

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() === Looper.myLooper()) f() else mainHandler.post { f() }
}
