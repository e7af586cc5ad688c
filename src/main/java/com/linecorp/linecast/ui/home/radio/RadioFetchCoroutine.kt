/*
 * Runs as a suspend function object that takes a scope, wraps either the fetched response or any
 * thrown Exception in a Result, and only then switches dispatchers to deliver it.
 */
package com.linecorp.linecast.ui.home.radio

import com.linecorp.linecast.apiclient.p7model.P7MainRadioResponse
import com.linecorp.linecast.apiservice.HomeService
import com.linecorp.linecast.apiservice.RequestAwaiter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the main radio data on one dispatcher and hands the result to the callback on another.
class RadioFetchCoroutine(
    private val callback: (Result<P7MainRadioResponse>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The request runs on the IO dispatcher; any Exception from it becomes a failure Result
        // rather than escaping invoke.
        val result = try {
            Result.success<P7MainRadioResponse>(withContext(Dispatchers.IO) {
                RequestAwaiter.awaitRequest { HomeService.fetchRadioMain(it) }
            })
        } catch (e: Exception) {
            Result.failure<P7MainRadioResponse>(e)
        }
        // The callback always runs on the main thread, whether the fetch succeeded or failed.
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
