/*
 * Wraps UserLevelService.fetchPrivilegeList as a function of its subscriber, so
 * LevelRequestSuspendD can pass it to ApiCallAwaiter.awaitRequest; the result arrives through that
 * subscriber.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiservice.UserLevelService

import com.linecorp.linecast.apiclient.p7model.LevelPrivilegeListView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import rx.SingleSubscriber

object LevelRequestLambdaD : (SingleSubscriber<ResultContainer<LevelPrivilegeListView>>) -> Unit {
    override fun invoke(callback: SingleSubscriber<ResultContainer<LevelPrivilegeListView>>) {
        UserLevelService.fetchPrivilegeList(callback)
    }
}
