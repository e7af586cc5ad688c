/*
 * Fills VipPrivilegeItem.LocalViewHolder's icon and title fields from item_icon and item_title,
 * failing with the quoted field name if either view is missing or of the wrong type. unbind sets
 * both fields back to null. The holder's constructor reaches this class through ButterKnife.bind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class VipPrivilegeItem$LocalViewHolder$$ViewBinder<T extends VipPrivilegeItem.LocalViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.privilegeIcon =
                ((ImageView) finder
                        .castView((View) finder.findRequiredView(source,
                                R.id.item_icon, "field 'privilegeIcon'"), R.id.item_icon, "field 'privilegeIcon'"));
        target.privilegeTitle =
                ((TextView) finder
                        .castView((View) finder.findRequiredView(source,
                                R.id.item_title, "field 'privilegeTitle'"), R.id.item_title, "field 'privilegeTitle'"));
    }

    @Override
    public void unbind(T target) {
        target.privilegeIcon = null;
        target.privilegeTitle = null;
    }
}
