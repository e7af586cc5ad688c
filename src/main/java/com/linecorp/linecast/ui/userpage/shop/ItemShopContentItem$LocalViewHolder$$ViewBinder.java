/*
 * Sets LocalViewHolder's icon, play icon and title fields from the views with those ids under the
 * source, and nulls them on unbind. A missing id or a view of the wrong type fails the bind, with
 * the quoted field name in the message.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class ItemShopContentItem$LocalViewHolder$$ViewBinder<T extends ItemShopContentItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.iconView, "field 'iconView'");
        target.iconView = finder.castView(view, R.id.iconView, "field 'iconView'");
        view = (View) finder.findRequiredView(source, R.id.playIconView, "field 'playIconView'");
        target.playIconView = finder.castView(view, R.id.playIconView, "field 'playIconView'");
        view = (View) finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.titleView, "field 'titleView'");
    }

    /**
     * Only the holder's references are dropped; the views remain in the hierarchy.
     */
    @Override public void unbind(T target) {
        target.iconView = null;
        target.playIconView = null;
        target.titleView = null;
    }
}
