package com.linecorp.linecast.p7chat.model.data

/**
 * A nullable name pairs with a non-null count.
 */
class PollOptionView(
        val name: String?,
        val count: Long
) {
}
