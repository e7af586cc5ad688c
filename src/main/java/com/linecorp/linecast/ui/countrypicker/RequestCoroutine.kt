/*
 * The class implements a suspending function type that takes a CoroutineScope, so an instance can
 * be passed where a coroutine block is expected. It ignores the scope. The request runs on the IO
 * dispatcher, and its outcome is wrapped in a Result before the switch to Main.
 */
package com.linecorp.linecast.ui.countrypicker

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SearchStreamView
import com.linecorp.linecast.apiservice.RxAwait
import com.linecorp.linecast.apiservice.SearchService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the streams of one country in the background and hands the result to the callback on the main thread
internal class RequestCoroutine(
    private val countryCode: String,
    private val callback: (Result<ResultContainer<SearchStreamView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            Result.success<ResultContainer<SearchStreamView>>(withContext(Dispatchers.IO) {
                RxAwait.awaitRequestWithArg(SearchService::loadCountryStreams, countryCode)
            })
        } catch (e: Exception) {
            Result.failure<ResultContainer<SearchStreamView>>(e)
        }
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
