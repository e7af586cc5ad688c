/*
 * Wraps a nullable map from string keys to Long values for red dots.
 */
package com.linecorp.linecast.apiclient.p7model

data class RedDotView(
    val redDotMap: Map<String, Long>?
)
