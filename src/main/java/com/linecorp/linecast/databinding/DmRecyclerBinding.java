/*
 * Abstract binding for a recycler-only list: it keeps the recycler view and an included item
 * binding, and declares four bindable variables with setters for subclasses to implement.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.common.listing.ListingAdapter;
import com.linecorp.linecast.ui.dm.callback.RetryListener;
import com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder;
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel;

public abstract class DmRecyclerBinding extends ViewDataBinding {
  @androidx.annotation.NonNull
  public final RecyclerView recyclerView;

  @androidx.annotation.NonNull
  public final DmItemBinding3 listBinding;

  @Bindable
  protected StreamerSearchViewModel mListState;

  @Bindable
  protected LoadStateHolder mHeaderState;

  @Bindable
  protected ListingAdapter mListingState;

  @Bindable
  protected RetryListener mFilterState;

  protected DmRecyclerBinding(DataBindingComponent _bindingComponent, View _root,
      DmItemBinding3 listBinding, RecyclerView recyclerView) {
    // Three observable-field slots are reserved for the concrete subclass to register observables
    // into.
    super(_bindingComponent, _root, 3);
    this.listBinding = listBinding;
    // The included binding is marked as contained so the outer binding controls when it is
    // rebound.
    setContainedBinding(this.listBinding);;
    this.recyclerView = recyclerView;
  }

  /**
   * Unlike DmListBinding there is no search handler variable; the other four match its names and
   * types.
   */
  public abstract void setListState(@Nullable StreamerSearchViewModel listState);

  public abstract void setHeaderState(@Nullable LoadStateHolder headerState);

  public abstract void setListingState(@Nullable ListingAdapter listingState);

  public abstract void setFilterState(@Nullable RetryListener filterState);
}
