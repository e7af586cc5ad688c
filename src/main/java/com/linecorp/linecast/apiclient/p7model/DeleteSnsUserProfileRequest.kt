/*
 * Names the SNS type whose user profile should be deleted.
 */
package com.linecorp.linecast.apiclient.p7model

data class DeleteSnsUserProfileRequest(
        val snsType: String?)
