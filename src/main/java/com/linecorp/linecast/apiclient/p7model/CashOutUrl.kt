/*
 * Holds a single cash-out URL, which may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class CashOutUrl(val url: String?)
