/*
 * Shows one premium gift in a RecyclerView row. bind writes the price, name and thumbnail into the
 * holder. It also sets a click listener that posts a PremiumGiftEvent for this gift. Unlike
 * GiftItem, it has no loading, sale or VIP state and keeps no reference to the holder.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.PremiumGiftView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_gift_premium_recycler, holderClass = GiftPremiumItem.LocalViewHolder.class)
public final class GiftPremiumItem implements ItemView {
    EventBus eventBus;
    PremiumGiftView gift;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder localHolder = (LocalViewHolder) holder;
        final View itemView = localHolder.itemView;
        localHolder.textGiftCount.setText(CountFormatter.formatCount(gift.getPrice()));
        ((TextView) itemView.findViewById(R.id.text_gift_name)).setText(gift.getName());
        // getAssets() and its thumbnail URL are dereferenced directly, so bind expects both to be
        // set. The default gift image serves as both fallback drawables.
        ImageLoader.load(gift.getAssets().getThumbnailUrl().toString(),
                R.drawable.img_live_gift_default,
                R.drawable.img_live_gift_default,
                localHolder.imageGift);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null bus, taps do nothing.
                if (eventBus != null) {
                    // The constructor's position argument receives the kind constant DEFAULT (1),
                    // so the event's position field holds that kind rather than a list index.
                    eventBus.post(new PremiumGiftEvent(PremiumGiftEvent.EventKind.DEFAULT, gift));
                }
            }
        });
    }

    public GiftPremiumItem(PremiumGiftView gift, EventBus eventBus) {
        this.gift = gift;
        this.eventBus = eventBus;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image_gift)
        ImageView imageGift;

        @Bind(R.id.text_gift_count)
        TextView textGiftCount;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static final class PremiumGiftEvent {

        /**
         * Int kind constants for PremiumGiftEvent. DEFAULT is the only one and is what click
         * events carry in position.
         */
        public static final class EventKind {
            public static final int DEFAULT = 1;
        }

        private PremiumGiftEvent(int position, PremiumGiftView gift) {
            this.position = position;
            this.gift = gift;
        }

        public final int position;
        public final PremiumGiftView gift;

    }
}
