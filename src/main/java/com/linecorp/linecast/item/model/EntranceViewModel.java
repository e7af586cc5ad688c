/*
 * Wraps one entrance item's metadata and exposes its chat and flying colors, its thumbnail flag,
 * its format, and two image files: a background and a layer image. The constructor picks the asset
 * meta first, then requests both downloads unless the repository's stored meta was chosen. Each
 * file getter goes through getResourceFile, which requests a download again whenever the
 * repository does not report it cached. Static helpers color chat name and message spans, falling
 * back to a default color.
 */
package com.linecorp.linecast.item.model;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linecast.apiclient.p7model.ColorAssetView;
import com.linecorp.linecast.apiclient.p7model.EntranceAssetMetaView;
import com.linecorp.linecast.apiclient.p7model.ImageAssetView;
import com.linecorp.linecast.apiclient.p7model.ItemMetaView;
import com.linecorp.linecast.apiclient.p7model.enums.EntranceFormatType;
import com.linecorp.linecast.item.ItemRepository;
import com.linecorp.linecast.util.JsonUtils;

import java.io.File;

public class EntranceViewModel implements ItemViewModel {
    @NonNull
    private ItemMetaView itemMetaView;
    @NonNull
    private EntranceAssetMetaView assetMetaView;

    /**
     * True when the repository's stored meta was chosen. In that case no downloads are ever
     * requested.
     */
    private boolean useDefaultItem;

    @Override
    public ItemMetaView getItemMetaView() {
        return itemMetaView;
    }

    /**
     * initAssetMetaView must run first, because initResource reads useDefaultItem and
     * assetMetaView.
     */
    EntranceViewModel(@NonNull ItemMetaView itemMetaView) {
        this.itemMetaView = itemMetaView;
        this.initAssetMetaView();
        this.initResource();
    }

    /**
     * Unlike the chat and frame models, this also picks the stored meta when the passed item's
     * format is null. For example, a payload with colors but no format falls back to the stored
     * meta, provided the repository has an entry. With no entry, the passed meta is kept even
     * without a format.
     */
    private void initAssetMetaView() {
        ItemMetaView defaultItemMeta = ItemRepository.getInstance().getItemMetaView(itemMetaView.getItemId());
        EntranceAssetMetaView assetMetaView = getAssetMetaFromItem(itemMetaView);

        if (defaultItemMeta != null) {
            EntranceAssetMetaView defaultAssetMeta = getAssetMetaFromItem(defaultItemMeta);
            // check if should replace default data with current item meta view
            if (assetMetaView.getFormat() == null ||
                    itemMetaView.getUpdatedTime() == defaultItemMeta.getUpdatedTime()) {
                useDefaultItem = true;
                this.assetMetaView = defaultAssetMeta;
                return;
            }
        }

        this.assetMetaView = assetMetaView;
    }

    /**
     * Round-trips the untyped data payload through JSON so that Gson can build an
     * EntranceAssetMetaView from it.
     */
    private EntranceAssetMetaView getAssetMetaFromItem(@NonNull ItemMetaView itemMetaView) {
        String json = JsonUtils.toJson(itemMetaView.getData());
        return (EntranceAssetMetaView) JsonUtils.fromJson(json, new TypeToken<EntranceAssetMetaView>() {
        }.getType());
    }

    /**
     * Requests the background, then the layer image, only when the passed item's meta is in use.
     */
    private void initResource() {
        if (!useDefaultItem) {
            requestDownload("entranceBg");
            requestDownload("layerImage");
        }
    }

    /**
     * Maps "entranceBg" to the image list's bg URL and "layerImage" to its layer image URL. Any
     * other name, a null image list or an empty URL requests nothing.
     */
    private void requestDownload(@NonNull String outputDir) {
        ImageAssetView imageAsset = assetMetaView.getImageList();
        if (imageAsset == null) {
            return;
        }

        String url = null;
        switch (outputDir) {
            case "entranceBg":
                url = imageAsset.getBg();
                break;
            case "layerImage":
                url = imageAsset.getLayerImage();
                break;
        }

        if (!TextUtils.isEmpty(url)) {
            ItemRepository.getInstance().requestDownload(itemMetaView, outputDir, url);
        }
    }

    /**
     * Requests outputDir again when the repository does not report it cached for this item.
     * Skipped entirely while the stored meta is in use.
     */
    private void syncDownloadFile(@Nullable File outputFile, @NonNull String outputDir) {
        if (!useDefaultItem) {
            boolean cached = ItemRepository.getInstance().isPlainDownloadFile(itemMetaView.getItemId(), outputDir);
            if (!cached) {
                requestDownload(outputDir);
            }
        }
    }

    /**
     * Returns the repository's file for this item and name, which may be null or absent. It always
     * runs the download check first, so a missing file is requested again.
     */
    private File getResourceFile(@NonNull String resourceName) {
        // find file from target meta data
        File targetFile = ItemRepository.getInstance().getItemFile(itemMetaView.getItemId(), resourceName);
        if (targetFile != null && targetFile.exists()) {
            syncDownloadFile(targetFile, resourceName);
            return targetFile;
        } else {
            targetFile = ItemRepository.getInstance().getItemFile(itemMetaView.getItemId(), resourceName);
            syncDownloadFile(targetFile, resourceName);
            return targetFile;
        }
    }

    // 1. Chat Color
    public ColorAssetView getChatColor() {
        return assetMetaView.getChatColor();
    }

    // 2. Flying Chat Color
    public ColorAssetView getFlyingChatColor() {
        return assetMetaView.getFlyingColor();
    }

    // 3. Thumbnail usage
    public boolean useThumbnail() {
        return assetMetaView.isUseThumbnail();
    }

    /**
     * Reading this can start a download request when the background is not cached.
     */
    @Nullable
    public File getBgImageFile() {
        return getResourceFile("entranceBg");
    }

    /**
     * Same as getBgImageFile, but for the layer image.
     */
    @Nullable
    public File getLayerImageFile() {
        return getResourceFile("layerImage");
    }

    public EntranceFormatType getEntranceFormatType() {
        return assetMetaView.getFormat();
    }

    /**
     * Colors sb from start to end with "#" plus the asset's name color, so "00FF00" becomes
     * "#00FF00", opaque green. A null model or null chat color uses defaultColor. Color.parseColor
     * throws IllegalArgumentException on text it cannot parse.
     */
    public static void applyChatNameColor(EntranceViewModel model, SpannableStringBuilder sb, int start, int end, @ColorInt int defaultColor) {
        @ColorInt int color;
        if (model == null || model.getChatColor() == null) {
            color = defaultColor;
        } else {
            color = Color.parseColor("#" + model.getChatColor().getName());
        }
        sb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Same as applyChatNameColor, but reads the message color.
     */
    public static void applyChatMessageColor(EntranceViewModel model, SpannableStringBuilder sb, int start, int end, @ColorInt int defaultColor) {
        @ColorInt int color;
        if (model == null || model.getChatColor() == null) {
            color = defaultColor;
        } else {
            color = Color.parseColor("#" + model.getChatColor().getMessage());
        }
        sb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Building this string looks up both image files and may start download requests.
     */
    @Override
    @NonNull
    public String toString() {
        return "EntranceViewModel{" +
                "itemId=" + itemMetaView.getItemId() +
                ", defaultItemId=" + itemMetaView.getDefaultItemId() +
                ", useDefaultItem=" + useDefaultItem +
                ", ChatColor=" + getChatColor() +
                ", FlyingChatColor=" + getFlyingChatColor() +
                ", useThumbnail=" + useThumbnail() +
                ", BgImageFile=" + getBgImageFile() +
                ", LayerImageFile=" + getLayerImageFile() +
                ", EntranceFormatType=" + getEntranceFormatType() +
                '}';
    }
}
