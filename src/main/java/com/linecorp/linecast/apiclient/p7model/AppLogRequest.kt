/*
 * Request body for an app log entry: action, streamId and StreamStatus, each nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus

data class AppLogRequest(
    val action:String?,
    val streamId:String?,
    val streamStatus:StreamStatus?
)
