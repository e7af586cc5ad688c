/*
 * Binds the review dialog's two buttons to the fragment's fields, routes their clicks to the
 * fragment's handlers, and clears the fields again on unbind.
 */
package com.linecorp.linecast.util.review;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class ReviewPromptDialogFragment$$ViewBinder<T extends ReviewPromptDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A layout without this view makes the lookup throw; the text only names the binding in
        // that error message.
        view = finder.findRequiredView(source, R.id.negative_button, "field 'negativeButton' and method 'onClickNegativeButton'");
        target.negativeButton = finder.castView(view, R.id.negative_button, "field 'negativeButton'");
        // The debouncing listener drops rapid repeat clicks, so a double tap cannot log the action
        // or dismiss the dialog twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickNegativeButton();
            }
        });
        // Same steps as the negative button: required lookup, cast into the field, then a
        // debounced click handler.
        view = finder.findRequiredView(source, R.id.positive_button, "field 'positiveButton' and method 'onClickPositiveButton'");
        target.positiveButton = finder.castView(view, R.id.positive_button, "field 'positiveButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickPositiveButton();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Dropping the view references after the view is torn down stops the fragment from holding
        // views that are no longer shown.
        target.negativeButton = null;
        target.positiveButton = null;
    }
}
