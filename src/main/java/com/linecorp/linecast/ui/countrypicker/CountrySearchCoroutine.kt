/*
 * Runs a country stream search for a given text as a suspending function that a coroutine scope
 * can launch, then hands the outcome to a callback as a Result.
 */
package com.linecorp.linecast.ui.countrypicker

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SearchStreamView
import com.linecorp.linecast.apiservice.RxAwait
import com.linecorp.linecast.apiservice.SearchService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CountrySearchCoroutine(
        private val text: String,
        private val onResult: (Result<ResultContainer<SearchStreamView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Any Exception from the request becomes a failure Result rather than propagating, so the
        // callback runs for both success and error.
        val res = try {
            // The blocking request runs on the IO dispatcher, off the caller's thread.
            Result.success(withContext(Dispatchers.IO) {
                RxAwait.awaitRequestWithArg(SearchService::loadCountryStreams, text)
            })
        } catch (it: Exception) {
            Result.failure<ResultContainer<SearchStreamView>>(it)
        }

        // The callback is delivered on the main thread
        withContext(Dispatchers.Main) {
            onResult.invoke(res)
        }
    }
}
