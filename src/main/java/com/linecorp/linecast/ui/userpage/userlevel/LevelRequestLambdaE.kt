package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiservice.UserLevelService

import rx.g_2

/**
 * Adapts the info fetch to the callback shape that ApiCallAwaiter.awaitRequest takes.
 */
object LevelRequestLambdaE : (g_2?) -> Unit {
    override fun invoke(callback: g_2?) {
        UserLevelService.fetchInfo(callback)
    }
}
