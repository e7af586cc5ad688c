/*
 * Fetches one category's streams by awaiting a callback-based search request on the IO dispatcher,
 * wraps the outcome in a Kotlin Result, then hands that Result to the callback on the main
 * dispatcher. Because the class implements suspend (CoroutineScope) -> Unit, an instance can be
 * passed directly as a coroutine block.
 */
package com.linecorp.linecast.ui.search

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SearchCategoryStreamView
import com.linecorp.linecast.apiservice.RxAwait
import com.linecorp.linecast.apiservice.SearchService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the streams of a category on IO and delivers the result on the main thread.
class FetchStreamsCoroutine(
    private val categoryId: Int?,
    private val onResult: (result: Result<ResultContainer<ArrayList<SearchCategoryStreamView>>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            val response = withContext(Dispatchers.IO) {
                // A null categoryId is passed through unchanged as the request argument.
                RxAwait.awaitRequestWithArg<Int?, ResultContainer<ArrayList<SearchCategoryStreamView>>>({ id, callback ->
                    SearchService.loadCategoryStreams(id, callback)
                }, categoryId)
            }
            Result.success(response)
        } catch (ex: Exception) {
            Result.failure(ex)
        }
        withContext(Dispatchers.Main) {
            onResult(result)
        }
    }
}
