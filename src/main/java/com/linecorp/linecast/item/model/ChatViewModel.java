/*
 * Wraps one chat item's metadata and exposes its text colors, its format and a nine-patch
 * background for chat rows. The constructor first picks which asset meta to use: the passed
 * item's, or the repository's stored copy for the same item id. It then asks the repository to
 * download the background, unless the stored copy was chosen. Later reads of the background file
 * go through getResourceFile, which requests the download again whenever the repository does not
 * report it cached, so plain lookups can start network work. Static helpers apply the background
 * and colors, falling back to defaults when the model or its color is null.
 */
package com.linecorp.linecast.item.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linecast.apiclient.p7model.ChatAssetMetaView;
import com.linecorp.linecast.apiclient.p7model.ColorAssetView;
import com.linecorp.linecast.apiclient.p7model.ImageAssetView;
import com.linecorp.linecast.apiclient.p7model.ItemMetaView;
import com.linecorp.linecast.apiclient.p7model.enums.ChatFormatType;
import com.linecorp.linecast.item.ItemRepository;
import com.linecorp.linecast.util.JsonUtils;
import com.linecorp.linecast.util.NinePatchUtils;
import com.linecorp.live.R;

import java.io.File;

public class ChatViewModel implements ItemViewModel {
    @NonNull
    private ItemMetaView itemMetaView;
    @NonNull
    private ChatAssetMetaView assetMetaView;

    /**
     * Decoded background, cached after the first successful decode. While it is null, each
     * getBgImageDrawable call looks up and decodes the file again.
     */
    private Bitmap bgBitmap;

    /**
     * Set when the repository's stored meta was chosen. It turns off every download request from
     * initResource and syncDownloadFile.
     */
    private boolean useDefaultItem;

    @Override
    public ItemMetaView getItemMetaView() {
        return itemMetaView;
    }

    /**
     * Order matters: initAssetMetaView must set assetMetaView and useDefaultItem before
     * initResource reads them.
     */
    ChatViewModel(@NonNull ItemMetaView itemMetaView) {
        this.itemMetaView = itemMetaView;
        this.initAssetMetaView();
        this.initResource();
    }

    /**
     * Parses both metas, but keeps the stored one only when its updated time equals the passed
     * item's. Otherwise, including when the repository has no entry for this id, the passed item's
     * asset meta is used.
     */
    private void initAssetMetaView() {
        ItemMetaView defaultItemMeta = ItemRepository.getInstance().getItemMetaView(itemMetaView.getItemId());
        ChatAssetMetaView assetMetaView = getAssetMetaFromItem(itemMetaView);

        if (defaultItemMeta != null) {
            ChatAssetMetaView defaultAssetMeta = getAssetMetaFromItem(defaultItemMeta);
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
     * Turns the untyped data payload into a ChatAssetMetaView by serializing it to JSON and
     * parsing it back with a Gson type token.
     */
    private ChatAssetMetaView getAssetMetaFromItem(@NonNull ItemMetaView itemMetaView) {
        String json = JsonUtils.toJson(itemMetaView.getData());
        return (ChatAssetMetaView) JsonUtils.fromJson(json, new TypeToken<ChatAssetMetaView>() {
        }.getType());
    }

    private void initResource() {
        if (!useDefaultItem) {
            requestDownload("chatBg");
        }
    }

    /**
     * Maps a resource name to its URL in the image list. Only "chatBg" is known here, so any other
     * name leaves url null and nothing is requested. A null image list or an empty URL also skips
     * the request.
     */
    private void requestDownload(@NonNull String outputDir) {
        ImageAssetView imageAsset = assetMetaView.getImageList();
        if (imageAsset == null) {
            return;
        }

        String url = null;
        switch (outputDir) {
            case "chatBg":
                url = imageAsset.getBg();
                break;
        }

        if (!TextUtils.isEmpty(url)) {
            ItemRepository.getInstance().requestDownload(itemMetaView, outputDir, url);
        }
    }

    /**
     * Asks the repository whether outputDir is cached for this item and requests the download
     * again if not. Does nothing while the stored meta is in use.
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
     * Returns the repository's file for this item and name, which may be null or may not exist
     * yet. Either way it runs syncDownloadFile, so a missing download gets requested again.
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

    // 2. Chat Format
    public ChatFormatType getChatFormatType() {
        return assetMetaView.getFormat();
    }

    @Nullable
    private File getBgImageFile() {
        return getResourceFile("chatBg");
    }

    public @Nullable
    Drawable getBgImageDrawable(Context context) {
        // Each getBgImageFile call here also runs the download check.
        if (bgBitmap == null) {
            if (getBgImageFile() != null) {
                bgBitmap = NinePatchUtils.decodeFile(getBgImageFile());
            }
        }

        if (bgBitmap == null) {
            return null;
        }

        // A new drawable is built on every call, and each one shares the cached bitmap.
        NinePatchDrawable drawable = NinePatchUtils.createNinePatch(context.getResources(), bgBitmap);

        // Auto-mirroring flips the background in right-to-left layouts. The method exists only
        // from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            drawable.setAutoMirrored(true);

        return drawable;
    }

    /**
     * Uses the item background when one decodes. When the model is null or yields no drawable, it
     * falls back to a bundled drawable: the top-one variant when isTopOne, otherwise the plain
     * one.
     */
    public static void applyChatBg(ChatViewModel chatViewModel, View targetView, boolean isTopOne) {
        if (chatViewModel != null) {
            Drawable bgDrawable = chatViewModel.getBgImageDrawable(targetView.getContext());
            if (bgDrawable != null) {
                targetView.setBackground(bgDrawable);
                return;
            }
        }

        if (isTopOne) {
            targetView.setBackgroundResource(R.drawable.bg_top_one_chat_common);
        } else {
            targetView.setBackgroundResource(R.drawable.bg_plain_common);
        }
    }

    /**
     * Colors sb from start to end with the asset's name color prefixed by "#", so "FF8800" becomes
     * "#FF8800", opaque orange. A null model or null chat color uses defaultColor.
     * Color.parseColor throws IllegalArgumentException for text it cannot parse.
     */
    public static void applyChatNameColor(ChatViewModel model, SpannableStringBuilder sb, int start, int end, @ColorInt int defaultColor) {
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
    public static void applyChatMessageColor(ChatViewModel model, SpannableStringBuilder sb, int start, int end, @ColorInt int defaultColor) {
        @ColorInt int color;
        if (model == null || model.getChatColor() == null) {
            color = defaultColor;
        } else {
            color = Color.parseColor("#" + model.getChatColor().getMessage());
        }
        sb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Building this string looks up the background file and so can start a download request.
     */
    @Override
    @NonNull
    public String toString() {
        return "ChatViewModel{" +
                "itemId=" + itemMetaView.getItemId() +
                ", defaultItemId=" + itemMetaView.getDefaultItemId() +
                ", useDefaultItem=" + useDefaultItem +
                ", ChatColor=" + getChatColor() +
                ", BgImageFile=" + getBgImageFile() +
                '}';
    }
}
