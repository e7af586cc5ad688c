/*
 * Packages a callback with a bitmap into a Runnable that later passes it.
 */
package com.linecorp.linecast.p7creator2

import android.graphics.Bitmap

internal class InvokeWithBitmapRunnable(private val function: (Bitmap) -> Unit, private val bitmap: Bitmap) : Runnable {
    override fun run() {
        function.invoke(bitmap)
    }
}
