/*
 * Models a response whose result is a list of mixed sections, each decoded into one of two
 * container classes chosen by its JSON "type" string. HomeItemTypeAdapter reads that string and
 * maps it through FieldType names to a concrete class. It then hands the object back to Gson to
 * decode as that class. Serialization picks the class from the container's runtime type in the
 * same way.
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

data class P7MainPkResponse(
        override val code: Int,
        override val message: String?,
        override val result: List<PKItemContainer>?
) : IResultContainer<List<P7MainPkResponse.PKItemContainer>> {

    interface PKItemContainer {
        val title: String?
        val type: FieldType?
    }

    data class PkBestGameContainer(
            override val title: String?,
            override val type: FieldType?,
            val data: PKGameMainView?
    ) : PKItemContainer

    data class PkOnGoingMatchContainer(
            override val title: String?,
            override val type: FieldType?,
            val data: List<PKGameMainView>?
    ) : PKItemContainer

    /**
     * Constant names are matched case-sensitively against the JSON "type" value, so renaming a
     * constant stops its sections from being decoded.
     */
    enum class FieldType {
        pkBestGame,
        pkOngoingMatch
    }

    class HomeItemTypeAdapter : JsonDeserializer<PKItemContainer>, JsonSerializer<PKItemContainer> {

        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): PKItemContainer? {
            // Each entry must be a JSON object; if it has no "type" member, get throws
            // JsonParseException, so {"title":"x"} fails here.
            val type = typeForName(get(json as JsonObject, "type"))

            // An unrecognised type name such as "banner" yields null instead of an error, so that
            // list entry becomes null.
            return if (type != null) {
                context.deserialize<PKItemContainer>(json, type)
            } else {
                null
            }
        }

        private fun typeForName(e: JsonElement): Type? {
            return when (e.asString) {
                FieldType.pkBestGame.name -> PkBestGameContainer::class.java
                FieldType.pkOngoingMatch.name -> PkOnGoingMatchContainer::class.java
                else -> null
            }
        }

        private fun get(json: JsonObject, name: String): JsonElement {
            val member = json.get(name) ?: throw JsonParseException("no '$name' member found in json file.")
            return member
        }

        /**
         * Containers of any other implementing class serialize to null.
         */
        override fun serialize(container: PKItemContainer, type: Type, context: JsonSerializationContext): JsonElement? =
                when (container) {
                    is PkBestGameContainer -> context.serialize(container, PkBestGameContainer::class.java)
                    is PkOnGoingMatchContainer -> context.serialize(container, PkOnGoingMatchContainer::class.java)
                    else -> null
                }
    }
}
