/*
 * Wires an AccountDeleteFragment to its layout through ButterKnife. bind looks up each required
 * view in the source by id, casts it into the matching fragment field, and gives the cancel and
 * agree buttons debouncing listeners. Both listeners forward to the fragment's single onClick,
 * which switches on the view id. bind must run before the fragment touches any of these fields.
 * unbind later nulls them again.
 */
package com.linecorp.linecast.ui.setting.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

public class AccountDeleteFragment$$ViewBinder<T extends AccountDeleteFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the source, and the quoted description
        // names the field in that failure, so a layout change that drops a view breaks binding
        // rather than leaving a null field.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.main_container, "field 'mainConainer'");
        target.mainConainer = finder.castView(view, R.id.main_container, "field 'mainConainer'");
        view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progress = finder.castView(view, R.id.progress, "field 'progress'");
        view = finder.findRequiredView(source, R.id.error, "field 'errorView'");
        target.errorView = finder.castView(view, R.id.error, "field 'errorView'");
        view = finder.findRequiredView(source, R.id.check_history_textview, "field 'historyView'");
        target.historyView = finder.castView(view, R.id.check_history_textview, "field 'historyView'");
        view = finder.findRequiredView(source, R.id.customer_care_textview, "field 'customerCareView'");
        target.customerCareView = finder.castView(view, R.id.customer_care_textview, "field 'customerCareView'");
        view = finder.findRequiredView(source, R.id.description_textview, "field 'descriptionView'");
        target.descriptionView = finder.castView(view, R.id.description_textview, "field 'descriptionView'");
        view = finder.findRequiredView(source, R.id.item_container, "field 'itemViewGroup'");
        target.itemViewGroup = finder.castView(view, R.id.item_container, "field 'itemViewGroup'");
        // Both buttons share one handler method, so the target tells them apart only by the
        // clicked view's id. The debouncing listener keeps a rapid double tap from running the
        // handler twice.
        view = finder.findRequiredView(source, R.id.delete_account_cancel, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.delete_account_agree, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    /**
     * Only the eight view fields are cleared here. The click listeners set in bind stay attached
     * to their views.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.mainConainer = null;
        target.progress = null;
        target.errorView = null;
        target.historyView = null;
        target.customerCareView = null;
        target.descriptionView = null;
        target.itemViewGroup = null;
    }
}
