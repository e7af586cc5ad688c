/*
 * Fetches VIP user info as a suspendable function object and reports it through a callback. The
 * request runs on the IO dispatcher, and the callback then runs on the main dispatcher with either
 * the response or the error.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView
import com.linecorp.linecast.apiservice.ApiCallAwaiter
import com.linecorp.linecast.apiservice.VipService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the request on the IO dispatcher and hands the outcome to [callback] on the main thread.
 */
internal class ActionLambda(private val callback: (Result<ResultContainer<VIPUserInfoView>>) -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val result: Result<ResultContainer<VIPUserInfoView>> = try {
            val result = withContext(Dispatchers.IO) {
                ApiCallAwaiter.awaitRequest(VipService::fetchUserInfo)
            }
            Result.success(result)
        } catch(ex: Exception) {
            Result.failure(ex)
        }
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }
}
