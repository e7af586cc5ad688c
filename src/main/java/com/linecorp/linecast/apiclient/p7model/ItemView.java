/*
 * Immutable item view with identifiers, a default-equip flag, a type string, a name, an update
 * time and a nested ItemMetaView; Lombok generates getters, equality and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class ItemView {
    @Getter private final long itemId;
    @Getter private final long defaultItemId;
    @Getter private final boolean defaultEquip;
    /**
     * The type is held as a plain String here, whereas ItemMetaView uses ItemType.
     */
    @Getter private final String itemTyp;
    @Getter private final String name;
    @Getter private final long updatedTime;
    /**
     * A raw ItemMetaView with no type argument, so getData() on it returns the nested payload as
     * Object.
     */
    @Getter private final ItemMetaView data;

    public ItemView(long itemId,
                    long defaultItemId,
                    boolean defaultEquip,
                    String itemTyp,
                    String name,
                    long updatedTime,
                    ItemMetaView data) {
        this.itemId = itemId;
        this.defaultItemId = defaultItemId;
        this.defaultEquip = defaultEquip;
        this.itemTyp = itemTyp;
        this.name = name;
        this.updatedTime = updatedTime;
        this.data = data;
    }
}
