/*
 * Calls StreamAdminService.remove on the IO dispatcher with a StreamAdminRequest built from the
 * two constructor strings. The container or any Exception is folded into a Result, which is
 * delivered to the callback on the main dispatcher.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamAdminRequest
import com.linecorp.linecast.apiservice.RxAwaitKt
import com.linecorp.linecast.apiservice.StreamAdminService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends a [StreamAdminRequest] built from the two strings on the IO dispatcher and hands the
 * outcome to [callback] on the main dispatcher.
 */
internal class StreamAdminCoroutine(
    private val firstArg: String,
    private val secondArg: String,
    private val callback: (Result<ResultContainer<*>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val response: Result<ResultContainer<*>> = try {
            val container: ResultContainer<*> = withContext(Dispatchers.IO) {
                // The request object is built anew on each invocation, with firstArg and secondArg
                // passed in constructor order. The result is typed as a star-projected
                // ResultContainer, so the callback cannot rely on a payload type.
                RxAwaitKt.awaitRequestWithArg(
                    { adminRequest, subscriber -> StreamAdminService.remove(adminRequest, subscriber) },
                    StreamAdminRequest(firstArg, secondArg)
                )
            }
            Result.success(container)
        } catch (e: Exception) {
            Result.failure(e)
        }
        withContext(Dispatchers.Main) {
            callback.invoke(response)
        }
    }
}
