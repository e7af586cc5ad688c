/*
 * LabeledRunnable that holds a label and an AtomicReference, and does nothing when run.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.ui.common.LabeledRunnable
import java.util.concurrent.atomic.AtomicReference

class NoOpTask internal constructor(private val ref: AtomicReference<*>, label: String) : LabeledRunnable(label) {
    override fun run() {
        // NOP
    }
}
