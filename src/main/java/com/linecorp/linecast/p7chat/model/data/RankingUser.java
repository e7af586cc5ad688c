/*
 * User extended with a ranking score and a last gift-send time; copy fills this instance's User
 * fields from another user and returns it for chaining.
 */
package com.linecorp.linecast.p7chat.model.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class RankingUser extends User {
    private long rankingScore;
    private long lastSendGiftTime;

    /**
     * Mutates and returns this instance rather than building a new one; rankingScore and
     * lastSendGiftTime are left untouched.
     */
    public RankingUser copy(User user) {
        setId(user.getId());
        setHashedId(user.getHashedId());
        setDisplayName(user.getDisplayName());
        setProfileImagePath(user.getProfileImagePath());
        setBlocked(user.isBlocked());
        setGuest(user.isGuest());
        setStreamAdmin(user.isStreamAdmin());
        setLevel(user.getLevel());
        setEquipItem(user.getEquipItem());

        return this;
    }
}
