/*
 * A labeled runnable carrying the common cancel label, whose run does nothing.
 */
package com.linecorp.linecast.ui.dm

import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.live.R

class CancelAction : LabeledRunnable(R.string.common_cancel) {
    override fun run() {

    }
}
