package com.linecorp.linecast.apiservice

import kotlinx.coroutines.CompletableDeferred
import rx.g_2

/**
 * A deferred completes only once, so a repeated callback after the first has no effect.
 */
internal class SingleAwaitObserver<R>(private val deferred: CompletableDeferred<R>) : g_2<R>() {
    override fun b(o: R) {
        deferred.complete(o)
    }

    override fun b(e: Throwable?) {
        // A null error still fails the await, with UnknownError standing in, so the caller never
        // hangs on it.
        deferred.completeExceptionally(e ?: UnknownError())
    }
}
