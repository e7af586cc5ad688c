/*
 * Awaits StreamerLevelService.getHowToLevelUp2 through RequestAwaiter and returns the level-up
 * rule list container wrapped in a Result.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiclient.p7model.LevelUpRuleListView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RequestAwaiter
import com.linecorp.linecast.apiservice.StreamerLevelService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.UserLevelLoadCoroutineB(): Result<ResultContainer<LevelUpRuleListView>> = try {
    Result.success(RequestAwaiter.awaitRequest { StreamerLevelService.getHowToLevelUp2(it) })
} catch (e: Exception) {
    Result.failure(e)
}
