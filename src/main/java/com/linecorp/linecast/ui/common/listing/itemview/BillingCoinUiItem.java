/*
 * Renders one coin pack from the store as a list row and reports taps on it. bind first picks the
 * VIP or regular look from the store item type. It then derives the shown coin total, a
 * promotional extra and a membership rebate bonus, and formats the price. Finally it wires the row
 * click to post a CoinItemClickEvent on the event bus. The rebate percentage is read from the
 * GlobalConfigManager singleton on every bind, so a row reflects a changed benefit only when it is
 * bound again.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.StoreItem;
import com.linecorp.linecast.apiclient.p7model.UserGemMembershipBenefitView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.QuantityFormatter;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.text.NumberFormat;
import java.util.Locale;

@RecyclerItemViewMarker(layoutId = R.layout.item_coin, holderClass = BillingCoinUiItem.LocalViewHolder.class)
public final class BillingCoinUiItem implements ItemView {

    /**
     * Carries the tapped store item, so subscribers on the bus learn which pack the user picked.
     */
    public static final class CoinItemClickEvent {
        public final StoreItem storeItem;

        public CoinItemClickEvent(StoreItem storeItem) {
            this.storeItem = storeItem;
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.coin_item_name)
        TextViewCompat coinNameView;
        @Bind(R.id.extra_coin)
        TextViewCompat extraCoinView;
        @Bind(R.id.event_bonus_coin)
        TextViewCompat bonusCoinView;
        @Bind(R.id.coin_item_price_btn)
        Button coinPriceButton;
        @Bind(R.id.firstPurchaseView)
        TextView firstPurchaseView;
        @Bind(R.id.onlyVipItem)
        TextView onlyVipItemView;
        @Bind(R.id.best_badge)
        ImageView bestCoinBadge;
        @Bind(R.id.coin_item_container)
        ViewGroup coinItemContainer;
        @Bind(R.id.coin_image)
        ImageView coinImage;


        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Must not be null; bind dereferences storeItem.getItem() throughout.
     */
    @NonNull
    StoreItem storeItem;
    /**
     * May be null, in which case taps on the row post nothing.
     */
    EventBus eventBus;
    /**
     * Preformatted price label; when it is null or empty, bind builds one from the item's currency
     * symbol and price.
     */
    private String priceText;

    public BillingCoinUiItem(@NonNull StoreItem storeItem, String priceText, EventBus eventBus) {
        this.storeItem = storeItem;
        this.eventBus = eventBus;
        this.priceText = priceText;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
        LocalViewHolder vh = (LocalViewHolder) viewHolder;

        // Store item type may be null
        String storeItemType = storeItem.getItem().getStoreItemType();
        // Only the type VIP_EVENT, in any letter case, selects the VIP look, and that look hides
        // the first-purchase label even when the item is flagged as a first purchase.
        if(storeItemType != null && storeItemType.equalsIgnoreCase("VIP_EVENT")) {
            vh.coinItemContainer.setBackgroundResource(R.drawable.rectangle_coin_page_list_item02);
            vh.coinImage.setImageResource(R.drawable.coin_vip);
            vh.onlyVipItemView.setVisibility(View.VISIBLE);
            vh.firstPurchaseView.setVisibility(View.INVISIBLE);
        } else {
            vh.coinImage.setImageResource(R.drawable.img_live_ic_coin);
            vh.coinItemContainer.setBackgroundResource(R.drawable.rectangle_coin_page_list_item);
            vh.onlyVipItemView.setVisibility(View.INVISIBLE);
            // Regular rows show the first-purchase label only when the item flags it; INVISIBLE
            // rather than GONE keeps the label's space, so the row layout does not shift.
            if(storeItem.getItem().isFirstPurchase()) {
                vh.firstPurchaseView.setVisibility(View.VISIBLE);
            } else {
                vh.firstPurchaseView.setVisibility(View.INVISIBLE);
            }
        }

        int coinCount = storeItem.getItem().getCoin();
        int freeCoin;
        int extraCoin;
        // Without a reference item, all free coins join the total and there is no extra. With one,
        // only the reference's free coins join the total and the surplus becomes the extra. For
        // example, coin 100, item free 30 and reference free 10 give a total of 110 and an extra
        // of 20.
        if (storeItem.getReferenceItem() == null) {
            extraCoin = 0;
            freeCoin = storeItem.getItem().getFreeCoin();
        } else {
            freeCoin = storeItem.getReferenceItem().getFreeCoin();
            extraCoin = storeItem.getItem().getFreeCoin() - storeItem.getReferenceItem().getFreeCoin();
        }

        // The number and the plural word are both built from the same sum, so the noun agrees with
        // the count shown.
        vh.coinNameView.setText(CountFormatter.formatCount((long) (coinCount + freeCoin))
                + ' ' + QuantityFormatter.formatQuantity(R.plurals.mypage_livecoin_number, (long) (coinCount + freeCoin)));
        // Only an extra of exactly zero hides this line, and GONE removes its space.
        if (extraCoin == 0) {
            vh.extraCoinView.setVisibility(View.GONE);
        } else {
            vh.extraCoinView.setVisibility(View.VISIBLE);
            vh.extraCoinView.setText(vh.itemView.getResources().getString(R.string.liveglobal_balance_desc_extracoinsforpromo, CountFormatter.formatCount(extraCoin)));
        }
        int bonusCoin = 0;

        // The bonus is round(totalCoin × percentage / 100), and the 1.0f forces float math so that
        // 10/100 does not truncate to 0. For example, totalCoin 150 at 10 percent gives 15. With
        // no benefit, or a result that rounds to zero, the bonus line is hidden.
        UserGemMembershipBenefitView gemBenefit = GlobalConfigManager.getInstance().getGemBenefit();
        if (gemBenefit != null) {
            bonusCoin = Math.round(storeItem.getItem().getTotalCoin() * (gemBenefit.getCoinRebatePercentage() * 1.0f / 100));
        }
        if (bonusCoin == 0) {
            vh.bonusCoinView.setVisibility(View.GONE);
        } else {
            vh.bonusCoinView.setVisibility(View.VISIBLE);
            vh.bonusCoinView.setText(vh.itemView.getResources().getString(R.string.liveglobal_purchasecoins_desc_bonuscoins, CountFormatter.formatCount(bonusCoin)));
        }

        // A supplied price text wins. Otherwise the label is the symbol plus the price, using
        // English number formatting when CountFormatter reports an RTL layout and the default
        // locale's format elsewhere.
        if (!TextUtils.isEmpty(priceText)) {
            vh.coinPriceButton.setText(priceText);
        } else {
            vh.coinPriceButton.setText(storeItem.getItem().getCurrencySymbol()
                    + (CountFormatter.isRtlLayout()
                    ? NumberFormat.getNumberInstance(Locale.ENGLISH).format(storeItem.getItem().getPrice())
                    : NumberFormat.getNumberInstance().format(storeItem.getItem().getPrice())));
        }

        // Each bind replaces the previous listener, so a recycled holder posts the item from its
        // latest bind. The eventBus null check runs at click time.
        vh.coinItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventBus != null) {
                    eventBus.post(new CoinItemClickEvent(storeItem));
                }
            }
        });

        // INVISIBLE rather than GONE keeps the badge's space, so rows with and without the badge
        // line up.
        if (storeItem.getItem().getBestBadge()) {
            vh.bestCoinBadge.setVisibility(View.VISIBLE);
        } else {
            vh.bestCoinBadge.setVisibility(View.INVISIBLE);
        }
    }
}
