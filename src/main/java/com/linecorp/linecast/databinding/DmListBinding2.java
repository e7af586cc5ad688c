/*
 * Declares the binding for a chat list screen with pull to refresh. It exposes a RecyclerView, the
 * refresh layout and three included layout bindings, and holds nine bindable variables covering
 * the list adapter, layout manager, scroll listener, load and filter state, and three callback
 * handlers. Each variable has an abstract setter that a subclass implements, and the protected
 * fields let that subclass read the values when it binds.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.dm.callback.EmptyPageListener;
import com.linecorp.linecast.ui.dm.callback.MenuListener;
import com.linecorp.linecast.ui.dm.callback.RetryListener;
import com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState;
import com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder;
import com.linecorp.linecast.ui.dm.chatlist.SearchFilterState;
import com.linecorp.linecast.widget.WorkAroundSwipeRefreshLayout;

public abstract class DmListBinding2 extends ViewDataBinding {
    @Bindable
    protected MenuListener eventHandler;
    @Bindable
    protected ActionBarViewState viewModel;

    @Bindable
    protected RecyclerView.Adapter adapter;
    @Bindable
    protected LinearLayoutManager layoutManager;
    @Bindable
    protected RecyclerView.OnScrollListener scrollListener;

    @Bindable
    protected LoadStateHolder listModel;
    @Bindable
    protected RetryListener itemHandler;
    @Bindable
    protected EmptyPageListener headerHandler;
    @Bindable
    protected SearchFilterState listItemModel;

    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final WorkAroundSwipeRefreshLayout swipeRefresh;
    @NonNull
    public final ToolbarBinding loadingStateBinding;
    @NonNull
    public final EmptyPageBinding emptyStateBinding;
    @NonNull
    public final DmItemBinding3 toolbarBinding;

    protected DmListBinding2(DataBindingComponent _bindingComponent, View _root, EmptyPageBinding emptyStateBinding, DmItemBinding3 toolbarBinding, RecyclerView recyclerView, WorkAroundSwipeRefreshLayout swipeRefresh, ToolbarBinding loadingStateBinding) {
        // Four local observer slots are reserved for the observable values a subclass registers.
        super(_bindingComponent, _root, 4);
        this.emptyStateBinding = emptyStateBinding;
        // Each included binding is registered as contained, so a rebind it requests is forwarded
        // to this binding.
        setContainedBinding(this.emptyStateBinding);
        this.toolbarBinding = toolbarBinding;
        setContainedBinding(this.toolbarBinding);
        this.recyclerView = recyclerView;
        // recyclerView and swipeRefresh are plain views, so unlike the included bindings they need
        // no contained registration.
        this.swipeRefresh = swipeRefresh;
        this.loadingStateBinding = loadingStateBinding;
        setContainedBinding(this.loadingStateBinding);
    }

    public abstract void setLayoutManager(@Nullable LinearLayoutManager layoutManager);
    public abstract void setAdapter(@Nullable RecyclerView.Adapter adapter);
    public abstract void setScrollListener(@Nullable RecyclerView.OnScrollListener scrollListener);
    public abstract void setHeaderHandler(@Nullable EmptyPageListener headerHandler);
    public abstract void setItemHandler(@Nullable RetryListener itemHandler);
    public abstract void setEventHandler(@Nullable MenuListener eventHandler);
    public abstract void setListItemModel(@Nullable SearchFilterState listItemModel);
    public abstract void setListModel(@Nullable LoadStateHolder listModel);
    public abstract void setViewModel(@Nullable ActionBarViewState viewModel);
}
