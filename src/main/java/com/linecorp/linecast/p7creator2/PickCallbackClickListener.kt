/*
 * Click handler that only runs the given callback and ignores the view.
 */
package com.linecorp.linecast.p7creator2

import android.view.View

internal class PickCallbackClickListener(private val callback: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback()
    }
}
