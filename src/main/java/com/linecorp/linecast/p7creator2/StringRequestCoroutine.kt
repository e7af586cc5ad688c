/*
 * Loads the following viewers for argument through OnAirService.loadFollowingViewers on the IO
 * dispatcher and wraps the paginated value or any thrown Exception in a Result. It then switches
 * to the main dispatcher and passes that Result to onResult, and the scope parameter is ignored.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.PaginationContainer
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.UserTinyView
import com.linecorp.linecast.apiservice.OnAirService
import com.linecorp.linecast.apiservice.RxAwait
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads data for [argument] on the IO dispatcher and hands the outcome to [onResult] on the main dispatcher.
 */
class StringRequestCoroutine(
    private val argument: String,
    private val onResult: (Result<ResultContainer<PaginationContainer<UserTinyView>>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result: Result<ResultContainer<PaginationContainer<UserTinyView>>> = try {
            Result.success(withContext(Dispatchers.IO) {
                // The lambda forwards its string and subscriber to loadFollowingViewers, and
                // argument is supplied separately as the second parameter.
                RxAwait.awaitRequestWithArg(
                    { value: String, callback: rx.SingleSubscriber<ResultContainer<PaginationContainer<UserTinyView>>> -> OnAirService.loadFollowingViewers(value, callback) },
                    argument
                )
            })
        } catch (exception: Exception) {
            Result.failure(exception)
        }
        // onResult is called outside the try, so an exception it throws is not caught here.
        withContext(Dispatchers.Main) { onResult(result) }
    }
}
