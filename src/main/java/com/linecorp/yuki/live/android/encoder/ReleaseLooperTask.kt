/*
 * Runnable that quits the given handler's looper and ignores anything it throws.
 */
package com.linecorp.yuki.live.android.encoder

import android.os.Handler

internal class ReleaseLooperTask(private val handler: Handler) : Runnable {

    override fun run() {
        try {
            handler.looper.quit()
        } catch (t: Throwable) {
            // Ignore
        }

    }
}
