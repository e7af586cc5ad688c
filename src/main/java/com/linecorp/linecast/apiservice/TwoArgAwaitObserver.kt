package com.linecorp.linecast.apiservice

import kotlinx.coroutines.CompletableDeferred
import rx.g_2

internal class TwoArgAwaitObserver<R>(private val deferred: CompletableDeferred<R>) : g_2<R>() {
    override fun b(o: R) {
        deferred.complete(o)
    }

    override fun b(e: Throwable?) {
        // Null errors become UnknownError; completeExceptionally needs a non-null cause.
        deferred.completeExceptionally(e ?: UnknownError())
    }
}
