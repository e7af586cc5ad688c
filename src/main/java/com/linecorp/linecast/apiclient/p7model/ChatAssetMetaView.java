/*
 * Immutable chat asset metadata: @Value makes the class and its fields final and adds getters, and
 * the hand-written constructor is the only way to build one.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.ChatFormatType;

import java.io.Serializable;

import lombok.Value;

@Value
@SuppressWarnings("WeakerAccess")
public class ChatAssetMetaView implements Serializable {
    private static final long serialVersionUID = 7729795230692285031L;

    @NonNull
    private final ColorAssetView chatColor;
    @Nullable
    private final ImageAssetView imageList;
    @Nullable
    private final Overview overview;
    @Nullable
    private final ChatFormatType format;

    public ChatAssetMetaView(@NonNull ColorAssetView chatColor, @Nullable ImageAssetView imageList, @Nullable Overview overview, @Nullable ChatFormatType format) {
        // The androidx annotations are only hints, so this check is what rejects a null chatColor
        // at runtime; the other three fields may stay null.
        if (chatColor == null) {
            throw new NullPointerException("chatColor");
        }
        this.chatColor = chatColor;
        this.imageList = imageList;
        this.overview = overview;
        this.format = format;
    }
}
