/*
 * Holds a server-reported current time value as a Long.
 */
package com.linecorp.linecast.apiclient.p7model

data class ServerTimeView(val currentTime: Long)
