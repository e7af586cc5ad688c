/*
 * Models a radio response whose result is a list of sections, each decoded into one of two
 * container classes picked by its JSON "type" string. Both containers hold the same list of
 * MultiAudioStreamView, so only that string tells them apart. RadioItemTypeAdapter maps the string
 * through FieldType names to a class and lets Gson decode the object as that class. Serialization
 * picks the class from the container's runtime type.
 */
package com.linecorp.linecast.apiclient.p7model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

data class P7MainRadioResponse(
        override val code: Int,
        override val message: String?,
        override val result: List<RadioItemContainer>?
) : IResultContainer<List<P7MainRadioResponse.RadioItemContainer>> {

    interface RadioItemContainer {
        val title: String?
        val type: FieldType?
    }

    data class RadioHotMultiAudioContainer(
            override val title: String?,
            override val type: FieldType?,
            val data: List<MultiAudioStreamView>?
    ) : RadioItemContainer

    data class RadioNormalAudioContainer(
            override val title: String?,
            override val type: FieldType?,
            val data: List<MultiAudioStreamView>?
    ) : RadioItemContainer

    /**
     * JSON "type" values must equal these names exactly, so "normalAudio" matches but
     * "NormalAudio" does not.
     */
    enum class FieldType {
        hotMultiAudio,
        normalAudio
    }

    class RadioItemTypeAdapter : JsonDeserializer<RadioItemContainer>, JsonSerializer<RadioItemContainer> {

        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): RadioItemContainer? {
            // The cast requires each entry to be a JSON object; if it has no "type" member, get
            // throws JsonParseException.
            val type = typeForName(get(json as JsonObject, "type"))

            // Unknown names give null instead of failing, which leaves a null entry in the result
            // list.
            return if (type != null) {
                context.deserialize<RadioItemContainer>(json, type)
            } else {
                null
            }
        }

        private fun typeForName(e: JsonElement): Type? {
            return when (e.asString) {
                FieldType.hotMultiAudio.name -> RadioHotMultiAudioContainer::class.java
                FieldType.normalAudio.name -> RadioNormalAudioContainer::class.java
                else -> null
            }
        }

        private fun get(json: JsonObject, name: String): JsonElement {
            val member = json.get(name) ?: throw JsonParseException("no '$name' member found in json file.")
            return member
        }

        /**
         * Only the two known containers are written; any other implementation serializes to null.
         */
        override fun serialize(container: RadioItemContainer, type: Type, context: JsonSerializationContext): JsonElement? =
                when (container) {
                    is RadioHotMultiAudioContainer -> context.serialize(container, RadioHotMultiAudioContainer::class.java)
                    is RadioNormalAudioContainer -> context.serialize(container, RadioNormalAudioContainer::class.java)
                    else -> null
                }
    }
}
