/*
 * Completes the deferred with the success value, or exceptionally with the error, using
 * UnknownError when that error is null.
 */
package com.linecorp.linecast.apiservice

import kotlinx.coroutines.CompletableDeferred
import rx.SingleSubscriber

internal class OneArgAwaitObserver<R>(private val deferred: CompletableDeferred<R>) : SingleSubscriber<R>() {
    override fun onSuccess(o: R) {
        deferred.complete(o)
    }

    override fun onError(e: Throwable?) {
        deferred.completeExceptionally(e ?: UnknownError())
    }
}
