package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiservice.UserLevelService

import rx.SingleSubscriber

/**
 * Adapts the privilege list fetch to the callback shape that ApiCallAwaiter.awaitRequest takes.
 */
object LevelRequestLambdaD : (SingleSubscriber<*>?) -> Unit {
    override fun invoke(callback: SingleSubscriber<*>?) {
        UserLevelService.fetchPrivilegeList(callback)
    }
}
