/*
 * Wraps a nullable list of ObsInfo entries for profile images.
 */
package com.linecorp.linecast.apiclient.p7model

data class ProfileImageInfoView(
        val profileImageInfos: List<ObsInfo>?)
