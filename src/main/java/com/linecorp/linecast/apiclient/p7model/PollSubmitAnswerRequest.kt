/*
 * Pairs a poll id with the index of the chosen option.
 */
package com.linecorp.linecast.apiclient.p7model

data class PollSubmitAnswerRequest(
    val pollId: Long,
    val selectedIndex: Long)
