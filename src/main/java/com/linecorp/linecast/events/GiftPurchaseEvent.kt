/*
 * Bundles an optional gift, comment and user; all three fields are private, so outside code cannot
 * read them directly.
 */
package com.linecorp.linecast.events

import com.linecorp.linecast.apiclient.p7model.GiftView
import com.linecorp.linecast.p7chat.model.data.User

data class GiftPurchaseEvent(private val gift: GiftView?, private val comment: String?, private val user: User?)
