/*
 * Declares one read-only following flag for types that implement it.
 */
package com.linecorp.linecast.apiclient.p7model

interface UserFollowingView {
    val following: Boolean
}
