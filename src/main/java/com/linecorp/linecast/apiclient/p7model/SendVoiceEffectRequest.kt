/*
 * Immutable value of a nullable stream id and a non-null activation flag.
 */
package com.linecorp.linecast.apiclient.p7model

data class SendVoiceEffectRequest(val streamId: String?, val activated: Boolean)
