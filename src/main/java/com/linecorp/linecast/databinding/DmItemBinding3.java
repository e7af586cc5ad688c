/*
 * Declares the abstract data-binding base for a layout with two text views. It holds two bound
 * variables, dmViewModel and memberViewModel, which a concrete subclass must accept through the
 * two abstract setters.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.callback.RetryListener;
import com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder;

public abstract class DmItemBinding3 extends ViewDataBinding {

    @Bindable
    protected RetryListener dmViewModel;

    @Bindable
    protected LoadStateHolder memberViewModel;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView subtitleText;

    protected DmItemBinding3(DataBindingComponent _bindingComponent, View _root
        , TextView nameText
        , TextView subtitleText
    ) {
        // The third argument is the number of observable slots the binding tracks. Here it is one,
        // so a subclass can register one observable, in slot 0.
        super(_bindingComponent, _root, 1);
        this.nameText = nameText;
        this.subtitleText = subtitleText;
    }

    public abstract void setDmViewModel(@Nullable RetryListener dmViewModel);

    public abstract void setMemberViewModel(@Nullable LoadStateHolder memberViewModel);
}
