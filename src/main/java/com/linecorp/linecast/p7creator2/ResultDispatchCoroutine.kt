/*
 * Runs the category list request on the IO dispatcher, wraps its value or any thrown Exception in
 * a Result, then switches to the main dispatcher to deliver it. Instances are invoked as a suspend
 * function of a CoroutineScope, and the scope argument goes unused.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.Category
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.CategoryService
import com.linecorp.linecast.apiservice.RxAwait
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the list on the IO dispatcher and hands the outcome to [onResult] on the main dispatcher.
 */
internal class ResultDispatchCoroutine(
    private val onResult: (Result<ResultContainer<List<Category>>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result: Result<ResultContainer<List<Category>>> = try {
            Result.success(withContext(Dispatchers.IO) {
                RxAwait.awaitRequest { callback: rx.SingleSubscriber<ResultContainer<List<Category>>> -> CategoryService.fetchList(callback) }
            })
        } catch (exception: Exception) {
            Result.failure(exception)
        }
        // onResult runs outside the try, so an exception thrown by the callback itself is not
        // turned into a failure.
        withContext(Dispatchers.Main) { onResult(result) }
    }
}
