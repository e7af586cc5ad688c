/*
 * Serializable, immutable description of one item, generic in the type of its payload. Lombok
 * generates getters, equals, hashCode and toString over all seven fields, including the payload.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.ItemType;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class ItemMetaView<T> implements Serializable {
    private static final long serialVersionUID = 87588334404620871L;

    @Getter
    private final long itemId;

    @Getter
    private final long defaultItemId;

    @Getter
    private final boolean defaultEquip;

    @Getter
    private final long updatedTime;

    @Getter
    private final String name;

    /**
     * May be null, so callers must check it before switching on the type.
     */
    @Getter @Nullable
    private final ItemType itemType;

    /**
     * Payload of caller-chosen type T; Java serialization of the whole view succeeds only if the
     * runtime data object is itself serializable.
     */
    @Getter
    private final T data;

    /**
     * Assigns every argument unchanged, with no validation or copying.
     */
    public ItemMetaView(long itemId,
                        long defaultItemId,
                        boolean defaultEquip,
                        long updatedTime,
                        String name,
                        @Nullable ItemType itemType,
                        T data) {
        this.itemId = itemId;
        this.defaultItemId = defaultItemId;
        this.defaultEquip = defaultEquip;
        this.updatedTime = updatedTime;
        this.name = name;
        this.itemType = itemType;
        this.data = data;
    }
}
