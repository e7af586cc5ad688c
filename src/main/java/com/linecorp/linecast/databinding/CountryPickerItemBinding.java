/*
 * Declares the views and bindable state of a country-picker item row: a flag image, a code text, a
 * LetterItem and a selection listener. CountryCodeItemBinding passes the views through this
 * constructor and binds the item's letter, which uses the one observed-field slot given to the
 * parent.
 */
package com.linecorp.linecast.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;

import com.linecorp.linecast.ui.countrypicker.CountrySelectListener;
import com.linecorp.linecast.ui.countrypicker.LetterItem;

public abstract class CountryPickerItemBinding extends androidx.databinding.ViewDataBinding {

    // views

    @NonNull
    public final ImageView flagImage;

    @NonNull
    public final TextView codeText;

    @Bindable

    protected LetterItem mItem;

    @Bindable

    protected CountrySelectListener mPresenter;

    protected CountryPickerItemBinding(final androidx.databinding.DataBindingComponent bindingComponent, final android.view.View root
    , final ImageView flagImage
    , final TextView codeText

    ) {

        super(bindingComponent, root, 1);
        this.flagImage = flagImage;
        this.codeText = codeText;

    }

}
