/*
 * Wraps a nullable list of ObsInfo entries, where null differs from an empty list.
 */
package com.linecorp.linecast.apiclient.p7model

data class UpdateProfileImageRequest(
    val profileImageInfos: List<ObsInfo>?
)
