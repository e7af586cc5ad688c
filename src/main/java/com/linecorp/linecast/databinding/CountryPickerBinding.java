/*
 * Declares the data-binding base for a country picker row: five non-null view references and two
 * bindable variables that subclasses fill and bind.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.countrypicker.CountryPickItem;
import com.linecorp.linecast.ui.countrypicker.CountrySelectListener;

public abstract class CountryPickerBinding extends ViewDataBinding {
  @androidx.annotation.NonNull
  public final ImageView flagView;

  @androidx.annotation.NonNull
  public final LinearLayout container;

  @androidx.annotation.NonNull
  public final ImageView checkView;

  @androidx.annotation.NonNull
  public final ImageView arrowView;

  @androidx.annotation.NonNull
  public final TextView titleView;

  /**
   * Subclasses read these protected variables when binding; no setters are declared at this level.
   */
  @Bindable
  protected CountryPickItem mCountryPicker;

  @Bindable
  protected CountrySelectListener mCountryItem;

  protected CountryPickerBinding(DataBindingComponent _bindingComponent, View _root,
      ImageView flagView, LinearLayout container, ImageView checkView, ImageView arrowView,
      TextView titleView) {
    // The third argument reserves two observable-field slots for subclasses; the views passed in
    // are kept as final public references.
    super(_bindingComponent, _root, 2);
    this.flagView = flagView;
    this.container = container;
    this.checkView = checkView;
    this.arrowView = arrowView;
    this.titleView = titleView;
  }
}
