/*
 * Requests a paginated streamer ranking by passing the two stored strings to ApiCallAwaiter with
 * StringPairApiLambda, and reports the outcome through a callback. The request runs on the IO
 * dispatcher, any Exception becomes a failure Result, and the callback then runs on the main
 * dispatcher.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.PaginationContainer
import com.linecorp.linecast.apiclient.p7model.RankingStreamerView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.ApiCallAwaiter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the two-string request on the IO dispatcher and hands the outcome to [callback] on the main thread.
 */
internal class FetchLambda(private val first: String, private val second: String?, private val callback: (Result<ResultContainer<PaginationContainer<RankingStreamerView>>>) -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val result: Result<ResultContainer<PaginationContainer<RankingStreamerView>>> = try {
            val result = withContext(Dispatchers.IO) {
                // second may be null and is passed on as it is; the strings keep their constructor
                // order.
                ApiCallAwaiter.awaitRequestWithArgs(StringPairApiLambda, first, second)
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
