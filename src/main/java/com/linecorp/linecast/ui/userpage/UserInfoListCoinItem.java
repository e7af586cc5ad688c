/*
 * Binds the coin row of the user page list. bindViewHolder shows the icon, the name and either a
 * dash or the formatted coin total with a coin drawable on the leading side. It also shows or
 * hides a first-purchase badge. A guarded click hands eventBus.d a COIN ItemViewHolder when
 * itemType matches, then records one tracker event, plus a labelled one when firstPurchase is set.
 * The fragment is used only for loading the coin drawable.
 */
package com.linecorp.linecast.ui.userpage;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.FastClickGuard;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.ListItemBinding;
import com.linecorp.linecast.util.NumberFormatter;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@ListItemBinding(layout = R.layout.user_info_list_coin_item, viewHolder = UserInfoListCoinItem.LocalViewHolder.class)
public final class UserInfoListCoinItem implements ListItem {
    /**
     * Read only for its resources when coinBalance is non-null, so it must be non-null in that
     * case.
     */
    private MyPageEndNewFragment fragment;
    boolean firstPurchase;
    UserInfoListItemView item;
    EventBus eventBus;

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder rawHolder) {
        LocalViewHolder viewHolder = (LocalViewHolder) rawHolder;
        if (item != null && item.itemType != null) {
            viewHolder.itemIcon.setBackground(viewHolder.itemIcon.getResources().getDrawable(item.iconRes));
            viewHolder.itemName.setText(item.name);
            // A null balance shows a dash and clears any compound drawable.
            if (item.coinBalance == null) {
                viewHolder.rubyCoinView.setText("-");
                viewHolder.rubyCoinView.setCompoundDrawables(null, null, null, null);
            } else {
                // The shown value is coinBalance.getTotal() passed through NumberFormatter.format.
                viewHolder.rubyCoinView.setText(NumberFormatter.format(item.coinBalance.getTotal()));
                Drawable cornieImg = fragment.getResources().getDrawable(R.drawable.img_live_setting_ic_coin);
                // setCompoundDrawables draws nothing without bounds; using the minimum width and
                // height gives the drawable its natural size.
                cornieImg.setBounds(0, 0, cornieImg.getMinimumWidth(), cornieImg.getMinimumHeight());
                // In right-to-left layouts the icon goes in the right slot, otherwise the left, so
                // it stays on the leading side of the number.
                if (ViewUtils.isLayoutRtl(viewHolder.rubyCoinView)) {
                    viewHolder.rubyCoinView.setCompoundDrawables(null, null, cornieImg, null);
                } else {
                    viewHolder.rubyCoinView.setCompoundDrawables(cornieImg, null, null, null);
                }
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View _view) {
                    //prevent fast click
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    if (item.itemType.equals(MyPageEndNewFragment.UserMenuItem.COIN)) {
                        eventBus.post(MyPageItemList.ItemViewHolder.create(MyPageEndNewFragment.UserMenuItem.COIN, _view));
                    }

                    LineCastApp.getEventTracker().logAction("MyPage", "Coins_Click");
                    // First-purchase clicks record two events: the plain one above and this
                    // labelled one.
                    if (firstPurchase) {
                        LineCastApp.getEventTracker().logActionWithTarget("MyPage", "Coins_Click", "Badge_firstcharge");
                    }
                }
            });

            if (firstPurchase) {
                viewHolder.firstPurchaseView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.firstPurchaseView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * firstPurchase drives both the badge's visibility and the extra tracker event.
     */
    UserInfoListCoinItem(@NonNull UserInfoListItemView item, boolean firstPurchase, MyPageEndNewFragment fragment, EventBus eventBus) {
        this.item = item;
        this.fragment = fragment;
        this.eventBus = eventBus;
        this.firstPurchase = firstPurchase;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.user_item_icon)
        ImageView itemIcon;
        @Bind(R.id.item_name)
        TextView itemName;
        @Bind(R.id.ruby_coin_view)
        TextView rubyCoinView;
        @Bind(R.id.first_purchase_view)
        TextView firstPurchaseView;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
