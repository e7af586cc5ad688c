/*
 * Binds the country picker screen's view model to the visibility of three views. labelView follows
 * the model's isEmpty() boolean, while slideBar and clearButton follow isLoading() in opposite
 * directions. setViewModel and the two observable callbacks only raise bits in mDirtyFlags;
 * executeBindings takes and clears them and recomputes only the branch whose input changed. The
 * search field, list, toolbar, cancel text, container and letter view are only located and handed
 * to the base class, with no values bound to them.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.countrypicker.CountryPickerSlideBar;
import com.linecorp.linecast.ui.countrypicker.CountryPickerViewModel;
import com.linecorp.live.R;

public final class FragmentCountryPickerSelectBinding extends CountryPickerBinding2  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // These views carry ids rather than binding tags, so mapBindings finds them by id and
        // stores them at indices 4 to 9.
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.search_edit_container, 5);
        sViewsWithIds.put(R.id.et_search, 6);
        sViewsWithIds.put(R.id.search_edit_cancel, 7);
        sViewsWithIds.put(R.id.pick_recycler, 8);
        sViewsWithIds.put(R.id.tv_letter, 9);
    }
    /**
     * The bits are 0x1 for a change in the isEmpty() value, 0x2 for a change in the isLoading()
     * value, 0x4 when a view model is set, and 0x8 for a full rebind. The field starts as all ones
     * until invalidateAll replaces it.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final RelativeLayout mRoot;

    public FragmentCountryPickerSelectBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 10-slot array, with the root at index 0, the tagged views at 1 to 3
        // and the id views at 4 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludedLayouts, sViewsWithIds));
    }
    private FragmentCountryPickerSelectBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (CountryPickerSlideBar) bindings[3]
            , (TextView) bindings[2]
            , (EditText) bindings[6]
            , (RecyclerView) bindings[8]
            , (TextView) bindings[7]
            , (LinearLayout) bindings[5]
            , (ImageView) bindings[1]
            , (Toolbar) bindings[4]
            , (TextView) bindings[9]
            );
        // Only the tagged views have binding tags to clear; the views found by id need no
        // clearing.
        this.slideBar.setTag(null);
        this.labelView.setTag(null);
        this.mRoot = (RelativeLayout) bindings[0];
        this.mRoot.setTag(null);
        this.clearButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x8 lies in every mask that executeBindings tests (0xf, 0xd, 0xe), so this one
                // bit refreshes all three views.
                mDirtyFlags = 0x8L;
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
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 15 is the only variable this layout accepts; any other id returns false.
        if (15 == variableId) {
            setViewModel((CountryPickerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setViewModel(@Nullable CountryPickerViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is in both the 0xd and 0xe masks, so a new view model re-reads both
            // observables and moves both registrations.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the isEmpty() boolean and slot 1 the isLoading() boolean, matching the
        // updateRegistration calls in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelFlag(fieldId);
            case 1 :
                return onChangeViewModelHint(fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelFlag(int fieldId) {
        // Only fieldId 0, the whole-value change an ObservableBoolean reports on set, marks the
        // binding dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHint(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock keeps flags raised during this pass for the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelFlagViewVISIBLEViewGONE = 0;
        int viewModelHintViewGONEViewVISIBLE = 0;
        int viewModelHintViewVISIBLEViewGONE = 0;
        CountryPickerViewModel viewModel = this.viewModel;
        ObservableBoolean viewModelFlag = null;
        ObservableBoolean viewModelHint = null;
        boolean viewModelFlagGet = false;
        boolean viewModelHintGet = false;

        // With a null view model both registrations are cleared and both booleans stay false.
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd means the isEmpty() value changed, the view model changed, or a full rebind was
            // requested.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.flag
                        viewModelFlag = viewModel.isEmpty();
                    }
                    // Registering again on every pass moves the slot 0 observer to the current
                    // model's boolean and drops the previous one.
                    updateRegistration(0, viewModelFlag);


                    if (viewModelFlag != null) {
                        // read viewModel.flag.get()
                        viewModelFlagGet = viewModelFlag.get();
                    }

                if((dirtyFlags & 0xdL) != 0) {
                    if(viewModelFlagGet) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }

                        // read viewModel.flag ? View.VISIBLE : View.GONE
                        viewModelFlagViewVISIBLEViewGONE = (viewModelFlagGet) ? (View.VISIBLE) : (View.GONE);
            }
            // 0xe means the isLoading() value changed, the view model changed, or a full rebind
            // was requested; a change of isEmpty() alone skips this branch.
            if ((dirtyFlags & 0xeL) != 0) {


                    if (viewModel != null) {
                        // read viewModel.hint
                        viewModelHint = viewModel.isLoading();
                    }
                    updateRegistration(1, viewModelHint);


                    if (viewModelHint != null) {
                        // read viewModel.hint.get()
                        viewModelHintGet = viewModelHint.get();
                    }

                if((dirtyFlags & 0xeL) != 0) {
                    if(viewModelHintGet) {
                            dirtyFlags |= 0x80L | 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x40L | 0x100L;
                    }
                }

                        // read viewModel.hint ? View.GONE : View.VISIBLE
                        viewModelHintViewGONEViewVISIBLE = (viewModelHintGet) ? (View.GONE) : (View.VISIBLE);
                        // read viewModel.hint ? View.VISIBLE : View.GONE
                        viewModelHintViewVISIBLEViewGONE = (viewModelHintGet) ? (View.VISIBLE) : (View.GONE);
            }
        }
        // For example, isLoading() true hides slideBar and shows clearButton. False, or no view
        // model, does the reverse: slideBar is VISIBLE and clearButton is GONE.
        if ((dirtyFlags & 0xeL) != 0) {
            this.slideBar.setVisibility(viewModelHintViewGONEViewVISIBLE);
            this.clearButton.setVisibility(viewModelHintViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // labelView shows only while isEmpty() holds true; a null view model leaves it GONE.
            this.labelView.setVisibility(viewModelFlagViewVISIBLEViewGONE);
        }
    }

}
