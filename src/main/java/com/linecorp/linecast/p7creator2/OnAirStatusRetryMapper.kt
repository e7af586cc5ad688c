/*
 * Maps an on-air status to its retry period in milliseconds: a retryPeriodSec of 5 gives 5000, and
 * a null status gives null.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirStatusView
import rx.functions.Func1

internal object OnAirStatusRetryMapper : Func1<OnAirStatusView?, Long?> {
    // seconds to milliseconds
    override fun call(status: OnAirStatusView?): Long? =
        status?.run { this.retryPeriodSec * 1000L }
}
