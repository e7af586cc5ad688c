/*
 * Abstract base for a row binding that holds a bindable SearchTitleItem and reserves one
 * observable slot, the 1 passed to super, for its subclass.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.chatlist.SearchTitleItem;

public abstract class DmItemBinding extends ViewDataBinding {
  @Bindable
  protected SearchTitleItem mItem;

  protected DmItemBinding(DataBindingComponent _bindingComponent, View _root) {
    super(_bindingComponent, _root, 1);
  }
}
