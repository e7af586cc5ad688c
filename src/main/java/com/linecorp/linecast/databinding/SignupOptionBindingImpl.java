/*
 * Concrete binding for the sign-up options layout. One mapBindings pass locates the root and ten
 * id-mapped views, which are passed to the parent constructor. No expression reads the view model,
 * so invalidateAll only sets a pending bit and executeBindings only clears it.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.auth.signup.SignupViewModel;
import com.linecorp.live.R;

public final class SignupOptionBindingImpl extends SignupOptionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The ids take slots 1 to 10 and the root takes slot 0, giving the 11-entry array.
        sViewsWithIds.put(R.id.signup_coin_img, 1);
        sViewsWithIds.put(R.id.signup_opt_btn_close, 2);
        sViewsWithIds.put(R.id.signup_opt_title, 3);
        sViewsWithIds.put(R.id.signup_gender_selector, 4);
        sViewsWithIds.put(R.id.signup_gender_male, 5);
        sViewsWithIds.put(R.id.signup_gender_female, 6);
        sViewsWithIds.put(R.id.signup_select_birthday, 7);
        sViewsWithIds.put(R.id.signup_opt_birth_arrow, 8);
        sViewsWithIds.put(R.id.signup_birthday, 9);
        sViewsWithIds.put(R.id.signup_done, 10);
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    private long mDirtyFlags = -1L;

    public SignupOptionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private SignupOptionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order must match the parent. Slot 6 (signup_gender_female) goes to the femaleViewBind
        // parameter and slot 5 (signup_gender_male) to maleRadio. Swapping them would flip the two
        // radio buttons.
        super(bindingComponent, root
                , (TextView) bindings[9]
                , (ImageView) bindings[1]
                , (Button) bindings[10]
                , (AppCompatRadioButton) bindings[6]
                , (AppCompatRadioButton) bindings[5]
                , (RadioGroup) bindings[4]
                , (ImageView) bindings[8]
                , (ImageButton) bindings[2]
                , (TextView) bindings[3]
                , (RelativeLayout) bindings[7]
        );

        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's binding marker after lookup.
        this.rootLayout.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Single pending bit; executeBindings computes nothing from it.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (29 == variableId) {
            // Stored directly with no rebind, since no binding step reads it. Any id other than 29
            // returns false.
            viewModel = (SignupViewModel) variable;
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no registered observables, no field change can arrive here.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole pass, after which hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
}
