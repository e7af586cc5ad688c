/*
 * Wraps UserLevelService.fetchInfo as a function of its subscriber, which LevelRequestSuspendE
 * hands to ApiCallAwaiter.awaitRequest to get the level info.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiservice.UserLevelService

import com.linecorp.linecast.apiclient.p7model.LevelInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import rx.SingleSubscriber

object LevelRequestLambdaE : (SingleSubscriber<ResultContainer<LevelInfoView>>) -> Unit {
    override fun invoke(callback: SingleSubscriber<ResultContainer<LevelInfoView>>) {
        UserLevelService.fetchInfo(callback)
    }
}
