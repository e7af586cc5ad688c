/*
 * Pairs a retry period in seconds with a nullable stream status.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus

data class SlotStatusView(val retryPeriodSec: Int,
                          val status: StreamStatus?)
