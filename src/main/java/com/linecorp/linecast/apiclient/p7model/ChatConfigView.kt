/*
 * Holds fallback messages keyed by string, a ping interval, and a connect retry count and
 * interval.
 */
package com.linecorp.linecast.apiclient.p7model

import java.util.HashMap

data class ChatConfigView(
        val fallbackMessages: HashMap<String, String>?,
        val pingInterval: Int,
        val connectRetryCount: Int,
        val connectRetryInterval: Int)
