/*
 * Provides an abstract screen for editing a single text value. Subclasses supply the title, label,
 * hint, default value, maximum length, height and save action. This class inflates the shared
 * layout, binds views, restores any in-progress text from saved state and adds a watcher that
 * keeps the save button, delete icon, error views and character count in step with the text.
 * onCreateView calls setupInputForm only after binding, because setup writes to the bound fields.
 * Save is enabled only when the text differs from the default, is not blank unless empty values
 * are allowed, and has at least 6 characters in display-id mode.
 */
package com.linecorp.linecast.ui.common.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.BidiFormatter;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.util.ClickableTextUtils;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import java.util.Locale;

public abstract class BaseTextEditFragment extends P7BaseFragment {
    /**
     * Bundle key for the text being edited; it is written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String ARG_VALUE = "arg_value";

    /**
     * Drives the progress indicator; it is bound to the inflated view in onCreateView and released
     * in onDestroyView.
     */
    private LoadingViewChanger loadingViewChanger = new LoadingViewChanger();

    @Bind(R.id.toolbar)
    protected Toolbar toolbar;
    @Bind(R.id.title_view)
    protected TextView titleView;
    @Bind(R.id.menu_view)
    protected TextView saveMenuView;
    @Bind(R.id.label)
    protected TextView labelView;
    @Bind(R.id.delete)
    protected ImageView deleteView;
    @Bind(androidx.media.R.id.text)
    protected EditText valueView;
    @Bind(R.id.count)
    protected TextView countView;
    @Bind(R.id.max)
    protected TextView maxView;
    @Bind(R.id.counter)
    protected View counterView;
    /**
     * Public, unlike the other bound views; the watcher hides both this view and displayErrorIcon
     * before every text change.
     */
    @Bind(R.id.displayError)
    public TextView displayErrorView;
    @Bind(R.id.display_error_view)
    public ImageView displayErrorIcon;
    @Bind(R.id.discription)
    protected RelativeLayout discriptionView;

    /**
     * Installed on valueView in setupInputForm; every edit recomputes whether save is enabled,
     * whether the delete icon shows and what the count reads.
     */
    final class EditTextWatcher implements TextWatcher {
        @Override
        public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // Any edit, including a programmatic setText, clears a shown error before the text
            // changes.
            displayErrorView.setVisibility(View.GONE);
            displayErrorIcon.setVisibility(View.GONE);
        }

        @Override
        public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public final void afterTextChanged(final Editable s) {
            // Example with isAllowedEmpty false, display-id mode on and default "abcdef": "abcde"
            // keeps save disabled because it is under 6 characters, "abcdeg" enables it, and
            // typing back to "abcdef" disables it because it equals the default.
            if (saveMenuView != null) {
                saveMenuView.setEnabled((isAllowedEmpty() || !ClickableTextUtils.isBlank(s.toString())) &&
                        (!isEditDisplayId() || s.length() >= 6) &&
                        !valueView.getText().toString().equals(getDefaultValue()));
            }
            // Blank text, as judged by ClickableTextUtils.isBlank, hides the delete icon;
            // visibility is written only when it actually changes.
            int deleteVisibility = ClickableTextUtils.isBlank(s.toString()) ? View.GONE : View.VISIBLE;
            if (deleteView.getVisibility() != deleteVisibility) {
                deleteView.setVisibility(deleteVisibility);
            }
            // The guard checks counterView but writes countView, which shows the full current
            // length, for example "12".
            if (counterView != null) {
                countView.setText(String.format(Locale.US, "%d", valueView.getText().length()));
            }
        }
    }

    /**
     * Returns a single LengthFilter that caps input at getMax characters; subclasses can override
     * this to add other filters, and setupInputForm applies it only when getMax is positive.
     */
    protected InputFilter[] generateInputFilter() {
        return new InputFilter[]{
                new InputFilter.LengthFilter(getMax())};
    }

    /**
     * A subclass returns true to turn on display-id mode: a 6-character minimum for save, a
     * bidi-wrapped hint and a visible description block.
     */
    protected boolean isEditDisplayId() {
        return false;
    }

    protected void showProgress() {
        loadingViewChanger.showProgress();
    }


    public void hideProgress() {
        loadingViewChanger.hideProgress();
    }

    @OnClick(R.id.menu_view)
    public void onOptionMenuClick() {
        save();
    }

    /**
     * Does nothing while the view is unbound, that is before onCreateView or after onDestroyView.
     */
    public void setSaveEnabled(final boolean enabled) {
        if (saveMenuView == null) {
            return;
        }
        saveMenuView.setEnabled(enabled);
    }

    protected String getCurrentValue() {
        return this.valueView.getText().toString();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // valueView is null once unbound, so state saved after onDestroyView stores nothing and
        // onCreateView falls back to the default.
        if (valueView != null) {
            outState.putString(ARG_VALUE, valueView.getText().toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_edit_text_fragment, container, false);
        // Binding has to come before any bound field is read below.
        ButterKnife.bind(this, view);


        this.loadingViewChanger.bindViews(view, null);

        // The toolbar's navigation icon behaves like the system back press.
        toolbar.setNavigationOnClickListener(view1 -> getActivity().onBackPressed());

        titleView.setText(getTitleId());

        String value = getDefaultValue();
        // Restored text takes priority over the default; getString's fallback also covers a null
        // value stored under the key.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_VALUE)) {
            value = savedInstanceState.getString(ARG_VALUE, getDefaultValue());
        }

        // The watcher is already in place when setupInputForm writes this value, so the restored
        // text goes through the same save and delete logic.
        setupInputForm(value);

        return view;
    }

    @OnClick(R.id.delete)
    public void onRequestDeleteText() {
        // Clearing the text fires the watcher, which hides the delete icon and recomputes whether
        // save is enabled.
        this.valueView.setText("");
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden and the loader released before unbinding, because unbinding nulls
        // every bound field.
        KeyboardUtils.hideKeyboard(getActivity());
        this.loadingViewChanger.release();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Each call adds another watcher to valueView, then sets the text and recomputes save
     * enablement directly.
     */
    public void setupInputForm(String value) {
        int max = getMax();
        //add for length
        if (max > 0) {
            valueView.setFilters(generateInputFilter());
            maxView.setText(String.format(Locale.US, "%d", max));
        } else {
            counterView.setVisibility(View.INVISIBLE);
        }

        // A label id of 0 means no label, and the label is removed from the layout with GONE.
        if (getLabelId() != 0) {
            labelView.setText(getLabelId());
            labelView.setVisibility(View.VISIBLE);
        } else {
            labelView.setVisibility(View.GONE);
        }

        // Added before setText so the initial value passes through the watcher just as typed text
        // does.
        valueView.addTextChangedListener(new EditTextWatcher());

        this.valueView.setText(value);
        // Places the cursor after the last character.
        valueView.setSelection(valueView.getText().length());
        countView.setText(String.format(Locale.US, "%d", valueView.getText().length()));

        int hight = getEditTextHight();
        // A non-positive height keeps the layout's own height; a positive height fixes both the
        // minimum and the maximum to that value.
        if (hight > 0) {
            valueView.setMinimumHeight(hight);
            valueView.setMaxHeight(hight);
        }

        if (isEditDisplayId()) {
            // In display-id mode the hint is wrapped for the view's text direction and the
            // description block is shown; otherwise the description keeps its layout visibility.
            this.valueView.setHint(setHintInDisplayPage());
            this.discriptionView.setVisibility(View.VISIBLE);
        } else {
            this.valueView.setHint(getHintText());
        }

        // Same rule as the watcher, including the 6-character display-id check, so a short
        // restored display id starts with save disabled.
        if (valueView.getText().toString().equals(getDefaultValue()) || (!isAllowedEmpty() && ClickableTextUtils.isBlank(valueView.getText().toString()))
                || (isEditDisplayId() && valueView.getText().length() < 6)) {
            saveMenuView.setEnabled(false);
        } else {
            saveMenuView.setEnabled(true);
        }

    }

    /**
     * Wraps the hint in Unicode direction marks chosen from the view's RTL state, so hint text
     * that mixes directions keeps its order.
     */
    private String setHintInDisplayPage() {
        return BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(this.valueView)).unicodeWrap(getHintText());
    }

    protected abstract int getMax();

    protected abstract String getHintText();

    @StringRes
    protected abstract int getTitleId();

    protected abstract void save();

    protected abstract boolean isAllowedBreakLine();

    protected abstract int getEditTextHight();

    /**
     * The default value fills the field at first, and save stays disabled while the text still
     * equals it.
     */
    protected abstract String getDefaultValue();

    @StringRes
    protected abstract int getLabelId();

    /**
     * When this returns false, blank text keeps save disabled.
     */
    protected abstract boolean isAllowedEmpty();
}
