/*
 * Binds the new-message search screen by turning a view model, a load-state holder, a retry
 * listener and an adapter into the message text, its visibility, the RecyclerView adapter and the
 * variables of an included load-state layout. Each setter records a bit in mDirtyFlags and
 * requests a rebind. executeBindings later takes and clears those bits and updates only the views
 * whose masks match. Observables read from the StreamerSearchViewModel are registered in local
 * slots 0 and 2, so their changes return through onFieldChange as further dirty bits. The included
 * binding is kept in step for invalidation, pending checks, lifecycle owner and execution.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.common.listing.ListingAdapter;
import com.linecorp.linecast.ui.dm.callback.RetryListener;
import com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder;
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel;
import com.linecorp.live.R;

public final class DmNewMessageSearchTypeFragmentBinding extends DmRecyclerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap;

    static {
        includedLayouts = new ViewDataBinding.IncludedLayouts(4);
        // The view in binding slot 0 holds the load_data_state_layout include, and that layout's
        // binding is stored in slot 3 of the four-entry array.
        includedLayouts.setIncludes(0, new String[]{"load_data_state_layout"}, new int[]{3}, new int[]{R.layout.load_data_state_layout});
        // No view is looked up by id alone; all four slots come from binding tags or the include.
        viewIdMap = null;
    }

    // views
    @NonNull
    private final android.widget.RelativeLayout containerLayout;
    @NonNull
    private final android.widget.TextView messageText;

    /**
     * mapBindings walks the root and fills four slots (container, RecyclerView, message text,
     * included binding), which the private constructor then unpacks.
     */
    public DmNewMessageSearchTypeFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    private DmNewMessageSearchTypeFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3, the included layout's binding, and slot 1, the RecyclerView, are both handed to
        // the superclass constructor.
        super(bindingComponent, root, (DmItemBinding3) bindings[3], (RecyclerView) bindings[1]);
        this.containerLayout = (RelativeLayout) bindings[0];
        // Tags are cleared after mapping so the binding tag strings no longer sit on the views.
        this.containerLayout.setTag(null);
        this.messageText = (TextView) bindings[2];
        this.messageText.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Field initialisers have already set mDirtyFlags to all ones by this point, and this call
        // replaces that with the single full-rebind bit so the first pass updates every view.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x80 is the full-rebind bit. Every mask tested in executeBindings includes it, so
            // all views and included-binding variables are refreshed.
            mDirtyFlags = 128L;
        }
        // The included binding keeps its own dirty state, so it has to be invalidated separately.
        listBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Work is pending when this binding has any dirty bit or the included layout still has
        // bindings to run.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (listBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Dispatches by variable id: 3 header, 1 filter, 26 list, 18 listing. A value of the wrong
        // type fails at the cast with ClassCastException, and an unknown id changes nothing and
        // returns false.
        boolean variableSet = true;
        if (3 == variableId) {
            setHeaderState((LoadStateHolder) variable);
        }
        else if (1 == variableId) {
            setFilterState((RetryListener) variable);
        }
        else if (26 == variableId) {
            setListState((StreamerSearchViewModel) variable);
        }
        else if (18 == variableId) {
            setListingState((ListingAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setHeaderState(@Nullable LoadStateHolder headerState) {
        // Every setter follows the same order: store the value, set its dirty bit under the lock,
        // announce the id used in setVariable, then request a rebind. Bit 0x8 drives only
        // listBinding.setMemberViewModel.
        this.mHeaderState = headerState;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public final void setFilterState(@Nullable RetryListener filterState) {
        // Bit 0x10 is tested only by the setDmViewModel step.
        this.mFilterState = filterState;
        synchronized (this) {
            mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final void setListState(@Nullable StreamerSearchViewModel listState) {
        // Bit 0x20 is in both the text mask (0xa1) and the visibility mask (0xa4), so a new view
        // model rereads queryField and progressVisible and re-registers both.
        this.mListState = listState;
        synchronized (this) {
            mDirtyFlags |= 32L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    public final void setListingState(@Nullable ListingAdapter listingState) {
        // Bit 0x40 is tested only when the RecyclerView adapter is set.
        this.mListingState = listingState;
        synchronized (this) {
            mDirtyFlags |= 64L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Forwarded so the included layout observes with the same lifecycle owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        listBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 for queryField and 2 for
        // progressVisible. Returning true asks the framework for a rebind.
        switch (localFieldId) {
            case 0 :
                return onTitleFieldChanged(object, fieldId);
            case 1 :
                return onVisibilityFieldChanged(object, fieldId);
            case 2 :
                return onExtraFieldChanged(object, fieldId);
        }
        return false;
    }
    private boolean onTitleFieldChanged(Object object, int fieldId) {
        // Only fieldId 0, a change of the whole observable value, marks bit 0x1. Any other id
        // returns false and causes no rebind.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onVisibilityFieldChanged(Object object, int fieldId) {
        // Same pattern for slot 1, marking bit 0x2 on fieldId 0.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onExtraFieldChanged(Object object, int fieldId) {
        // Slot 2 is progressVisible, and marking 0x4 reruns only the visibility step.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a change arriving during the pass sets
        // fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Variables are read once into locals so the whole pass works from one consistent set even
        // if a setter runs meanwhile.
        LoadStateHolder headerState = this.mHeaderState;
        RetryListener filterState = this.mFilterState;
        StreamerSearchViewModel listState = this.mListState;
        ListingAdapter listingState = this.mListingState;
        java.lang.String queryFieldGet = null;
        boolean progressVisibleVisibilityGone = false;
        androidx.databinding.ObservableField<java.lang.String> queryField = null;
        androidx.databinding.ObservableBoolean progressVisible = null;
        java.lang.Boolean progressVisibleGet = null;

        // 0xa5 joins the full-rebind bit, listState (0x20) and the two observable bits (0x1, 0x4).
        // For example, setListState alone gives 0x20, which enters both inner blocks while the
        // 0x88, 0x90 and 0xc0 tests stay false.
        if ((dirtyFlags & 0xa5L) != 0) {


            if ((dirtyFlags & 0xa1L) != 0) {

                    if (listState != null) {
                        // read listState.queryField
                        queryField = listState.queryField;
                    }
                    // Registration runs even when queryField is null, which drops any earlier
                    // registration in slot 0 so an old view model's field stops triggering
                    // rebinds.
                    updateRegistration(0, queryField);


                    // A null listState or field leaves queryFieldGet null, and setText below then
                    // receives null.
                    if (queryField != null) {
                        // read listState.queryField.get()
                        queryFieldGet = queryField.get();
                    }
            }
            if ((dirtyFlags & 0xa4L) != 0) {

                    if (listState != null) {
                        // read listState.progressVisible
                        progressVisible = listState.progressVisible;
                    }
                    // The slot number must match case 2 in onFieldChange so that progress changes
                    // set bit 0x4.
                    updateRegistration(2, progressVisible);


                    if (progressVisible != null) {
                        // read listState.progressVisible.get()
                        progressVisibleGet = progressVisible.get();
                    }
                    // safeUnbox turns a missing value into false, so a null view model or field
                    // counts as progress not visible.
                    progressVisibleVisibilityGone = ViewDataBinding.safeUnbox(progressVisibleGet);
                if((dirtyFlags & 0xa4L) != 0) {
                    if(progressVisibleVisibilityGone) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // the text is gone unless listState.progressVisible.get()
                    progressVisibleVisibilityGone = progressVisibleVisibilityGone ? false : true;
                    // For example, progressVisible true gives false here and the text shows, while
                    // a null field unboxes to false, becomes true, and the text is hidden.
                    progressVisibleVisibilityGone = ViewDataBinding.safeUnbox(progressVisibleVisibilityGone);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x88L) != 0) {
                // Both included-binding variables are pushed only on their own bit or on a full
                // rebind.
                this.listBinding.setMemberViewModel(headerState);
        }
        if ((dirtyFlags & 0x90L) != 0) {
                this.listBinding.setDmViewModel(filterState);
        }
        if ((dirtyFlags & 0xa1L) != 0) {
                // Runs with null when listState or queryField is null, which empties the text.
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.messageText, queryFieldGet);
        }
        if ((dirtyFlags & 0xa4L) != 0) {
                this.messageText.setVisibility(((boolean) progressVisibleVisibilityGone) ? android.view.View.GONE : android.view.View.VISIBLE);
        }
        if ((dirtyFlags & 0xc0L) != 0) {
                // A null listingState detaches any adapter from the list.
                this.recyclerView.setAdapter(listingState);
        }
        // The included layout is executed last, after its variables were set above, so it binds
        // this pass's values.
        executeBindingsOn(listBinding);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): listState.queryField
        flag 2 (0x4L): listState.progressVisible
        flag 3 (0x8L): headerState
        flag 4 (0x10L): filterState
        flag 5 (0x20L): listState
        flag 6 (0x40L): listingState
    flag mapping end*/
}
