/*
 * Abstract binding shared by direct-message screens with a toolbar include: it holds the pager and
 * search containers, the included toolbar binding, and three bindable variables whose setters
 * subclasses implement.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.callback.MenuListener;
import com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState;
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel;

public abstract class DmFragmentBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout pagerContainer;

  @NonNull
  public final FrameLayout searchContainer;

  @NonNull
  public final ToolbarBinding titleBinding;

  @Bindable
  protected StreamerSearchViewModel mDmList;

  @Bindable
  protected ActionBarViewState mDmPost;

  @Bindable
  protected MenuListener mDmSearch;

  protected DmFragmentBinding(DataBindingComponent _bindingComponent, View _root,
      FrameLayout pagerContainer, FrameLayout searchContainer, ToolbarBinding titleBinding) {
    // One observable-field slot is reserved, which the subclass handles as local field 0.
    super(_bindingComponent, _root, 1);
    this.pagerContainer = pagerContainer;
    this.searchContainer = searchContainer;
    this.titleBinding = titleBinding;
    // Marks the toolbar binding as contained by this one, so it is driven by this binding, which
    // runs it from the subclass's executeBindings.
    setContainedBinding(this.titleBinding);;
  }

  public abstract void setDmList(@Nullable StreamerSearchViewModel dmList);

  public abstract void setDmPost(@Nullable ActionBarViewState dmPost);

  public abstract void setDmSearch(@Nullable MenuListener dmSearch);
}
