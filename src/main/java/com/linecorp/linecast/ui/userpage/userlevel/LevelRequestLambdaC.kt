/*
 * Hands a subscriber to UserLevelService.fetchHowToLevelUp, so the level-up rule request can be
 * passed as a plain function value, as LevelRequestSuspendC does with ApiCallAwaiter.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiservice.UserLevelService

import com.linecorp.linecast.apiclient.p7model.LevelUpRuleListView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import rx.SingleSubscriber

object LevelRequestLambdaC : (SingleSubscriber<ResultContainer<LevelUpRuleListView>>) -> Unit {
    override fun invoke(callback: SingleSubscriber<ResultContainer<LevelUpRuleListView>>) {
        UserLevelService.fetchHowToLevelUp(callback)
    }

}
