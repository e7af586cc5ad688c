/*
 * A labeled dialog button whose run calls its own optional onContinue runnable whenever that
 * runnable is set.
 */
package com.linecorp.linecast.p7creator.pk

import androidx.fragment.app.FragmentActivity
import com.linecorp.linecast.ui.common.LabeledRunnable

class PkContinueAction(private val activity: FragmentActivity, label: String) : LabeledRunnable(label) {
    private val onContinue: Runnable? = null
    override fun run() {
        onContinue?.run()
    }
}
