/*
 * Binds the DM list screen. It splits the inflated view tree into a root FrameLayout, a
 * RelativeLayout holding five included sub-layouts, a RecyclerView and a swipe-refresh layout,
 * then pushes thirteen bindable variables into those views and sub-bindings. Each setter stores
 * its value, sets its own bit in mDirtyFlags and requests a rebind. executeBindings later takes a
 * snapshot of the bits, clears them, and reapplies only the views whose masks overlap the
 * snapshot. Two ObservableBoolean fields registered during binding set bits through onFieldChange,
 * and the five included bindings are invalidated, given the lifecycle owner and flushed together
 * with this one.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.widget.WorkAroundSwipeRefreshLayout;
import com.linecorp.live.R;

public final class DmMessageListBinding extends AbstractDmListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized 9 to match the binding slots. setIncludes(1, ...) says the five layouts sit inside
        // the view in slot 1 (relativeRoot), and their bindings land in slots 3 to 7 in the order
        // the layout names are listed.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(1, 
            new String[] {"dm_message_list_noti_item", "dm_lan_banner_view", "empty_page_layout", "dm_title_layout", "load_data_state_layout"},
            new int[] {3, 4, 5, 6, 7},
            new int[] {R.layout.dm_message_list_noti_item, R.layout.dm_lan_banner_view, R.layout.empty_page_layout, R.layout.dm_title_layout, R.layout.load_data_state_layout});
        // Only the swipe layout is located by id (slot 8). Slots 0 to 2 are located by tag, which
        // is why the constructor clears those tags afterwards.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.swipe_layout, 8);
    }
    // views
    @NonNull
    private final FrameLayout frameRoot;
    @NonNull
    private final RelativeLayout relativeRoot;

    public DmMessageListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and fills a 9-slot array, which the private constructor then
        // unpacks by slot index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private DmMessageListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes the parts in its own parameter order, not slot order: banner (4),
        // empty page (5), DmItemBinding3 (7), noti item (3), recycler (2), swipe (8), toolbar (6).
        super(bindingComponent, root
            , (com.linecorp.linecast.databinding.AbstractBannerBinding) bindings[4]
            , (com.linecorp.linecast.databinding.EmptyPageBinding) bindings[5]
            , (com.linecorp.linecast.databinding.DmItemBinding3) bindings[7]
            , (com.linecorp.linecast.databinding.DmNotiItemBinding) bindings[3]
            , (RecyclerView) bindings[2]
            , (WorkAroundSwipeRefreshLayout) bindings[8]
            , (com.linecorp.linecast.databinding.ToolbarBinding) bindings[6]
            );
        this.frameRoot = (FrameLayout) bindings[0];
        // Clearing the tags on slots 0, 1 and the RecyclerView removes the markers mapBindings
        // used to find them, and setRootTag then links root back to this binding.
        this.frameRoot.setTag(null);
        this.relativeRoot = (RelativeLayout) bindings[1];
        this.relativeRoot.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Starts with the full-rebind bit set, so the first executeBindings applies every
        // variable, including those still null.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs the bit. 0x100000 is part of every mask in
                // executeBindings, so any earlier bits add nothing once it is set.
                mDirtyFlags = 0x100000L;
        }
        // Each included binding gets its own full invalidate, so its views are rebuilt as well
        // when executeBindingsOn flushes it later.
        errorBinding.invalidateAll();
        bannerBinding.invalidateAll();
        emptyBinding.invalidateAll();
        swipeBinding.invalidateAll();
        loadingBinding.invalidateAll();
        requestRebind();
    }
    @Override
    public final boolean hasPendingBindings() {
        // Bindings are pending if this binding has dirty bits or any of the five included bindings
        // reports pending ones; the checks stop at the first true.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (errorBinding.hasPendingBindings()) {
            return true;
        }
        if (bannerBinding.hasPendingBindings()) {
            return true;
        }
        if (emptyBinding.hasPendingBindings()) {
            return true;
        }
        if (swipeBinding.hasPendingBindings()) {
            return true;
        }
        if (loadingBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches by variable id to the typed setter. An unlisted id returns false, and for a
        // listed id an object of the wrong type fails the cast with ClassCastException.
        boolean variableSet = true;
        if (3 == variableId) {
            setListRowItem((com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder) variable);
        }
        else if (17 == variableId) {
            setScrollListener((RecyclerView.OnScrollListener) variable);
        }
        else if (33 == variableId) {
            setFooterHandler((com.linecorp.linecast.ui.dm.callback.EmptyPageListener) variable);
        }
        else if (19 == variableId) {
            setHeaderItem((com.linecorp.linecast.ui.dm.chatlist.SearchFilterState) variable);
        }
        else if (1 == variableId) {
            setScrollHandler((com.linecorp.linecast.ui.dm.callback.RetryListener) variable);
        }
        else if (25 == variableId) {
            setLayoutManager((LinearLayoutManager) variable);
        }
        else if (9 == variableId) {
            setBannerHandler((com.linecorp.linecast.ui.dm.callback.BannerEventListener) variable);
        }
        else if (23 == variableId) {
            setListHandler((com.linecorp.linecast.ui.dm.callback.MenuListener) variable);
        }
        else if (32 == variableId) {
            setBannerItem((com.linecorp.linecast.ui.dm.chatlist.NotificationState) variable);
        }
        else if (35 == variableId) {
            setEmptyHandler((com.linecorp.linecast.ui.dm.callback.NotiItemListener) variable);
        }
        else if (12 == variableId) {
            setListItem((com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState) variable);
        }
        else if (18 == variableId) {
            setAdapter((RecyclerView.Adapter) variable);
        }
        else if (11 == variableId) {
            setStateItem((com.linecorp.linecast.ui.dm.chatlist.VisibilityState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Every setter follows the same steps: store the value, set its own bit under the lock, notify
     * with the same id setVariable uses, then request a rebind. Here bit 0x80 later drives only
     * loadingBinding.setMemberViewModel.
     */
    @Override
    public final void setListRowItem(@Nullable com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder listRowItem) {
        this.listRowItem = listRowItem;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Bit 0x100 shares mask 0x101100 with layoutManager's 0x1000, so setting either reapplies both
     * values.
     */
    @Override
    public final void setScrollListener(@Nullable RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public final void setFooterHandler(@Nullable com.linecorp.linecast.ui.dm.callback.EmptyPageListener footerHandler) {
        this.footerHandler = footerHandler;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    @Override
    public final void setHeaderItem(@Nullable com.linecorp.linecast.ui.dm.chatlist.SearchFilterState headerItem) {
        this.headerItem = headerItem;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Override
    public final void setScrollHandler(@Nullable com.linecorp.linecast.ui.dm.callback.RetryListener scrollHandler) {
        this.scrollHandler = scrollHandler;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public final void setLayoutManager(@Nullable LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public final void setBannerHandler(@Nullable com.linecorp.linecast.ui.dm.callback.BannerEventListener bannerHandler) {
        this.bannerHandler = bannerHandler;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public final void setListHandler(@Nullable com.linecorp.linecast.ui.dm.callback.MenuListener listHandler) {
        this.listHandler = listHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    /**
     * Bit 0x8000 feeds two masks: banner visibility (0x108001) and setBanner with the item
     * (0x108000).
     */
    @Override
    public final void setBannerItem(@Nullable com.linecorp.linecast.ui.dm.chatlist.NotificationState bannerItem) {
        this.bannerItem = bannerItem;
        synchronized(this) {
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    @Override
    public final void setEmptyHandler(@Nullable com.linecorp.linecast.ui.dm.callback.NotiItemListener emptyHandler) {
        this.emptyHandler = emptyHandler;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    @Override
    public final void setListItem(@Nullable com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState listItem) {
        this.listItem = listItem;
        synchronized(this) {
            mDirtyFlags |= 0x20000L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public final void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        synchronized(this) {
            mDirtyFlags |= 0x40000L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public final void setStateItem(@Nullable com.linecorp.linecast.ui.dm.chatlist.VisibilityState stateItem) {
        this.stateItem = stateItem;
        synchronized(this) {
            mDirtyFlags |= 0x80000L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    /**
     * Passes the same owner to every included binding, so they observe under the same lifecycle as
     * this one.
     */
    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        errorBinding.setLifecycleOwner(lifecycleOwner);
        bannerBinding.setLifecycleOwner(lifecycleOwner);
        emptyBinding.setLifecycleOwner(lifecycleOwner);
        swipeBinding.setLifecycleOwner(lifecycleOwner);
        loadingBinding.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeField0(fieldId);
            case 1 :
                return onChangeField1(fieldId);
            case 2 :
                return onChangeField2(fieldId);
            case 3 :
                return onChangeField3(fieldId);
            case 4 :
                return onChangeField4(fieldId);
            case 5 :
                return onChangeField5(fieldId);
            case 6 :
                return onChangeField6(fieldId);
        }
        return false;
    }
    /**
     * Each handler reacts only to fieldId 0, the id a whole-object notifyChange uses. It sets bit
     * 1 << localFieldId, here 0x1.
     */
    private boolean onChangeField0(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeField1(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeField2(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeField3(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeField4(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeField5(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeField6(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // Copies and clears the flags under the lock, so a setter called during this pass marks a
        // fresh pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each variable is read once into a local, so the whole pass works with one consistent set
        // of values.
        com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder listRowItem = this.listRowItem;
        RecyclerView.OnScrollListener scrollListener = this.scrollListener;
        com.linecorp.linecast.ui.dm.callback.EmptyPageListener footerHandler = this.footerHandler;
        com.linecorp.linecast.ui.dm.chatlist.SearchFilterState headerItem = this.headerItem;
        com.linecorp.linecast.ui.dm.callback.RetryListener scrollHandler = this.scrollHandler;
        LinearLayoutManager layoutManager = this.layoutManager;
        com.linecorp.linecast.ui.dm.callback.BannerEventListener bannerHandler = this.bannerHandler;
        com.linecorp.linecast.ui.dm.callback.MenuListener listHandler = this.listHandler;
        com.linecorp.linecast.ui.dm.chatlist.NotificationState bannerItem = this.bannerItem;
        com.linecorp.linecast.ui.dm.callback.NotiItemListener emptyHandler = this.emptyHandler;
        com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState listItem = this.listItem;
        RecyclerView.Adapter adapter = this.adapter;
        com.linecorp.linecast.ui.dm.chatlist.VisibilityState stateItem = this.stateItem;
        int headerItemCategoryEnabledViewVISIBLEViewGONE = 0;
        int bannerItemEnabledViewVISIBLEViewGONE = 0;

        // Mask 0x100410 covers a full rebind, headerItem (0x400) or its categoryEnabled field
        // (0x10). Example: categoryEnabled.set(true) sets only 0x10, so this block and the
        // emptyBinding visibility rerun, but setViewModel does not (0x10 & 0x100400 is 0).
        if ((dirtyFlags & 0x100410L) != 0) {
            ObservableBoolean headerItemCategoryEnabled = null;
            if (headerItem != null) {
                // read headerItem.categoryEnabled
                headerItemCategoryEnabled = headerItem.categoryEnabled;
            }
            // Registers the current categoryEnabled in slot 4, or drops the registration when it
            // is null, so replacing headerItem moves the listener to the new object.
            updateRegistration(4, headerItemCategoryEnabled);

            // A null headerItem or null field leaves this false, which makes the empty view GONE.
            boolean headerItemCategoryEnabledValue = false;
            if (headerItemCategoryEnabled != null) {
                // read headerItem.categoryEnabled.get()
                headerItemCategoryEnabledValue = headerItemCategoryEnabled.get();
            }
            // Records the chosen branch in the local flags only.
            if ((dirtyFlags & 0x100410L) != 0) {
                if(headerItemCategoryEnabledValue) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }

            // read headerItem.categoryEnabled.get() ? View.VISIBLE : View.GONE
            headerItemCategoryEnabledViewVISIBLEViewGONE = ((headerItemCategoryEnabledValue) ? (View.VISIBLE) : (View.GONE));
        }
        // Mask 0x108001 covers a full rebind, bannerItem (0x8000) or its enabled field (0x1).
        // Example: enabled.set(false) reaches onChangeField0, which sets 0x1. Here 0x1 & 0x108001
        // is non-zero, so the banner root becomes GONE, while 0x1 & 0x108000 is 0, so setBanner is
        // not re-sent.
        if ((dirtyFlags & 0x108001L) != 0) {
            ObservableBoolean bannerItemEnabled = null;
            if (bannerItem != null) {
                // read bannerItem.enabled
                bannerItemEnabled = bannerItem.enabled;
            }
            // Slot 0 tracks whichever enabled object the current bannerItem holds, or nothing when
            // bannerItem is null.
            updateRegistration(0, bannerItemEnabled);

            boolean bannerItemEnabledValue = false;
            if (bannerItemEnabled != null) {
                // read bannerItem.enabled.get()
                bannerItemEnabledValue = bannerItemEnabled.get();
            }
            if ((dirtyFlags & 0x108001L) != 0) {
                if(bannerItemEnabledValue) {
                        dirtyFlags |= 0x1000000L;
                }
                else {
                        dirtyFlags |= 0x800000L;
                }
            }

            // read bannerItem.enabled.get() ? View.VISIBLE : View.GONE
            bannerItemEnabledViewVISIBLEViewGONE = ((bannerItemEnabledValue) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x108001L) != 0) {
            this.bannerBinding.getRoot().setVisibility(bannerItemEnabledViewVISIBLEViewGONE);
        }
        // setBanner receives the item and the handler in separate calls, and each call runs only
        // when its own bit or the full-rebind bit is set.
        if ((dirtyFlags & 0x108000L) != 0) {
            this.bannerBinding.setBanner(bannerItem);
        }
        if ((dirtyFlags & 0x102000L) != 0) {
            this.bannerBinding.setBanner(bannerHandler);
        }
        if ((dirtyFlags & 0x100410L) != 0) {
            this.emptyBinding.getRoot().setVisibility(headerItemCategoryEnabledViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x100400L) != 0) {
            this.emptyBinding.setViewModel(headerItem);
        }
        if ((dirtyFlags & 0x100200L) != 0) {
            this.emptyBinding.setHandler(footerHandler);
        }
        // Each included binding receives only the variables whose bits changed: loadingBinding
        // gets listRowItem (0x80) and scrollHandler (0x800), and errorBinding gets stateItem
        // (0x80000) and emptyHandler (0x10000).
        if ((dirtyFlags & 0x100080L) != 0) {
            this.loadingBinding.setMemberViewModel(listRowItem);
        }
        if ((dirtyFlags & 0x100800L) != 0) {
            this.loadingBinding.setDmViewModel(scrollHandler);
        }
        if ((dirtyFlags & 0x180000L) != 0) {
            this.errorBinding.setTitleViewModel(stateItem);
        }
        if ((dirtyFlags & 0x110000L) != 0) {
            this.errorBinding.setNotiItemHandler(emptyHandler);
        }
        // The adapter is reattached only when it was replaced (0x40000) or on a full rebind.
        if ((dirtyFlags & 0x140000L) != 0) {
            this.recyclerView.setAdapter(adapter);
        }
        // Either layoutManager (0x1000) or scrollListener (0x100) changing calls the adapter with
        // both current values, so the two are always applied as a pair.
        if ((dirtyFlags & 0x101100L) != 0) {
            com.linecorp.linecast.util.BindingAdapters.bindLayoutManagerAndScroll(this.recyclerView, layoutManager, scrollListener);
        }
        if ((dirtyFlags & 0x120000L) != 0) {
            this.swipeBinding.setSummaryItem(listItem);
        }
        if ((dirtyFlags & 0x104000L) != 0) {
            this.swipeBinding.setStateItem(listHandler);
        }
        // Flushes each included binding now, so the values set on them above are applied within
        // this same pass.
        executeBindingsOn(errorBinding);
        executeBindingsOn(bannerBinding);
        executeBindingsOn(emptyBinding);
        executeBindingsOn(swipeBinding);
        executeBindingsOn(loadingBinding);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
