/*
 * When resume finds the stream already finished, this Runnable logs it and stops the stream
 * through the callback's activity.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.logging.Logger

internal class StreamFinishedRunnable(private val callback: StreamStatusCallback) : Runnable {

    override fun run() {
        Logger.log("BroadCastingMainActivity", "resumeStream: stream already finished")
        callback.activity.stopStream(false)
    }
}
