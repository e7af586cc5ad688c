/*
 * Gift description that takes its name from displayName and its download list and image type from
 * the nested Assets. canDownloadAssets guards getDownloadUrls and getImageType, because both
 * dereference assets without a null check.
 */
package com.linecorp.linecast.apiclient.p7model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import lombok.Data;

@Data
public class PremiumGiftView extends GiftViewBase {
    public String displayName;

    public Assets assets;

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public boolean canDownloadAssets() {
        // True only when an item id is present and there is at least one animation URL. An empty
        // list counts as nothing to download.
        return itemId != null && assets != null && assets.animationUrls != null && assets.animationUrls.size() != 0;
    }

    @Override
    public ArrayList<Uri> getDownloadUrls() {
        final ArrayList<Uri> uris = new ArrayList<>();
        for (String str : assets.animationUrls) {
            // Empty or null entries become null placeholders, so the result keeps the same size
            // and order as animationUrls.
            uris.add(TextUtils.isEmpty(str) ? null : Uri.parse(str));
        }
        return uris;
    }

    @Override
    public String getImageType() {
        return assets.getImageType();
    }

    @Override
    public int getComboCountDuration() {
        return 0;
    }

    @Override
    public int getParticleEffectCount() {
        return 0;
    }

    public class Assets extends GiftViewBase.Assets {
        public String defaultMsg;
        public ArrayList<String> animationUrls;

        public String getImageType() {
            return "CARD";
        }

    }

    public String getDefaultMsg() {
        return assets.defaultMsg;
    }

    public Uri getMiniUrl() {
        return assets.getMiniUrl();
    }
}
