/*
 * Wraps one frame item's metadata and exposes its format, three sized images as Drawables, and
 * animation and particle files. The constructor chooses the asset meta, then requests all five
 * downloads unless the repository's stored meta was chosen. Images are decoded lazily from the
 * repository's files and cached in fields, while the file getters return files without decoding.
 * Every lookup passes through getResourceFile, which requests a download again when the repository
 * does not report it cached.
 */
package com.linecorp.linecast.item.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linecast.apiclient.p7model.FrameAssetMetaView;
import com.linecorp.linecast.apiclient.p7model.ItemMetaView;
import com.linecorp.linecast.apiclient.p7model.enums.FrameFormatType;
import com.linecorp.linecast.item.ItemRepository;
import com.linecorp.linecast.util.JsonUtils;

import java.io.File;

public class FrameViewModel implements ItemViewModel {
    @NonNull
    private ItemMetaView itemMetaView;
    @NonNull
    private FrameAssetMetaView assetMetaView;

    /**
     * True when the stored repository meta is used. It blocks all download requests.
     */
    private boolean useDefaultItem;

    /**
     * Decoded images cached per size. A null entry is retried on the next getter call, so a
     * missing file keeps being looked up until it decodes.
     */
    private Drawable small = null;
    private Drawable medium = null;
    private Drawable large = null;

    @Override
    public ItemMetaView getItemMetaView() {
        return itemMetaView;
    }

    FrameViewModel(@NonNull ItemMetaView itemMetaView) {
        this.itemMetaView = itemMetaView;
        this.initAssetMetaView();
        this.initResource();
    }

    /**
     * Keeps the repository's stored meta only when its updated time equals the passed item's.
     * Otherwise, or when no stored entry exists, it uses the passed item's meta.
     */
    private void initAssetMetaView() {
        ItemMetaView defaultItemMeta = ItemRepository.getInstance().getItemMetaView(itemMetaView.getItemId());
        FrameAssetMetaView assetMetaView = getAssetMetaFromItem(itemMetaView);

        if (defaultItemMeta != null) {
            FrameAssetMetaView defaultAssetMeta = getAssetMetaFromItem(defaultItemMeta);
            // check if should replace default data with current item meta view
            if (itemMetaView.getUpdatedTime() == defaultItemMeta.getUpdatedTime()) {
                useDefaultItem = true;
                this.assetMetaView = defaultAssetMeta;
                return;
            }
        }

        this.assetMetaView = assetMetaView;
    }

    /**
     * Converts the untyped data payload into a FrameAssetMetaView by serializing it to JSON and
     * parsing it back with a Gson type token.
     */
    private FrameAssetMetaView getAssetMetaFromItem(@NonNull ItemMetaView itemMetaView) {
        String json = JsonUtils.toJson(itemMetaView.getData());
        return (FrameAssetMetaView) JsonUtils.fromJson(json, new TypeToken<FrameAssetMetaView>() {
        }.getType());
    }

    /**
     * Five requests, one per frame resource, sent only when the passed item's meta is in use.
     */
    private void initResource() {
        if (!useDefaultItem) {
            requestDownload("small");
            requestDownload("medium");
            requestDownload("large");
            requestDownload("animation");
            requestDownload("particle");
        }
    }

    /**
     * URLs come straight from the asset meta rather than from an image list, so no list null check
     * is needed. An unknown name or an empty URL skips the request.
     */
    private void requestDownload(@NonNull String outputDir) {
        String url = null;
        switch (outputDir) {
            case "small":
                url = assetMetaView.getSmall();
                break;
            case "medium":
                url = assetMetaView.getMedium();
                break;
            case "large":
                url = assetMetaView.getLarge();
                break;
            case "animation":
                url = assetMetaView.getAnimation();
                break;
            case "particle":
                url = assetMetaView.getParticle();
                break;
        }

        if (!TextUtils.isEmpty(url)) {
            ItemRepository.getInstance().requestDownload(itemMetaView, outputDir, url);
        }
    }

    /**
     * Requests outputDir again when the repository does not report it cached. This does nothing
     * while the stored meta is in use.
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
     * Returns the repository's file for this item and name, possibly null or not yet present,
     * after running the download check.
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

    public FrameFormatType getFrameFormatType() {
        return assetMetaView.getFormat();
    }

    @Nullable
    public File getAnimationFile() {
        return getResourceFile("animation");
    }

    @Nullable
    public File getParticleFile() {
        return getResourceFile("particle");
    }

    /**
     * Drawable.createFromPath returns null when the file is missing or cannot be decoded, which
     * leaves small null so the next call retries.
     */
    @Nullable
    public Drawable getSmallImage() {
        if (small == null) {
            File resourceFile = getResourceFile("small");
            small = (resourceFile != null) ? Drawable.createFromPath(resourceFile.getAbsolutePath()) : null;
        }

        return small;
    }

    /**
     * Same lazy decode and retry as getSmallImage, for the medium size.
     */
    @Nullable
    public Drawable getMediumImage() {
        if (medium == null) {
            File resourceFile = getResourceFile("medium");
            medium = (resourceFile != null) ? Drawable.createFromPath(resourceFile.getAbsolutePath()) : null;
        }

        return medium;
    }

    /**
     * Same lazy decode and retry as getSmallImage, for the large size.
     */
    @Nullable
    public Drawable getLargeImage() {
        if (large == null) {
            File resourceFile = getResourceFile("large");
            large = (resourceFile != null) ? Drawable.createFromPath(resourceFile.getAbsolutePath()) : null;
        }

        return large;
    }

    /**
     * Building this string decodes all three images and may start download requests.
     */
    @Override
    @NonNull
    public String toString() {
        return "FrameViewModel{" +
                "itemId=" + itemMetaView.getItemId() +
                ", defaultItemId=" + itemMetaView.getDefaultItemId() +
                ", useDefaultItem=" + useDefaultItem +
                ", SmallImageFile=" + getSmallImage() +
                ", MediumImageFile=" + getMediumImage() +
                ", LargeImageFile=" + getLargeImage() +
                ", AnimationFile=" + getAnimationFile() +
                ", ParticleFile=" + getParticleFile() +
                '}';
    }
}
