/*
 * Click listener that ignores the clicked view and runs the action.
 */
package com.linecorp.linecast.p7creator

import android.view.View

internal class PickActionClickListener(private val action: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        action()
    }
}
