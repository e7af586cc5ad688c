/*
 * Mutable, serializable Lombok bean for a user's profile, level, following count, equipped item
 * and VIP flag; UserRankingView extends it.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.Gender;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserView implements Serializable {
    /**
     * Java serialization checks this fixed ID, so changing it stops previously serialized
     * instances from deserializing.
     */
    private static final long serialVersionUID = 106078712131470409L;
    private String id;
    private String name;
    private String profileImageUrl;
    private String description;
    private int userLevel;
    private long followingCount;
    private Gender gender;
    private String displayId;
    private EquipItemView equipItem;
    private long createdTime;
    private boolean vipUser;
}
