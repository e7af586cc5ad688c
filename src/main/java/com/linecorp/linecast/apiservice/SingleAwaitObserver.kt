/*
 * Used by awaitRequest: completes the deferred with the success value, or exceptionally with the
 * error, falling back to UnknownError when that error is null.
 */
package com.linecorp.linecast.apiservice

import kotlinx.coroutines.CompletableDeferred
import rx.SingleSubscriber

internal class SingleAwaitObserver<R>(private val deferred: CompletableDeferred<R>) : SingleSubscriber<R>() {
    override fun onSuccess(o: R) {
        deferred.complete(o)
    }

    override fun onError(e: Throwable?) {
        deferred.completeExceptionally(e ?: UnknownError())
    }
}
