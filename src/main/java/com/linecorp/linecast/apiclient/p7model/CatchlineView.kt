/*
 * One catchline: numeric id, title text and the link it targets.
 */
package com.linecorp.linecast.apiclient.p7model

data class CatchlineView(val id: Int, val title: String?, val targetLink: String?)
