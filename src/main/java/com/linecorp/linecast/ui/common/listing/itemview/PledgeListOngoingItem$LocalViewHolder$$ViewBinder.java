/*
 * Connects the eight view fields of a PledgeListOngoingItem holder to views in its inflated
 * layout, and releases them again. bind finds each required id in source and casts the view to the
 * field's type, naming the field for failure messages. unbind nulls the same eight fields. The
 * holder's pledgeId and boundItem are not touched here; they are kept by the item's own bind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.p7player.pledge.StaticPledgeProgressView;
import com.linecorp.live.R;

public class PledgeListOngoingItem$LocalViewHolder$$ViewBinder<T extends PledgeListOngoingItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.period = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.period, "field 'period'"), R.id.period, "field 'period'");
        // As in the history row, the progress view lives at id pledge_icon and must be a
        // StaticPledgeProgressView.
        target.pledgeProgressView = (StaticPledgeProgressView) finder.castView((View) finder.findRequiredView(source, R.id.pledge_icon, "field 'pledgeProgressView'"), R.id.pledge_icon, "field 'pledgeProgressView'");
        target.remainTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.remain_time, "field 'remainTime'"), R.id.remain_time, "field 'remainTime'");
        // title is the one field looked up through androidx.media's R, which matches its @Bind
        // annotation.
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, androidx.media.R.id.title, "field 'title'"), androidx.media.R.id.title, "field 'title'");
        target.titleArrow = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.title_arrow, "field 'titleArrow'"), R.id.title_arrow, "field 'titleArrow'");
        target.earned_ruby = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.earned_ruby, "field 'earned_ruby'"), R.id.earned_ruby, "field 'earned_ruby'");
        target.goal_ruby = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.goal_ruby, "field 'goal_ruby'"), R.id.goal_ruby, "field 'goal_ruby'");
        target.profileImageContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.profile_image_container, "field 'profileImageContainer'"), R.id.profile_image_container, "field 'profileImageContainer'");
    }

    @Override
    public void unbind(T target) {
        target.period = null;
        target.pledgeProgressView = null;
        target.remainTime = null;
        target.title = null;
        target.titleArrow = null;
        target.earned_ruby = null;
        target.goal_ruby = null;
        target.profileImageContainer = null;
    }
}
