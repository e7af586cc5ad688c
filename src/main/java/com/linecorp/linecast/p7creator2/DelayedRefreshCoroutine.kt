/*
 * Suspend function object that waits 100 ms, then resumes streaming on the activity.
 */
package com.linecorp.linecast.p7creator2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class DelayedRefreshCoroutine(
    private val activity: BroadCastingMainActivity2
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(100L)
        // Switches to the main dispatcher so the activity call runs on the UI thread, whatever
        // dispatcher invoked this.
        withContext(Dispatchers.Main) { activity.resumeStreaming() }
    }
}
