/*
 * A suspend function object that ignores the given scope and returns the result of
 * ApngJobHolder.runUntilCancelled for its stored holder.
 */
package com.linecorp.linecast.util.apnghelper

import com.linecorp.linecast.util.ApngJobHolder
import kotlinx.coroutines.CoroutineScope

internal class ReleaseSuspendLambdaAlt(private val holder: ApngJobHolder) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = ApngJobHolder.runUntilCancelled(holder)
}
