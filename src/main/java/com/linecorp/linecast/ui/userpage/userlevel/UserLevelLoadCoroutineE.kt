/*
 * Awaits StreamerLevelService.getInfo2 through RequestAwaiter and returns the level info container
 * wrapped in a Result.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiclient.p7model.LevelInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RequestAwaiter
import com.linecorp.linecast.apiservice.StreamerLevelService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.UserLevelLoadCoroutineE(): Result<ResultContainer<LevelInfoView>> = try {
    Result.success(RequestAwaiter.awaitRequest { StreamerLevelService.getInfo2(it) })
} catch (e: Exception) {
    Result.failure(e)
}
