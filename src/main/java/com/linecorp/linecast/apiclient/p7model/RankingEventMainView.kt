/*
 * Holds a ranking-event response whose result is a list of event sections, where each section is a
 * plain list or a paginated one. RankingEventTypeAdapter lets Gson pick the concrete section
 * class. On reading, it looks at each element's "type" string and hands the element to the context
 * as that class. On writing, it serializes each section as its runtime class.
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

data class RankingEventMainView(
        override val code: Int,
        override val message: String?,
        override val result: List<ItemContainer>?
) : IResultContainer<List<RankingEventMainView.ItemContainer>?> {
    interface ItemContainer {
        val type: EventType?
    }

    enum class EventType {
        joinedEvents, ongoingEvents, upcomingEvents, finishedEvents
    }

    data class RankingEventContainer(
            override val type: EventType?,
            val data: List<RankingEventTinyInfoView>?,
            val title: String?
    ) : ItemContainer

    data class PaginationRankingEventContainer(
            override val type: EventType?,
            val data: PaginationContainer<RankingEventTinyInfoView>?,
            val title: String?
    ) : ItemContainer


    /**
     * Gson needs this registered for ItemContainer to build the right subclass, because the
     * interface alone gives it no concrete type to create.
     */
    class RankingEventTypeAdapter : JsonDeserializer<ItemContainer>, JsonSerializer<ItemContainer> {
        override fun serialize(src: ItemContainer, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
            // Any ItemContainer that is neither of the two known classes serializes to null.
            return when(src) {
                is RankingEventContainer -> context.serialize(src, RankingEventContainer::class.java)
                is PaginationRankingEventContainer -> context.serialize(src, PaginationRankingEventContainer::class.java)
                else -> null
            }
        }

        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ItemContainer? {
            // A non-object element fails the cast, and a missing "type" member throws
            // JsonParseException. An unknown name makes this section null. For example,
            // "type":"finishedEvents" is parsed as PaginationRankingEventContainer.
            return typeForName(get(json as JsonObject, "type"))?.let {
                context.deserialize<ItemContainer>(json, it)
            }
        }

        // Maps the "type" member to the concrete container class; unknown names give null.
        private fun typeForName(json: JsonElement): Type? {
            val eventTypeName: String = json.asString
            return when (eventTypeName) {
                // The joined, ongoing and upcoming sections all carry a plain list. Only finished
                // events come as pages.
                EventType.joinedEvents.name,
                EventType.ongoingEvents.name,
                EventType.upcomingEvents.name -> RankingEventContainer::class.java
                EventType.finishedEvents.name -> PaginationRankingEventContainer::class.java
                else -> null
            }
        }

        @Throws(JsonParseException::class)
        private operator fun get(jsonObject: JsonObject, memberName: String): JsonElement {
            // Gson returns null only for an absent member. An explicit JSON null comes back as
            // JsonNull and passes this check.
            return jsonObject.get(memberName) ?: throw JsonParseException("no '" + memberName + "' member found in json file.")
        }
    }
}
