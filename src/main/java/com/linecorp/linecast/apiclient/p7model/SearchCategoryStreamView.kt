/*
 * Search result pairing a stream with its guest streamers; both may be null.
 */
package com.linecorp.linecast.apiclient.p7model

class SearchCategoryStreamView(
        val streamView: StreamView?,
        val guestStreamerView: ArrayList<StreamerTinyView>?)
