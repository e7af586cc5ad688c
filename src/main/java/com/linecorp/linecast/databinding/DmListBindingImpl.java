/*
 * Binds the DM list screen: a root FrameLayout, a RelativeLayout holding three included layouts
 * (empty page, title, load state), a RecyclerView and a swipe refresh layout. Each setter stores
 * its value, sets one bit in mDirtyFlags, announces the property and asks for a rebind.
 * executeBindings later takes and clears the flags under the lock and pushes only the values whose
 * bits are set into the included bindings and the RecyclerView. invalidateAll, hasPendingBindings
 * and setLifecycleOwner are forwarded to the three included bindings so they move in step with
 * this one.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.linecorp.live.R;

public final class DmListBindingImpl extends DmListBinding2 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Seven slots match the count passed to mapBindings; setIncludes(1, ...) records that the
        // three layouts are included inside the view at slot 1 and land in slots 3, 4 and 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(1,
                new String[] {"empty_page_layout", "dm_title_layout", "load_data_state_layout"},
                new int[] {3, 4, 5},
                new int[] {R.layout.empty_page_layout, R.layout.dm_title_layout, R.layout.load_data_state_layout});
        // The swipe layout is located by its id and placed in slot 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.swipe_layout, 6);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout emptyPageContainer;
    @NonNull
    private final android.widget.RelativeLayout dmTitleContainer;

    public DmListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated view tree once and returns the seven-element array that
        // the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each slot to its view or included binding type: slots 3, 4 and 5 hold the bindings of
     * the included layouts registered in the static block, and slot 6 holds the swipe layout found
     * by id.
     */
    private DmListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (com.linecorp.linecast.databinding.EmptyPageBinding) bindings[3]
            , (com.linecorp.linecast.databinding.DmItemBinding3) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (com.linecorp.linecast.widget.WorkAroundSwipeRefreshLayout) bindings[6]
            , (com.linecorp.linecast.databinding.ToolbarBinding) bindings[4]
            );
        this.emptyPageContainer = (android.widget.FrameLayout) bindings[0];
        // Clearing the tag removes the marker used to find this view during mapping, so the view
        // is left with no tag of its own.
        this.emptyPageContainer.setTag(null);
        this.dmTitleContainer = (android.widget.RelativeLayout) bindings[1];
        this.dmTitleContainer.setTag(null);
        this.recyclerView.setTag(null);

        // Ties this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Marks everything dirty and schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x2000 is the one bit that every mask in executeBindings includes, so a full
                // invalidate pushes every value. The flags are replaced, not ORed, so any partial
                // bits already set are dropped.
                mDirtyFlags = 0x2000L;
        }
        // The included bindings are invalidated too, so their own views refresh in the same pass
        // when executeBindingsOn runs them.
        emptyStateBinding.invalidateAll();
        loadingStateBinding.invalidateAll();
        toolbarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work here or in any included binding counts; this binding's own flags are
            // checked first, under the lock.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (emptyStateBinding.hasPendingBindings()) {
            return true;
        }
        if (loadingStateBinding.hasPendingBindings()) {
            return true;
        }
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches on the numeric variable id: each known id casts the value and calls its typed
        // setter, so a value of the wrong type throws ClassCastException. An unknown id leaves
        // everything unchanged and returns false.
        boolean variableSet = true;
        if (3 == variableId) {
            setListModel((com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder) variable);
        }
        else if (17 == variableId) {
            setScrollListener((androidx.recyclerview.widget.RecyclerView.OnScrollListener) variable);
        }
        else if (33 == variableId) {
            setHeaderHandler((com.linecorp.linecast.ui.dm.callback.EmptyPageListener) variable);
        }
        else if (19 == variableId) {
            setListItemModel((com.linecorp.linecast.ui.dm.chatlist.SearchFilterState) variable);
        }
        else if (1 == variableId) {
            setItemHandler((com.linecorp.linecast.ui.dm.callback.RetryListener) variable);
        }
        else if (25 == variableId) {
            setLayoutManager((androidx.recyclerview.widget.LinearLayoutManager) variable);
        }
        else if (23 == variableId) {
            setEventHandler((com.linecorp.linecast.ui.dm.callback.MenuListener) variable);
        }
        else if (12 == variableId) {
            setViewModel((com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState) variable);
        }
        else if (18 == variableId) {
            setAdapter((androidx.recyclerview.widget.RecyclerView.Adapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setListModel(@Nullable com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder ListModel) {
        // Every setter follows one pattern: store the value, set its own dirty bit under the lock,
        // notify listeners of the property id, then request a rebind. Here bit 0x10 later sends
        // the value to toolbarBinding.setMemberViewModel.
        this.listModel = ListModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public final void setScrollListener(@Nullable androidx.recyclerview.widget.RecyclerView.OnScrollListener ScrollListener) {
        // In executeBindings, bit 0x20 shares a mask with the layout manager bit, so either change
        // re-runs bindLayoutManagerAndScroll with both current values.
        this.scrollListener = ScrollListener;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public final void setHeaderHandler(@Nullable com.linecorp.linecast.ui.dm.callback.EmptyPageListener HeaderHandler) {
        this.headerHandler = HeaderHandler;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    @Override
    public final void setListItemModel(@Nullable com.linecorp.linecast.ui.dm.chatlist.SearchFilterState ListItemModel) {
        // Bit 0x80 drives both setViewModel on the empty page binding and the visibility of that
        // binding's root.
        this.listItemModel = ListItemModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Override
    public final void setItemHandler(@Nullable com.linecorp.linecast.ui.dm.callback.RetryListener ItemHandler) {
        this.itemHandler = ItemHandler;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public final void setLayoutManager(@Nullable androidx.recyclerview.widget.LinearLayoutManager LayoutManager) {
        // Bit 0x200 is in the same mask as the scroll listener bit 0x20.
        this.layoutManager = LayoutManager;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public final void setEventHandler(@Nullable com.linecorp.linecast.ui.dm.callback.MenuListener EventHandler) {
        this.eventHandler = EventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Override
    public final void setViewModel(@Nullable com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public final void setAdapter(@Nullable androidx.recyclerview.widget.RecyclerView.Adapter Adapter) {
        // Bit 0x1000 makes executeBindings set this adapter on the RecyclerView, and it does so
        // even when the adapter is null.
        this.adapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the owner down so observers in the included layouts use the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        emptyStateBinding.setLifecycleOwner(lifecycleOwner);
        loadingStateBinding.setLifecycleOwner(lifecycleOwner);
        toolbarBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot an observable was registered under; executeBindings registers
        // only slot 2, for listItemModel.categoryEnabled. A true result means a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return updateEmptyPageState(fieldId);
            case 1 :
                return updateTitleState(fieldId);
            case 2 :
                return updateListState(fieldId);
            case 3 :
                return updateLoadingState(fieldId);
        }
        return false;
    }
    private boolean updateEmptyPageState(int fieldId) {
        // Only field id 0 marks a change; any other id returns false and causes no rebind. The
        // three helpers below follow the same rule, each with its own bit.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean updateTitleState(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean updateListState(int fieldId) {
        // Set when the categoryEnabled observable changes; bit 0x4 is part of mask 0x2084, so the
        // empty page visibility is recomputed.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean updateLoadingState(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // Flags are copied and zeroed in one locked step, so a setter that runs during this pass
        // sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read once into locals so every binding below sees one consistent set of
        // values.
        com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder listModel = this.listModel;
        androidx.recyclerview.widget.RecyclerView.OnScrollListener scrollListener = this.scrollListener;
        com.linecorp.linecast.ui.dm.callback.EmptyPageListener headerHandler = this.headerHandler;
        com.linecorp.linecast.ui.dm.chatlist.SearchFilterState listItemModel = this.listItemModel;
        com.linecorp.linecast.ui.dm.callback.RetryListener itemHandler = this.itemHandler;
        androidx.recyclerview.widget.LinearLayoutManager layoutManager = this.layoutManager;
        com.linecorp.linecast.ui.dm.callback.MenuListener eventHandler = this.eventHandler;
        com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState viewModel = this.viewModel;
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = this.adapter;
        androidx.databinding.ObservableBoolean categoryEnabled = null;
        int viewVisibility = 0;
        boolean categoryEnabledGet = false;

        // Visibility is recomputed when the filter state object was replaced (0x80), when its
        // categoryEnabled observable changed (0x4), or on a full invalidate (0x2000).
        if ((dirtyFlags & 0x2084L) != 0) {


                if (listItemModel != null) {
                    // read listItemModel.categoryEnabled
                    categoryEnabled = listItemModel.categoryEnabled;
                }
                // Ties slot 2 to the current observable, so its later changes reach onFieldChange.
                // When listItemModel is null, null is registered.
                updateRegistration(2, categoryEnabled);


                // A null observable leaves categoryEnabledGet false. For example, a null
                // listItemModel gives GONE, and categoryEnabled holding true gives VISIBLE.
                if (categoryEnabled != null) {
                    // read listItemModel.categoryEnabled.get()
                    categoryEnabledGet = categoryEnabled.get();
                }
                if((dirtyFlags & 0x2084L) != 0) {
                    if(categoryEnabledGet) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                // read categoryEnabledGet ? VISIBLE : GONE
                viewVisibility = ((categoryEnabledGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x2084L) != 0) {

            // Visibility is applied to the root of the empty page binding, not to a view in this
            // layout.
            this.emptyStateBinding.getRoot().setVisibility(viewVisibility);
        }
        if ((dirtyFlags & 0x2080L) != 0) {

            this.emptyStateBinding.setViewModel(listItemModel);
        }
        if ((dirtyFlags & 0x2040L) != 0) {

            this.emptyStateBinding.setHandler(headerHandler);
        }
        if ((dirtyFlags & 0x2010L) != 0) {

            this.toolbarBinding.setMemberViewModel(listModel);
        }
        if ((dirtyFlags & 0x2100L) != 0) {

            this.toolbarBinding.setDmViewModel(itemHandler);
        }
        // Mask 0x3000 is the adapter bit plus the full invalidate bit. For example, setAdapter
        // sets 0x1000, and 0x1000 & 0x3000 is non-zero, so the adapter is applied.
        if ((dirtyFlags & 0x3000L) != 0) {

            this.recyclerView.setAdapter(adapter);
        }
        // The layout manager (0x200) and the scroll listener (0x20) are applied together in one
        // call, so changing either one passes both current values.
        if ((dirtyFlags & 0x2220L) != 0) {

            com.linecorp.linecast.util.BindingAdapters.bindLayoutManagerAndScroll(this.recyclerView, layoutManager, scrollListener);
        }
        if ((dirtyFlags & 0x2800L) != 0) {

            this.loadingStateBinding.setSummaryItem(viewModel);
        }
        if ((dirtyFlags & 0x2400L) != 0) {

            this.loadingStateBinding.setStateItem(eventHandler);
        }
        // Runs any pending bindings of the included layouts after this layout's values have been
        // pushed into them.
        executeBindingsOn(emptyStateBinding);
        executeBindingsOn(loadingStateBinding);
        executeBindingsOn(toolbarBinding);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
