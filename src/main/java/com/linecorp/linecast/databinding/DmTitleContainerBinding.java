/*
 * Binds a ConstraintLayout root that contains one included title layout, exposed as titleBinding.
 * setVariable stores the menu listener (id 23) or the action bar state (id 12), sets a dirty bit
 * and requests a rebind. executeBindings then forwards these values to titleBinding as its state
 * and summary items and runs its pending bindings. invalidateAll, hasPendingBindings and
 * setLifecycleOwner are passed on to titleBinding so both bindings stay in step.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.linecorp.live.R;

public final class DmTitleContainerBinding extends DmBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Two slots: the root at 0 and the included dm_title_layout at 1, which is included inside
        // slot 0.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0,
                new String[] {"dm_title_layout"},
                new int[] {1},
                new int[] {R.layout.dm_title_layout});
        // No views are looked up by id.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public DmTitleContainerBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private DmTitleContainerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (com.linecorp.linecast.databinding.ToolbarBinding) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x8 is in both masks of executeBindings, so a full invalidate pushes both
                // values.
                mDirtyFlags = 0x8L;
        }
        titleBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Variables are stored directly here rather than through setters; an unknown id changes
        // nothing and returns false.
        boolean variableSet = true;
        if (23 == variableId) {
            this.titleItemModel = (com.linecorp.linecast.ui.dm.callback.MenuListener) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(23);
            super.requestRebind();
        }
        else if (12 == variableId) {
            this.stateModel = (com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState) variable;
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(12);
            super.requestRebind();
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        titleBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return updateTitleState(fieldId);
        }
        return false;
    }
    private boolean updateTitleState(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.linecorp.linecast.ui.dm.callback.MenuListener titleItemModel = this.titleItemModel;
        com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState stateModel = this.stateModel;
        // 0xa is bit 0x2 from id 23 plus the invalidate bit 0x8. For example, after
        // setVariable(23, ...) only this branch runs.
        if ((dirtyFlags & 0xaL) != 0) {

            this.titleBinding.setStateItem(titleItemModel);
        }
        // 0xc combines bit 0x4 from id 12 with the invalidate bit 0x8.
        if ((dirtyFlags & 0xcL) != 0) {

            this.titleBinding.setSummaryItem(stateModel);
        }
        // Runs the title binding's own pending work after its items are set.
        executeBindingsOn(titleBinding);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
