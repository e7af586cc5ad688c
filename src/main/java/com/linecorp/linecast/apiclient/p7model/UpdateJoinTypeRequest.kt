/*
 * Pairs a stream id with a join type; only the join type can be reassigned after construction.
 */
package com.linecorp.linecast.apiclient.p7model

data class UpdateJoinTypeRequest(
        var joinType: MultiAudioInfoView.JoinType?,
        val streamId: String?
)
