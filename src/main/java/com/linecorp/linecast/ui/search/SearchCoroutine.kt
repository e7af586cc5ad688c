/*
 * Loads the main search contents by awaiting a callback-based request on the IO dispatcher and
 * reports a Kotlin Result to the callback on the main dispatcher; like FetchStreamsCoroutine, an
 * instance serves directly as a coroutine block.
 */
package com.linecorp.linecast.ui.search

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SearchMainContentsView
import com.linecorp.linecast.apiservice.RxAwait
import com.linecorp.linecast.apiservice.SearchService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rx.SingleSubscriber

// Loads the main search contents on IO and delivers the result on the main thread.
class SearchCoroutine(
    private val onResult: (result: Result<Any?>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            val response = withContext(Dispatchers.IO) {
                RxAwait.awaitRequest<ResultContainer<SearchMainContentsView>> { callback: SingleSubscriber<ResultContainer<SearchMainContentsView>> ->
                    SearchService.loadMainContents(callback)
                }
            }
            // The success value reaches onResult typed only as Any?, so receivers cast it back.
            Result.success(response)
        } catch (ex: Exception) {
            Result.failure<Exception>(ex)
        }
        withContext(Dispatchers.Main) {
            onResult(result)
        }
    }
}
