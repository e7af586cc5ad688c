/*
 * A suspend function object that ignores its scope and returns ApngJobHolder.runUntilCancelled for
 * the holder it was built with.
 */
package com.linecorp.linecast.util.apnghelper

import com.linecorp.linecast.util.ApngJobHolder
import kotlinx.coroutines.CoroutineScope

internal class ReleaseSuspendLambda(private val holder: ApngJobHolder) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = ApngJobHolder.runUntilCancelled(holder)
}
