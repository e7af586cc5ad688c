/*
 * Abstract base for search-bar bindings. It holds the cancel button, edit text and clear button,
 * plus the event listener and state view model that subclasses bind through the two abstract
 * setters.
 */
package com.linecorp.linecast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.dm.callback.SearchEventListener;
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel;

public abstract class SearchBarBinding extends ViewDataBinding {

    // views
    @NonNull
    public final android.widget.TextView cancelButton;
    @NonNull
    public final android.widget.EditText searchEditText;
    @NonNull
    public final android.widget.ImageView clearButton;
    // variables
    @Bindable
    protected SearchEventListener searchViewModel;
    @Bindable
    protected StreamerSearchViewModel stateViewModel;

    protected SearchBarBinding(DataBindingComponent bindingComponent, View root, android.widget.TextView cancelButton, android.widget.EditText searchEditText, android.widget.ImageView clearButton) {
        // Two observable slots, matching the clearVisible (0) and loading (1) registrations made
        // by DmSearchBarLayoutBinding.
        super(bindingComponent, root, 2);
        this.cancelButton = cancelButton;
        this.searchEditText = searchEditText;
        this.clearButton = clearButton;
    }
    /**
     * In DmSearchBarLayoutBinding, each setter stores the value, marks a dirty bit and requests a
     * rebind. Null is allowed.
     */
    public abstract void setSearchViewModel(@Nullable SearchEventListener searchViewModel);
    public abstract void setStateViewModel(@Nullable StreamerSearchViewModel stateViewModel);
}
