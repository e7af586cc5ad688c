/*
 * A Gson-mapped response whose result is a list of featured sections, each tagged with a "type"
 * string naming one of the FieldType constants. HomeItemTypeAdapter reads that tag and hands the
 * same JSON back to Gson with the matching container subclass, so each section's "data" list is
 * parsed into its own element type. Serialization runs the other way, choosing the subclass by
 * instanceof. Sections become subclasses only when this adapter is registered with Gson for
 * FeaturedItemContainer.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.Value;

@Data
public final class P7MainFeaturedResponse extends ResultContainer<List<P7MainFeaturedResponse.FeaturedItemContainer>> {


    /**
     * Constant names must match the JSON "type" strings exactly, case included, because
     * typeForName compares against name(); renaming a constant changes which wire value is
     * accepted.
     */
    public enum FieldType {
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
     * Shared base for every section. It is also what deserialize returns for an unrecognised type,
     * in which case title and type stay null.
     */
    public static class FeaturedItemContainer {
        @Getter
        protected String title;

        protected FieldType type;


    }

    @Value
    public static final class FeaturedMagazineContainer extends FeaturedItemContainer {

        protected List<FeaturedMagazineView> data;

    }

    @Value
    public static final class FeaturedCelebrityContainer extends FeaturedItemContainer {

        protected List<StreamerView> data;

    }

    @Value
    public static final class FeaturedScheduleContainer extends FeaturedItemContainer {

        protected List<FeaturedScheduleView> data;
    }

    @Value
    public static final class FeaturedHighlightContainer extends FeaturedItemContainer {

        protected List<FeaturedHighLightView> data;

    }

    @Value
    public static final class FeaturedBannerContainer extends FeaturedItemContainer {

        protected List<Banner> data;

    }

    @Value
    public static final class FeaturedUserChoiceContainer extends FeaturedItemContainer {

        protected List<StreamerRankingView> data;

    }

    @Value
    public static final class FeaturedLiveContainer extends FeaturedItemContainer {

        /**
         * Holds the same element type as FeaturedArchiveContainer; only the "type" tag tells live
         * and archive sections apart.
         */
        protected List<StreamView> data;

    }

    @Value
    public static final class FeaturedArchiveContainer extends FeaturedItemContainer {

        protected List<StreamView> data;

    }

    // Picks the concrete container class from the item's "type" member.
    public static class HomeItemTypeAdapter implements JsonDeserializer<FeaturedItemContainer>, JsonSerializer<FeaturedItemContainer> {

        @Override
        public FeaturedItemContainer deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {

            // The cast assumes each list element is a JSON object; any other element fails here
            // with a ClassCastException rather than a JsonParseException.
            final JsonElement typeJson = get((JsonObject) json, "type");
            final Type containerType = typeForName(typeJson);
            if (containerType != null) {
                // For example, {"type":"featuredBanners","data":[...]} becomes a
                // FeaturedBannerContainer whose data is a List of Banner.
                return context.deserialize(json, containerType);
            } else {
                // Unknown types are tolerated rather than rejected, so newer section kinds do not
                // break the whole response, but their title and data are discarded.
                return new FeaturedItemContainer();
            }
        }

        /**
         * Maps a tag to a container class by comparing it with each FieldType name in turn,
         * returning null when none match.
         */
        private Type typeForName(final JsonElement classNameJson) {
            // A JSON null or non-primitive "type" value throws here, since getAsString needs a
            // primitive.
            final String typeName = classNameJson.getAsString();

            if (typeName.equals(FieldType.featuredMagazines.name())) {
                return FeaturedMagazineContainer.class;
            } else if (typeName.equals(FieldType.featuredCelebrities.name())) {
                return FeaturedCelebrityContainer.class;
            } else if (typeName.equals(FieldType.featuredSchedules.name())) {
                return FeaturedScheduleContainer.class;
            } else if (typeName.equals(FieldType.featuredHighLights.name())) {
                return FeaturedHighlightContainer.class;
            } else if (typeName.equals(FieldType.featuredBanners.name())) {
                return FeaturedBannerContainer.class;
            } else if (typeName.equals(FieldType.featuredUserChoices.name())) {
                return FeaturedUserChoiceContainer.class;
            } else if (typeName.equals(FieldType.featuredLives.name())) {
                return FeaturedLiveContainer.class;
            } else if (typeName.equals(FieldType.featuredArchives.name())) {
                return FeaturedArchiveContainer.class;
            }
            return null;
        }

        private JsonElement get(final JsonObject wrapper, final String memberName) {
            final JsonElement element = wrapper.get(memberName);
            // Only an absent member is rejected; an explicit "type": null is present as a JsonNull
            // and passes, failing later in typeForName instead.
            if (element == null) {
                throw new JsonParseException("no '" + memberName + "' member found in json file.");
            }
            return element;
        }

        @Override
        public JsonElement serialize(final FeaturedItemContainer src, final Type typeOfSrc, final JsonSerializationContext context) {
            // Passing the concrete class makes Gson write the subclass's data field as well as the
            // inherited title and type.
            if (src instanceof FeaturedMagazineContainer) {
                return context.serialize(src, FeaturedMagazineContainer.class);
            }
            if (src instanceof FeaturedCelebrityContainer) {
                return context.serialize(src, FeaturedCelebrityContainer.class);
            }
            if (src instanceof FeaturedScheduleContainer) {
                return context.serialize(src, FeaturedScheduleContainer.class);
            }
            if (src instanceof FeaturedHighlightContainer) {
                return context.serialize(src, FeaturedHighlightContainer.class);
            }
            if (src instanceof FeaturedBannerContainer) {
                return context.serialize(src, FeaturedBannerContainer.class);
            }
            if (src instanceof FeaturedUserChoiceContainer) {
                return context.serialize(src, FeaturedUserChoiceContainer.class);
            }
            if (src instanceof FeaturedLiveContainer) {
                return context.serialize(src, FeaturedLiveContainer.class);
            }
            if (src instanceof FeaturedArchiveContainer) {
                return context.serialize(src, FeaturedArchiveContainer.class);
            }
            // Reached for a plain FeaturedItemContainer, such as one built for an unknown type, so
            // no JSON object is produced for it.
            return null;
        }
    }
}
