/*
 * Describes one VIP privilege entry: its text, position, icon ids, an apngResource string and the
 * icons shown with the description.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

@Data
public final class VipPrivilegeItemView implements Serializable {
    private String itemName;
    private String itemDescription;
    private final int itemPosition;
    private final int itemIcon;
    private final int itemTabIcon;
    private final String apngResource;
    private final ArrayList<Integer> itemDescriptionIcons; // itemdescription을 보여줄때 보여줄 아이콘 리소스id

    /**
     * Stores the given list reference without copying, so later changes to the caller's list show
     * through here.
     */
    public VipPrivilegeItemView(String itemName,
                                String itemDescription,
                                int itemPosition,
                                int itemIcon,
                                int itemTabIcon,
                                String apngResource,
                                ArrayList<Integer> itemDescriptionIcons
    ) {
        this.itemName = itemName;
        this.itemDescription = itemDescription;
        this.itemPosition = itemPosition;
        this.itemIcon = itemIcon;
        this.itemTabIcon = itemTabIcon;
        this.apngResource = apngResource;
        this.itemDescriptionIcons = itemDescriptionIcons;
    }
}
