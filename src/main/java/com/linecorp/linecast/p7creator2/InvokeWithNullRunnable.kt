/*
 * Runnable that calls the wrapped nullable-bitmap callback with null when run.
 */
package com.linecorp.linecast.p7creator2

import android.graphics.Bitmap

internal class InvokeWithNullRunnable(private val function: (Bitmap?) -> Unit) : Runnable {
    override fun run() {
        function.invoke(null)
    }
}
