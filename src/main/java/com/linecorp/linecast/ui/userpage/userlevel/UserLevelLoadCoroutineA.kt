/*
 * Suspends on RequestAwaiter.awaitRequest until StreamerLevelService.getMaxLevel2 completes, then
 * returns its max-level container as a successful Result instead of throwing.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiclient.p7model.LevelMaxView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RequestAwaiter
import com.linecorp.linecast.apiservice.StreamerLevelService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.UserLevelLoadCoroutineA(): Result<ResultContainer<LevelMaxView>> = try {
    Result.success(RequestAwaiter.awaitRequest { StreamerLevelService.getMaxLevel2(it) })
} catch (e: Exception) {
    Result.failure(e)
}
