/*
 * Binds one country-picker row by reading the letter of a LetterItem, upper-casing it and writing
 * it into the code text. setVariable stores the item and sets its dirty bit, and onFieldChange
 * sets a bit again when the item's letter field reports a change. executeBindings later takes a
 * snapshot of the bits and, if any relevant bit is set, rewrites the text. Bit 0x1 stands for the
 * letter field, 0x2 for the item and 0x8 for a full invalidation, and 0xb is their union.
 */
package com.linecorp.linecast.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.ui.countrypicker.CountrySelectListener;
import com.linecorp.linecast.ui.countrypicker.LetterItem;
import com.linecorp.live.R;

public final class CountryCodeItemBinding extends com.linecorp.linecast.databinding.CountryPickerItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludedLayouts =
            null;

    /**
     * Maps the bottom_divider id to slot 2 of the array that mapBindings fills, and the
     * constructor hands that slot to the parent as its ImageView.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {

        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bottom_divider, 2);

    }

    /**
     * Pending-change bits, guarded by this. The constructor's call to invalidateAll replaces this
     * starting value, so the first bind sees exactly 0x8.
     */
    private long mDirtyFlags = -1L;

    // views

    @NonNull

    private final android.widget.LinearLayout rootView;

    public CountryCodeItemBinding(@Nullable final androidx.databinding.DataBindingComponent bindingComponent, @NonNull final android.view.View root) {

        // Three slots: slot 0 is the root layout, slot 1 the code text and slot 2 the ImageView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludedLayouts, sViewsWithIds));
    }

    private CountryCodeItemBinding(final androidx.databinding.DataBindingComponent bindingComponent,
                                   final android.view.View root, final Object[] bindings) {

        super(bindingComponent, root
                , (android.widget.ImageView) bindings[2]
                , (android.widget.TextView) bindings[1]
        );

        this.rootView = (android.widget.LinearLayout) bindings[0];

        this.rootView.setTag(null);

        this.codeText.setTag(null);

        setRootTag(root);

        // Schedules the first bind, so the text is written even if setVariable is never called.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {

        synchronized (this) {
            mDirtyFlags = 8;
        }

        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {

        synchronized (this) {

            return mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {

        boolean variableSet = true;

        switch (variableId) {
            // Id 30 is the item. Setting it marks bit 0x2 and asks for a rebind, so the next
            // executeBindings reads the new item's letter.
            case 30: {
                this.mItem = (LetterItem) variable;
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                notifyPropertyChanged(30);
                super.requestRebind();
            } break;

            // The presenter is only stored, with no dirty bit and no rebind, because
            // executeBindings never reads it.
            case 8: {
                this.mPresenter = (CountrySelectListener) variable;
            } break;

            default: {
                variableSet = false;
            }
        }

        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        switch (localFieldId) {

            case 0:
                return onField0Changed(fieldId);
        }
        return false;
    }

    private boolean onField0Changed(int fieldId) {

        // Field id 0 is the whole-object change that an ObservableField reports when it is set.
        // Returning true lets the base class schedule a rebind, and any other id is ignored.
        if (fieldId == 0) {

            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {

        long dirtyFlags = 0;
        // The bits are taken and cleared under the lock, so a change that arrives during this pass
        // sets fresh bits and gets its own pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        com.linecorp.linecast.ui.countrypicker.LetterItem item = mItem;
        androidx.databinding.ObservableField<java.lang.String> letter = null;
        java.lang.String itemLetterToUpperCase = null;
        java.lang.String itemLetterGet = null;

        if ((dirtyFlags & 0xb) != 0) {


            if ((dirtyFlags & 0xb) != 0) {

                    if (item != null) {
                        // read item.letter
                        letter = item.getLetter();
                    }
                    // Moves the slot-0 listener onto the current letter field, so a later set on
                    // that field reaches onField0Changed. A null item registers null here.
                    updateRegistration(0, letter);



                    if (letter != null) {
                        // read item.letter.get()
                        itemLetterGet = letter.get();
                    }


                    // A null item, letter field or letter leaves the text null. Otherwise "fr"
                    // becomes "FR", using the default locale of String.toUpperCase().
                    if (itemLetterGet != null) {
                        // read item.letter.get().toUpperCase()
                        itemLetterToUpperCase = itemLetterGet.toUpperCase();
                    }
            }
        }
        if ((dirtyFlags & 0xb) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.codeText, itemLetterToUpperCase);
        }
    }

}
