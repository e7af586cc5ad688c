/*
 * Shows one large animated image on a VIP page, loaded from a URL through ApngHelper into the
 * holder's ImageView. The item is built with the URL alone. bind starts the load with a listener
 * that passes ApngDrawable results to the RecyclerItemViewApngManager.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.apng.core.ApngDrawable;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.live.R;

@RecyclerItemViewMarker(layoutId = R.layout.item_vip_page_large, holderClass = VipPageLargeItem.LocalViewHolder.class)
public final class VipPageLargeItem implements ItemView {

    private String imageUrl;
    RecyclerItemViewApngManager apngManager;

    public VipPageLargeItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder holder1 = (LocalViewHolder) holder;

        // With a null URL, bind starts no load and leaves the image view as it was.
        if (imageUrl != null) {
            ImageView vipLargeIcon = holder1.vipLargeIcon;
            // The drawable is registered with the manager once it has loaded, and unregistered
            // when a frame callback arrives; only drawables of type ApngDrawable are passed on either way.
            ApngHelper.launchFromUrl(apngManager, "VipPageLargeItem", vipLargeIcon.getContext(), imageUrl, vipLargeIcon, new IApngPlayer.NoOpApngAnimationListener() {
                @Override public void onLoaded(Drawable d) {
                    if (d instanceof ApngDrawable) {
                        apngManager.register((ApngDrawable) d);
                    }
                }

                @Override public void onFrame(Drawable d) {
                    if (d instanceof ApngDrawable) {
                        apngManager.unregister((ApngDrawable) d);
                    }
                }
            });
        }
    }

    /**
     * Holds the image view, filled by ButterKnife.bind from the item_vip_page_large layout.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.vip_page_large)
        ImageView vipLargeIcon;

        public LocalViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

}
