/*
 * Supplies one entrance, one frame and one chat view model whose overridden getters ignore server
 * data. Instead they return fixed colors or files pulled from the app's bundled assets, with each
 * asset name read from a FeatureFlags value at call time. Each inner subclass is built over a
 * default ItemMetaView from getDefaultItemMeta. That meta carries only the item type and a mostly
 * empty asset meta, so inherited getters that are not overridden see those placeholder values. The
 * three instances are created once per MockViewModel when its fields initialize, and the getters
 * hand them out unchanged.
 */
package com.linecorp.linecast.item.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.ChatAssetMetaView;
import com.linecorp.linecast.apiclient.p7model.ColorAssetView;
import com.linecorp.linecast.apiclient.p7model.EntranceAssetMetaView;
import com.linecorp.linecast.apiclient.p7model.FrameAssetMetaView;
import com.linecorp.linecast.apiclient.p7model.ItemMetaView;
import com.linecorp.linecast.apiclient.p7model.enums.EntranceFormatType;
import com.linecorp.linecast.apiclient.p7model.enums.ItemType;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.util.AssetFileUtils;
import com.linecorp.linecast.util.NinePatchUtils;

import java.io.File;

public class MockViewModel {

    /**
     * These field initializers call the private builder methods below during construction; that
     * works because those methods read no fields of this object.
     */
    @NonNull
    private MockEntranceViewModel entranceViewModel = new MockEntranceViewModel(
            getDefaultItemMeta(ItemType.ENTRANCE, getEntranceEmptyView()));
    @NonNull
    private MockFrameViewModel frameViewModelViewModel = new MockFrameViewModel(
            getDefaultItemMeta(ItemType.FRAME, getFrameAssetEmptyMetaView()));
    @NonNull
    private MockChatViewModel chatViewModelViewModel = new MockChatViewModel(
            getDefaultItemMeta(ItemType.CHAT_MESSAGE, getChatAssetEmptyMetaView()));

    public MockEntranceViewModel getEntranceViewModel() {
        return entranceViewModel;
    }

    public MockFrameViewModel getFrameViewModelViewModel() {
        return frameViewModelViewModel;
    }

    public MockChatViewModel getChatViewModelViewModel() {
        return chatViewModelViewModel;
    }

    /**
     * Placeholder entrance meta with a fixed format and color pair, and null or false for every
     * remaining argument.
     */
    private EntranceAssetMetaView getEntranceEmptyView() {
        return new EntranceAssetMetaView(
                EntranceFormatType.ENTRANCE_FORMAT_1,
                new ColorAssetView("ff0000", "ffff00"),
                null,
                null,
                false,
                null
        );
    }

    private FrameAssetMetaView getFrameAssetEmptyMetaView() {
        return new FrameAssetMetaView(null, null, null, null, null, null, null);
    }

    private ChatAssetMetaView getChatAssetEmptyMetaView() {
        return new ChatAssetMetaView(new ColorAssetView("ff0000", "ffff00"), null, null, null);
    }

    /**
     * Wraps the given asset meta in an ItemMetaView with the same constant values for every other
     * argument, so only itemType and data differ between the three mocks. The return type is raw,
     * so the constructors receive it without generic checks.
     */
    private <T> ItemMetaView getDefaultItemMeta(ItemType itemType, T data) {
        return new ItemMetaView<>(
                1L,
                1L,
                false,
                1L,
                "",
                itemType,
                data
        );
    }

    /**
     * Entrance mock: colors are constant, while images and format come from flags. Each call
     * builds a new object or re-extracts the asset, so a changed flag takes effect on the next
     * call.
     */
    public class MockEntranceViewModel extends EntranceViewModel {

        private static final String ASSET_DIR = "item/entrance/";

        MockEntranceViewModel(@NonNull ItemMetaView itemMetaView) {
            super(itemMetaView);
        }

        @Nullable
        @Override
        public ColorAssetView getChatColor() {
            return new ColorAssetView("ff0000", "ffff00");
        }

        @Nullable
        @Override
        public ColorAssetView getFlyingChatColor() {
            return new ColorAssetView("ff0000", "ffff00");
        }

        @Nullable
        @Override
        public File getBgImageFile() {
            // The asset path is ASSET_DIR plus the flag value, e.g. a flag value of bg.png gives
            // item/entrance/bg.png.
            return AssetFileUtils.extractAsset(LineCastApp.getInstance(), ASSET_DIR + FeatureFlags.entranceBg.getValue());
        }

        @Nullable
        @Override
        public File getLayerImageFile() {
            return AssetFileUtils.extractAsset(LineCastApp.getInstance(), ASSET_DIR + FeatureFlags.entranceLayerImage.getValue());
        }

        @Nullable
        @Override
        public EntranceFormatType getEntranceFormatType() {
            // Picks the constant whose name equals the flag value exactly. The comparison is
            // case-sensitive, and a value that matches no name, including null, falls back to
            // ENTRANCE_FORMAT_1.
            for (EntranceFormatType entranceFormatType : EntranceFormatType.values()) {
                if (entranceFormatType.name().equals(FeatureFlags.entranceFormatType.getValue())) {
                    return entranceFormatType;
                }
            }
            return EntranceFormatType.ENTRANCE_FORMAT_1;
        }

        @Override
        public boolean useThumbnail() {
            return false;
        }
    }

    /**
     * Frame mock: every getter extracts its flag-named asset from item/frame/, and the three image
     * getters then load that file as a Drawable by its absolute path.
     */
    public class MockFrameViewModel extends FrameViewModel {

        private static final String ASSET_DIR = "item/frame/";

        MockFrameViewModel(@NonNull ItemMetaView itemMetaView) {
            super(itemMetaView);
        }

        @Nullable
        @Override
        public File getAnimationFile() {
            return AssetFileUtils.extractAsset(
                    LineCastApp.getInstance(), ASSET_DIR + FeatureFlags.frameAnimation.getValue());
        }

        @Nullable
        @Override
        public File getParticleFile() {
            return AssetFileUtils.extractAsset(
                    LineCastApp.getInstance(), ASSET_DIR + FeatureFlags.frameParticle.getValue());
        }

        @Nullable
        @Override
        public Drawable getSmallImage() {
            // Drawable.createFromPath returns null when the file cannot be decoded, which fits the
            // @Nullable contract.
            return Drawable.createFromPath(AssetFileUtils.extractAsset(
                    LineCastApp.getInstance(), ASSET_DIR + FeatureFlags.frameSmall.getValue()).getAbsolutePath());
        }

        @Nullable
        @Override
        public Drawable getMediumImage() {
            return Drawable.createFromPath(AssetFileUtils.extractAsset(
                    LineCastApp.getInstance(), ASSET_DIR + FeatureFlags.frameMedium.getValue()).getAbsolutePath());
        }

        @Nullable
        @Override
        public Drawable getLargeImage() {
            return Drawable.createFromPath(AssetFileUtils.extractAsset(
                    LineCastApp.getInstance(), ASSET_DIR + FeatureFlags.frameLarge.getValue()).getAbsolutePath());
        }
    }

    /**
     * Chat mock: the background is a nine-patch built from a flag-named asset under item/chat/,
     * and the chat color is a fixed pair.
     */
    public class MockChatViewModel extends ChatViewModel {

        private static final String ASSET_DIR = "item/chat/";

        MockChatViewModel(@NonNull ItemMetaView itemMetaView) {
            super(itemMetaView);
        }

        @Nullable
        @Override
        public Drawable getBgImageDrawable(Context context) {
            // The file is extracted through the application instance, while the passed context
            // only supplies the Resources used to build the nine-patch drawable.
            Bitmap bitmap = NinePatchUtils.decodeFile(
                    AssetFileUtils.extractAsset(
                            LineCastApp.getInstance(), ASSET_DIR + FeatureFlags.chatBg.getValue()));
            return NinePatchUtils.createNinePatch(context.getResources(), bitmap);
        }

        @Nullable
        @Override
        public ColorAssetView getChatColor() {
            return new ColorAssetView("ff0000", "ffff00");
        }
    }
}
