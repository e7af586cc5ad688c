/*
 * Wraps a possibly null list of catchline entries as one object.
 */
package com.linecorp.linecast.apiclient.p7model

data class CatchlineListView(val catchlineViewList: List<CatchlineView>?)
