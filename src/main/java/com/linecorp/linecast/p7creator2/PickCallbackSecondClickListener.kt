/*
 * Click handler that runs the given callback and accepts a null view.
 */
package com.linecorp.linecast.p7creator2

import android.view.View

internal class PickCallbackSecondClickListener(private val callback: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback()
    }
}
