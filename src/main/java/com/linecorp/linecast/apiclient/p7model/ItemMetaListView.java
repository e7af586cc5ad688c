/*
 * Serializable, immutable wrapper around a list of ItemMetaView; equality and toString follow the
 * list's own.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class ItemMetaListView implements Serializable {
    private static final long serialVersionUID = 7310583212602691929L;

    @Getter
    private final List<ItemMetaView> itemMetaViewList;

    /**
     * Keeps the caller's list reference without copying, so later changes to that list show
     * through this view.
     */
    public ItemMetaListView(List<ItemMetaView> itemMetaViewList) {
        this.itemMetaViewList = itemMetaViewList;
    }
}
