/*
 * Holds a decoration's center coordinates as strings. Its adapter reads a JSON string element and
 * parses that text into the object. It writes the object as JSON text wrapped in a string element.
 */
package com.linecorp.linecast.apiclient.p7model

import android.text.TextUtils

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException

import java.lang.reflect.Type

data class DecorationStyleView(
        val centerX: String?,
        val centerY: String?) {

    // The style is carried as a JSON string nested inside the outer JSON
    class DecorationStyleViewTypeAdapter : JsonDeserializer<DecorationStyleView>, JsonSerializer<DecorationStyleView> {
        /**
         * A new Gson is created from this builder on every call.
         */
        internal var gsonBuilder = GsonBuilder()

        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): DecorationStyleView? {
            val jsonText = context.deserialize<String>(json, String::class.java)
            // Empty or null text yields a null style instead of an error.
            if (TextUtils.isEmpty(jsonText)) {
                return null
            }

            try {
                val gson = this.gsonBuilder.create()
                return gson.fromJson(jsonText, DecorationStyleView::class.java)
            } catch (e: JsonSyntaxException) {
                // Malformed inner JSON is logged and the method falls through to return null.
                e.printStackTrace()
            }

            return null
        }

        override fun serialize(src: DecorationStyleView?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            val gson = this.gsonBuilder.create()
            val style = gson.toJson(src)
            // The JSON text is wrapped as a string element, mirroring the unwrap in deserialize.
            return context.serialize(style, String::class.java)
        }
    }
}
