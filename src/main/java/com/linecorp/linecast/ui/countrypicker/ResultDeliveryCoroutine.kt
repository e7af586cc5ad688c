/*
 * The class is a suspending function type that takes a CoroutineScope, which it ignores. It sends
 * a request with no arguments, passing the value that awaitRequest supplies on to loadCountryList.
 * The reply or error is wrapped in a Result.
 */
package com.linecorp.linecast.ui.countrypicker

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SearchCountryView
import com.linecorp.linecast.apiservice.RxAwait
import com.linecorp.linecast.apiservice.SearchService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the country list in the background and hands the result to the callback on the main thread
internal class ResultDeliveryCoroutine(
    private val callback: (Result<ResultContainer<SearchCountryView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            Result.success<ResultContainer<SearchCountryView>>(withContext(Dispatchers.IO) {
                RxAwait.awaitRequest { SearchService.loadCountryList(it) }
            })
        } catch (e: Exception) {
            Result.failure<ResultContainer<SearchCountryView>>(e)
        }
        // The switch to Main comes after the try, so the callback runs on the main dispatcher
        // whether the load succeeded or failed.
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
