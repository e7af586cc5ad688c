/*
 * Process-wide mutable PK settings, shared by every user of the object.
 */
package com.linecorp.linecast.p7creator

import com.linecorp.linecast.apiclient.p7model.enums.PKRewardType

// Pk 특정 설정
object PKConfig {
var rewardType: PKRewardType = PKRewardType.INDIVIDUAL
/**
 * Defaults to 900000 ms, which is 15 minutes.
 */
var durationMillis = 900000L
}
