/*
 * Declares the views of the VIP panel and its two bindable variables; subclasses implement
 * setVipModel. The views are a badge, coin and shop texts, a gift coin container, a ViewPager2
 * with its circle indicator, a progress bar and a VIP text. The constructor only stores the views
 * it is given. It passes 0 observable field slots to the super constructor, so no observable can
 * be registered here.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class DmVipBaseBinding extends ViewDataBinding {
    @Bindable
    protected com.linecorp.linecast.ui.dm.callback.CoinShopClickListener vipModel;
    @Bindable
    protected com.linecorp.linecast.ui.dm.chatlist.GiftViewModel vipStateModel;

    protected DmVipBaseBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
          android.widget.ImageView badgeView,
          com.linecorp.linecast.widget.TextViewCompat coinText,
          android.widget.RelativeLayout giftCoinContainer,
          com.linecorp.linecast.ui.common.pager.Viewpager2CircleIndicator indicator,
          android.widget.TextView shopText,
          android.widget.ProgressBar progress,
          androidx.viewpager2.widget.ViewPager2 viewPager,
          android.widget.RelativeLayout viewPagerContainer,
          android.widget.TextView vipText) {
        super(bindingComponent, root, 0
        );
        this.badgeView = badgeView;
        this.coinText = coinText;
        this.giftCoinContainer = giftCoinContainer;
        this.indicator = indicator;
        this.shopText = shopText;
        // The parameter named progress is stored as progressBar.
        this.progressBar = progress;
        this.viewPager = viewPager;
        this.viewPagerContainer = viewPagerContainer;
        this.vipText = vipText;
    }
    @NonNull
    public final android.widget.ImageView badgeView;
    @NonNull
    public final com.linecorp.linecast.widget.TextViewCompat coinText;
    @NonNull
    public final android.widget.RelativeLayout giftCoinContainer;
    @NonNull
    public final com.linecorp.linecast.ui.common.pager.Viewpager2CircleIndicator indicator;
    @NonNull
    public final android.widget.TextView shopText;
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @NonNull
    public final androidx.viewpager2.widget.ViewPager2 viewPager;
    @NonNull
    public final android.widget.RelativeLayout viewPagerContainer;
    @NonNull
    public final android.widget.TextView vipText;

    public abstract void setVipModel(@Nullable com.linecorp.linecast.ui.dm.callback.CoinShopClickListener VipModel);
}
