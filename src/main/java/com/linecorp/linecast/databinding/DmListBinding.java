/*
 * Abstract binding for a searchable list screen: a recycler view, an empty-state text, a
 * swipe-refresh layout and an included header binding, plus five bindable variables whose setters
 * subclasses implement and apply in their own executeBindings.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.common.listing.ListingAdapter;
import com.linecorp.linecast.ui.dm.callback.RetryListener;
import com.linecorp.linecast.ui.dm.callback.SearchEventListener;
import com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder;
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel;
import com.linecorp.linecast.widget.WorkAroundSwipeRefreshLayout;

public abstract class DmListBinding extends ViewDataBinding {
  @androidx.annotation.NonNull
  public final RecyclerView recyclerView;

  @androidx.annotation.NonNull
  public final TextView emptyText;

  @androidx.annotation.NonNull
  public final WorkAroundSwipeRefreshLayout swipeLayout;

  @androidx.annotation.NonNull
  public final DmItemBinding3 headerBinding;

  @Bindable
  protected StreamerSearchViewModel mListState;

  @Bindable
  protected LoadStateHolder mHeaderState;

  @Bindable
  protected ListingAdapter mListingState;

  @Bindable
  protected SearchEventListener mSearchHandler;

  @Bindable
  protected RetryListener mFilterState;

  protected DmListBinding(DataBindingComponent _bindingComponent, View _root,
      DmItemBinding3 headerBinding, RecyclerView recyclerView, TextView emptyText,
      WorkAroundSwipeRefreshLayout swipeLayout) {
    // Two observable-field slots are reserved; DmSearchBinding handles slots 0 and 1 in
    // onFieldChange.
    super(_bindingComponent, _root, 2);
    this.headerBinding = headerBinding;
    // Registering the header as contained lets the outer binding drive it; subclasses then
    // invalidate it, poll it for pending work and run it from their executeBindings.
    setContainedBinding(this.headerBinding);;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
    this.swipeLayout = swipeLayout;
  }

  /**
   * In DmSearchBinding each implementation stores the value, sets its own dirty bit, notifies and
   * requests a rebind.
   */
  public abstract void setListState(@Nullable StreamerSearchViewModel listState);

  public abstract void setHeaderState(@Nullable LoadStateHolder headerState);

  public abstract void setListingState(@Nullable ListingAdapter listingState);

  public abstract void setSearchHandler(@Nullable SearchEventListener searchHandler);

  public abstract void setFilterState(@Nullable RetryListener filterState);
}
