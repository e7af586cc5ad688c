/*
 * The extension properties read the user, hashed user id and send time from a payload's data when
 * that data implements UserGetter or SentTimeGetter, and give null otherwise. isSameWith treats
 * two payloads as duplicates by type, user id and type-specific content. compareTo orders payloads
 * by sentTime and uses isSameWith only to return 0 for duplicates sent at the same time.
 */
package com.linecorp.linecast.p7chat.model.extension

import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.PayloadType
import com.linecorp.linecast.p7chat.model.data.GiftDataBase
import com.linecorp.linecast.p7chat.model.data.MessageData
import com.linecorp.linecast.p7chat.model.data.OwnerMessageData
import com.linecorp.linecast.p7chat.model.data.SentTimeGetter
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.p7chat.model.data.UserGetter

val Payload<*>.user: User?
	get() = (data as? UserGetter)?.user

val Payload<*>.userId: String?
	get() = user?.hashedId

val Payload<*>.sentTime: Long?
	get() = (data as? SentTimeGetter)?.sentTime

fun Payload<*>.isSameWith(other: Payload<*>): Boolean {
	// The type and userId must match before any content is checked, and two payloads with null
	// user ids count as matching here.
	if (type == other.type && userId == other.userId) {
		when (type) {
			PayloadType.MESSAGE -> {
				// These casts are unchecked, so a MESSAGE payload whose data is not MessageData
				// throws ClassCastException; the other branches behave the same way.
				val dataMsg1 = data as MessageData
				val dataMsg2 = other.data as MessageData
				if (dataMsg1.message == dataMsg2.message) {
					Logger.log("PayloadExtension", "same message data1 ${dataMsg1.message} data2 ${dataMsg2.message}")
					return true
				}
			}
			PayloadType.OWNER_MESSAGE -> {
				val dataMsg1 = data as OwnerMessageData
				val dataMsg2 = other.data as OwnerMessageData
				if (dataMsg1.message == dataMsg2.message) {
					Logger.log("PayloadExtension", "same owner message data1 ${dataMsg1.message} data2 ${dataMsg2.message}")
					return true
				}
			}

			// Gifts match only when message, itemId and comboCount all agree, so a later combo
			// step with a higher count is not treated as a duplicate.
			PayloadType.GIFT, PayloadType.GIFT_MESSAGE, PayloadType.premiumGiftMessage -> {
				val dataGift1 = data as GiftDataBase
				val dataGift2 = other.data as GiftDataBase
				if (dataGift1.message == dataGift2.message && dataGift1.itemId == dataGift2.itemId && dataGift1.comboCount == dataGift2.comboCount) {
					Logger.log("PayloadExtension", "same gift data1 ${dataGift1.itemId} message ${dataGift1.message} comboCount ${dataGift1.comboCount}")
					return true
				}
			}
			// No need to check.
			else -> return true
		}
	}
	// Reached when the type or user differs, or when a checked type's content differs.
	return false
}

// less prior goes earlier. -1, send A, then send B (B.sentTime > A.sentTime)
// 1, send B, then send A (A.sentTime > B.sentTime)
// 0, send C, then send D if the both have the same sentTime, payloadType, userId and content
fun Payload<*>.compareTo(other: Payload<*>): Int {
	val sentTimeA = sentTime
	val sentTimeB = other.sentTime
	// If other has no sentTime the result is 0 whatever this payload holds; if only this payload
	// lacks one, the result is -1.
	sentTimeB?.let { timeB ->
		sentTimeA?.let { timeA ->
			val diff = timeA - timeB
			return when {
				diff > 0 -> 1
				// Equal times give 0 only for duplicates. For example, both at 100 with different
				// messages returns -1, and A at 100 against B at 105 also returns -1.
				diff >= 0 && isSameWith(other) -> 0
				else -> -1
			}
		}
		return -1
	}
	return 0
}
