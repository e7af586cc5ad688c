/*
 * Category id and names without streams; the id is a non-null Int.
 */
package com.linecorp.linecast.apiclient.p7model

data class CategoryView(val defaultName: String?,
                        val id: Int,
                        val name: String?)
