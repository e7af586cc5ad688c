/*
 * Plain banner entry with a numeric id; its image, link and title may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class Banner(
    val id: Int,
    val imageUrl: String?,
    val linkUrl: String?,
    val title: String?
)
