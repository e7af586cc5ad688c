/*
 * Turns a server ItemMetaView into the matching ItemViewModel subclass, or into null.
 * createItemViewModel first rejects a missing item type. It then has getAssetMetaView re-parse the
 * generic data payload into the asset meta class for that type. Finally it checks the format for
 * entrance and chat items before constructing the model. Each rejection logs a warning with the
 * item id or the whole meta view.
 */
package com.linecorp.linecast.item.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linecast.apiclient.p7model.ChatAssetMetaView;
import com.linecorp.linecast.apiclient.p7model.EntranceAssetMetaView;
import com.linecorp.linecast.apiclient.p7model.FrameAssetMetaView;
import com.linecorp.linecast.apiclient.p7model.ItemMetaView;
import com.linecorp.linecast.apiclient.p7model.enums.ItemType;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.JsonUtils;

public final class ViewModelFactory {

    @Nullable
    public static ItemViewModel createItemViewModel(@NonNull ItemMetaView itemMetaView) {
        ItemType itemType = itemMetaView.getItemType();
        if (itemType == null) {
            Logger.warn("Unsupported itemType.. itemId=" + itemMetaView.getItemId());
            return null;
        }

        // This is also null for any item type other than the three handled ones, because
        // getAssetMetaView's default returns null; that is why the switch below needs no default
        // branch.
        Object itemAssetMetaData = getAssetMetaView(itemMetaView, itemType);
        if (itemAssetMetaData == null) {
            Logger.warn("Parsing error on.. itemMetaView=" + itemMetaView);
            return null;
        }

        ItemViewModel itemViewModel = null;
        switch (itemType) {
            case ENTRANCE:
                EntranceAssetMetaView entranceMetaView = (EntranceAssetMetaView) itemAssetMetaData;
                // Only ENTRANCE and CHAT_MESSAGE require a non-null format, while FRAME is
                // accepted once its data parses. The parsed meta serves only this check, since
                // each constructor takes the original itemMetaView.
                if (entranceMetaView.getFormat() != null) {
                    itemViewModel = new EntranceViewModel(itemMetaView);
                } else {
                    Logger.warn("Unsupported format.. ENTRANCE itemId=" + itemMetaView.getItemId());
                }
                break;
            case FRAME:
                itemViewModel = new FrameViewModel(itemMetaView);
                break;
            case CHAT_MESSAGE:
                ChatAssetMetaView chatAssetMetaView = (ChatAssetMetaView) itemAssetMetaData;
                if (chatAssetMetaView.getFormat() != null) {
                    itemViewModel = new ChatViewModel(itemMetaView);
                } else {
                    Logger.warn("Unsupported format.. CHAT_MESSAGE itemId=" + itemMetaView.getItemId());
                }
                break;
        }

        return itemViewModel;
    }

    @Nullable
    private static <T> T getAssetMetaView(@NonNull ItemMetaView itemMetaView, ItemType itemType) {
        // Round-trips data through JSON so that whatever object it holds becomes an instance of
        // the typed asset class. T is unchecked: the caller stores the result as Object and casts
        // it by item type.
        String json = JsonUtils.toJson(itemMetaView.getData());
        switch (itemType) {
            case ENTRANCE:
                return JsonUtils.fromJson(json, new TypeToken<EntranceAssetMetaView>() {
                }.getType());
            case FRAME:
                return JsonUtils.fromJson(json, new TypeToken<FrameAssetMetaView>() {
                }.getType());
            case CHAT_MESSAGE:
                return JsonUtils.fromJson(json, new TypeToken<ChatAssetMetaView>() {
                }.getType());
            default:
                return null;
        }
    }
}
