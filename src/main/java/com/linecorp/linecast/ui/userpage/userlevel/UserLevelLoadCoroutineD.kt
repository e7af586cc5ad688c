/*
 * Awaits StreamerLevelService.getPrivilegeList2 through RequestAwaiter and returns the privilege
 * list container, or the caught Exception, as a Result.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiclient.p7model.LevelPrivilegeListView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RequestAwaiter
import com.linecorp.linecast.apiservice.StreamerLevelService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.UserLevelLoadCoroutineD(): Result<ResultContainer<LevelPrivilegeListView>> = try {
    Result.success(RequestAwaiter.awaitRequest { StreamerLevelService.getPrivilegeList2(it) })
} catch (e: Exception) {
    Result.failure(e)
}
