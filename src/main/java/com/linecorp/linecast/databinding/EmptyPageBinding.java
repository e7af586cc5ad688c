/*
 * Declares the empty-page binding: a button, a text view and two bindable values, a
 * SearchFilterState model and an EmptyPageListener handler, which a concrete subclass binds into
 * those views. The constructor stores the resolved views and reserves three observable slots for
 * later updateRegistration calls. The abstract setters let callers assign either value through
 * this type.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.callback.EmptyPageListener;
import com.linecorp.linecast.ui.dm.chatlist.SearchFilterState;

public abstract class EmptyPageBinding extends ViewDataBinding {
    @Bindable
    protected SearchFilterState viewModel;
    @Bindable
    protected EmptyPageListener handler;

    @NonNull
    public final Button button;
    @NonNull
    public final TextView textView;

    protected EmptyPageBinding(DataBindingComponent bindingComponent, View root, Button button, TextView textView) {
        super(bindingComponent, root, 3);

        this.button = button;
        this.textView = textView;
    }

    public abstract void setViewModel(@Nullable SearchFilterState viewModel);
    public abstract void setHandler(@Nullable EmptyPageListener handler);
}
