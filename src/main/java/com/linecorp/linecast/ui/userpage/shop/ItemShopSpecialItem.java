/*
 * Renders one shop package as a RecyclerView row and posts a PackageClickEvent on the given
 * EventBus when the row is tapped. bind draws the whole row through bindViews. rebind is for
 * periodic refresh: it only rewrites the countdown text, and falls back to a full redraw once time
 * runs out or the stock count hits zero. In those cases bindViews marks the shared PackageView as
 * SOLD_OUT, and the sold-out check near its end then overlays the row and hides the limited and
 * discount labels.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.PackageView;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.enums.SaleStatus;
import com.linecorp.linecast.apiclient.p7model.extension.PackageViewExtensionKt;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_item_shop_special_recycler, holderClass = ItemShopSpecialItem.LocalViewHolder.class)
public final class ItemShopSpecialItem implements ItemView, Rebindable {

    /**
     * Carries the tapped package together with this item's timestamp field.
     */
    public static final class PackageClickEvent {
        public PackageView packageView;
        public long timestamp;
        PackageClickEvent(PackageView pv, long timestamp) {
            packageView = pv;
            this.timestamp = timestamp;
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.titleView)            TextView titleView;
        @Bind(R.id.iconView)             ImageView iconView;
        @Bind(R.id.timeView)             TextView timeView;
        @Bind(R.id.timeLayout)           View timeLayout;
        @Bind(R.id.limitedView)          TextView limitedView;
        @Bind(R.id.discountView)         TextView discountView;
        @Bind(R.id.salePriceView)        TextView salePriceView;
        @Bind(R.id.priceView)            TextView priceView;
        @Bind(R.id.soldOutView)          TextView soldOutView;
        @Bind(R.id.coverView)            View coverView;

        public LocalViewHolder(View view) {
            super(view);
            // Fills the @Bind fields through the generated
            // ItemShopSpecialItem$LocalViewHolder$$ViewBinder.
            ButterKnife.bind(this, view);
        }
    }

    long timestamp;
    PackageView packageView;
    EventBus eventBus;

    public ItemShopSpecialItem(PackageView pv, EventBus eventBus) {
        this.eventBus = eventBus;
        this.packageView = pv;
    }

    private void bindViews(LocalViewHolder holder) {
        // Fill texts
        if (TextUtils.isEmpty(packageView.getTitle())) {
            holder.titleView.setText("");
        } else {
            holder.titleView.setText(packageView.getTitle());
        }

        boolean hasTimer;
        long timeLeft = getRemainingTime();
        // A negative value means the package has no expiry time. A zero stock count forces the
        // time to 0, so a package with 3000 left but getRemainCount() == 0 is treated as ended and
        // becomes SOLD_OUT.
        if (timeLeft >= 0L) {
            hasTimer = true;
            if (packageView.getRemainCount() != null && packageView.getRemainCount() == 0) {
                timeLeft = 0;
            }
            if (timeLeft == 0L) {
                packageView.setSaleStatus(SaleStatus.SOLD_OUT);
            }
        } else {
            hasTimer = false;
        }

        // Fill timer
        if (!hasTimer) {
            // The text view collapses but the layout stays INVISIBLE, keeping its space in the
            // row.
            holder.timeView.setVisibility(View.GONE);
            holder.timeLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.timeView.setText(
                    TimeFormatUtils.formatSaleEnd(holder.timeView.getContext(), timeLeft)
            );

            // Overrides the VISIBLE set above: once time is up, the layout is hidden but still
            // takes its space.
            holder.timeLayout.setVisibility(timeLeft==0 ? View.INVISIBLE : View.VISIBLE);
        }

        // SalePrice
        if (packageView.getSalePrice() <= 0 || packageView.getPrice() <= 0
                || packageView.getSalePrice() == packageView.getPrice()) {
            holder.salePriceView.setVisibility(View.GONE);
            holder.priceView.setText(
                    CountFormatter.formatCount(packageView.getPrice())
            );
            holder.discountView.setVisibility(View.GONE);
        } else {
            holder.salePriceView.setVisibility(View.VISIBLE);
            // setFlags replaces all paint flags, so anti-aliasing is set again alongside the
            // strike-through.
            holder.salePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.salePriceView.setText(
                    CountFormatter.formatCount(packageView.getPrice())
            );
            holder.priceView.setText(
                    CountFormatter.formatCount(packageView.getSalePrice())
            );

            holder.discountView.setText(PackageViewExtensionKt.getDiscountString(packageView, holder.discountView.getContext()));
            holder.discountView.setVisibility(View.VISIBLE);
        }

        // Limited
        if (packageView.getRemainCount() == null) {
            holder.limitedView.setVisibility(View.GONE);
        } else {
            holder.limitedView.setVisibility(View.VISIBLE);
            if (packageView.getRemainCount() == 0) {
                packageView.setSaleStatus(SaleStatus.SOLD_OUT);
            }
        }

        if (!TextUtils.isEmpty(packageView.getListImageUrl())) {
            ImageLoader.loadAnimated(holder.iconView.getContext(),
                    packageView.getListImageUrl(),
                    R.drawable.img_live_item_default_01,
                    new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.iconView),
                    false);
        } else {
            // An empty image URL uses a different default drawable from the placeholder passed to
            // the animated loader.
            holder.iconView.setImageResource(R.drawable.img_live_item_default_03);
        }

        // This block must stay after the price and limited blocks, because it overrides their
        // label visibility for sold-out packages.
        if (packageView.getSaleStatus() != null && packageView.getSaleStatus() == SaleStatus.SOLD_OUT) {
            holder.soldOutView.setVisibility(View.VISIBLE);
            holder.coverView.setVisibility(View.VISIBLE);
            holder.limitedView.setVisibility(View.INVISIBLE);
            holder.discountView.setVisibility(View.INVISIBLE);
        } else {
            holder.soldOutView.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.GONE);
        }

        // Bind click
        holder.itemView.setOnClickListener(v -> eventBus.post(new PackageClickEvent(packageView, timestamp)));
    }

    @Override
    public final void bind(@NonNull RecyclerView.ViewHolder holder) {
        final LocalViewHolder h = (LocalViewHolder) holder;
        bindViews(h);
    }

    @Override
    public final void rebind(@NonNull RecyclerView.ViewHolder holder) {
        // Packages without an expiry are never refreshed here.
        long remain = getRemainingTime();
        if (remain < 0) {
            return;
        }
        // Unlike bind, this checks the holder type, so other holders are ignored rather than
        // failing the cast.
        if (holder instanceof LocalViewHolder) {
            LocalViewHolder localHolder = (LocalViewHolder) holder;
            // A full redraw is needed to switch the row into its sold-out state; otherwise only
            // the countdown text changes.
            if (remain == 0 ||
                (packageView.getRemainCount() != null && packageView.getRemainCount() == 0)) {
                bindViews(localHolder);
            }
            else {
                localHolder.timeView.setText(TimeFormatUtils.formatSaleEnd(localHolder.timeView.getContext(), remain));
            }
        }
    }

    /**
     * Returns -1 when there is no package or no expiry time. Otherwise it returns the end time
     * minus the current server time, clamped at 0: end 10000 and server 7000 give 3000, and server
     * 12000 gives 0.
     */
    private long getRemainingTime() {
        if (packageView == null) return -1;
        ServerTime time = packageView.getExpireTime();
        if (time == null) return -1;
        long remain = time.getEndTime() - GlobalConfigManager.getInstance().getServerTime2();
        if (remain <= 0) return 0;
        return remain;
    }
}
