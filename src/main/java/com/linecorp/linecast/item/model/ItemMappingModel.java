/*
 * Holds, for one item id, optional resource strings for entrance, chat and frame assets, grouped
 * into three nested holders. The outer fields are final and set only by the constructor, while
 * each holder can be changed through its setters. Gson maps the JSON keys "entrance", "chat" and
 * "frame" onto the holders. Every class here implements Serializable, so instances can also be
 * written with Java serialization.
 */
package com.linecorp.linecast.item.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemMappingModel implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4857419970110462952L;

    /**
     * No JSON name override, so Gson reads and writes it under the field name itemId.
     */
    private final long itemId;

    @SerializedName("entrance")
    @Nullable
    private final EntranceAssetResource entranceAsset;

    @SerializedName("chat")
    @Nullable
    private final ChatAssetResource chatAsset;

    @SerializedName("frame")
    @Nullable
    private final FrameAssetResource frameAsset;

    /**
     * Any of the three holders may be null. Each is stored by reference, so later setter calls on
     * a holder show through this model.
     */
    public ItemMappingModel(long itemId,
                            EntranceAssetResource entranceAsset,
                            ChatAssetResource chatAsset,
                            FrameAssetResource frameAsset) {
        this.itemId = itemId;
        this.entranceAsset = entranceAsset;
        this.chatAsset = chatAsset;
        this.frameAsset = frameAsset;
    }

    public long getItemId() {
        return itemId;
    }

    @Nullable
    public EntranceAssetResource getEntranceAsset() {
        return entranceAsset;
    }

    @Nullable
    public ChatAssetResource getChatAsset() {
        return chatAsset;
    }

    @Nullable
    public FrameAssetResource getFrameAsset() {
        return frameAsset;
    }

    /**
     * Two nullable slots, bg and layerImage, which can still be changed after construction.
     */
    public static class EntranceAssetResource implements Serializable {
        @Nullable
        private String bg;
        @Nullable
        private String layerImage;

        @Nullable
        public String getBg() {
            return bg;
        }

        public void setBg(@Nullable String bg) {
            this.bg = bg;
        }

        @Nullable
        public String getLayerImage() {
            return layerImage;
        }

        public void setLayerImage(@Nullable String layerImage) {
            this.layerImage = layerImage;
        }
    }

    /**
     * A single nullable bg slot.
     */
    public static class ChatAssetResource implements Serializable {
        @Nullable
        private String bg;

        @Nullable
        public String getBg() {
            return bg;
        }

        public void setBg(@Nullable String bg) {
            this.bg = bg;
        }
    }

    /**
     * Five nullable slots, one per frame resource: three sizes, then animation and particle.
     */
    public static class FrameAssetResource implements Serializable {
        @Nullable
        private String small;
        @Nullable
        private String medium;
        @Nullable
        private String large;
        @Nullable
        private String animation;
        @Nullable
        private String particle;

        @Nullable
        public String getSmall() {
            return small;
        }

        public void setSmall(@Nullable String small) {
            this.small = small;
        }

        @Nullable
        public String getMedium() {
            return medium;
        }

        public void setMedium(@Nullable String medium) {
            this.medium = medium;
        }

        @Nullable
        public String getLarge() {
            return large;
        }

        public void setLarge(@Nullable String large) {
            this.large = large;
        }

        @Nullable
        public String getAnimation() {
            return animation;
        }

        public void setAnimation(@Nullable String animation) {
            this.animation = animation;
        }

        @Nullable
        public String getParticle() {
            return particle;
        }

        public void setParticle(@Nullable String particle) {
            this.particle = particle;
        }

    }
}
