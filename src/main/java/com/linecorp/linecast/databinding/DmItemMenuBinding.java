/*
 * Declares the action-bar row binding: the four views that the generated subclass wires up, and
 * two bindable variables, a MenuListener for clicks and an ActionBarViewState for the displayed
 * values, with abstract setters for both.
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

public abstract class DmItemMenuBinding extends ViewDataBinding {
    protected DmItemMenuBinding(DataBindingComponent _bindingComponent, View _root, ImageView menuIcon, ImageView profileButton, ImageView menuButton, TextView titleText) {
        // The 5 is the number of local observer slots; DmItemMenuBindingImpl registers observable
        // fields in slots 0 to 4.
        super(_bindingComponent, _root, 5);
        this.menuIcon = menuIcon;
        this.profileButton = profileButton;
        this.menuButton = menuButton;
        this.titleText = titleText;
    }

    @NonNull
    public final ImageView menuIcon;
    @NonNull
    public final ImageView profileButton;
    @NonNull
    public final ImageView menuButton;
    @NonNull
    public final TextView titleText;
    @Bindable
    protected MenuListener eventHandler;
    @Bindable
    protected ActionBarViewState viewModel;

    public abstract void setEventHandler(@Nullable MenuListener eventHandler);
    public abstract void setViewModel(@Nullable ActionBarViewState viewModel);
}
