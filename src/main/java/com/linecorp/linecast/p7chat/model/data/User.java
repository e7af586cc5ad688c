/*
 * Mutable chat participant whose identity is its numeric id alone: equals and hashCode look only
 * at id, so two instances with different names or flags are equal when their ids match. The
 * equipItem map is keyed by the three constant strings at the end and holds item ids. The
 * view-model getters look those ids up in the shared FrameRepository instance. Each getter returns
 * null when the map, the key or the repository result is absent.
 */
package com.linecorp.linecast.p7chat.model.data;

import android.text.TextUtils;

import com.linecorp.linecast.item.FrameRepository;
import com.linecorp.linecast.item.model.ChatViewModel;
import com.linecorp.linecast.item.model.EntranceViewModel;
import com.linecorp.linecast.item.model.FrameViewModel;

import java.io.Serializable;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

public class User implements Serializable {
    private static final long serialVersionUID = -1916713691147767320L;

    @Setter @Getter private long id;
    @Setter @Getter private String hashedId;
    @Setter @Getter private String displayName;
    @Setter @Getter private String profileImagePath;

    @Setter @Getter private boolean isBlocked;
    @Setter @Getter private boolean isGuest;
    @Setter @Getter private boolean isStreamAdmin;

    @Setter @Getter private int level;
    @Setter @Getter private boolean isVipUser;

    @Setter @Getter(AccessLevel.PROTECTED) private Map<String, Long> equipItem;

    /**
     * For example, with equipItem {chatMessageItemId=7} this returns the repository's chat view
     * model for 7. A null map or a missing key returns null without consulting the repository.
     */
    public ChatViewModel getChatViewModel() {
        final Long itemId;
        if (getEquipItem() != null) {
            itemId = getEquipItem().get(chatMessageItemId);
        } else {
            itemId = null;
        }

        if (itemId != null) {
            return FrameRepository.getInstance().findChatViewModel(itemId);
        }
        return null;
    }

    public EntranceViewModel getEntranceViewModel() {
        final Long itemId;
        if (getEquipItem() != null) {
            itemId = getEquipItem().get(entranceItemId);
        } else {
            itemId = null;
        }

        if (itemId != null) {
            return FrameRepository.getInstance().findEntranceViewModel(itemId);
        }
        return null;
    }

    public FrameViewModel getFrameViewModel() {
        final Long itemId;
        if (getEquipItem() != null) {
            itemId = getEquipItem().get(frameItemId);
        } else {
            itemId = null;
        }

        if (itemId != null) {
            return FrameRepository.getInstance().findFrameViewModel(itemId);
        }

        return null;
    }

    /**
     * Unlike getFrameViewModel, this returns the raw frame item id without a repository lookup, or
     * null when there is none.
     */
    public Long getFrameId() {
        final Long itemId;
        if (getEquipItem() != null) {
            itemId = getEquipItem().get(frameItemId);
        } else {
            itemId = null;
        }
        return itemId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;

        User user = (User) o;

        // Only id is compared, which keeps equals consistent with hashCode below.
        return id == user.id;
    }

    public String getProfileImageUrl(String baseUrl) {
        return !TextUtils.isEmpty(profileImagePath)
                ? (profileImagePath.startsWith("http") ? profileImagePath
                        : baseUrl + profileImagePath)
                : "";
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, so it depends only on
        // the field equals compares.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // Lists every instance field, including equipItem, whose getter is only protected.
        return "User(" +
                "id=" + getId() + ", " +
                "hashedId=" + getHashedId() + ", " +
                "displayName=" + getDisplayName() + ", " +
                "profileImagePath=" + getProfileImagePath() + ", " +
                "isBlocked=" + isBlocked() + ", " +
                "isGuest=" + isGuest() + ", " +
                "isStreamAdmin=" + isStreamAdmin() + ", " +
                "level=" + getLevel() + ", " +
                "isVipUser=" + isVipUser() + ", " +
                "equipItem=" + getEquipItem() + ")";
    }

    /**
     * These are the keys into equipItem. Being static, they are never part of a serialized User.
     */
    public static final transient String entranceItemId = "entranceItemId";
    public static final transient String frameItemId = "frameItemId";
    public static final transient String chatMessageItemId = "chatMessageItemId";
}
