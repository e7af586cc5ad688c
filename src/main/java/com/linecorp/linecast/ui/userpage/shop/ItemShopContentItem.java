/*
 * Shows one shop product as a list cell: list image, optional play icon and formatted title, and
 * posts a click event to the shared EventBus. The constructor decides once, from the cached item
 * meta, whether the product is clickable. bind() reads that flag both to show or hide the play
 * icon and to gate the click. The annotation names the layout and holder class for this item.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.ItemMetaView;
import com.linecorp.linecast.apiclient.p7model.ProductView;
import com.linecorp.linecast.apiclient.p7model.enums.ItemType;
import com.linecorp.linecast.apiclient.p7model.extension.ProductViewExtensionKt;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_item_shop_content_recycler, holderClass = ItemShopContentItem.LocalViewHolder.class)
public final class ItemShopContentItem implements ItemView {


    /**
     * Binds its three views by id when constructed, so each holder looks its views up once and
     * bind() only sets data on them.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.iconView)
        ImageView iconView;

        @Bind(R.id.playIconView)
        ImageView playIconView;

        @Bind(R.id.titleView)
        TextView titleView;

        public LocalViewHolder(View containerView) {
            super(containerView);
            ButterKnife.bind(this, containerView);
        }

    }

    EventBus eventBus;
    ProductView product;

    // whether the play icon is shown and clicks are posted
    boolean clickable = true;

    public ItemShopContentItem(ProductView product, EventBus eventBus) {
        this.eventBus = eventBus;
        this.product = product;

        if (this.product != null) {

            ItemMetaView itemMeta = GlobalConfigManager.getInstance().revisionUpdator.resourceRevisionUpdator.getItemMeta(product.getItemId());
            // Only flying message items turn non-clickable; a missing meta entry or a null type
            // leaves the item clickable.
            if (itemMeta != null && itemMeta.getItemType() != null && itemMeta.getItemType() == ItemType.FLYING_MESSAGE) {
                this.clickable = false;
            }

        }

    }


    @Override
    public final void bind(final RecyclerView.ViewHolder holder) {

        LocalViewHolder vh = (LocalViewHolder) holder;
        // With a null product, bind() changes none of the holder's views.
        if(product != null) {

            // A null or empty URL shows the default image directly. Otherwise the animated image
            // loads into iconView through a Glide target, and the default image is also handed to
            // the loader.
            if(!TextUtils.isEmpty(product.getListImageUrl())) {
                ImageLoader.loadAnimated(vh.itemView.getContext(), product.getListImageUrl(), R.drawable.img_live_item_default_02, new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(vh.iconView), false);
            } else {
                vh.iconView.setImageResource(R.drawable.img_live_item_default_02);
            }

            // Both branches set visibility because holders are reused; without the GONE branch, a
            // play icon from an earlier clickable item would stay visible.
            if(clickable) {
                vh.playIconView.setVisibility(View.VISIBLE);
            } else {
                vh.playIconView.setVisibility(View.GONE);
            }

            vh.titleView.setText(ProductViewExtensionKt.getFormatTitle(product, vh.itemView.getContext()));

            // Each bind replaces the listener with one that captures this item's product, so a
            // reused holder never posts an earlier product.
            vh.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicks on non-clickable items are swallowed, and no event is posted.
                    if(clickable) {
                       eventBus.post(new ProductClickEvent(product));
                    }

                }
            });
        }
    }


    /**
     * Carries the clicked product to EventBus subscribers; the constructor is package-private, so
     * only this package creates events.
     */
    public final static class ProductClickEvent {

        public ProductView product;

        ProductClickEvent(ProductView product) {
            this.product = product;
        }
    }
}
