/*
 * Turns the callback-based request methods into suspend functions. Each variant creates a
 * CompletableDeferred and calls the caller's block with any forwarded arguments and an observer
 * that completes it. It then waits on await until the callback fires, and a failed request resumes
 * the caller by throwing the observer's error.
 */
package com.linecorp.linecast.apiservice

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import rx.SingleSubscriber

/**
 * Suspends until the callback-style request started by the given block delivers a result or an error.
 */
object RxAwait {

    @JvmStatic
    suspend fun <R> awaitRequest(block: (SingleSubscriber<R>) -> Unit): R {
        return coroutineScope {
            val deferred = CompletableDeferred<R>()
            // The block must end by calling onSuccess or onError on this observer; if it never
            // does, await stays suspended until the coroutine is cancelled.
            block(SingleAwaitObserver(deferred))
            deferred.await()
        }
    }

    @JvmStatic
    suspend fun <T, R> awaitRequestWithArg(block: (T, SingleSubscriber<R>) -> Unit, arg: T): R {
        return coroutineScope {
            val deferred = CompletableDeferred<R>()
            // For example, awaitRequestWithArg(DirectMessageRequests::getSetting, id) passes id as
            // arg and returns the ResultContainer<DirectMessageSettingContainer> once the callback
            // arrives.
            block(arg, OneArgAwaitObserver(deferred))
            deferred.await()
        }
    }

    @JvmStatic
    suspend fun <T1, T2, R> awaitRequestWithArgs(block: (T1, T2, SingleSubscriber<R>) -> Unit,
                                                 arg1: T1,
                                                 arg2: T2): R {
        return coroutineScope {
            val deferred = CompletableDeferred<R>()
            block(arg1, arg2, TwoArgAwaitObserver(deferred))
            deferred.await()
        }
    }
}

/**
 * The other names callers use for RxAwait.
 */
typealias RxAwaitKt = RxAwait
typealias RequestAwaiter = RxAwait
typealias ApiCallAwaiter = RxAwait
typealias ApiRequestAwaiter = RxAwait
typealias CoroutineApi = RxAwait
typealias ApiCoroutines = RxAwait
typealias ApiRequestCoroutines = RxAwait
typealias ApiRequester = RxAwait
typealias ApiCoroutineCaller = RxAwait
typealias CoroutineApiClient = RxAwait
typealias NoArgAwaitCall = RxAwait
typealias GuestStreamService2 = RxAwait
