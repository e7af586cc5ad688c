/*
 * Generic chat payload that pairs a type with a data value of any type and some stream fields, and
 * is turned to and from JSON by one shared Gson instance. That Gson has a PayloadDeserializer
 * registered for the Payload class itself, so fromJson goes through it. DecorationStyleView values
 * are handled by their own adapter.
 */
package com.linecorp.linecast.p7chat.model

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiclient.p7model.DecorationStyleView
import java.io.Serializable
import java.lang.reflect.Type

class Payload<T> @JvmOverloads constructor(
    val type: PayloadType?,
    val data: T,
    val fallbackIgnore: Boolean? = null,
    var programId: String? = null,
    var streamId: String? = null,
    var ranking: Int = 0,
    var debatePoll: DebatePollInfoView? = null,
    var streamerId: String? = ""
) : Serializable {

    @Transient
    var isPStreamPayload: Boolean? = null

    @Transient
    var isPastPayload: Boolean = false

    companion object {
        private val serialVersionUID = 4724415549306008926L
        /**
         * Built once in the companion, so every fromJson and toJson call shares the same adapters.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Payload::class.java as Type, PayloadDeserializer())
            .registerTypeAdapter(DecorationStyleView::class.java as Type, DecorationStyleView.DecorationStyleViewTypeAdapter())
            .create()

        /**
         * Returns null when the JSON cannot be parsed.
         */
        @JvmStatic
        fun fromJson(json: String?): Payload<*>? {
            var payload: Payload<*>? = null
            // Every exception is swallowed, so a null input, an empty input or malformed JSON all
            // end up returning null.
            try {
                payload = gson.fromJson<Payload<*>>(json, Payload::class.java)
            } catch (e: Exception) {
            }

            return payload
        }

        @JvmStatic
        fun toJson(payload: Payload<*>?): String {
            // A null payload comes back from Gson as the text "null", not as a null String.
            return gson.toJson(payload)
        }

        @JvmStatic
        fun getDataParamName() = "data"

        @JvmStatic
        fun getFallbackIgnoreParamName() = "fallbackIgnore"

        @JvmStatic
        fun getPayloadTypeParamName() = "type"
    }
}
