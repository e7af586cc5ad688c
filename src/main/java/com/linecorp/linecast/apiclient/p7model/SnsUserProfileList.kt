/*
 * Wraps a nullable list of SNS user profile views.
 */
package com.linecorp.linecast.apiclient.p7model

data class SnsUserProfileList(val snsUserProfileList: List<SnsUserProfileView>?)
