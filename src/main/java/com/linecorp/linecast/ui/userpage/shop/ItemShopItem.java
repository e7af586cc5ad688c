/*
 * Renders one shop package as a grid cell and keeps its sale countdown current. When the adapter
 * binds a holder, bind calls fillViewHolder, which fills every view from the PackageView: title,
 * price or discount, limited badge, icon, sold-out cover and click handler. While the list is on
 * screen, the fragment's timer calls rebind on each tick, and rebind reuses getRemainingMillis. A
 * tick changes only the countdown text unless the item has just run out of time or stock; then the
 * whole cell is filled again. fillViewHolder may set the shared PackageView's sale status to
 * SOLD_OUT, and the sold-out check at its end reads that status.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

@RecyclerItemViewMarker(layoutId = R.layout.item_item_shop_recycler, holderClass = ItemShopItem.LocalViewHolder.class)
public final class ItemShopItem implements ItemView, Rebindable {

    /**
     * ButterKnife.bind in the constructor fills all the annotated fields through the generated
     * ViewBinder. Each view is looked up as required, so the layout must contain every bound id.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.titleView)       TextView titleView;
        @Bind(R.id.iconView)        ImageView iconView;
        @Bind(R.id.timeView)        TextView timeView;
        @Bind(R.id.limitedView)     TextView limitedView;
        @Bind(R.id.discountView)    TextView discountView;
        @Bind(R.id.salePriceView)   TextView salePriceView;
        @Bind(R.id.priceView)       TextView priceView;
        @Bind(R.id.soldOutView)     TextView soldOutView;
        @Bind(R.id.timeLayout)      View timeLayout;
        @Bind(R.id.coverView)       View coverView;
        @Bind(R.id.dayCountView)   TextView dayCountView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public ItemShopItem(PackageView packageView, EventBus eventBus) {
        super();
        this.eventBus = eventBus;
        this.packageView = packageView;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        fillViewHolder((LocalViewHolder) holder);
    }

    /*package*/ PackageView packageView;
    /*package*/ long itemId;

    /**
     * The steps run in a fixed order because earlier ones set the sale status that the sold-out
     * block near the end reads.
     */
    private void fillViewHolder(final LocalViewHolder holder) {
        // An empty or null title shows a blank title.
        holder.titleView.setText(TextUtils.isEmpty(packageView.getTitle()) ? "" : packageView.getTitle());
        holder.dayCountView.setText(TextUtils.isEmpty(PackageViewExtensionKt.getCountString(packageView, holder.dayCountView.getContext())) ? "null" : PackageViewExtensionKt.getCountString(packageView, holder.dayCountView.getContext()));

        // The result is -1 when there is no deadline, 0 when the deadline has passed and positive
        // while it is still running.
        long remainingMillis = getRemainingMillis();
        if (remainingMillis >= 0) {
            // A package with zero stock left is treated as expired, so it shows as sold out even
            // when its end time is still ahead.
            if (packageView.getRemainCount() != null && packageView.getRemainCount() == 0) {
                remainingMillis = 0;
            }
            if (remainingMillis == 0) {
                packageView.setSaleStatus(SaleStatus.SOLD_OUT);
            }

            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.timeView.setText(TimeFormatUtils.formatSaleEnd(holder.timeView.getContext(), remainingMillis));
            // An expired item keeps its formatted zero text but hides the time row, and it still
            // takes up its space.
            holder.timeLayout.setVisibility(remainingMillis == 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.INVISIBLE);
            holder.timeLayout.setVisibility(View.INVISIBLE);
        }

        // For example, price 100 and salePrice 80 show "100" struck through in salePriceView and
        // "80" in priceView, plus a discount label. A zero on either side, or equal prices, shows
        // only the plain price.
        if (packageView.getSalePrice() > 0 && packageView.getPrice() > 0 && packageView.getSalePrice() != packageView.getPrice()) {
            holder.salePriceView.setVisibility(View.VISIBLE);
            // setFlags replaces every flag on the paint, so only strike-through and anti-aliasing
            // stay set.
            holder.salePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.salePriceView.setText(CountFormatter.formatCount(packageView.getPrice()));

            holder.priceView.setText(CountFormatter.formatCount(packageView.getSalePrice()));
            holder.discountView.setText(PackageViewExtensionKt.getDiscountString(packageView, holder.discountView.getContext()));
            holder.discountView.setVisibility(View.VISIBLE);
        } else {
            holder.salePriceView.setVisibility(View.GONE);

            holder.priceView.setText(CountFormatter.formatCount(packageView.getPrice()));
            holder.discountView.setVisibility(View.GONE);
        }

        // A non-null remaining count marks a limited-quantity package, whatever its value.
        if (packageView.getRemainCount() != null) {
            holder.limitedView.setVisibility(View.VISIBLE);

            if (packageView.getRemainCount() == 0) {
                packageView.setSaleStatus(SaleStatus.SOLD_OUT);
            }
        } else {
            holder.limitedView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(packageView.getListImageUrl())) {

            ImageLoader.loadAnimated(holder.iconView.getContext(),
                    packageView.getListImageUrl(),
                    R.drawable.img_live_item_default_03,
                    new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.iconView), false);
        } else {
            holder.iconView.setImageResource(R.drawable.img_live_item_default_03);
        }

        // This block comes after the limited and discount blocks so that a sold-out cell overrides
        // the visibility they set.
        if (packageView.getSaleStatus() != null && packageView.getSaleStatus() == SaleStatus.SOLD_OUT) {
            holder.soldOutView.setVisibility(View.VISIBLE);
            holder.limitedView.setVisibility(View.INVISIBLE);
            holder.discountView.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.VISIBLE);
        } else {
            holder.soldOutView.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.GONE);
        }

        // The listener is set again on every fill because recycled holders keep the listener from
        // their previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new ItemClickEvent(packageView, itemId));
            }
        });

    }

    @Override
    public final void rebind(RecyclerView.ViewHolder holder) {
        // A package without a deadline (-1) never changes on a tick, so there is nothing to
        // refresh.
        long remainingMillis = getRemainingMillis();

        if (remainingMillis < 0) {
            return;
        }
        // A null holder, which the fragment can pass for a row that has no view, fails this check
        // and is skipped.
        if (holder instanceof LocalViewHolder) {
            // On reaching zero time or stock, a full fill switches the cell to its sold-out look;
            // otherwise only the countdown text is refreshed.
            if (remainingMillis == 0 || (packageView.getRemainCount() != null && packageView.getRemainCount() == 0)) {
                fillViewHolder((LocalViewHolder) holder);
            } else {
                ((LocalViewHolder) holder).timeView.setText(
                        TimeFormatUtils.formatSaleEnd(
                                ((LocalViewHolder) holder).timeView.getContext(),
                                remainingMillis));
            }
        }
    }

    private long getRemainingMillis() {
        if (packageView == null) {
            return -1;
        }

        ServerTime st = packageView.getExpireTime();
        if (st == null) {
            return -1;
        }

        // For example, endTime 10000 against server time 7000 gives 3000. Server time 12000 gives
        // -2000, which is clamped to 0 so that -1 still means only "no deadline".
        long remainingMillis = (st.getEndTime() - GlobalConfigManager.getInstance().getServerTime2());
        if (remainingMillis <= 0) {
            remainingMillis = 0;
        }
        return remainingMillis;
    }

    /**
     * Posted on the EventBus when a cell is tapped, carrying that cell's package and its itemId
     * field.
     */
    public static final class ItemClickEvent {
        public PackageView packageView;
        public long itemId;

        ItemClickEvent(PackageView packageView, long itemId) {
            this.packageView = packageView;
            this.itemId = itemId;
        }
    }

    EventBus eventBus;
}
