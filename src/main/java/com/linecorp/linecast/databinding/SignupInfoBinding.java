/*
 * Declares the abstract binding for a sign-up form layout. The constructor sets sixteen view
 * references, exposed as public final fields, once. The class also holds a SignUpViewModel
 * variable that a subclass assigns. It tracks no observable fields.
 */
package com.linecorp.linecast.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.auth.signup.SignUpViewModel;
import com.linecorp.linecast.ui.common.component.CustomMultiLineEditText;
import com.linecorp.linecast.widget.TextViewCompat;

public abstract class SignupInfoBinding extends ViewDataBinding {

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextViewCompat countText;

    @NonNull
    public final LinearLayout counterLayout;

    @NonNull
    public final ImageView countryArrow;

    @NonNull
    public final TextView countryDisplayText;

    @NonNull
    public final ImageView countryFlag;

    @NonNull
    public final ImageView deleteButton;

    @NonNull
    public final Button finishButton;

    @NonNull
    public final ImageView imageIcon;

    @NonNull
    public final RelativeLayout imageSelector;

    @NonNull
    public final LinearLayout infoRoot;

    @NonNull
    public final TextViewCompat maxText;

    @NonNull
    public final LinearLayout selectCountryLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final CustomMultiLineEditText usernameEdit;

    @Bindable
    protected SignUpViewModel viewModel;

    /**
     * Parameters are matched by position to the array slots the concrete class casts. Their order
     * must change only together with that class.
     */
    protected SignupInfoBinding(DataBindingComponent _bindingComponent, View _root
        , ImageView backButton
        , LinearLayout contentLayout
        , TextViewCompat countText
        , LinearLayout counterLayout
        , ImageView countryArrow
        , TextView countryDisplayText
        , ImageView countryFlag
        , ImageView deleteButton
        , Button finishButton
        , ImageView imageIcon
        , RelativeLayout imageSelector
        , LinearLayout infoRoot
        , TextViewCompat maxText
        , LinearLayout selectCountryLayout
        , TextView titleText
        , CustomMultiLineEditText usernameEdit
    ) {
        // A local field count of 0 means the binding registers no observables, so a subclass has
        // no field-change slots to handle.
        super(_bindingComponent, _root, 0);
        this.backButton = backButton;
        this.contentLayout = contentLayout;
        this.countText = countText;
        this.counterLayout = counterLayout;
        this.countryArrow = countryArrow;
        this.countryDisplayText = countryDisplayText;
        this.countryFlag = countryFlag;
        this.deleteButton = deleteButton;
        this.finishButton = finishButton;
        this.imageIcon = imageIcon;
        this.imageSelector = imageSelector;
        this.infoRoot = infoRoot;
        this.maxText = maxText;
        this.selectCountryLayout = selectCountryLayout;
        this.titleText = titleText;
        this.usernameEdit = usernameEdit;
    }
}
