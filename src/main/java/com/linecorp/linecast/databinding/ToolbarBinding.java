/*
 * Abstract base for a toolbar binding that exposes four icon views and a label. It holds two
 * bindable variables, a MenuListener and an ActionBarViewState, which are set through the abstract
 * setters. It passes 7 to super, which reserves seven observable slots for a subclass to watch.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.callback.MenuListener;
import com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState;

public abstract class ToolbarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView firstIcon;
  @NonNull
  public final ImageView fourthIcon;
  @NonNull
  public final TextView label;
  @NonNull
  public final ImageView secondIcon;
  @NonNull
  public final ImageView thirdIcon;
  @Bindable
  protected MenuListener stateItem;
  @Bindable
  protected ActionBarViewState summaryItem;

  /**
   * The icons arrive in first-to-fourth order, followed by the label, and each is stored unchanged
   * in the matching public field.
   */
  protected ToolbarBinding(DataBindingComponent bindingComponent, View _root, ImageView firstIcon, ImageView secondIcon, ImageView thirdIcon, ImageView fourthIcon, TextView label) {
    super(bindingComponent, _root, 7);
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.fourthIcon = fourthIcon;
    this.label = label;
  }

  public abstract void setStateItem(@Nullable MenuListener stateItem);

  public abstract void setSummaryItem(@Nullable ActionBarViewState summaryItem);
}
