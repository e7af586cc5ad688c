/*
 * Binds the pledge selection fragment's views after the parent binder has bound its own. It finds
 * the register button, the reload view and the main content in the source and stores them in the
 * fragment's fields. The register and reload views also get debounced click listeners that call
 * the fragment's handlers. Unbinding clears the same three fields after the parent unbinds.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder;
import com.linecorp.live.R;

public class PledgeSelectionFragment$$ViewBinder<T extends PledgeSelectionFragment> extends ItemLoadFragment$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // The description string only feeds the error thrown when the required view is absent from
        // the layout.
        view = finder.findRequiredView(source, R.id.register, "field 'registerButton' and method 'onClickRegister'");
        target.registerButton = finder.castView(view, R.id.register, "field 'registerButton'");
        // Debouncing ignores taps arriving in quick succession, so a double tap does not post two
        // register events.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRegister();
            }
        });
        view = finder.findRequiredView(source, R.id.reload, "field 'reloadButton' and method 'onClickReload'");
        // The field is a plain View, so no cast is needed.
        target.reloadButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickReload();
            }
        });
        target.mainContent = finder.findRequiredView(source, R.id.main_content, "field 'mainContent'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        // Clearing the fields drops references to the destroyed view hierarchy while the fragment
        // object itself lives on.
        target.registerButton = null;
        target.reloadButton = null;
        target.mainContent = null;
    }
}
