/*
 * Plain holder of a user, a poll id and a required, non-null send time; it is not Serializable.
 */
package com.linecorp.linecast.p7chat.model.data

class ChangeBestSpeakerData(
        val user: User, val pollId: Long, val sentAt: Long)
