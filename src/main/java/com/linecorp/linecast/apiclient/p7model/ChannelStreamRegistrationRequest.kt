/*
 * Carries a required Long schedule id and an optional yukiVersion string.
 */
package com.linecorp.linecast.apiclient.p7model

data class ChannelStreamRegistrationRequest(val scheduleId: Long, val yukiVersion: String?)
