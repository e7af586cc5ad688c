/*
 * Holds one poll option: its name and the count recorded for it.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PollOptionView(val name: String?, val count: Long) : Serializable
