/*
 * Abstract serializable gift model holding the coin type, item id, price and update time shared by
 * all gift kinds. Subclasses supply the asset-related methods, and the nested Assets parses
 * thumbnail and mini URL strings into Uris.
 */
package com.linecorp.linecast.apiclient.p7model;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.linecast.gift.cache.GiftCache;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

@Data
public abstract class GiftViewBase implements Serializable {

    public static final String ITEM_TYPE_NOR = "NOR";
    public static final String ITEM_TYPE_BIG = "BIG";
    public static final String ITEM_TYPE_ANI = "ANI";
    public static final String ITEM_TYPE_CARD = "CARD";

    public String coinType;

    public String itemId;

    public int price;

    public long updatedTime;

    /**
     * Transient, so Java serialization skips it and it is null on a deserialized object.
     */
    public transient GiftCache giftApng;

    public abstract boolean canDownloadAssets();

    public abstract ArrayList<Uri> getDownloadUrls();

    public abstract Assets getAssets();

    public abstract String getImageType();

    public abstract int getParticleEffectCount();

    public abstract int getComboCountDuration();

    public abstract String getName();

    public class Assets implements Serializable {
        public String thumbnailUrl;
        public String miniUrl;

        public Uri getThumbnailUrl() {
            // Returns Uri.EMPTY rather than null for a null or empty string, so callers need no
            // null check.
            return TextUtils.isEmpty(thumbnailUrl) ? Uri.EMPTY : Uri.parse(thumbnailUrl);
        }

        public Uri getMiniUrl() {
            return TextUtils.isEmpty(miniUrl) ? Uri.EMPTY : Uri.parse(miniUrl);
        }
    }
}
