/*
 * Category with its id and names, plus the streams listed under it.
 */
package com.linecorp.linecast.apiclient.p7model

data class CategoryStreamsView(val defaultName: String?,
                               val id: Int,
                               val name: String?,
                               val streams: List<StreamView>?)
