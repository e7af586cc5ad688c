/*
 * Binds one row of the country picker list. It shows the row's country name and flag, shows or
 * hides a check mark from that country's selected value, and passes a tap on the container to a
 * selection listener. Setters and observable callbacks only set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the lock and updates only the
 * views whose inputs changed. The country ObservableField is observed in slot 0 and its selected
 * field in slot 1, so a later set on either comes back in through onFieldChange.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.linecorp.linecast.ui.countrypicker.Country;
import com.linecorp.linecast.ui.countrypicker.CountryPickItem;
import com.linecorp.linecast.ui.countrypicker.CountrySelectListener;
import com.linecorp.linecast.ui.listener.ClickListener;
import com.linecorp.linecast.util.BindingAdapters;
import com.linecorp.live.R;

public final class CountryPickBaseItemBinding extends CountryPickerBinding implements ClickListener.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The bottom divider has an id rather than a binding tag, so mapBindings finds it by id
        // and stores it at index 5 of the bindings array.
        sViewsWithIds.put(R.id.bottom_divider, 5);
    }
    /**
     * The bits are 0x1 for a change in the country value, 0x2 for a change in the selected value,
     * 0x4 when the row item variable is set, 0x8 when the listener variable is set, and 0x10 for a
     * full rebind. The field starts as all ones until the constructor's invalidateAll replaces it
     * with 0x10.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final RelativeLayout mRoot;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback;

    public CountryPickBaseItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills a 6-slot array, with the root at index 0, the
        // tagged views at 1 to 4 and the divider at 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludedLayouts, sViewsWithIds));
    }
    private CountryPickBaseItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (ImageView) bindings[5]
            , (LinearLayout) bindings[1]
            , (ImageView) bindings[4]
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            );
        // The binding tags were only needed by mapBindings to find these views, so they are
        // cleared here; setRootTag then marks the root with this binding.
        this.container.setTag(null);
        this.checkView.setTag(null);
        this.arrowView.setTag(null);
        this.mRoot = (RelativeLayout) bindings[0];
        this.mRoot.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new ClickListener(this, 1);
        // Schedules the first full bind, which also attaches mCallback to the container.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs: 0x10 falls inside every mask that executeBindings
                // tests (0x17, 0x15, 0x10), so this one bit forces every view update.
                mDirtyFlags = 0x10L;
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
        // Variable id 20 is the row item and id 8 is the selection listener; any other id returns
        // false to tell the caller this layout has no such variable.
        if (20 == variableId) {
            this.mCountryPicker = (CountryPickItem) variable;
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(20);
            super.requestRebind();
        }
        else if (8 == variableId) {
            this.mCountryItem = (CountrySelectListener) variable;
            synchronized(this) {
                // Bit 0x8 is in none of the executeBindings masks, so setting only the listener
                // updates no view; onItemClick reads mCountryItem when the tap happens.
                mDirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(8);
            super.requestRebind();
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the country field and 1 for
        // its selected field. Unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeCountryPickerCountry(fieldId);
            case 1 :
                return onChangeCountryPickerCountrySelected(fieldId);
        }
        return false;
    }
    private boolean onChangeCountryPickerCountry(int fieldId) {
        // fieldId 0 is the whole-value change an ObservableField reports on set; any other id
        // returns false and requests no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCountryPickerCountrySelected(int fieldId) {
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
        Country countryPickerCountryGet = null;
        String countryPickerCountryName = null;
        synchronized(this) {
            // Copying and clearing under the lock means flags raised by another thread during this
            // pass stay set for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int countryPickerCountrySelectedViewVISIBLEViewGONE = 0;
        CountryPickItem countryPicker = this.mCountryPicker;
        int countryPickerCountryFlag = 0;
        ObservableField<Country> countryPickerCountry = null;
        Boolean countryPickerCountrySelectedGet = null;
        ObservableField<Boolean> countryPickerCountrySelected = null;
        boolean countryPickerCountrySelectedGetValue = false;

        // 0x17 covers every input except the listener. With a null row item the registrations are
        // cleared and every read below falls back to null, 0 or false.
        if ((dirtyFlags & 0x17L) != 0) {


                    if (countryPicker != null) {
                        // read CountryPicker.country
                        countryPickerCountry = countryPicker.getCountry();
                    }
                    // Registering again on each pass moves the slot 0 observer to the current
                    // item's field and drops the one on any earlier item.
                    updateRegistration(0, countryPickerCountry);


                    if (countryPickerCountry != null) {
                        // read CountryPicker.country.get()
                        countryPickerCountryGet = countryPickerCountry.get();
                    }


                    // Name and flag follow only the country value, the row item and a full rebind
                    // (0x15), not a change of the selected field alone.
                    if((dirtyFlags & 0x15L) != 0) {

                            if (countryPickerCountryGet != null) {
                                // read CountryPicker.country.get().name
                                countryPickerCountryName = countryPickerCountryGet.getName();
                                // read CountryPicker.country.get().flag
                                countryPickerCountryFlag = countryPickerCountryGet.getFlag();
                            }
                    }

            if (countryPickerCountryGet != null) {
                // read CountryPicker.country.get().selected
                countryPickerCountrySelected = countryPickerCountryGet.getSelected();
            }
            // Slot 1 tracks the selected field of whichever Country is current, so replacing the
            // country value also moves this observer.
            updateRegistration(1, countryPickerCountrySelected);


            if (countryPickerCountrySelected != null) {
                // read CountryPicker.country.get().selected.get()
                countryPickerCountrySelectedGet = countryPickerCountrySelected.get();
            }


            // read androidx.databinding.ViewDataBinding.safeUnbox(CountryPicker.country.get().selected.get())
            countryPickerCountrySelectedGetValue = ViewDataBinding.safeUnbox(countryPickerCountrySelectedGet);

                if((dirtyFlags & 0x17L) != 0) {
                    if(countryPickerCountrySelectedGetValue) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(CountryPicker.country.get().selected.get()) ? View.VISIBLE : View.GONE
                countryPickerCountrySelectedViewVISIBLEViewGONE = (countryPickerCountrySelectedGetValue) ? (View.VISIBLE) : (View.GONE);
        }
        // This runs only on a full rebind; the callback object never changes, so attaching it once
        // is enough.
        if ((dirtyFlags & 0x10L) != 0) {
            this.container.setOnClickListener(mCallback);
        }
        if ((dirtyFlags & 0x17L) != 0) {
            // For example, a selected value of true gives VISIBLE; false, or null (which safeUnbox
            // turns into false), gives GONE.
            this.checkView.setVisibility(countryPickerCountrySelectedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // The arrow image view gets the country's flag resource through the shared bindIconSrc
            // adapter and the title gets the name; with no country these are 0 and null.
            BindingAdapters.bindIconSrc(this.arrowView, Integer.valueOf(countryPickerCountryFlag));
            TextViewBindingAdapter.setText(this.titleView, countryPickerCountryName);
        }
    }
    @Override
    public final void onItemClick(int eventId, View __internal_item_click_view) {
        // Both fields are read when the tap happens, so the latest setVariable values are used.
        // With no listener the tap is dropped, and a null row item is passed on as it is.
        CountrySelectListener countryItem = this.mCountryItem;
        boolean countryItemNotNull = false;
        CountryPickItem countryPicker = this.mCountryPicker;



        // countryItem != null
        countryItemNotNull = countryItem != null;
        if (countryItemNotNull) {


            countryItem.onCountryItemSelectEvent(countryPicker);
        }
    }
}
