/*
 * Renders one equipped-item row in a RecyclerView list: a category label from the item type, the
 * item's name, its animated thumbnail and a close button. bind first resets every view to an empty
 * "none" state, then fills in real data only when the entry, its meta and its user item are all
 * present. Tapping the close button of a non-default item posts an ItemSelection carrying the
 * entry on the shared EventBus, which is how the row reports back to its list.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.InventoryImageAssetMetaView;
import com.linecorp.linecast.apiclient.p7model.enums.ItemType;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.userpage.UserItemEntry;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_equipped_recycler, holderClass = EquippedItem.LocalViewHolder.class)
public final class EquippedItem implements ItemView {
    EventBus eventBus;

    public UserItemEntry userItem;

    public EquippedItem(UserItemEntry userItem, EventBus eventBus) {
        this.eventBus = eventBus;
        this.userItem = userItem;
    }

    @Override
    public final void bind(final RecyclerView.ViewHolder holder) {
        LocalViewHolder h = (LocalViewHolder) holder;
        // A null entry or a null item type leaves the category label empty.
        ItemType itemType = userItem != null ? userItem.itemType : null;
        String frameName = "";
        if (itemType != null) switch (itemType) {
            case FRAME:
                frameName = h.itemContent.getResources().getString(R.string.liveglobal_myitems_tab_profileframes);
                break;
            case ENTRANCE:
                frameName = h.itemContent.getResources().getString(R.string.liveglobal_myitems_header_grandentrance);
                break;
            case CHAT_MESSAGE:
                frameName = h.itemContent.getResources().getString(R.string.liveglobal_myitems_header_chatcolor);
                break;
        }
        h.itemContent.setText(frameName);
        // These resets run before the early return, so a recycled holder never keeps the title,
        // colour, button or image of the row it showed before.
        h.closeButton.setVisibility(View.INVISIBLE);
        h.itemTitle.setTextColor(h.itemTitle.getResources().getColor(R.color.grey_06));
        h.itemTitle.setText(h.itemTitle.getResources().getString(R.string.livestart_setting_category_none));
        // Clearing Glide cancels any load still pending for this ImageView, so an image requested
        // for an earlier row cannot land after the placeholder is set.
        com.bumptech.glide.Glide.clear(h.icon);
        h.icon.setImageResource(R.drawable.inventory_top_item_empty);
        if (this.userItem == null || this.userItem.meta == null || this.userItem.userItem == null) {
            return;
        }
        final boolean isDefault = userItem.meta.isDefaultEquip();

        // The listener checks isDefaultEquip again at click time, so it posts nothing for a
        // default item even if a click gets through.
        h.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userItem.meta.isDefaultEquip()) {
                    return;
                }
                ItemSelection selection = new ItemSelection(userItem);
                if (eventBus != null) {
                    eventBus.post(selection);
                }
            }
        });
        // Default items keep the button hidden and unclickable; any other item shows it and
        // accepts taps.
        if (isDefault) {
            h.closeButton.setVisibility(View.INVISIBLE);
            h.closeButton.setClickable(false);
        } else {
            h.closeButton.setVisibility(View.VISIBLE);
            h.closeButton.setClickable(true);
        }

        h.itemTitle.setTextColor(h.itemTitle.getResources().getColor(R.color.black));
        h.itemTitle.setText(userItem.meta.getName());
        // With no item type in the meta, the placeholder icon set above stays.
        if (this.userItem.meta.getItemType() != null) {
            thumbnailUrl = "";
            if (userItem.data != null) {
                // The cast requires data to be an InventoryImageAssetMetaView; any other type
                // throws ClassCastException here.
                InventoryImageAssetMetaView imageAssetMetaView = (InventoryImageAssetMetaView) userItem.data;
                if ((imageAssetMetaView.getOverview() != null)) {
                    thumbnailUrl = ((InventoryImageAssetMetaView) userItem.data).getOverview().getThumbnail();
                }
            }
            // No data, no overview or no thumbnail URL leaves the placeholder in place.
            if (TextUtils.isEmpty(thumbnailUrl) || thumbnailUrl.equals("")) {
                return;
            }

            ImageLoader.loadAnimated(h.icon.getContext(), thumbnailUrl, R.drawable.inventory_top_item_empty,
                new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(h.icon), false);
        }
    }

    /**
     * Scratch value for the thumbnail URL, overwritten on every bind before it is read.
     */
    private String thumbnailUrl = "";

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_icon)       ImageView icon;
        @Bind(R.id.close_Btn)       ImageView closeButton;
        @Bind(R.id.item_title)      TextView itemTitle;
        @Bind(R.id.item_content)    TextView itemContent;

        public LocalViewHolder(View itemView) {
            super(itemView);
            // Fills the @Bind fields through EquippedItem$LocalViewHolder$$ViewBinder, which fails
            // if any of the four ids is missing from the row layout.
            ButterKnife.bind(this, itemView);
        }
    }

    public static final class ItemSelection {
        public UserItemEntry item;
        ItemSelection(UserItemEntry item) {
            this.item = item;
        }
    }
}
