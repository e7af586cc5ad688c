/*
 * Sends an UpdateJoinTypeRequest through StreamerService.updateJoinType2 on the IO dispatcher. It
 * folds success or any Exception into a Result, then invokes the callback on the main dispatcher
 * once per run.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.UpdateJoinTypeRequest
import com.linecorp.linecast.apiservice.RxAwaitKt
import com.linecorp.linecast.apiservice.StreamerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Updates the join type on the IO dispatcher and hands the outcome to [callback] on the main dispatcher.
 */
class UpdateJoinTypeCoroutine(
    private val request: UpdateJoinTypeRequest,
    private val callback: (Result<ResultContainer<*>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    /**
     * The request is held in a field, so invoking the same instance again sends the same request
     * again. The callback runs only after the IO work has completed.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val response: Result<ResultContainer<*>> = try {
            val container: ResultContainer<*> = withContext(Dispatchers.IO) {
                RxAwaitKt.awaitRequestWithArg(
                    { joinTypeRequest, subscriber -> StreamerService.updateJoinType2(joinTypeRequest, subscriber) },
                    request
                )
            }
            Result.success(container)
        } catch (e: Exception) {
            Result.failure(e)
        }
        withContext(Dispatchers.Main) {
            callback(response)
        }
    }
}
