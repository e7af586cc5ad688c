/*
 * Holds a response whose result is a list of mixed item kinds. Each item is a container pairing a
 * FieldType with a payload whose shape depends on that type. When registered with Gson,
 * HomeItemTypeAdapter reads each item's "type" string to choose the concrete container class and
 * lets Gson fill it in. On output it dispatches on the runtime class so the concrete fields are
 * written.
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

data class P7MainResponse(
        override val code: Int,
        override val message: String?,
        override val result: List<HomeItemContainer>?
) : IResultContainer<List<P7MainResponse.HomeItemContainer>?> {

    /**
     * Only type is shared, so callers must check the concrete class to reach data.
     */
    interface HomeItemContainer {
        val type: FieldType?
    }

    /**
     * The constant names are compared case-sensitively with the JSON "type" string, so renaming
     * one stops that item kind from deserializing.
     */
    enum class FieldType {
        banners, stream, streamers, categories, channelProgram, contractedStream
    }

    data class StreamHomeContainer(override val type: FieldType?,
                                   val data: StreamView?
    ) : HomeItemContainer

    data class ContractStreamHomeContainer(override val type: FieldType?,
                                           val data: StreamView?
    ) : HomeItemContainer

    data class StreamersHomeContainer(override val type: FieldType?,
                                      val data: List<StreamerView>?
    ) : HomeItemContainer

    data class CategoryContainer(override val type: FieldType?,
                                 val data: List<CategoryView>?
    ) : HomeItemContainer

    data class ChannelProgramHomeContainer(override val type: FieldType?,
                                           val data: ProgramView?
    ) : HomeItemContainer

    data class BannersHomeContainer(override val type: FieldType?,
                                    val data: List<Banner>?
    ) : HomeItemContainer

    // Chooses the concrete container class from the JSON "type" member.
    class HomeItemTypeAdapter : JsonDeserializer<HomeItemContainer>, JsonSerializer<HomeItemContainer> {
        /**
         * The cast is unchecked, so an item that is not an object throws ClassCastException. A
         * missing "type" throws JsonParseException, while an unknown type yields null for that
         * item instead of failing the list. Example: {"type":"streamers","data":[...]} becomes
         * StreamersHomeContainer.
         */
        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): HomeItemContainer? {
            return typeForName((json as JsonObject).requireMember("type"))?.let { context.deserialize<HomeItemContainer>(json, it) }
        }

        /**
         * asString throws if the "type" member is not a JSON primitive.
         */
        private fun typeForName(element: JsonElement): Type? {
            return when (element.asString) {
                FieldType.banners.name -> BannersHomeContainer::class.java
                FieldType.stream.name -> StreamHomeContainer::class.java
                FieldType.streamers.name -> StreamersHomeContainer::class.java
                FieldType.categories.name -> CategoryContainer::class.java
                FieldType.channelProgram.name -> ChannelProgramHomeContainer::class.java
                FieldType.contractedStream.name -> ContractStreamHomeContainer::class.java
                else -> null
            }
        }

        private fun JsonObject.requireMember(memberName: String): JsonElement =
                this.get(memberName) ?: throw JsonParseException("no '$memberName' member found in json file.")

        /**
         * Passing the concrete class makes Gson write that class's own fields, type included, so
         * the output can be read back; any other implementation serializes to null.
         */
        override fun serialize(src: HomeItemContainer, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
            return when (src) {
                is BannersHomeContainer -> context.serialize(src, BannersHomeContainer::class.java)
                is StreamHomeContainer -> context.serialize(src, StreamHomeContainer::class.java)
                is StreamersHomeContainer -> context.serialize(src, StreamersHomeContainer::class.java)
                is CategoryContainer -> context.serialize(src, CategoryContainer::class.java)
                is ChannelProgramHomeContainer -> context.serialize(src, ChannelProgramHomeContainer::class.java)
                is ContractStreamHomeContainer -> context.serialize(src, ContractStreamHomeContainer::class.java)
                else -> null
            }
        }
    }

}
