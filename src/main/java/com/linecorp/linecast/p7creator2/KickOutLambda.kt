/*
 * Sends a private-stream kick-out request and reports the outcome through a callback. The request
 * runs on the IO dispatcher, any Exception becomes a failure Result, and the callback then runs on
 * the main dispatcher.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.KickOutRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RxAwait
import com.linecorp.linecast.apiservice.PrivateStreamService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the kick-out request on the IO dispatcher and hands the outcome to [callback] on the main thread.
 */
internal class KickOutLambda(private val request: KickOutRequest, private val callback: (Result<ResultContainer<Any?>>) -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val result: Result<ResultContainer<Any?>> = try {
            val result = withContext(Dispatchers.IO) {
                // The lambda passes the request and RxAwait's callback to
                // PrivateStreamService.kickOut, and the explicit type arguments fix the response
                // as ResultContainer<Any?>, which is the type the callback expects.
                RxAwait.awaitRequestWithArg<KickOutRequest, ResultContainer<Any?>>({ r, cb -> PrivateStreamService.kickOut(r, cb) }, request)
            }
            Result.success(result)
        } catch(ex: Exception) {
            Result.failure(ex)
        }
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
