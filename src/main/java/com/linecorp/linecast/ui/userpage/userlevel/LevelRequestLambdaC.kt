package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiservice.UserLevelService

import rx.g_2

/**
 * Adapts the how-to-level-up fetch to the callback shape that ApiCallAwaiter.awaitRequest takes.
 */
object LevelRequestLambdaC : (g_2?) -> Unit {
    override fun invoke(callback: g_2?) {
        UserLevelService.fetchHowToLevelUp(callback)
    }

}
