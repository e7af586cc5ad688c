/*
 * Immutable, serializable format, color and image metadata for an entrance asset, in which only
 * the chat color is required. The hand-written constructor replaces the one Lombok would generate
 * so that it can reject a null chat color. @Data still supplies the getters, equals, hashCode and
 * toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.EntranceFormatType;

import java.io.Serializable;

import lombok.Data;

@Data
public final class EntranceAssetMetaView implements Serializable {
    /**
     * Fixed serialization id: changing it stops previously serialized instances from being read
     * back.
     */
    private static final long serialVersionUID = -6957660676689926131L;

    @Nullable
    private final EntranceFormatType format;

    @NonNull
    private final ColorAssetView chatColor;

    @Nullable
    private final ColorAssetView flyingColor;

    @Nullable
    private final ImageAssetView imageList;

    private final boolean useThumbnail;

    @Nullable
    private final Overview overview;

    public EntranceAssetMetaView(@Nullable EntranceFormatType format,
                                 @NonNull ColorAssetView chatColor,
                                 @Nullable ColorAssetView flyingColor,
                                 @Nullable ImageAssetView imageList,
                                 boolean useThumbnail,
                                 @Nullable Overview overview) {
        // Fails fast, so every instance keeps a non-null chat color while the other references may
        // stay null.
        if (chatColor == null) {
            throw new NullPointerException("chatColor");
        }
        this.format = format;
        this.chatColor = chatColor;
        this.flyingColor = flyingColor;
        this.imageList = imageList;
        this.useThumbnail = useThumbnail;
        this.overview = overview;
    }
}
