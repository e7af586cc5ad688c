/*
 * Binds the VIP panel: three text views (VIP, shop and coin) each get a click listener, and a
 * click calls the matching method of the CoinShopClickListener set as vipModel. The listeners are
 * built once in the constructor. They are attached only on the pass after invalidateAll, whose bit
 * 0x4 is the only one executeBindings tests. Because onItemClick reads vipModel at click time, a
 * new vipModel takes effect on the next click without reattaching anything.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.live.R;

public final class DmVipBindingImpl extends DmVipBaseBinding implements ClickListener.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views found by id go to slots 4 to 9; slots 0 to 3 hold the root and the three clickable
        // text views cast in the constructor.
        sViewsWithIds.put(R.id.view_pager_container, 4);
        sViewsWithIds.put(R.id.view_pager, 5);
        sViewsWithIds.put(R.id.indicator, 6);
        sViewsWithIds.put(R.id.gift_coin_container, 7);
        sViewsWithIds.put(R.id.badgeView, 8);
        sViewsWithIds.put(R.id.progress, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener shopClickListener;
    @Nullable
    private final android.view.View.OnClickListener coinClickListener;
    @Nullable
    private final android.view.View.OnClickListener vipClickListener;

    public DmVipBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: 0 is the root, 1 to 3 are the clickable texts, and 4 to 9 are the views
        // listed in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private DmVipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 
                (android.widget.ImageView) bindings[8],
                (com.linecorp.linecast.widget.TextViewCompat) bindings[3],
                (android.widget.RelativeLayout) bindings[7],
                (com.linecorp.linecast.ui.common.pager.Viewpager2CircleIndicator) bindings[6],
                (android.widget.TextView) bindings[2],
                (android.widget.ProgressBar) bindings[9],
                (androidx.viewpager2.widget.ViewPager2) bindings[5],
                (android.widget.RelativeLayout) bindings[4],
                (android.widget.TextView) bindings[1]
                );
        this.coinText.setTag(null);
        this.shopText.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.vipText.setTag(null);

        setRootTag(root);
        // listeners
        this.shopClickListener = new ClickListener(this, 2);
        // Each listener carries the case number it reaches in onItemClick: 1 for VIP, 2 for shop,
        // 3 for coin.
        this.coinClickListener = new ClickListener(this, 3);
        this.vipClickListener = new ClickListener(this, 1);
        // Called after the listeners exist, so the first binding pass attaches non-null listeners.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the only bit executeBindings checks, and it attaches the listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 5 goes through setVipModel; id 27 only stores the value.
        if (5 == variableId) {
            setVipModel((com.linecorp.linecast.ui.dm.callback.CoinShopClickListener) variable);
        }
        else if (27 == variableId) {
            this.vipStateModel = (com.linecorp.linecast.ui.dm.chatlist.GiftViewModel) variable;
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setVipModel(@Nullable com.linecorp.linecast.ui.dm.callback.CoinShopClickListener VipModel) {
        this.vipModel = VipModel;
        synchronized(this) {
            // Bit 0x1 is not part of the 0x4 mask, so this rebind does not reattach listeners; the
            // new model is read on the next click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never cause a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.coinText.setOnClickListener(this.coinClickListener);
            this.shopText.setOnClickListener(this.shopClickListener);
            this.vipText.setOnClickListener(this.vipClickListener);
        }
    }

    @Override
    public final void onItemClick(int Position, android.view.View View) {
        // Cases 1, 2 and 3 match the ids passed to the listeners in the constructor. When vipModel
        // is null the click is ignored, and any other Position does nothing.
        switch(Position) {
            case 1: {
                com.linecorp.linecast.ui.dm.callback.CoinShopClickListener vipModel = this.vipModel;
                // data binding null check
                boolean vipModelJavaLangObjectNull = false;

                vipModelJavaLangObjectNull = (vipModel) != (null);
                if (vipModelJavaLangObjectNull) {

                    vipModel.onClickVipBtn(View);
                }
                break;
            }
            case 2: {
                com.linecorp.linecast.ui.dm.callback.CoinShopClickListener vipModel = this.vipModel;
                // data binding null check
                boolean vipModelJavaLangObjectNull = false;

                vipModelJavaLangObjectNull = (vipModel) != (null);
                if (vipModelJavaLangObjectNull) {

                    vipModel.onClickShopBtn(View);
                }
                break;
            }
            case 3: {
                com.linecorp.linecast.ui.dm.callback.CoinShopClickListener vipModel = this.vipModel;
                // data binding null check
                boolean vipModelJavaLangObjectNull = false;

                vipModelJavaLangObjectNull = (vipModel) != (null);
                if (vipModelJavaLangObjectNull) {

                    vipModel.onClickCoinBtn(View);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
