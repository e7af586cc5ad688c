/*
 * Generic message envelope carrying chat room and sender ids, a set of receiver ids, a type string
 * and a payload of type T. typeFor turns a registered string into the full Type of
 * CustomPayloadContainer with the matching payload class. Gson needs that Type to build T, which
 * erasure otherwise hides. equals and hashCode cover all five fields, and a null field matches
 * only null.
 */
package com.linecorp.linecast.prototype;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;

public class CustomPayloadContainer<T> {
    /**
     * Sample payload with one value field. Two instances are equal when both values are equal or
     * both are null.
     */
    public static final class PayloadTest1 {
        private String value;

        @Override
        public final boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PayloadTest1)) return false;

            final PayloadTest1 other = (PayloadTest1) o;

            final Object this$value = this.value;
            final Object other$value = other.value;
            if (this$value == null ? other$value != null : !this$value.equals(other$value)) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            // Same hashing pattern as the container. A null value contributes 0, so it hashes to 1
            // * 59 + 0 = 59.
            final int PRIME = 59;
            int result = 1;
            final Object $value = this.value;
            result = result * PRIME + ($value == null ? 0 : $value.hashCode());
            return result;
        }

        @Override
        public final String toString() {
            return "CustomPayloadContainer.Test1(" +
                    "t1=" + value +
                    ")";
        }
    }

    /**
     * Raw TypeToken values keyed by the payload class's simple name. The map is filled once in the
     * static block and only read through typeFor.
     */
    private static HashMap<String, com.google.gson.reflect.TypeToken> typeRegistry = new HashMap<>();
    static {
        // The anonymous subclass captures the full generic type
        // CustomPayloadContainer<PayloadTest1>, which a plain class literal can't express. The key
        // is "PayloadTest1" because getSimpleName drops the outer class name.
        typeRegistry.put(PayloadTest1.class.getSimpleName(), new com.google.gson.reflect.TypeToken<CustomPayloadContainer<PayloadTest1>>(){});
    }

    private String chatRoomId;

    private String senderId;

    public HashSet<String> receiverIds;

    public String type;

    private T payload;

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // The instanceof check uses the raw type, so containers with different T are still
        // compared field by field, and the payloads' own equals decides.
        if (!(o instanceof CustomPayloadContainer)) return false;

        final CustomPayloadContainer<?> other = (CustomPayloadContainer<?>) o;

        final Object this$chatRoomId = this.chatRoomId;
        final Object other$chatRoomId = other.chatRoomId;
        if (this$chatRoomId == null ? other$chatRoomId != null : !this$chatRoomId.equals(other$chatRoomId))
            return false;

        final Object this$senderId = this.senderId;
        final Object other$senderId = other.senderId;
        if (this$senderId == null ? other$senderId != null : !this$senderId.equals(other$senderId))
            return false;

        final Object this$receiverIds = this.receiverIds;
        final Object other$receiverIds = other.receiverIds;
        if (this$receiverIds == null ? other$receiverIds != null : !this$receiverIds.equals(other$receiverIds))
            return false;

        final Object this$type = this.type;
        final Object other$type = other.type;
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;

        final Object this$payload = this.payload;
        final Object other$payload = other.payload;
        if (this$payload == null ? other$payload != null : !this$payload.equals(other$payload))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result * 59 + hash, with 0 for null. With all fields null, the
        // result is 59^5 = 714924299. Large field hashes wrap around in int arithmetic.
        final int PRIME = 59;
        int result = 1;
        final Object $chatRoomId = this.chatRoomId;
        result = result * PRIME + ($chatRoomId == null ? 0 : $chatRoomId.hashCode());
        final Object $senderId = this.senderId;
        result = result * PRIME + ($senderId == null ? 0 : $senderId.hashCode());
        final Object $receiverIds = this.receiverIds;
        result = result * PRIME + ($receiverIds == null ? 0 : $receiverIds.hashCode());
        final Object $type = this.type;
        result = result * PRIME + ($type == null ? 0 : $type.hashCode());
        final Object $payload = this.payload;
        result = result * PRIME + ($payload == null ? 0 : $payload.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CustomPayloadContainer(" +
                "chatRoomId=" + chatRoomId +
                ", senderId=" + senderId +
                ", receiverIds=" + receiverIds +
                ", type=" + type +
                ", payload=" + payload +
                ")";
    }

    /**
     * Returns the registered Type for key. It returns null for an unknown key, including null,
     * since the map never stores a null key.
     */
    public static Type typeFor(String key) {
        if (typeRegistry.containsKey(key)) {
            return typeRegistry.get(key).getType();
        }

        return null;
    }
}
