/*
 * Declares the abstract binding for a sign-up options layout. It exposes ten view references as
 * public final fields and holds a SignupViewModel variable that the subclass assigns.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.auth.signup.SignupViewModel;

public abstract class SignupOptionBinding extends ViewDataBinding {

    @NonNull
    public final TextView birthdayText;

    @NonNull
    public final ImageView coinImage;

    @NonNull
    public final Button doneButton;

    @NonNull
    public final AppCompatRadioButton femaleRadio;

    @NonNull
    public final AppCompatRadioButton maleRadio;

    @NonNull
    public final RadioGroup genderGroup;

    @NonNull
    public final ImageView birthArrow;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final TextView optionTitleText;

    @NonNull
    public final RelativeLayout selectBirthdayLayout;

    @Bindable
    protected SignupViewModel viewModel;

    /**
     * Arguments are taken by position. Two are stored under different names: femaleViewBind goes
     * into femaleRadio, and imageViewBindArrow into birthArrow. Reordering parameters of the same
     * type would silently swap views.
     */
    protected SignupOptionBinding(DataBindingComponent _bindingComponent, View _root
        , TextView birthdayText
        , ImageView coinImage
        , Button doneButton
        , AppCompatRadioButton femaleViewBind
        , AppCompatRadioButton maleRadio
        , RadioGroup genderGroup
        , ImageView imageViewBindArrow
        , ImageButton closeButton
        , TextView optionTitleText
        , RelativeLayout selectBirthdayLayout
    ) {
        // No observables are tracked, so the subclass has no field-change slots.
        super(_bindingComponent, _root, 0);
        this.birthdayText = birthdayText;
        this.coinImage = coinImage;
        this.doneButton = doneButton;
        this.femaleRadio = femaleViewBind;
        this.maleRadio = maleRadio;
        this.genderGroup = genderGroup;
        this.birthArrow = imageViewBindArrow;
        this.closeButton = closeButton;
        this.optionTitleText = optionTitleText;
        this.selectBirthdayLayout = selectBirthdayLayout;
    }
}
