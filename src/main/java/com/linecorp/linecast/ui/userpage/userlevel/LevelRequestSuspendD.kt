/*
 * Suspends on the privilege list request through ApiCallAwaiter and LevelRequestLambdaD, so
 * callers get a Result instead of a thrown exception.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiclient.p7model.LevelPrivilegeListView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.ApiCallAwaiter

import kotlinx.coroutines.CoroutineScope

// Runs the request and turns any exception into a failed Result.
class LevelRequestSuspendD : suspend (CoroutineScope) -> Result<ResultContainer<LevelPrivilegeListView>> {
    /**
     * The scope argument is ignored, and Throwables that are not Exceptions are not caught.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<ResultContainer<LevelPrivilegeListView>> =
        try {
            Result.success(ApiCallAwaiter.awaitRequest(LevelRequestLambdaD))
        } catch (e: Exception) {
            Result.failure(e)
        }
}
