/*
 * The cancel button of the VIP-only gift popup: it only closes the popup.
 */
package com.linecorp.linecast.ui.dm

import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.live.R

internal class NotVipCancelAction : LabeledRunnable(R.string.common_cancel) {
    override fun run() {
    }
}
