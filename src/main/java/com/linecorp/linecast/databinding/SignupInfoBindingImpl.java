/*
 * Concrete binding for the sign-up form. One mapBindings pass locates the root and sixteen
 * id-mapped views and hands them to the parent constructor. No expression reads the view model, so
 * the dirty-flag cycle only tracks pending state: invalidateAll sets one bit and executeBindings
 * resets it to 0.
 */
package com.linecorp.linecast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.linecorp.linecast.ui.auth.signup.SignUpViewModel;
import com.linecorp.linecast.ui.common.component.CustomMultiLineEditText;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

public final class SignupInfoBindingImpl extends SignupInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 0 is left for the root layout. The ids fill slots 1 to 16, which is why the array
        // has 17 entries.
        sViewsWithIds.put(R.id.signup_info_root, 1);
        sViewsWithIds.put(R.id.signup_back_btn, 2);
        sViewsWithIds.put(R.id.signup_title, 3);
        sViewsWithIds.put(R.id.signup_image_selector, 4);
        sViewsWithIds.put(R.id.signup_image_icon, 5);
        sViewsWithIds.put(R.id.signup_content, 6);
        sViewsWithIds.put(R.id.signup_counter, 7);
        sViewsWithIds.put(R.id.signup_count, 8);
        sViewsWithIds.put(R.id.signup_max, 9);
        sViewsWithIds.put(R.id.signup_delete, 10);
        sViewsWithIds.put(R.id.signup_username_edittext, 11);
        sViewsWithIds.put(R.id.signup_select_country, 12);
        sViewsWithIds.put(R.id.signup_country_flag, 13);
        sViewsWithIds.put(R.id.signup_country_display, 14);
        sViewsWithIds.put(R.id.signup_country_arrow, 15);
        sViewsWithIds.put(R.id.signup_finish, 16);
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    private long mDirtyFlags = -1L;

    public SignupInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private SignupInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent's parameter order. For example, slot 2 (signup_back_btn) becomes
        // backButton, and slot 11 (signup_username_edittext) becomes usernameEdit.
        super(bindingComponent, root
                , (ImageView) bindings[2]
                , (LinearLayout) bindings[6]
                , (TextViewCompat) bindings[8]
                , (LinearLayout) bindings[7]
                , (ImageView) bindings[15]
                , (TextView) bindings[14]
                , (ImageView) bindings[13]
                , (ImageView) bindings[10]
                , (Button) bindings[16]
                , (ImageView) bindings[5]
                , (RelativeLayout) bindings[4]
                , (LinearLayout) bindings[1]
                , (TextViewCompat) bindings[9]
                , (LinearLayout) bindings[12]
                , (TextView) bindings[3]
                , (CustomMultiLineEditText) bindings[11]
        );

        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's binding marker once the view has been located.
        this.rootLayout.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x2 is the only flag this class sets. It keeps hasPendingBindings true until
            // executeBindings runs.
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
            // The value is stored without notifyPropertyChanged or a rebind request, because no
            // binding step reads it. Any id other than 29 returns false.
            viewModel = (SignUpViewModel) variable;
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
            // Nothing is bound, so clearing the flags is the whole pass and hasPendingBindings
            // turns false.
            mDirtyFlags = 0;
        }
    }
}
