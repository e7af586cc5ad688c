package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiservice.UserLevelService

import rx.SingleSubscriber

/**
 * Adapts the how-to-level-up fetch to the callback shape that ApiCallAwaiter.awaitRequest takes.
 */
object LevelRequestLambdaC : (SingleSubscriber<*>?) -> Unit {
    override fun invoke(callback: SingleSubscriber<*>?) {
        UserLevelService.fetchHowToLevelUp(callback)
    }

}
