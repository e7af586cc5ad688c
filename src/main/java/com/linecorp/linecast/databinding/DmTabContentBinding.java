/*
 * Concrete binding for a tabbed search screen: the root includes a search bar binding, with a tab
 * layout, spacer view and pager beside it. Setters store the search handler, list state or pager
 * adapter, set a dirty bit and request a rebind. executeBindings snapshots and clears the bits,
 * passes the handler and list state to the search bar binding, sets the pager adapter, then runs
 * the search bar binding. Invalidation, pending-work checks and the lifecycle owner are forwarded
 * to the included search bar binding as well.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.ui.dm.SearchTypePagerAdapter;
import com.linecorp.linecast.ui.dm.callback.SearchEventListener;
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel;
import com.linecorp.live.R;

@SuppressWarnings("unchecked")
public final class DmTabContentBinding extends DmTabsBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Five slots: 0 root including the search bar layout into slot 2, 1 the pager, and 3 and 4
        // the id-mapped tab layout and the spacer view passed as tabSpacer.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, new String[]{"dm_search_bar_layout"}, new int[]{2},
                new int[]{R.layout.dm_search_bar_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tabLayout, 3);
        sViewsWithIds.put(R.id.lines, 4);
    }

    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Bits: 0x1 change in observed field slot 0, 0x2 search handler, 0x4 list state, 0x8 tab
     * adapter, 0x10 full invalidate.
     */
    private long dirtyFlags = -1;

    public DmTabContentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private DmTabContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (View) bindings[4]
                , (SearchBarBinding) bindings[2]
                , (TabLayout) bindings[3]
                , (ViewPager2) bindings[1]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Tags on the root and pager are cleared once their views are mapped into the slots.
        this.rootLayout.setTag(null);
        this.viewPager.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 16L;
        }
        searchBarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (searchBarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 18 selects the pager adapter here; the ids follow this class's notifyPropertyChanged
        // calls, and unknown ids return false.
        if (34 == variableId) {
            setSearchHandler((SearchEventListener) variable);
        } else if (18 == variableId) {
            setTabAdapter((SearchTypePagerAdapter) variable);
        } else if (26 == variableId) {
            setListState((StreamerSearchViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setSearchHandler(@Nullable SearchEventListener searchHandler) {
        this.mSearchHandler = searchHandler;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    public final void setListState(@Nullable StreamerSearchViewModel listState) {
        this.mListState = listState;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    public final void setTabAdapter(@Nullable SearchTypePagerAdapter tabAdapter) {
        this.mTabAdapter = tabAdapter;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarding the owner keeps the included search bar binding on the same lifecycle as this
        // binding.
        searchBarBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return updateDirtyFlag(fieldId);
        }
        return false;
    }

    private boolean updateDirtyFlag(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SearchEventListener searchHandler = this.mSearchHandler;
        StreamerSearchViewModel listState = this.mListState;
        SearchTypePagerAdapter tabAdapter = this.mTabAdapter;
        // Each mask pairs one variable's bit with 0x10. For example, setTabAdapter alone leaves
        // 0x8, so only the pager adapter is reset and the search bar receives nothing new.
        if ((dirtyFlags & 0x12L) != 0) {
            searchBarBinding.setSearchViewModel(searchHandler);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            searchBarBinding.setStateViewModel(listState);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            viewPager.setAdapter(tabAdapter);
        }
        // The search bar binding runs after its variables are set, so it applies them in this same
        // pass.
        executeBindingsOn(searchBarBinding);
    }
}
