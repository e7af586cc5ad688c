/*
 * Fetches streamer views for a list of ids as a suspend function over a CoroutineScope. The rx
 * request is awaited on the IO dispatcher, and its outcome is wrapped in a Result and handed to
 * the callback on the Main dispatcher.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamerIdList
import com.linecorp.linecast.apiclient.p7model.StreamerView
import com.linecorp.linecast.apiservice.RxAwait
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StreamerIdListCoroutine(
        private val arg: List<String>,
        private val callback: (Result<ResultContainer<HashMap<String, StreamerView>>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val res: Result<ResultContainer<HashMap<String, StreamerView>>> = try {
            val v = withContext(Dispatchers.IO) {
                RxAwait.awaitRequestWithArg(StreamerIdListApiLambda, StreamerIdList(arg))
            }
            Result.success(v)
        } catch (e: Exception) {
            Result.failure(e)
        }
        // The callback runs on Main even though the request ran on IO.
        withContext(Dispatchers.Main) {
            callback(res)
        }
    }
}
