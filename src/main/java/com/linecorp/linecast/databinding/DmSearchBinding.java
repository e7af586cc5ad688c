/*
 * Concrete binding for the direct-message search list. Setters record a variable, set its dirty
 * bit and request a rebind. executeBindings snapshots the bits and applies only what changed: the
 * list state's observable empty flag drives the status text's visibility, the header and filter
 * states go to the included header binding, and the listing adapter is set on the recycler view.
 * Changes to the observed empty flag come back through onFieldChange as bit 0x1, which triggers
 * the same recomputation. A click on the empty text is routed through onItemClick to whichever
 * search handler is current at click time.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.linecast.ui.common.listing.ListingAdapter;
import com.linecorp.linecast.ui.dm.callback.RetryListener;
import com.linecorp.linecast.ui.dm.callback.SearchEventListener;
import com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder;
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel;
import com.linecorp.linecast.widget.WorkAroundSwipeRefreshLayout;
import com.linecorp.live.R;

@SuppressWarnings("unchecked")
public final class DmSearchBinding extends DmListBinding
implements ClickListener.ItemClickListener{
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Seven slots: 0 root, 1 the search container that includes the state layout into slot 5,
        // 2 empty text, 3 recycler, 4 status text, and 6 the id-mapped swipe layout.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(1, new String[]{"load_data_state_layout"}, new int[]{5},
                new int[]{R.layout.load_data_state_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.swipe_layout, 6);
    }

    @Nullable
    private final View.OnClickListener clickListener;
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    private final RelativeLayout searchContainer;
    @NonNull
    private final TextView statusText;
    /**
     * Bits: 0x1 empty flag changed, 0x4 header, 0x8 search handler, 0x10 filter, 0x20 list state,
     * 0x40 adapter, 0x80 full invalidate.
     */
    private long dirtyFlags = -1;

    public DmSearchBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private DmSearchBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (DmItemBinding3) bindings[5]
                , (RecyclerView) bindings[3]
                , (TextView) bindings[2]
                , (WorkAroundSwipeRefreshLayout) bindings[6]
        );
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.searchContainer = (RelativeLayout) bindings[1];
        this.searchContainer.setTag(null);
        this.statusText = (TextView) bindings[4];
        this.statusText.setTag(null);
        this.recyclerView.setTag(null);
        this.emptyText.setTag(null);
        setRootTag(root);
        // The listener is handed this binding as its ItemClickListener with id 1; it is created
        // once and attached on the first full bind.
        this.clickListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 128L;
        }
        headerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (headerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids mirror the notifyPropertyChanged calls in the setters; unknown ids return false.
        if (34 == variableId) {
            setSearchHandler((SearchEventListener) variable);
        } else if (26 == variableId) {
            setListState((StreamerSearchViewModel) variable);
        } else if (18 == variableId) {
            setListingState((ListingAdapter) variable);
        } else if (1 == variableId) {
            setFilterState((RetryListener) variable);
        } else if (3 == variableId) {
            setHeaderState((LoadStateHolder) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * No view is rebound for this bit; the handler is read only when a click arrives.
     */
    @Override
    public final void setSearchHandler(@Nullable SearchEventListener searchHandler) {
        this.mSearchHandler = searchHandler;
        synchronized (this) {
            dirtyFlags |= 8L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    public final void setListState(@Nullable StreamerSearchViewModel listState) {
        this.mListState = listState;
        synchronized (this) {
            dirtyFlags |= 32L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    public final void setListingState(@Nullable ListingAdapter listingState) {
        this.mListingState = listingState;
        synchronized (this) {
            dirtyFlags |= 64L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public final void setFilterState(@Nullable RetryListener filterState) {
        this.mFilterState = filterState;
        synchronized (this) {
            dirtyFlags |= 16L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final void setHeaderState(@Nullable LoadStateHolder headerState) {
        this.mHeaderState = headerState;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Slot 0 is the list state's empty flag registered in executeBindings; only fieldId 0 marks it
     * dirty, and other ids return false and cause no rebind.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return updateEmptyVisibility(fieldId);
            case 1:
                return updateLoadState(fieldId);
        }
        return false;
    }

    private boolean updateEmptyVisibility(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean updateLoadState(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing under the lock keeps bits set by a concurrent setter for the
            // next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LoadStateHolder headerState = this.mHeaderState;
        RetryListener filterState = this.mFilterState;
        StreamerSearchViewModel listState = this.mListState;
        int statusTextVisibilityInt = 0;
        ListingAdapter listingState = this.mListingState;

        // Mask 0xa1 is list state (0x20), empty-flag change (0x1) or full invalidate (0x80).
        if ((dirtyFlags & 0xa1L) != 0) {


            ObservableBoolean emptyVisibility = null;
            if (listState != null) {
                emptyVisibility = listState.emptyVisible;
            }
            // Points observation slot 0 at the current list state's flag, so replacing the list
            // state stops updates from the old flag.
            updateRegistration(0, emptyVisibility);

            boolean emptyVisibilityGetWhileListStateNot = false;
            if (emptyVisibility != null) {
                emptyVisibilityGetWhileListStateNot = emptyVisibility.get();
            }
            if ((dirtyFlags & 0xa1L) != 0) {
                if(emptyVisibilityGetWhileListStateNot) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }

            // A null list state or null flag counts as false, so with no state the status text is
            // GONE; with a state whose flag is true it is VISIBLE.
            statusTextVisibilityInt = emptyVisibilityGetWhileListStateNot? View.VISIBLE : View.GONE;
        }
        // Mask 0x84 pushes the header state on its own change or a full invalidate; 0x90 does the
        // same for the filter state and 0xc0 for the adapter.
        if ((dirtyFlags & 0x84L) != 0) {
            headerBinding.setMemberViewModel(headerState);
        }
        if ((dirtyFlags & 0x90L) != 0) {
            headerBinding.setDmViewModel(filterState);
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            this.statusText.setVisibility(statusTextVisibilityInt);
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            this.recyclerView.setAdapter(listingState);
        }
        // Only a full invalidate attaches the click listener, since the listener never changes
        // after construction.
        if ((dirtyFlags & 0x80L) != 0) {
            this.emptyText.setOnClickListener(clickListener);
        }
        // Runs the included header binding after its variables were pushed above, so it binds with
        // the new values in this same pass.
        executeBindingsOn(headerBinding);
    }

    @Override
    public final void onItemClick(int index, View view) {
        SearchEventListener searchHandler = this.mSearchHandler;

        // The handler is read once; when none is set the click is ignored.
        boolean hasSearchHandler = (searchHandler != null);
        if (hasSearchHandler) {
            searchHandler.searchBarEvent(view);
        }
    }
}
