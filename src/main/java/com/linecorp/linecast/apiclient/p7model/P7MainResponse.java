/*
 * Models a home-screen response whose result is a list of mixed items, each tagged by a "type"
 * member, and converts those items to and from JSON. When reading, the adapter takes the "type"
 * tag, picks the matching subclass of HomeItemContainer and hands the same JSON back to the
 * context to bind that subclass. An unknown tag yields a bare HomeItemContainer with no data. When
 * writing, the adapter checks the runtime subclass instead. The FieldType constant names are the
 * wire tags, so renaming a constant changes which JSON is accepted.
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

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@EqualsAndHashCode(callSuper = false)
@ToString
public final class P7MainResponse extends ResultContainer<List<P7MainResponse.HomeItemContainer>> {

    /**
     * The context calls reach the subclasses' reflective binding only while this adapter is
     * registered for HomeItemContainer alone. As a hierarchy adapter it would be invoked again for
     * the same JSON.
     */
    public static class HomeItemTypeAdapter implements JsonDeserializer<HomeItemContainer>, JsonSerializer<HomeItemContainer> {
        @Override
        public HomeItemContainer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Anything other than a JSON object, such as an array or JsonNull, fails here with
            // ClassCastException rather than JsonParseException.
            JsonObject jsonObject = (JsonObject) json;
            JsonElement elem = get(jsonObject, "type");
            Type type = typeForName(elem);
            if (type != null) {
                return context.deserialize(json, type);
            }

            // An unrecognised tag is not an error: the item becomes an empty base container whose
            // type stays null, so consumers must tolerate it.
            return new HomeItemContainer();
        }

        // Maps the value of the "type" member to its concrete container class, or null if unknown.
        private Type typeForName(final JsonElement elem) {
            // Matching is exact and case-sensitive: "stream" gives StreamHomeContainer, but
            // "Stream" falls through to null.
            final String str = elem.getAsString();
            if (str.equals(FieldType.banners.name())) {
                return BannersHomeContainer.class;
            } else if (str.equals(FieldType.stream.name())) {
                return StreamHomeContainer.class;
            } else if (str.equals(FieldType.streamers.name())) {
                return StreamersHomeContainer.class;
            } else if (str.equals(FieldType.categories.name())) {
                return CategoryContainer.class;
            } else if (str.equals(FieldType.channelProgram.name())) {
                return ChannelProgramHomeContainer.class;
            } else if (str.equals(FieldType.contractedStream.name())) {
                return ContractStreamHomeContainer.class;
            }

            return null;
        }

        /**
         * Only an absent member fails here, and it fails the whole parse. An explicit JSON null
         * passes this check and then throws UnsupportedOperationException in getAsString.
         */
        private JsonElement get(JsonObject jsonObject, String memberName) {
            JsonElement member = jsonObject.get(memberName);
            if (member == null)
                throw new JsonParseException("no '" + memberName + "' member found in json file.");
            return member;
        }

        /**
         * Serializing against the concrete class keeps the subclass's data field, which the
         * declared base type lacks. A plain HomeItemContainer matches no branch and gets null.
         */
        @Override
        public JsonElement serialize(HomeItemContainer src, Type typeOfSrc, JsonSerializationContext context) {
            if (src instanceof BannersHomeContainer) {
                return context.serialize(src, BannersHomeContainer.class);
            } else if (src instanceof StreamHomeContainer) {
                return context.serialize(src, StreamHomeContainer.class);
            } else if (src instanceof StreamersHomeContainer) {
                return context.serialize(src, StreamersHomeContainer.class);
            } else if (src instanceof CategoryContainer) {
                return context.serialize(src, CategoryContainer.class);
            } else if (src instanceof ChannelProgramHomeContainer) {
                return context.serialize(src, ChannelProgramHomeContainer.class);
            } else if (src instanceof ContractStreamHomeContainer) {
                return context.serialize(src, ContractStreamHomeContainer.class);
            }

            return null;
        }
    }

    public enum FieldType {
        banners, stream, streamers, categories, channelProgram, contractedStream
    }

    public static class HomeItemContainer {
        /**
         * Gson's reflective binding includes inherited fields, so this is filled from the JSON tag
         * when a subclass is bound; in a fallback container it stays null.
         */
        protected FieldType type;
    }

    /**
     * With callSuper false, equals and hashCode compare only data, so two containers of the same
     * class with different type values are equal.
     */
    @EqualsAndHashCode(callSuper = false)
    @Value
    public static class BannersHomeContainer extends HomeItemContainer {
        protected final List<Banner> data;

        public BannersHomeContainer(List<Banner> data) {
            this.data = data;
        }
    }
    @EqualsAndHashCode(callSuper = false)
    @Value
    public static class StreamHomeContainer extends HomeItemContainer {
        protected final StreamView data;

        public StreamHomeContainer(StreamView data) {
            this.data = data;
        }
    }
    @EqualsAndHashCode(callSuper = false)
    @Value
    public static class StreamersHomeContainer extends HomeItemContainer {
        protected final List<StreamerView> data;

        public StreamersHomeContainer(List<StreamerView> data) {
            this.data = data;
        }
    }
    @EqualsAndHashCode(callSuper = false)
    @Value
    public static class CategoryContainer extends HomeItemContainer {
        protected final List<CategoryView> data;

        public CategoryContainer(List<CategoryView> data) {
            this.data = data;
        }
    }
    @EqualsAndHashCode(callSuper = false)
    @Value
    public static class ChannelProgramHomeContainer extends HomeItemContainer {
        protected final ProgramView data;

        public ChannelProgramHomeContainer(ProgramView data) {
            this.data = data;
        }
    }
    /**
     * This carries the same StreamView payload as StreamHomeContainer but stays a distinct class,
     * so the contractedStream tag survives a round trip.
     */
    @EqualsAndHashCode(callSuper = false)
    @Value
    public static class ContractStreamHomeContainer extends HomeItemContainer {
        protected final StreamView data;

        public ContractStreamHomeContainer(StreamView data) {
            this.data = data;
        }
    }
}
