/*
 * Immutable, serializable record of one fan's pledge contribution: identity, display data, level,
 * amount, follow flag and equipped item. The constructor sets every field once, and Lombok adds
 * the getters, toString, and equals and hashCode over all fields.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class PledgeFanInfoView implements Serializable {

    private static final long serialVersionUID = 3940798563560543165L;

    @Getter
    private final String userId;
    @Getter
    private final String name;
    @Getter
    private final String profileImageUrl;
    @Getter
    private final int userLevel;
    @Getter
    private final int amount;
    @Getter
    private final boolean followed;
    @Getter
    private final EquipItemView equipItem;

    /**
     * Stores each argument as given, with no check, so null strings or a null equipItem are kept.
     */
    public PledgeFanInfoView(String userId, String name, String profileImageUrl, int userLevel, int amount, boolean followed, EquipItemView equipItem) {
        this.userId = userId;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
        this.userLevel = userLevel;
        this.amount = amount;
        this.followed = followed;
        this.equipItem = equipItem;
    }
}
