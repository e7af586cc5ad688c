/*
 * Models a home-screen featured response whose result is a list of mixed containers, each holding
 * a title, a FieldType and a list of one item kind. Gson cannot build the FeaturedItemContainer
 * interface directly, so HomeItemTypeAdapter, once registered for it, reads each element's "type"
 * string and picks one of eight concrete container classes. It then hands the same JSON back to
 * the Gson context with that class to fill the fields. Serializing works the other way, choosing
 * the class by a runtime type check.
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

/**
 * When the adapter is registered, any result element whose "type" string matches no FieldType name
 * is deserialized to null, so the list can hold null entries.
 */
data class P7MainFeaturedResponse(override val code: Int,
                                  override val message: String?,
                                  override val result: List<FeaturedItemContainer>?) : IResultContainer<List<P7MainFeaturedResponse.FeaturedItemContainer>> {

    /**
     * Constant names are compared to the JSON "type" string exactly and case-sensitively, so
     * renaming a constant changes which payloads are recognized.
     */
    enum class FieldType {
        featuredMagazines,
        featuredCelebrities,
        featuredSchedules,
        featuredHighLights,
        featuredBanners,
        featuredUserChoices,
        featuredLives,
        featuredArchives
    }

    /**
     * The type property mirrors the JSON discriminator that the adapter used to choose the
     * concrete class.
     */
    interface FeaturedItemContainer {
        val title: String?
        val type: FieldType?
    }

    data class FeaturedMagazineContainer(override val title: String?,
                                         override val type: FieldType?,
                                         val data: List<FeaturedMagazineView>?) : FeaturedItemContainer

    data class FeaturedCelebrityContainer(override val title: String?,
                                          override val type: FieldType?,
                                          val data: List<StreamerView>?) : FeaturedItemContainer

    data class FeaturedScheduleContainer(override val title: String?,
                                         override val type: FieldType?,
                                         val data: List<FeaturedScheduleView>?) : FeaturedItemContainer

    data class FeaturedHighlightContainer(override val title: String?,
                                          override val type: FieldType?,
                                          val data: List<FeaturedHighLightView>?) : FeaturedItemContainer

    data class FeaturedBannerContainer(override val title: String?,
                                       override val type: FieldType?,
                                       val data: List<Banner>?) : FeaturedItemContainer

    data class FeaturedUserChoiceContainer(override val title: String?,
                                           override val type: FieldType?,
                                           val data: List<StreamerRankingView>?) : FeaturedItemContainer

    data class FeaturedLiveContainer(override val title: String?,
                                     override val type: FieldType?,
                                     val data: List<StreamView>?) : FeaturedItemContainer

    /**
     * Same shape as FeaturedLiveContainer; only the "type" string decides which of the two classes
     * is built.
     */
    data class FeaturedArchiveContainer(override val title: String?,
                                        override val type: FieldType?,
                                        val data: List<StreamView>?) : FeaturedItemContainer

    // Maps each container to its concrete class using the "type" member of the JSON object.
    class HomeItemTypeAdapter : JsonDeserializer<FeaturedItemContainer>, JsonSerializer<FeaturedItemContainer> {

        override fun deserialize(json: JsonElement,
                                 type: Type, context: JsonDeserializationContext): FeaturedItemContainer? {
            // For example, {"type":"featuredBanners","title":"t","data":[]} resolves to
            // FeaturedBannerContainer. A missing "type" member raises JsonParseException, and a
            // non-object element fails the cast.
            val realType = typeForName(get(json as JsonObject, "type"))
            // Delegating with the concrete class rather than the interface keeps Gson from routing
            // the element back into this adapter.
            return if (realType != null) context.deserialize<FeaturedItemContainer>(json, realType) else null
        }

        private fun typeForName(json: JsonElement): Type? {
            // asString throws when the member is an object, array or JSON null, and it returns the
            // text form of a number.
            val typeName = json.asString
            if (typeName == FieldType.featuredMagazines.name) {
                return FeaturedMagazineContainer::class.java
            } else if (typeName == FieldType.featuredCelebrities.name) {
                return FeaturedCelebrityContainer::class.java
            } else if (typeName == FieldType.featuredSchedules.name) {
                return FeaturedScheduleContainer::class.java
            } else if (typeName == FieldType.featuredHighLights.name) {
                return FeaturedHighlightContainer::class.java
            } else if (typeName == FieldType.featuredBanners.name) {
                return FeaturedBannerContainer::class.java
            } else if (typeName == FieldType.featuredUserChoices.name) {
                return FeaturedUserChoiceContainer::class.java
            } else if (typeName == FieldType.featuredLives.name) {
                return FeaturedLiveContainer::class.java
            } else if (typeName == FieldType.featuredArchives.name) {
                return FeaturedArchiveContainer::class.java
            }

            // Unknown names fall through to null, including case variants such as
            // "FeaturedBanners".
            return null
        }

        /**
         * A member present with the value null is a JsonNull rather than a Kotlin null, so it
         * passes this check and fails later in asString.
         */
        private operator fun get(obj: JsonObject, name: String): JsonElement {
            return obj.get(name) ?: throw JsonParseException("no '" + name + "' member found in json file.")
        }

        override fun serialize(container: FeaturedItemContainer, type: Type,
                               context: JsonSerializationContext): JsonElement? {
            // The written "type" value comes from the container's own type property, not from its
            // class, so the two can disagree in the output.
            if (container is FeaturedMagazineContainer) {
                return context.serialize(container, FeaturedMagazineContainer::class.java)
            } else if (container is FeaturedCelebrityContainer) {
                return context.serialize(container, FeaturedCelebrityContainer::class.java)
            } else if (container is FeaturedScheduleContainer) {
                return context.serialize(container, FeaturedScheduleContainer::class.java)
            } else if (container is FeaturedHighlightContainer) {
                return context.serialize(container, FeaturedHighlightContainer::class.java)
            } else if (container is FeaturedBannerContainer) {
                return context.serialize(container, FeaturedBannerContainer::class.java)
            } else if (container is FeaturedUserChoiceContainer) {
                return context.serialize(container, FeaturedUserChoiceContainer::class.java)
            } else if (container is FeaturedLiveContainer) {
                return context.serialize(container, FeaturedLiveContainer::class.java)
            } else if (container is FeaturedArchiveContainer) {
                return context.serialize(container, FeaturedArchiveContainer::class.java)
            }

            // Any other implementation of FeaturedItemContainer serializes to null.
            return null
        }
    }
}
