/*
 * Derives a poll retry delay from on-air info: a retryPeriodSec of 3 gives 3000, and null info
 * gives null.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirInfoView
import rx.functions.Func1

internal object RetryPeriodMapper : Func1<OnAirInfoView?, Long?> {
    // seconds to milliseconds
    override fun call(info: OnAirInfoView?): Long? =
        info?.run { this.retryPeriodSec * 1000L }
}
