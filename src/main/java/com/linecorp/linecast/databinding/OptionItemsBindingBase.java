package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.p7creator2.ItemEventListener;
import com.linecorp.linecast.p7creator2.PanelVisibilityState;

/**
 * Base of the binding for fragment_decorate_menu2 (FragmentDecorateMenu2Binding): the toggle and
 * icon views of the four option rows, in the order the layout's binding array passes them, and the
 * panel's two variables, its visibility state and its listener.
 */
public abstract class OptionItemsBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView toggleAView;
    @NonNull
    public final ImageView toggleBView;
    @NonNull
    public final ImageView toggleCView;
    @NonNull
    public final ImageView optionItemFour;
    @NonNull
    public final ImageView optionItemOne;
    @NonNull
    public final ImageView optionItemThree;
    @NonNull
    public final ImageView optionItemTwo;

    @Nullable
    protected PanelVisibilityState viewModel;
    @Nullable
    protected ItemEventListener listener;

    protected OptionItemsBindingBase(DataBindingComponent bindingComponent, View root, ImageView toggleAView,
                                     ImageView toggleBView, ImageView toggleCView, ImageView optionItemFour,
                                     ImageView optionItemOne, ImageView optionItemThree, ImageView optionItemTwo) {
        // Three observable slots, one per live-data field the subclass registers.
        super(bindingComponent, root, 3);
        this.toggleAView = toggleAView;
        this.toggleBView = toggleBView;
        this.toggleCView = toggleCView;
        this.optionItemFour = optionItemFour;
        this.optionItemOne = optionItemOne;
        this.optionItemThree = optionItemThree;
        this.optionItemTwo = optionItemTwo;
    }

    public abstract void setViewModel(@Nullable PanelVisibilityState viewModel);

    public abstract void setListener(@Nullable ItemEventListener listener);
}
