/*
 * Abstract data-binding base for a list screen built from a RecyclerView, a
 * WorkAroundSwipeRefreshLayout and five included child bindings: bannerBinding, emptyBinding,
 * loadingBinding, errorBinding and swipeBinding. Bindable slots hold the adapter, layout manager,
 * scroll listener, the state objects and the listeners for each part. The setter bodies live in
 * concrete subclasses. The constructor links every child binding to this parent, so the children
 * are rebound through this binding rather than on their own.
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

import com.linecorp.linecast.ui.dm.callback.BannerEventListener;
import com.linecorp.linecast.ui.dm.callback.EmptyPageListener;
import com.linecorp.linecast.ui.dm.callback.MenuListener;
import com.linecorp.linecast.ui.dm.callback.NotiItemListener;
import com.linecorp.linecast.ui.dm.callback.RetryListener;
import com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState;
import com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder;
import com.linecorp.linecast.ui.dm.chatlist.NotificationState;
import com.linecorp.linecast.ui.dm.chatlist.SearchFilterState;
import com.linecorp.linecast.ui.dm.chatlist.VisibilityState;
import com.linecorp.linecast.widget.WorkAroundSwipeRefreshLayout;

public abstract class AbstractDmListBinding extends ViewDataBinding {
    @Bindable
    protected RecyclerView.Adapter adapter;
    /**
     * Non-null included binding for the banner part. Like the other four child bindings, it is
     * registered as contained in the constructor.
     */
    @NonNull
    public final AbstractBannerBinding bannerBinding;
    @Bindable
    protected BannerEventListener bannerHandler;
    @Bindable
    protected NotificationState bannerItem;
    @NonNull
    public final EmptyPageBinding emptyBinding;
    @Bindable
    protected NotiItemListener emptyHandler;
    @NonNull
    public final DmNotiItemBinding errorBinding;
    @Bindable
    protected EmptyPageListener footerHandler;
    @Bindable
    protected SearchFilterState headerItem;
    @Bindable
    protected ActionBarViewState listItem;
    @Bindable
    protected MenuListener listHandler;
    @Bindable
    protected LinearLayoutManager layoutManager;
    @NonNull
    public final DmItemBinding3 loadingBinding;
    @NonNull
    public final RecyclerView recyclerView;
    @Bindable
    protected LoadStateHolder listRowItem;
    @Bindable
    protected RetryListener scrollHandler;
    @Bindable
    protected RecyclerView.OnScrollListener scrollListener;
    @NonNull
    public final ToolbarBinding swipeBinding;
    @NonNull
    public final WorkAroundSwipeRefreshLayout refreshLayout;
    @Bindable
    protected VisibilityState stateItem;

    public abstract void setAdapter(@Nullable final RecyclerView.Adapter p0);

    public abstract void setBannerHandler(@Nullable final BannerEventListener p0);

    public abstract void setBannerItem(@Nullable final NotificationState p0);

    public abstract void setFooterHandler(@Nullable final EmptyPageListener p0);

    public abstract void setHeaderItem(@Nullable final SearchFilterState p0);

    public abstract void setListHandler(@Nullable final MenuListener p0);

    public abstract void setEmptyHandler(@Nullable final NotiItemListener p0);

    public abstract void setListItem(@Nullable final ActionBarViewState p0);

    public abstract void setLayoutManager(@Nullable final LinearLayoutManager p0);

    public abstract void setScrollListener(@Nullable final RecyclerView.OnScrollListener p0);

    public abstract void setScrollHandler(@Nullable final RetryListener p0);

    public abstract void setListRowItem(@Nullable final LoadStateHolder p0);

    public abstract void setStateItem(@Nullable final VisibilityState p0);

    /**
     * The views and child bindings arrive already mapped from the inflated layout. Each child
     * binding is stored before it is passed to setContainedBinding, because that call receives the
     * field's value.
     */
    protected AbstractDmListBinding(final DataBindingComponent dataBindingComponent, final View view, final AbstractBannerBinding bannerBinding, final EmptyPageBinding emptyBinding, final DmItemBinding3 loadingBinding, final DmNotiItemBinding errorBinding, final RecyclerView recyclerView, final WorkAroundSwipeRefreshLayout refreshLayout, final ToolbarBinding swipeBinding) {
        // 7 is the number of observable local fields a subclass may register through
        // updateRegistration. Every registration index the subclass uses must be below it, or it
        // falls outside the binding's listener array.
        super(dataBindingComponent, view, 7);
        this.bannerBinding = bannerBinding;
        // Marking the included binding as contained makes its rebind requests route to this
        // parent, and the child is executed as part of this binding's pass. The same step is
        // repeated for each child binding.
        this.setContainedBinding(this.bannerBinding);
        this.emptyBinding = emptyBinding;
        this.setContainedBinding(this.emptyBinding);
        this.loadingBinding = loadingBinding;
        this.setContainedBinding(this.loadingBinding);
        this.errorBinding = errorBinding;
        this.setContainedBinding(this.errorBinding);
        // recyclerView and refreshLayout are plain views, not bindings, so they are stored without
        // setContainedBinding.
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.swipeBinding = swipeBinding;
        this.setContainedBinding(this.swipeBinding);
    }
}
