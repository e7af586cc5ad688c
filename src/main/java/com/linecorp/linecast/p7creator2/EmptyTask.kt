/*
 * Labeled runnable whose run does nothing, for places that require a task.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.ui.common.LabeledRunnable

class EmptyTask(private val name: String?,label: String) : LabeledRunnable(label) {
    override fun run() {}
}
