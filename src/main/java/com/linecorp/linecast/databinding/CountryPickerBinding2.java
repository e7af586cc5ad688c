/*
 * Holds direct references to the nine views of the country picker layout, together with a bindable
 * view model that a concrete subclass binds into those views. The constructor receives every view
 * already resolved from the inflated root and stores each one in a final field, so callers can
 * reach the slide bar, search input, list and toolbar without lookups. Code that holds only this
 * abstract type sets the model through setViewModel.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.countrypicker.CountryPickerSlideBar;
import com.linecorp.linecast.ui.countrypicker.CountryPickerViewModel;

public abstract class CountryPickerBinding2 extends ViewDataBinding {
    @Bindable
    protected CountryPickerViewModel viewModel;

    @NonNull
    public final CountryPickerSlideBar slideBar;
    @NonNull
    public final TextView labelView;
    @NonNull
    public final EditText searchInput;
    @NonNull
    public final RecyclerView countryList;
    @NonNull
    public final TextView descriptionView;
    @NonNull
    public final LinearLayout headerContainer;
    @NonNull
    public final ImageView clearButton;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView titleText;

    protected CountryPickerBinding2(DataBindingComponent bindingComponent, View root, CountryPickerSlideBar slideBar, TextView labelView, EditText searchInput, RecyclerView countryList, TextView descriptionView, LinearLayout headerContainer, ImageView clearButton, Toolbar toolbar, TextView titleText) {
        // The 2 is the number of observable slots the base binding reserves for objects later
        // registered with updateRegistration by index.
        super(bindingComponent, root, 2);

        this.slideBar = slideBar;
        this.labelView = labelView;
        this.searchInput = searchInput;
        this.countryList = countryList;
        this.descriptionView = descriptionView;
        this.headerContainer = headerContainer;
        this.clearButton = clearButton;
        this.toolbar = toolbar;
        this.titleText = titleText;
    }

    public abstract void setViewModel(@Nullable CountryPickerViewModel viewModel);
}
