/*
 * Looks up each required child view of the source by resource id, casts it to the type of the
 * matching field on the target fragment and stores it there. It also attaches debounced click
 * handlers that forward taps on the save menu to onOptionMenuClick and taps on the delete icon to
 * onRequestDeleteText. bind must run before the fragment touches any of these fields. unbind
 * clears the same twelve fields so the fragment keeps no references to a destroyed view hierarchy.
 * Each quoted string names the field or method in the error raised when a view is missing or has
 * the wrong type.
 */
package com.linecorp.linecast.ui.common.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class BaseTextEditFragment$$ViewBinder<T extends BaseTextEditFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        // One local is reused for every lookup; the click listeners capture target, not view, so
        // reusing it does not change which handler runs.
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.title_view, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.title_view, "field 'titleView'");
        // This view feeds both a field and a click method, so the description names both.
        view = finder.findRequiredView(source, R.id.menu_view, "field 'saveMenuView' and method 'onOptionMenuClick'");
        target.saveMenuView = finder.castView(view, R.id.menu_view, "field 'saveMenuView'");
        // DebouncingOnClickListener ignores a click that arrives right after another one, so a
        // quick double tap on save calls onOptionMenuClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOptionMenuClick();
            }
        });
        view = finder.findRequiredView(source, R.id.label, "field 'labelView'");
        target.labelView = finder.castView(view, R.id.label, "field 'labelView'");
        view = finder.findRequiredView(source, R.id.delete, "field 'deleteView' and method 'onRequestDeleteText'");
        target.deleteView = finder.castView(view, R.id.delete, "field 'deleteView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRequestDeleteText();
            }
        });
        // The id comes from androidx.media.R, which is the same id the @Bind on valueView names.
        view = finder.findRequiredView(source, androidx.media.R.id.text, "field 'valueView'");
        target.valueView = finder.castView(view, androidx.media.R.id.text, "field 'valueView'");
        view = finder.findRequiredView(source, R.id.count, "field 'countView'");
        target.countView = finder.castView(view, R.id.count, "field 'countView'");
        view = finder.findRequiredView(source, R.id.max, "field 'maxView'");
        target.maxView = finder.castView(view, R.id.max, "field 'maxView'");
        // counterView is declared as a plain View, so the found view is stored without a cast.
        view = finder.findRequiredView(source, R.id.counter, "field 'counterView'");
        target.counterView = view;
        view = finder.findRequiredView(source, R.id.displayError, "field 'displayErrorView'");
        target.displayErrorView = finder.castView(view, R.id.displayError, "field 'displayErrorView'");
        view = finder.findRequiredView(source, R.id.display_error_view, "field 'displayErrorIcon'");
        target.displayErrorIcon = finder.castView(view, R.id.display_error_view, "field 'displayErrorIcon'");
        view = finder.findRequiredView(source, R.id.discription, "field 'discriptionView'");
        target.discriptionView = finder.castView(view, R.id.discription, "field 'discriptionView'");
    }

    @Override
    public void unbind(T target) {
        // Mirrors bind field for field; the click listeners are not removed here and stay on the
        // views.
        target.toolbar = null;
        target.titleView = null;
        target.saveMenuView = null;
        target.labelView = null;
        target.deleteView = null;
        target.valueView = null;
        target.countView = null;
        target.maxView = null;
        target.counterView = null;
        target.displayErrorView = null;
        target.displayErrorIcon = null;
        target.discriptionView = null;
    }
}
