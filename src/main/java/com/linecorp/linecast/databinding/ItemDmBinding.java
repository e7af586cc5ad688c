/*
 * Declares typed references to fifteen views of a list row layout and two @Bindable variables,
 * item and state, for Android data binding. A concrete subclass finds the views in the inflated
 * root and hands them to the protected constructor, which stores each one in a final field so
 * callers reach views without lookups.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.CustomHorizontalRecyclerViewItem;
import com.linecorp.linecast.ui.dm.callback.DeleteListEventListener;
import com.linecorp.linecast.ui.dm.chatlist.DmUserItem;

public abstract class ItemDmBinding extends ViewDataBinding {
    @NonNull
    public final CustomHorizontalRecyclerViewItem itemView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final ImageView thumbnail;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final RelativeLayout contentLayout;
    @NonNull
    public final RelativeLayout footerLayout;
    @NonNull
    public final ImageView badge;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final LinearLayout actionsLayout;
    @NonNull
    public final ImageView actionIcon1;
    @NonNull
    public final ImageView actionIcon2;
    @NonNull
    public final LinearLayout bottomLayout;
    @NonNull
    public final TextView countView;
    @NonNull
    public final ImageView arrowIcon;
    @Bindable
    protected DeleteListEventListener item;
    @Bindable
    protected DmUserItem state;

    /**
     * Each view argument goes into a final field of the same name, so the subclass must pass views
     * already resolved from _root and in exactly this parameter order.
     */
    protected ItemDmBinding(DataBindingComponent _bindingComponent, View _root,
        CustomHorizontalRecyclerViewItem itemView,
        TextView titleView,
        RelativeLayout container,
        ImageView thumbnail,
        ImageView icon,
        RelativeLayout contentLayout,
        RelativeLayout footerLayout,
        ImageView badge,
        TextView subtitleView,
        LinearLayout actionsLayout,
        ImageView actionIcon1,
        ImageView actionIcon2,
        LinearLayout bottomLayout,
        TextView countView,
        ImageView arrowIcon
    ) {
        // The third argument is the number of observable slots ViewDataBinding reserves for
        // updateRegistration, so a subclass can track up to seven observables under local field
        // ids 0 to 6.
        super(_bindingComponent, _root, 7);
        this.itemView = itemView;
        this.titleView = titleView;
        this.container = container;
        this.thumbnail = thumbnail;
        this.icon = icon;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.badge = badge;
        this.subtitleView = subtitleView;
        this.actionsLayout = actionsLayout;
        this.actionIcon1 = actionIcon1;
        this.actionIcon2 = actionIcon2;
        this.bottomLayout = bottomLayout;
        this.countView = countView;
        this.arrowIcon = arrowIcon;
    }

}
