/*
 * Finds four required views by id in the source, casts each into the matching field of the target
 * fragment, and routes clicks on the close button to the target's onClickCloseButton. bind must
 * run before the fragment touches those fields, and unbind clears only the fields.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.ui.common.component.TagsLayout;
import com.linecorp.live.R;

public class BroadCastingCategoryFragment$$ViewBinder<T extends BroadCastingCategoryFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted description names the member in the error raised when no view with this id
        // exists in the source, so a missing id fails here rather than later as a null field.
        view = finder.findRequiredView(source, R.id.category_layout_root, "field 'category_layout_root'");
        target.category_layout_root = finder.castView(view, R.id.category_layout_root, "field 'category_layout_root'");
        view = finder.findRequiredView(source, R.id.category_tags_layout, "field 'category_tags_layout'");
        target.category_tags_layout = finder.castView(view, R.id.category_tags_layout, "field 'category_tags_layout'");
        view = finder.findRequiredView(source, R.id.category_title, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.category_title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.category_hint, "field 'hintView'");
        target.hintView = finder.castView(view, R.id.category_hint, "field 'hintView'");
        view = finder.findRequiredView(source, R.id.category_close_btn, "method 'onClickCloseButton'");
        // The debouncing listener drops clicks that arrive before the previous click's reset has
        // run, so a rapid double tap calls onClickCloseButton once.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onClickCloseButton(clickedView);
                }
            });
    }

    @Override
    public void unbind(T target) {
        // Only the four fields are cleared; the click listener stays on the close button view.
        target.category_layout_root = null;
        target.category_tags_layout = null;
        target.titleView = null;
        target.hintView = null;
    }
}
