/*
 * Pairs a hashed user id with a nullable display name.
 */
package com.linecorp.linecast.apiclient.p7model

data class MentionUser(val hashedId: String?, val displayName: String?)
