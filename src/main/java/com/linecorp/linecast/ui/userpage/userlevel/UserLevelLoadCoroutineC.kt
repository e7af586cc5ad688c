/*
 * Awaits StreamerLevelService.getExtraInfo2 through RequestAwaiter and returns the extra-info
 * container wrapped in a Result.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiclient.p7model.LevelExtraInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RequestAwaiter
import com.linecorp.linecast.apiservice.StreamerLevelService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.UserLevelLoadCoroutineC(): Result<ResultContainer<LevelExtraInfoView>> = try {
    // The argument awaitRequest supplies as it is passed to the service call unchanged.
    Result.success(RequestAwaiter.awaitRequest { StreamerLevelService.getExtraInfo2(it) })
} catch (e: Exception) {
    Result.failure(e)
}
