/*
 * Abstract binding for the tabbed search screen: it keeps the spacer view, included search bar
 * binding, tab layout and pager, and declares three bindable variables whose setters subclasses
 * implement.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.ui.dm.SearchTypePagerAdapter;
import com.linecorp.linecast.ui.dm.callback.SearchEventListener;
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel;

public abstract class DmTabsBinding extends ViewDataBinding {
  @androidx.annotation.NonNull
  public final View tabSpacer;

  @androidx.annotation.NonNull
  public final SearchBarBinding searchBarBinding;

  @androidx.annotation.NonNull
  public final TabLayout tabLayout;

  @androidx.annotation.NonNull
  public final ViewPager2 viewPager;

  @Bindable
  protected SearchEventListener mSearchHandler;

  @Bindable
  protected StreamerSearchViewModel mListState;

  /**
   * Bound to the pager in DmTabContentBinding, not to the tab layout.
   */
  @Bindable
  protected SearchTypePagerAdapter mTabAdapter;

  protected DmTabsBinding(DataBindingComponent _bindingComponent, View _root,
      View tabSpacer, SearchBarBinding searchBarBinding, TabLayout tabLayout, ViewPager2 viewPager) {
    // One observable-field slot is reserved, matching the single local field 0 case in
    // DmTabContentBinding.
    super(_bindingComponent, _root, 1);
    this.tabSpacer = tabSpacer;
    this.searchBarBinding = searchBarBinding;
    // The search bar is registered as a contained binding so this binding drives its rebinding;
    // DmTabContentBinding runs it at the end of executeBindings.
    setContainedBinding(this.searchBarBinding);;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  public abstract void setSearchHandler(@Nullable SearchEventListener searchHandler);

  public abstract void setListState(@Nullable StreamerSearchViewModel listState);

  public abstract void setTabAdapter(@Nullable SearchTypePagerAdapter tabAdapter);
}
