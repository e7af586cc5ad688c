/*
 * Request data for reporting a comment: the reason, the reported user, the stream, program, room
 * and message ids, and the message text, all nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.ReportReason

data class ReportCommentRequest(val lmpReportReason: ReportReason?,
                                val reportedUserId: String?,
                                val streamId: String?,
                                val programId: String?,
                                val roomId: String?,
                                val messageId: String?,
                                val message: String?)
