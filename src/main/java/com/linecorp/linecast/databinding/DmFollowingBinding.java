/*
 * Concrete binding for a layout whose root holds an included title toolbar and two frame
 * containers. Setters store a variable, set its dirty bit, notify listeners and request a rebind.
 * executeBindings later copies and clears the bits under a lock, pushes only the changed values
 * into the included title binding, then runs that binding. The included binding is also
 * invalidated, polled for pending work and given the lifecycle owner together with this one.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.linecorp.linecast.ui.dm.callback.MenuListener;
import com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState;
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel;
import com.linecorp.live.R;

@SuppressWarnings("unchecked")
public final class DmFollowingBinding extends DmFragmentBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Four binding slots: slot 0 is the root, which includes the title layout into slot 1; the
        // two id-mapped containers take slots 2 and 3, matching the casts in the private
        // constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"dm_title_layout"}, new int[]{1},
                new int[]{R.layout.dm_title_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container_following_fragment_container, 2);
        sViewsWithIds.put(R.id.container_search_fragment_container, 3);
    }

    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Bits: 0x1 field change in slot 0, 0x2 search listener, 0x8 post state, 0x10 full invalidate.
     * The constructor's invalidateAll replaces the initial value with 0x10.
     */
    private long dirtyFlags = -1;

    public DmFollowingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private DmFollowingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (FrameLayout) bindings[2]
                , (FrameLayout) bindings[3]
                , (ToolbarBinding) bindings[1]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 16L;
        }
        titleBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (titleBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // The ids match those each setter passes to notifyPropertyChanged; an unknown id returns
        // false so the caller knows the variable is not part of this layout.
        if (12 == variableId) {
            setDmPost((ActionBarViewState) variable);
        } else if (26 == variableId) {
            setDmList((StreamerSearchViewModel) variable);
        } else if (23 == variableId) {
            setDmSearch((MenuListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setDmList(@Nullable StreamerSearchViewModel dmList) {
        // Only stores the value; no dirty bit or rebind follows, and executeBindings does not read
        // it.
        mDmList = dmList;
    }

    @Override
    public final void setDmPost(@Nullable ActionBarViewState dmPost) {
        this.mDmPost = dmPost;
        synchronized (this) {
            dirtyFlags |= 8L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public final void setDmSearch(@Nullable MenuListener dmSearch) {
        this.mDmSearch = dmSearch;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        titleBinding.setLifecycleOwner(lifecycleOwner);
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
            // Copying and clearing under the lock means a setter running during binding sets its
            // bit for the next pass instead of having it wiped afterwards.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MenuListener dmSearch = this.mDmSearch;
        ActionBarViewState dmPost = this.mDmPost;
        // Mask 0x18 covers a post change (0x8) or a full invalidate (0x10). After setDmPost alone
        // the flags are 0x8, so only the summary item is pushed and the 0x12 check below fails.
        if ((dirtyFlags & 0x18L) != 0) {
            titleBinding.setSummaryItem(dmPost);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            titleBinding.setStateItem(dmSearch);
        }
        executeBindingsOn(titleBinding);
    }
}
