/*
 * Binds BroadCastingCollaboFragment's view fields and clears them again on unbind. Each field is
 * looked up by resource id in the given source and cast to the field's declared type, except the
 * empty view, which is stored as a plain View.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.ItemLoadDialogFragment$$ViewBinder;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

public class BroadCastingCollaboFragment$$ViewBinder<T extends BroadCastingCollaboFragment> extends ItemLoadDialogFragment$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Calling the parent first binds the fields inherited through
        // ItemLoadDialogFragment$$ViewBinder; without it only the fields below would be set.
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails when the id is absent from source and uses the quoted field
        // description in its error, so every view below must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progress = finder.castView(view, R.id.progress, "field 'progress'");
        view = finder.findRequiredView(source, R.id.error, "field 'errorView'");
        target.errorView = finder.castView(view, R.id.error, "field 'errorView'");
        view = finder.findRequiredView(source, R.id.view_mode_container, "field 'viewModeContainer'");
        target.viewModeContainer = finder.castView(view, R.id.view_mode_container, "field 'viewModeContainer'");
        view = finder.findRequiredView(source, R.id.collabo_container, "field 'collaboContainer'");
        target.collaboContainer = finder.castView(view, R.id.collabo_container, "field 'collaboContainer'");
        view = finder.findRequiredView(source, R.id.standard_mode_layout, "field 'standardModeContainer'");
        target.standardModeContainer = finder.castView(view, R.id.standard_mode_layout, "field 'standardModeContainer'");
        view = finder.findRequiredView(source, R.id.expanded_mode_layout, "field 'expandedModeContainer'");
        target.expandedModeContainer = finder.castView(view, R.id.expanded_mode_layout, "field 'expandedModeContainer'");
        view = finder.findRequiredView(source, R.id.back_icon_container, "field 'viewModeBackIconContainer'");
        target.viewModeBackIconContainer = finder.castView(view, R.id.back_icon_container, "field 'viewModeBackIconContainer'");
        view = finder.findRequiredView(source, R.id.access_standard_mode, "field 'standardIcon'");
        target.standardIcon = finder.castView(view, R.id.access_standard_mode, "field 'standardIcon'");
        view = finder.findRequiredView(source, R.id.access_expanded_mode, "field 'expandedIcon'");
        target.expandedIcon = finder.castView(view, R.id.access_expanded_mode, "field 'expandedIcon'");
        view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyViewInGuestCallContainer'");
        // There is no castView here because the field takes any View, so the found view is
        // assigned as it is.
        target.emptyViewInGuestCallContainer = view;
    }

    @Override
    public void unbind(T target) {
        // Nulling every field bound above lets the fragment drop its view references after
        // unbinding; a field added to bind must also be cleared here.
        super.unbind(target);

        target.progress = null;
        target.errorView = null;
        target.viewModeContainer = null;
        target.collaboContainer = null;
        target.standardModeContainer = null;
        target.expandedModeContainer = null;
        target.viewModeBackIconContainer = null;
        target.standardIcon = null;
        target.expandedIcon = null;
        target.emptyViewInGuestCallContainer = null;
    }
}
