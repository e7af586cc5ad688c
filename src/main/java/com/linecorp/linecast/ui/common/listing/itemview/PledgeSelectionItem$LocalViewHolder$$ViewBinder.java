/*
 * Looks up the percentage, remaining-time, title and delete views of a pledge selection row into
 * PledgeSelectionItem.LocalViewHolder, and nulls them on unbind. The title is found by
 * androidx.media.R.id.title, the same id the holder's @Bind names.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class PledgeSelectionItem$LocalViewHolder$$ViewBinder<T extends PledgeSelectionItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Every view is required. A missing id or a wrong view type stops binding, with the quoted
        // field name in the error.
        target.percentage = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.percentage, "field 'percentage'"), R.id.percentage, "field 'percentage'");
        target.remainTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.remain_time, "field 'remainTime'"), R.id.remain_time, "field 'remainTime'");
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, androidx.media.R.id.title, "field 'title'"), androidx.media.R.id.title, "field 'title'");
        target.delete = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.delete, "field 'delete'"), R.id.delete, "field 'delete'");
    }

    @Override
    public void unbind(T target) {
        target.percentage = null;
        target.remainTime = null;
        target.title = null;
        target.delete = null;
    }
}
