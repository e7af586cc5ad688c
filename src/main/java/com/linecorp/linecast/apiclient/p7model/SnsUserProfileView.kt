/*
 * Holds a profile's name, SNS type as plain text and link URL, all nullable.
 */
package com.linecorp.linecast.apiclient.p7model

data class SnsUserProfileView(val name: String?,
                              val snsType: String?,
                              val linkUrl: String?)
