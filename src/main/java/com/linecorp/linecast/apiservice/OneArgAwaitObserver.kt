package com.linecorp.linecast.apiservice

import kotlinx.coroutines.CompletableDeferred
import rx.g_2

internal class OneArgAwaitObserver<R>(private val deferred: CompletableDeferred<R>) : g_2<R>() {
    override fun b(o: R) {
        deferred.complete(o)
    }

    override fun b(e: Throwable?) {
        // A null error is replaced by UnknownError so the awaiting caller still resumes with an
        // exception.
        deferred.completeExceptionally(e ?: UnknownError())
    }
}
