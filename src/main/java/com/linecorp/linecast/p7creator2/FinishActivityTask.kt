/*
 * Runnable that sets RESULT_OK before finishing, so whoever started the activity receives that
 * result.
 */
package com.linecorp.linecast.p7creator2

import android.app.Activity

class FinishActivityTask internal constructor(private val activity: BroadCastingMainActivity2) : Runnable {
    override fun run() {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
