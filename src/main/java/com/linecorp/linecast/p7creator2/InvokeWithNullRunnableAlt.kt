/*
 * Runnable that calls the wrapped nullable-bitmap callback with null, like InvokeWithNullRunnable.
 */
package com.linecorp.linecast.p7creator2

import android.graphics.Bitmap

internal class InvokeWithNullRunnableAlt(private val function: (Bitmap?) -> Unit) : Runnable {
    override fun run() {
        function.invoke(null)
    }
}
