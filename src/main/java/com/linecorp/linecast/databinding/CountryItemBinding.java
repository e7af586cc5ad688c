/*
 * Binds one country picker row: the TextItem view model's observable text is shown in nameText,
 * and the CountrySelectListener presenter is only stored. mapBindings looks the views up once into
 * a three-slot array. Each change (a new view model, a change in its text field, or a full
 * invalidate) sets a bit in mDirtyFlags and requests a rebind. executeBindings takes and clears
 * those bits under the lock and rewrites the text only when a relevant bit is set.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.linecorp.live.R;
import com.linecorp.linecast.ui.countrypicker.CountrySelectListener;
import com.linecorp.linecast.ui.countrypicker.TextItem;

public final class CountryItemBinding extends CountryPickerHeaderBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll narrows it to the full-rebind bit.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout container;

    static {
        sIncludes = null;
        final SparseIntArray viewsWithIds = new SparseIntArray();
        sViewsWithIds = viewsWithIds;
        // The divider has an id but no expression, so mapBindings places it at index 2; indices 0
        // and 1 hold the container and the name text.
        viewsWithIds.put(R.id.bottom_divider, 2);
    }

    public CountryItemBinding(@Nullable final DataBindingComponent dataBindingComponent, @NonNull final View view) {
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private CountryItemBinding(final DataBindingComponent dataBindingComponent, final View view,
                               final Object[] array) {
        super(dataBindingComponent, view, (ImageView) array[2], (TextView) array[1]);

        this.container = (LinearLayout) array[0];
        this.container.setTag(null);
        this.nameText.setTag(null);
        this.setRootTag(view);
        this.invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 8 is the full-rebind bit; the 0xB mask in executeBindings includes it, so the
            // text is re-read and re-registered.
            this.mDirtyFlags = 8L;
        }
        this.requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public final boolean setVariable(final int n, @Nullable final Object o) {
        if (6 == n) {
            super.mViewModel = (TextItem) o;
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
            }
            this.notifyPropertyChanged(6);
            super.requestRebind();
        } else {
            if (8 != n) {
                return false;
            }
            // The presenter is not used by any binding expression, so no rebind is requested.
            super.mPresenter = (CountrySelectListener) o;
        }
        return true;
    }

    @Override
    public final boolean onFieldChange(final int n, final Object o, final int n2) {
        // Only local slot 0, the text field registered in executeBindings, is in use; any other
        // slot returns false.
        return n == 0 && this.onNameChanged(n2);
    }

    private boolean onNameChanged(final int n) {
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final TextItem mViewModel = super.mViewModel;
        // 0xB covers 0x1 (text field changed), 0x2 (new view model) and 0x8 (invalidateAll); for
        // example, after setVariable(6, item) the flags are 0x2, n is 0x2, and the text is read
        // and set.
        final long n = mDirtyFlags & 0xBL;
        String x = null;
        if (n != 0x0L) {
            ObservableField<String> text;
            if (mViewModel != null) {
                text = mViewModel.getText();
            } else {
                text = null;
            }
            // Points observer slot 0 at the current view model's field, so later changes of that
            // field reach onFieldChange.
            this.updateRegistration(0, text);
            if (text != null) {
                x = text.get();
            }
        }
        // x stays null when there is no view model or no field, which clears nameText.
        if (n != 0L) {
            TextViewBindingAdapter.setText(this.nameText, x);
        }
    }
}
