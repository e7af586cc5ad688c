/*
 * Specialises GiftDataBase by passing ten shared gift fields straight to its constructor and
 * adding a quantity and a combo count, where comboCount overrides a member of the base class.
 */
package com.linecorp.linecast.p7chat.model.data

class GiftData(
        key: String,
        message: String,
        type: GiftDataBase.Type,
        itemId: String,
        displayName: String,
        sentAt: Long,
        isNGGift: Boolean,
        sender: User,
        receiver: User,
        rubyAmount: Int,
        val quantity: Int,
        override val comboCount: Int
) : GiftDataBase(key, message, type, itemId, displayName, sentAt, isNGGift, sender, receiver, rubyAmount) {
    companion object {
        private const val serialVersionUID = 6477574744423603740L
    }
}
