/*
 * Describes one stamp choice in a recycler list. The marker annotation ties it to the
 * item_placard_stamp layout and to LocalViewHolder. bind loads the stamp's thumbnail into the
 * holder, and a tap posts a StampClickEvent carrying the stamp's resource on the supplied event
 * bus. Instances come only from create.
 */
package com.linecorp.linecast.ui.placard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_placard_stamp, holderClass = PlacardOptionStampItem.LocalViewHolder.class)
public final class PlacardOptionStampItem implements ItemView {
    /**
     * Its views are injected when the holder is constructed, before any bind call uses them.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.stamp_item_container) ViewGroup stampItemViewGroup;
        @Bind(R.id.stamp_item_image) ImageView stampItemImageView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    DecorationResourceInfoView decoration;
    /**
     * Static, so it is shared by every instance, and each construction overwrites it with the
     * latest index.
     */
    private static int position;
    EventBus eventBus;

    public static PlacardOptionStampItem create(DecorationResourceInfoView decoration, int index,
                                                EventBus eventBus) {
        return new PlacardOptionStampItem(decoration, index, eventBus);
    }

    /**
     * Subscribers receive the chosen stamp's resource. The private constructor means only this
     * class posts it.
     */
    public static final class StampClickEvent {
        public DecorationResourceInfoView decoration = null;

        private StampClickEvent(DecorationResourceInfoView decorationResourceInfoView) {
            decoration = decorationResourceInfoView;
        }
    }

    private PlacardOptionStampItem(DecorationResourceInfoView decoration, final int index,
                                   EventBus eventBus) {
        this.decoration = decoration;
        position = index;
        this.eventBus = eventBus;

    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder h = (LocalViewHolder) holder;
        // Without assets there is no thumbnail URL, so the image is left as the recycled holder had
        // it, and the previous row's click listener is cleared.
        if (decoration == null || decoration.getAssets() == null) {
            h.itemView.setOnClickListener(null);
            return;
        }

        // The same default drawable fills both fallback slots of the loader.
        ImageLoader.load(decoration.getAssets().getThumbnailUrl(), R.drawable.img_live_gift_default,
                R.drawable.img_live_gift_default, h.stampItemImageView);

        // The new listener replaces any listener left by an earlier binding of the recycled
        // holder.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // With no event bus, the tap is ignored.
                if (eventBus != null) {
                    eventBus.post(new StampClickEvent(decoration));
                }
            }
        });

    }

}
