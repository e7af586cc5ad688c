/*
 * Runs the CallbackOnlyLambda request through RxAwaitKt.awaitRequest on Dispatchers.IO and wraps
 * its value or exception in a Result. It then switches to Dispatchers.Main to hand that Result to
 * the stored callback.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.PKInvitationView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RxAwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Any exception from the request reaches the callback as a failed Result.
internal class CallbackOnlyCoroutine(
    private val callback: (Result<ResultContainer<PKInvitationView>>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            Result.success(withContext(Dispatchers.IO) {
                RxAwaitKt.awaitRequest(CallbackOnlyLambda)
            })
        } catch (se: Exception) {
            Result.failure(se)
        }
        // The callback is called only after the IO block has ended, once for each invoke.
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
