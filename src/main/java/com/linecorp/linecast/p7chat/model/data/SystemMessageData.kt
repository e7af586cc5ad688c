/*
 * Serializable model of a chat system message: an event type, a finer code, extra data and a retry
 * flag. Every enum entry, and the reason field in ExtraDataDTO, carries a c_2 annotation whose
 * string differs from the Kotlin name, so renaming an entry leaves that string unchanged.
 */
package com.linecorp.linecast.p7chat.model.data

import com.google.gson.a.c_2

import java.io.Serializable

import kotlin.jvm.JvmName

class SystemMessageData(
        val eventType: EventType,
        val code: Code,
        val extraData: ExtraDataDTO,
        @get:JvmName("isRetry")
        val retry: Boolean) : Serializable {

    @Suppress("EnumEntryName")
    enum class EventType {
        @c_2(a = "connectionConnected")
        CONNECTION_CONNECTED,
        @c_2(a = "connectionClosed")
        CONNECTION_CLOSED,
        @c_2(a = "authError")
        AUTH_ERROR,
        @c_2(a = "chatFinished")
        CHAT_FINISHED,
        @c_2(a = "commentRestricted")
        COMMENT_RESTRICTED
    }

    /**
     * Codes parallel EventType by name, for example CONNECTION_CLOSED_RETRYABLE and
     * CONNECTION_CLOSED_NOT_RETRYABLE under connection closed, but nothing in this class checks
     * that code agrees with eventType.
     */
    @Suppress("EnumEntryName")
    enum class Code {
        @c_2(a = "01000")
        CONNECTION_CONNECTED,
        @c_2(a = "01001")
        CONNECTION_CLOSED_RETRYABLE,
        @c_2(a = "01002")
        CONNECTION_CLOSED_NOT_RETRYABLE,
        @c_2(a = "02000")
        AUTH_ERROR_INVALID_TOKEN,
        @c_2(a = "02001")
        AUTH_ERROR_LACK_HEADER,
        @c_2(a = "02002")
        AUTH_ERROR_FORBIDDEN_ACTION,
        @c_2(a = "03000")
        CHAT_FINISHED,
        @c_2(a = "05000")
        COMMENT_RESTRICTED
    }

    @Suppress("EnumEntryName")
    enum class CommentRestrictedReason {
        @c_2(a = "PR01")
        PORNOGRAPHY,
        @c_2(a = "PR02")
        HARASSMENT,
        @c_2(a = "PR03")
        SUICIDE,
        @c_2(a = "PR04")
        VIOLENCE,
        @c_2(a = "PR05")
        ADVERTISEMENT,
        @c_2(a = "PR06")
        SCAM,
        @c_2(a = "PR07")
        PRIVACY,
        @c_2(a = "PR99")
        OTHERS
    }

    /**
     * All three fields are non-null: the user, an end timestamp, and the restriction reason, whose
     * c_2 string is reasonCode.
     */
    class ExtraDataDTO(val user: User, val endAt: Long, @c_2(a = "reasonCode") val commentRestrictedReason: CommentRestrictedReason) : Serializable {
        companion object {
            private const val serialVersionUID = 1935925008055848826L
        }
    }

    companion object {
        private const val serialVersionUID = -5628134703911414622L
    }
}
