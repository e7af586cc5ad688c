package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiservice.UserLevelService

import rx.SingleSubscriber

/**
 * Adapts the info fetch to the callback shape that ApiCallAwaiter.awaitRequest takes.
 */
object LevelRequestLambdaE : (SingleSubscriber<*>?) -> Unit {
    override fun invoke(callback: SingleSubscriber<*>?) {
        UserLevelService.fetchInfo(callback)
    }
}
