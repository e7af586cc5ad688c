/*
 * Request data for reporting a stream: the reason, the reported user id and the stream id, all
 * nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.ReportReason

data class ReportStreamRequest(val lmpReportReason: ReportReason?,
                               val reportedUserId: String?,
                               val streamId: String?)
