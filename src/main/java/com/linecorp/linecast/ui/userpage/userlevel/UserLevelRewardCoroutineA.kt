/*
 * Awaits UserLevelService.fetchExtraInfo and returns the extra-info container as a Result; the
 * type matches UserLevelLoadCoroutineC, but this comes from a different service.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiclient.p7model.LevelExtraInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RequestAwaiter
import com.linecorp.linecast.apiservice.UserLevelService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.UserLevelRewardCoroutineA(): Result<ResultContainer<LevelExtraInfoView>> = try {
    Result.success(RequestAwaiter.awaitRequest { UserLevelService.fetchExtraInfo(it) })
} catch (e: Exception) {
    Result.failure(e)
}
