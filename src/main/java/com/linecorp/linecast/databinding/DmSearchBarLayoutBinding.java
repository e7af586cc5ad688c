/*
 * Binds a search bar: a StreamerSearchViewModel's clearVisible and loading observables decide
 * whether the clear and cancel buttons show, and clicks on those buttons go to a
 * SearchEventListener. Setters and observable changes set bits in mDirtyFlags and request a
 * rebind, and executeBindings clears the bits and updates only the matching views. Click listeners
 * are created once in the constructor and attached on the full-rebind pass. They look up the
 * listener at click time through onItemClick, so swapping the listener needs no view update.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.callback.SearchEventListener;
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel;
import com.linecorp.live.R;

public final class DmSearchBarLayoutBinding extends SearchBarBinding implements com.linecorp.linecast.ui.listener.ClickListener.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        viewIdMap = new android.util.SparseIntArray();
        // search_edit_text carries no binding tag, so it is found by its id and lands in slot 3 of
        // the array.
        viewIdMap.put(R.id.search_edit_text, 3);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;

    public DmSearchBarLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills four slots: 0 root layout, 1 clear button, 2 cancel button, 3 edit
        // text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    private DmSearchBarLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes the views in the order cancel, edit text, clear, which differs from
        // the slot order.
        super(bindingComponent, root, (TextView) bindings[2]
                , (EditText) bindings[3]
                , (ImageView) bindings[1]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.cancelButton.setTag(null);
        this.clearButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.linecorp.linecast.ui.listener.ClickListener(this, 1);
        // Ids 1 and 2 match the cases in onItemClick: 1 reaches searchClearEvent and 2 reaches
        // searchCancelEvent.
        mCallback3 = new com.linecorp.linecast.ui.listener.ClickListener(this, 2);
        // Called after both listener fields are set, because the first pass attaches them.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x10 is the full-rebind bit. Every mask in executeBindings includes it, and it alone
            // attaches the click listeners.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // There are no included layouts here, so only this binding's own flags count.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Id 34 sets the event listener and id 26 the state view model. Any other id returns
        // false, and a value of the wrong type fails at the cast.
        boolean variableSet = true;
        if (34 == variableId) {
            setSearchViewModel((SearchEventListener) variable);
        }
        else if (26 == variableId) {
            setStateViewModel((StreamerSearchViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setSearchViewModel(@Nullable SearchEventListener searchViewModel) {
        // Bit 0x4 is in no mask in executeBindings. onItemClick reads searchViewModel when a click
        // happens, so a new listener takes effect without any view update.
        this.searchViewModel = searchViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    public final void setStateViewModel(@Nullable StreamerSearchViewModel stateViewModel) {
        // Bit 0x8 is in both the 0x19 and 0x1a masks, so a new state view model rereads and
        // re-registers both observables.
        this.stateViewModel = stateViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is clearVisible and slot 1 is loading, matching the updateRegistration calls.
        // Returning true requests a rebind.
        switch (localFieldId) {
            case 0 :
                return onClearVisibleChanged(object, fieldId);
            case 1 :
                return onLoadingChanged(object, fieldId);
        }
        return false;
    }
    private boolean onClearVisibleChanged(Object object, int fieldId) {
        // Only fieldId 0, a change of the whole value, marks bit 0x1 and so reruns the
        // clear-button step.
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
    private boolean onLoadingChanged(Object object, int fieldId) {
        // Marks 0x2, which reruns only the cancel-button step.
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

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so changes arriving during the pass are
        // kept for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StreamerSearchViewModel stateViewModel = this.stateViewModel;
        java.lang.Boolean stateViewModelClearVisibleGet = null;
        androidx.databinding.ObservableBoolean stateViewModelClearVisible = null;
        androidx.databinding.ObservableBoolean stateViewModelLoading = null;
        boolean stateViewModelLoadingBoolean = false;
        java.lang.Boolean stateViewModelLoadingGet = null;
        int stateViewModelLoadingVisibilityVisibleViewGone = 0;
        boolean stateViewModelClearVisibleBoolean = false;
        int stateViewModelClearVisibleVisibilityVisibleViewGone = 0;

        // 0x1b covers a full rebind, a new state view model and both observable bits. A lone
        // searchViewModel change (0x4) skips all of it.
        if ((dirtyFlags & 0x1bL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {

                    if (stateViewModel != null) {
                        // read stateViewModel.clearVisible
                        stateViewModelClearVisible = stateViewModel.clearVisible;
                    }
                    // Registering null drops any earlier observable in slot 0 when the view model
                    // is missing.
                    updateRegistration(0, stateViewModelClearVisible);


                    if (stateViewModelClearVisible != null) {
                        // read stateViewModel.clearVisible.get()
                        stateViewModelClearVisibleGet = stateViewModelClearVisible.get();
                    }
                    // A missing view model or field unboxes to false, so the clear button becomes
                    // GONE.
                    stateViewModelClearVisibleBoolean = ViewDataBinding.safeUnbox(stateViewModelClearVisibleGet);
                if((dirtyFlags & 0x19L) != 0) {
                    if(stateViewModelClearVisibleBoolean) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                if((dirtyFlags & 0x19L) != 0) {

                        // For example, clearVisible true gives View.VISIBLE (0), while false or
                        // null gives View.GONE (8).
                        stateViewModelClearVisibleVisibilityVisibleViewGone = ((stateViewModelClearVisibleBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (stateViewModel != null) {
                        // read stateViewModel.loading
                        stateViewModelLoading = stateViewModel.loading;
                    }
                    // The slot number must match onLoadingChanged's slot so that loading changes
                    // set bit 0x2.
                    updateRegistration(1, stateViewModelLoading);


                    if (stateViewModelLoading != null) {
                        // read stateViewModel.loading.get()
                        stateViewModelLoadingGet = stateViewModelLoading.get();
                    }
                    stateViewModelLoadingBoolean = ViewDataBinding.safeUnbox(stateViewModelLoadingGet);
                if((dirtyFlags & 0x1aL) != 0) {
                    if(stateViewModelLoadingBoolean) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if((dirtyFlags & 0x1aL) != 0) {

                        // The cancel button is shown only while loading is true, and null counts
                        // as false.
                        stateViewModelLoadingVisibilityVisibleViewGone = ((stateViewModelLoadingBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x10L) != 0) {
            // Listeners are set only on a full rebind, and later passes leave them in place.
            this.cancelButton.setOnClickListener(mCallback3);
            this.clearButton.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // Runs on a loading change, a new state view model or a full rebind.
            this.cancelButton.setVisibility(stateViewModelLoadingVisibilityVisibleViewGone);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // Runs on a clearVisible change, a new state view model or a full rebind.
            this.clearButton.setVisibility(stateViewModelClearVisibleVisibilityVisibleViewGone);
        }
    }
    // callback impls
    @Override
    public final void onItemClick(int callbackId, View callbackArg_0) {
        // localize variables for thread safety
        // searchViewModel
        SearchEventListener searchViewModel = this.searchViewModel;
        // The null check and the call below both use that single read, so a setter running
        // meanwhile cannot make the call hit null.
        boolean searchViewModelNotNull = false;

        switch(callbackId) {
            // Case 1 comes from mCallback2 on the clear button. With no listener set, the click
            // does nothing.
            case 1: {

                searchViewModelNotNull = (searchViewModel) != (null);
                if (searchViewModelNotNull) {



                    searchViewModel.searchClearEvent(callbackArg_0);
                }
                break;
            }
            // Case 2 comes from mCallback3 on the cancel button. Any other callback id falls
            // through both cases and is ignored.
            case 2: {

                searchViewModelNotNull = (searchViewModel) != (null);
                if (searchViewModelNotNull) {



                    searchViewModel.searchCancelEvent(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): stateViewModel.clearVisible
        flag 1 (0x2L): stateViewModel.loading
        flag 2 (0x4L): searchViewModel
        flag 3 (0x8L): stateViewModel
    flag mapping end*/
}
