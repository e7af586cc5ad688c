/*
 * Concrete gift model that fills in GiftViewBase's abstract contract from its nested Assets
 * object. canDownloadAssets decides whether the animation can be fetched, getDownloadUrls turns
 * the raw animation and particle strings into Uris, and the image type, particle count and combo
 * duration getters delegate to assets. Lombok @Data generates getAssets and getName, which satisfy
 * the base class's abstract methods.
 */
package com.linecorp.linecast.apiclient.p7model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import lombok.Data;

@Data
public class GiftView extends GiftViewBase {

    public static final String GIFT_ITEM_TYPE_SALE = "SALE";
    public static final String GIFT_ITEM_TYPE_NOR = "NORMAL";

    public static final String GIFT_PARTICLE_IMAGE_TYPE_SMALL = "SMALL";
    public static final String GIFT_PARTICLE_IMAGE_TYPE_FULL = "FULL";

    public Assets assets;

    public String name;

    public String giftItemType;

    public String referenceItemId;

    public int originalPrice;

    public boolean vip;

    @Override
    public boolean canDownloadAssets() {
        // Returns false when there is no item id, no assets, or an empty animation string, because
        // getAnimationUrl maps an empty string to null.
        if (itemId == null
                || assets == null
                || assets.getAnimationUrl() == null) {
            return false;
        }
        String scheme = assets.getAnimationUrl().getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    @Override
    public ArrayList<Uri> getDownloadUrls() {
        // Always holds two entries, animation first and particle second; an empty string becomes a
        // null entry so the positions stay fixed.
        ArrayList<Uri> ret = new ArrayList<>();
        ret.add(TextUtils.isEmpty(assets.animationUrl) ? null : Uri.parse(assets.animationUrl));
        ret.add(TextUtils.isEmpty(assets.particleUrl) ? null : Uri.parse(assets.particleUrl));
        return ret;
    }

    @Override
    public String getImageType() {
        return getAssets().getImageType();
    }

    @Override
    public int getParticleEffectCount() {
        return getAssets().getParticleEffectCount();
    }

    @Override
    public int getComboCountDuration() {
        return getAssets().getComboCountDuration();
    }

    public String getParticleImgType() {
        return assets.getParticleImgType();
    }

    public class Assets extends GiftViewBase.Assets {

        public String imageType;

        public String animationUrl;

        public int particleEffectCount;

        public int comboCountDuration;

        public String particleImgType;

        public String particleUrl;

        public Assets() {
            super();
        }

        public String getImageType() {
            return imageType;
        }

        public Uri getAnimationUrl() {
            return TextUtils.isEmpty(animationUrl) ? null : Uri.parse(animationUrl);
        }

        public int getParticleEffectCount() {
            return particleEffectCount;
        }

        public int getComboCountDuration() {
            return comboCountDuration;
        }

        public String getParticleImgType() {
            return particleImgType;
        }
    }
}
