package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.p7creator.ItemEventListener;
import com.linecorp.linecast.p7creator.ItemState;

/**
 * Base of the binding for fragment_decorate_menu (OptionItemsBindingImpl): the badge and icon views
 * of the four option rows, in the order the layout's binding array passes them, and the menu's two
 * variables, its view model and its event listener.
 */
public abstract class FragmentDecorateMenuBinding extends ViewDataBinding {
    @NonNull
    public final ImageView itemFourBadge;
    @NonNull
    public final ImageView itemOneBadge;
    @NonNull
    public final ImageView itemTwoBadge;
    @NonNull
    public final ImageView optionItemFour;
    @NonNull
    public final ImageView optionItemOne;
    @NonNull
    public final ImageView optionItemThree;
    @NonNull
    public final ImageView optionItemTwo;

    @Nullable
    protected ItemState viewModel;
    @Nullable
    protected ItemEventListener eventListener;

    protected FragmentDecorateMenuBinding(DataBindingComponent bindingComponent, View root, ImageView itemFourBadge,
                                          ImageView itemOneBadge, ImageView itemTwoBadge, ImageView optionItemFour,
                                          ImageView optionItemOne, ImageView optionItemThree, ImageView optionItemTwo) {
        // Three observable slots: the view model's selected flag, enabled flag and visibility.
        super(bindingComponent, root, 3);
        this.itemFourBadge = itemFourBadge;
        this.itemOneBadge = itemOneBadge;
        this.itemTwoBadge = itemTwoBadge;
        this.optionItemFour = optionItemFour;
        this.optionItemOne = optionItemOne;
        this.optionItemThree = optionItemThree;
        this.optionItemTwo = optionItemTwo;
    }

    public abstract void setViewModel(@Nullable ItemState viewModel);

    @Nullable
    public ItemState getViewModel() {
        return viewModel;
    }

    public abstract void setEventListener(@Nullable ItemEventListener eventListener);

    @Nullable
    public ItemEventListener getEventListener() {
        return eventListener;
    }
}
