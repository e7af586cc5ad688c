/*
 * Declares the views and bindable state of a country-picker header row: a flag image, a name text,
 * a TextItem view model and a selection listener. A subclass assigns the views through this
 * constructor and does the binding, and the parent is told to keep one slot for an observed field.
 */
package com.linecorp.linecast.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;

import com.linecorp.linecast.ui.countrypicker.CountrySelectListener;
import com.linecorp.linecast.ui.countrypicker.TextItem;

public abstract class CountryPickerHeaderBinding extends androidx.databinding.ViewDataBinding {

    // views

    @NonNull
    public final ImageView flagImage;

    @NonNull
    public final TextView nameText;

    @Bindable

    protected TextItem mViewModel;

    @Bindable

    protected CountrySelectListener mPresenter;

    protected CountryPickerHeaderBinding(final androidx.databinding.DataBindingComponent bindingComponent, final android.view.View root
    , final ImageView flagImage
    , final TextView nameText

    ) {

        super(bindingComponent, root, 1);
        this.flagImage = flagImage;
        this.nameText = nameText;

    }

}
