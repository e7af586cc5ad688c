/*
 * Awaits UserLevelService.fetchMaxLevel and returns the max-level container as a Result, the same
 * type that UserLevelLoadCoroutineA gets from StreamerLevelService.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiclient.p7model.LevelMaxView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RequestAwaiter
import com.linecorp.linecast.apiservice.UserLevelService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.UserLevelRewardCoroutineB(): Result<ResultContainer<LevelMaxView>> = try {
    Result.success(RequestAwaiter.awaitRequest { UserLevelService.fetchMaxLevel(it) })
} catch (e: Exception) {
    Result.failure(e)
}
