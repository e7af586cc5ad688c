/*
 * Header row bound into item_coin_header. It shows the coin balance and, when a banner URL is
 * present, an image banner in place of a spacer. Both values are fixed at construction and may be
 * null. bind shows a dash for a null balance and the spacer for an empty banner URL.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

@RecyclerItemViewMarker(layoutId = R.layout.item_coin_header, holderClass = BillingCoinHeaderItem.LocalViewHolder.class)
public final class BillingCoinHeaderItem implements ItemView<BillingCoinHeaderItem.LocalViewHolder> {

    @Nullable
    private BillingBalance balance;
    @Nullable
    private String eventBannerUrl;

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.coin_balance) TextView balanceView;
        @Bind(R.id.coin_description) TextView coinDescription1View;
        @Bind(R.id.space_view) View spaceView;
        @Bind(R.id.event_banner_image) ImageView eventBannerView;
        @Bind(R.id.event_banner_container) ViewGroup eventBannerContainer;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public void bind(BillingCoinHeaderItem.LocalViewHolder holder) {
        // With no balance the text is "-"; otherwise the total is formatted by
        // CountFormatter.formatCount.
        if (balance == null) {
            holder.balanceView.setText("-");
        } else {
            holder.balanceView.setText(CountFormatter.formatCount(balance.getTotal()));
        }

        // Spacer and banner container are switched together so that only one is visible;
        // TextUtils.isEmpty treats null and empty alike.
        if (TextUtils.isEmpty(eventBannerUrl)) {
            holder.spaceView.setVisibility(View.VISIBLE);
            holder.eventBannerContainer.setVisibility(View.GONE);
        } else {
            holder.spaceView.setVisibility(View.GONE);
            holder.eventBannerContainer.setVisibility(View.VISIBLE);
            // The banner image is clipped to an outline built from 8 dp converted to pixels.
            holder.eventBannerView.setOutlineProvider(new RoundOutlineProvider(DisplayUtil.dpToPx(8.0f)));
            holder.eventBannerView.setClipToOutline(true);
            // Loaded through ImageLoader into a Glide drawable target that wraps the banner view,
            // with img_live_banner_default passed as the drawable resource.
            ImageLoader.loadAnimated(holder.itemView.getContext(), eventBannerUrl, R.drawable.img_live_banner_default, new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.eventBannerView), false);
        }
    }

    public BillingCoinHeaderItem(@Nullable BillingBalance balance, @Nullable String eventBannerUrl) {
        this.balance = balance;
        this.eventBannerUrl = eventBannerUrl;
    }
}
