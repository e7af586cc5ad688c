/*
 * Lets one coroutine wait until some other code calls cancel. cancel cancels the tracked job and
 * marks the holder, so any later wait ends at once.
 */
package com.linecorp.linecast.util

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

class ApngJobHolder {
    var job: Deferred<Unit>? = null
    var cancelled: Boolean = false

    fun cancel() {
        job?.cancel()
        job = null
        cancelled = true
    }

    companion object {
        // Suspends until cancel() is called on the holder; returns false once cancelled.
        @JvmStatic
        suspend fun runUntilCancelled(holder: ApngJobHolder): Boolean = coroutineScope {
            try {
                if (holder.cancelled) {
                    return@coroutineScope false
                }
                // Each call replaces job, so cancel reaches only the most recent wait.
                holder.job = async {
                    delay(Long.MAX_VALUE)
                }
                holder.job?.await()
                true
            } catch (c: CancellationException) {
                false
            }
        }
    }

}
