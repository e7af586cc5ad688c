/*
 * Renders one inventory item row: its name, an expiry countdown or remaining quantity, an apply
 * toggle, a preview icon and a play badge. bind reads the UserItemEntry's meta, userItem and
 * optional data parts and derives equipped, default and type flags once. It then sets each view in
 * turn, and later steps override earlier ones for flying-message items. Taps become actions: the
 * toggle posts EquipSelectEvent on the EventBus, and the icon opens a preview dialog or an update
 * notice through the fragment. quantityText formats plural day and hour counts.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.InventoryImageAssetMetaView;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.enums.ItemType;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.userpage.UserItemEntry;
import com.linecorp.linecast.ui.userpage.preview.PreviewDialogFragment;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

@RecyclerItemViewMarker(layoutId = R.layout.item_equip_recycler, holderClass = EquipItem.LocalViewHolder.class)
public final class EquipItem implements ItemView {

    EventBus listener;
    UserItemEntry userItem;
    P7BaseFragment fragment;
    /**
     * Reset to empty at the start of each bind, so a URL from an earlier bind never carries over
     * to an item without overview data.
     */
    private String imageUrl = "";

    public EquipItem(UserItemEntry userItem, EventBus listener, P7BaseFragment fragment) {
        this.listener = listener;
        this.userItem = userItem;
        this.fragment = fragment;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder localViewHolder = (LocalViewHolder) holder;
        // With a missing entry, meta or userItem, bind returns before touching any view, leaving
        // the holder's views as they were.
        if (userItem == null
                || userItem.meta == null
                || userItem.userItem == null) {
            return;
        }

        // getEquipStatus must be non-null, and only the exact string EQUIPPED counts as equipped.
        final boolean isEquip = userItem.userItem.getEquipStatus().equals("EQUIPPED");
        final boolean isDefaultEquip = userItem.meta.isDefaultEquip();
        final ItemType type = userItem.meta.getItemType() != null ?
                userItem.meta.getItemType() : null;
        imageUrl = "";
        // data is optional, but when present it must be an InventoryImageAssetMetaView or the cast
        // throws; its small overview image becomes imageUrl.
        if (userItem.data != null) {
            InventoryImageAssetMetaView metaView = (InventoryImageAssetMetaView) userItem.data;
            if (metaView.getOverview() != null) {
                imageUrl = metaView.getOverview().getSmall();
            }
        }

        // The listener reads userItem again at tap time. Tapping an equipped default item posts
        // nothing; any other tap posts EquipSelectEvent if an EventBus was given.
        localViewHolder.itemState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userItem.meta.isDefaultEquip() &&
                        userItem.userItem.getEquipStatus().equals("EQUIPPED")) {
                    return;
                }
                EquipSelectEvent equipSelectEvent = new EquipSelectEvent(userItem);
                if (listener != null) {
                    listener.post(equipSelectEvent);
                }
            }
        });

        localViewHolder.itemType.setText(userItem.meta.getName());

        // The countdown appears only for non-default items whose server time has a positive end
        // time; otherwise the text is cleared and the view hidden.
        if (!isDefaultEquip && userItem.userItem.getServerTime() != null &&
                userItem.userItem.getServerTime().getEndTime() > 0) {
            TextViewCompat textViewCompat = localViewHolder.itemContent;
            ServerTime serverTime = userItem.userItem.getServerTime();
            View view = localViewHolder.itemContent;
            // remaining time until the item expires, split into days, hours, minutes and seconds
            long mills = serverTime.getEndTime() - serverTime.getCurrentTime();
            // Unit sizes in milliseconds are 1,000, 60,000, 3,600,000 and 86,400,000, all within
            // int range.
            Integer second = 1 * 1000;
            Integer minute = 60 * second;
            Integer hour = minute * 60;
            Integer day = hour * 24;

            // Each unit takes what the larger units leave. For example, 90,061,000 ms gives days =
            // 1, leaving 3,661,000, so hours = 1, minutes = 1 and seconds = 1.
            Long days = mills / (day);
            Long hours = (mills - (days * day)) / (hour);
            Long minutes = (mills - (days * day) - (hours * hour)) / (minute);
            Long seconds = (mills - (days * day) - (hours * hour) - (minutes * minute)) / (second);

            StringBuilder stringBuilder = new StringBuilder();

            // For that example the text is the day plural, a space, then the hour plural; minutes
            // and seconds are never written once a day or an hour is counted.
            if (days > 0) {
                stringBuilder.append(quantityText(view, days, R.plurals.liveglobal_chat_desc_daysago));
            }
            if (hours > 0) {
                String hourString = quantityText(view, hours, R.plurals.liveglobal_chat_desc_hoursago_one);
                if (days > 0) {
                    stringBuilder.append(" " + hourString);
                } else {
                    stringBuilder.append(hourString);
                }
            }
            // Under an hour (for example 1,800,000 ms, or 30 minutes), the lessthananhour string
            // is shown instead. A zero or negative remainder leaves the text empty, though the
            // view stays visible.
            if (days == 0 && hours == 0 && (minutes > 0 || seconds > 0)) {
                stringBuilder.append(view.getResources().getString(R.string.liveglobal_myitems_desc_lessthananhour));
            }
            textViewCompat.setText(stringBuilder.toString());
            localViewHolder.itemContent.setVisibility(View.VISIBLE);
        } else {
            localViewHolder.itemContent.setText(null);
            localViewHolder.itemContent.setVisibility(View.GONE);
        }

        // Non-default items other than flying messages get the clock icon on the start side, even
        // when the countdown is hidden; an empty BitmapDrawable fills the other side.
        if (!isDefaultEquip && (type == null || type != ItemType.FLYING_MESSAGE)) {
            Drawable img = localViewHolder.itemContent.getResources().getDrawable(R.drawable.inventory_item_oclock_icon);
            // setCompoundDrawables uses the drawable's own bounds, so they are set from its
            // minimum size; without them it would draw at zero size.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            localViewHolder.itemContent.setCompoundDrawablePadding(UiUtil.dipToPixels(4.5f));
            // In right-to-left layouts the start side is the right, so the clock goes in the right
            // slot.
            if (ViewLayoutUtils.isViewRtl(localViewHolder.itemContent)) {
                localViewHolder.itemContent.setCompoundDrawables(new BitmapDrawable(localViewHolder.itemContent.getResources()), null, img, null);
            } else {
                localViewHolder.itemContent.setCompoundDrawables(img, null, new BitmapDrawable(localViewHolder.itemContent.getResources()), null);
            }
        } else {
            // Clears both sides and the padding, so a recycled holder does not keep a clock from
            // an earlier item.
            localViewHolder.itemContent.setCompoundDrawables(new BitmapDrawable(localViewHolder.itemContent.getResources()),
                    null,
                    new BitmapDrawable(localViewHolder.itemContent.getResources()),
                    null);
            localViewHolder.itemContent.setCompoundDrawablePadding(0);
        }

        // This runs after the countdown block, so for flying messages the remaining count replaces
        // any countdown text and forces the view visible, and the apply toggle is hidden.
        if (type != null && type == ItemType.FLYING_MESSAGE) {
            localViewHolder.itemContent.setVisibility(View.VISIBLE);
            localViewHolder.itemContent.setText(localViewHolder.itemContent.getResources().getString(R.string.liveglobal_myitems_desc_quantity, "" + userItem.userItem.getRemainCount()));
            localViewHolder.itemState.setVisibility(View.GONE);
        } else {
            localViewHolder.itemState.setVisibility(View.VISIBLE);
        }

        // Default items get the grey applied label when equipped, or the white apply label on the
        // unequipped background otherwise; no checked state is set for them.
        if (isDefaultEquip) {
            if (isEquip) {
                localViewHolder.itemState.setText(localViewHolder.itemState.getResources().getString(R.string.liveglobal_myitems_button_itemapplied));
                localViewHolder.itemState.setBackground(localViewHolder.itemState.getResources().getDrawable(R.drawable.equip_item_bg_default_equiped));
                localViewHolder.itemState.setTextColor(localViewHolder.itemState.getResources().getColor(R.color.grey_06));
            } else {
                localViewHolder.itemState.setBackground(localViewHolder.itemState.getResources().getDrawable(R.drawable.equip_item_bg_default_unequiped));
                localViewHolder.itemState.setTextColor(localViewHolder.itemState.getResources().getColor(R.color.white));
                localViewHolder.itemState.setText(localViewHolder.itemState.getResources().getString(R.string.liveglobal_myitems_button_applyitem));
            }
        } else {
            // All other items share the selection background. The checkbox is checked when the
            // item is not equipped, and equipped items get red applied text.
            localViewHolder.itemState.setBackground(localViewHolder.itemState.getResources().getDrawable(R.drawable.equip_item_bg_selection));
            localViewHolder.itemState.setChecked(!isEquip);
            localViewHolder.itemState.setTextColor(isEquip ? localViewHolder.itemState.getResources().getColor(R.color.red_04) : localViewHolder.itemState.getResources().getColor(R.color.white));
            localViewHolder.itemState.setText(isEquip ? localViewHolder.itemState.getResources().getString(R.string.liveglobal_myitems_button_itemapplied) : localViewHolder.itemState.getResources().getString(R.string.liveglobal_myitems_button_applyitem));
        }

        // Tapping a FLYING_MESSAGE does nothing. ENTRANCE, CHAT_MESSAGE and FRAME open the preview
        // dialog for the item id through the fragment, and any other type, including null, shows
        // the update notice on the fragment's activity.
        localViewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != null && type == ItemType.FLYING_MESSAGE) {
                    return;
                }
                if (type != null && (type == ItemType.ENTRANCE || type == ItemType.CHAT_MESSAGE || type == ItemType.FRAME)) {
                    long itemId = userItem.meta.getItemId();
                    PreviewDialogFragment.show(fragment, itemId);
                } else {
                    UiUtil.showUpdateNotice(fragment.getActivity());
                }
            }
        });

        // With a null type, neither the play badge nor the icon image is touched. The badge marks
        // the same three previewable types, and INVISIBLE keeps its space in the layout.
        if (type != null) {
            if (type == ItemType.ENTRANCE || type == ItemType.CHAT_MESSAGE || type == ItemType.FRAME) {
                localViewHolder.itemPlayIcon.setVisibility(View.VISIBLE);
            } else {
                localViewHolder.itemPlayIcon.setVisibility(View.INVISIBLE);
            }
            // With a URL, the small overview image is loaded as an animated drawable into the
            // icon, with the empty-slot drawable passed along; without one, that drawable is shown
            // directly.
            if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals("")) {
                com.bumptech.glide.request.target.GlideDrawableImageViewTarget target = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(localViewHolder.icon);
                ImageLoader.loadAnimated(localViewHolder.icon.getContext(), imageUrl, R.drawable.inventory_top_item_empty, target, false);
            } else {
                localViewHolder.icon.setImageResource(R.drawable.inventory_top_item_empty);
            }
        }
    }

    /**
     * Holds the five views; ButterKnife.bind in the constructor fills them through the companion
     * ViewBinder, which fails if any id is missing from the layout.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.item_icon)
        ImageView icon;
        @Bind(R.id.item_state)
        CheckBox itemState;
        @Bind(R.id.item_type)
        TextView itemType;
        @Bind(R.id.item_intro)
        TextViewCompat itemContent;
        @Bind(R.id.item_play)
        ImageView itemPlayIcon;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Picks the plural form of resource id for d and fills in the number as an int, so d must fit
     * in an int. In right-to-left layouts the pattern is formatted with Locale.ENGLISH, so the
     * count uses ASCII digits; otherwise getQuantityString formats with the current locale. For
     * example, d = 3 yields the form chosen for 3 with 3 in place.
     */
    private static String quantityText(View view, Long d, int id) {
        String content;
        if (ViewLayoutUtils.isViewRtl(view)) {
            String text = view.getResources().getQuantityString(id, new Long(d).intValue());
            content = String.format(Locale.ENGLISH, text, new Long(d).intValue());
        } else {
            content = view.getResources().getQuantityString(id, new Long(d).intValue(), new Long(d).intValue());
        }
        return content;
    }

    /**
     * Posted on the EventBus when the apply toggle is tapped; it carries the whole entry, so the
     * receiver can read meta and equip status.
     */
    public static final class EquipSelectEvent {
        public UserItemEntry item;

        EquipSelectEvent(UserItemEntry item) {
            this.item = item;
        }
    }

}
