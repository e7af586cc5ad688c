/*
 * Declares the noti item binding's contract: a state object whose visibility drives the indicator
 * image, a click handler, and the three image views a subclass supplies.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class DmNotiItemBinding extends ViewDataBinding {

    // variables
    @Bindable
    protected com.linecorp.linecast.ui.dm.chatlist.VisibilityState titleViewModel;
    @Bindable
    protected com.linecorp.linecast.ui.dm.callback.NotiItemListener notiItemHandler;
    // views
    @NonNull
    public final ImageView itemEnter;
    @NonNull
    public final ImageView notiIndicator;
    @NonNull
    public final ImageView notiIcon;

    protected DmNotiItemBinding(DataBindingComponent bindingComponent, View root, 
        ImageView notiIndicator, ImageView itemEnter, ImageView notiIcon) {
        // The 1 reserves one observable field slot, which the subclass uses for the state object's
        // visible flag.
        super(bindingComponent, root, 1);
        this.itemEnter = itemEnter;
        this.notiIndicator = notiIndicator;
        this.notiIcon = notiIcon;
    }
    // abstract setters
    public abstract void setTitleViewModel(@Nullable com.linecorp.linecast.ui.dm.chatlist.VisibilityState titleViewModel) ;
    public abstract void setNotiItemHandler(@Nullable com.linecorp.linecast.ui.dm.callback.NotiItemListener notiItemHandler) ;
}
