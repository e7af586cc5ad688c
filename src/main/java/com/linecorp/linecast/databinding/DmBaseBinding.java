/*
 * Holds the included toolbar binding and two bindable variables, a menu listener and an action bar
 * state, for subclasses to bind. The constructor reserves one observable field slot and registers
 * titleBinding as a contained binding of this one.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class DmBaseBinding extends ViewDataBinding {
    @Bindable
    protected com.linecorp.linecast.ui.dm.callback.MenuListener titleItemModel;
    @Bindable
    protected com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState stateModel;

    protected DmBaseBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
          com.linecorp.linecast.databinding.ToolbarBinding titleBinding) {
        super(bindingComponent, root, 1
        );
        this.titleBinding = titleBinding;
        setContainedBinding(this.titleBinding);
    }
    @NonNull
    public final com.linecorp.linecast.databinding.ToolbarBinding titleBinding;
}
