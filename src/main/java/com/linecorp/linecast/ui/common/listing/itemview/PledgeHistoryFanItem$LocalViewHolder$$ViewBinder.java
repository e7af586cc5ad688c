/*
 * Fills the fan-ranking row holder's seven view fields by id, casting each to its declared type,
 * including the app's LevelTextView and FollowCheckBox components, and nulls them all on unbind. A
 * layout missing any of these ids, or holding a view of another type, fails at bind time with the
 * given field description.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.live.R;

public class PledgeHistoryFanItem$LocalViewHolder$$ViewBinder<T extends PledgeHistoryFanItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // rankBadge and rankTextView are both required, because PledgeHistoryFanItem.bind switches
        // between them depending on the rank.
        view = finder.findRequiredView(source, R.id.rank_badge, "field \'rankBadge\'");
        target.rankBadge = (ImageView) finder.castView(view, R.id.rank_badge, "field \'rankBadge\'");
        view = finder.findRequiredView(source, R.id.rank_text, "field \'rankTextView\'");
        target.rankTextView = (TextView) finder.castView(view, R.id.rank_text, "field \'rankTextView\'");
        view = finder.findRequiredView(source, R.id.profile_image, "field \'profileImageView\'");
        target.profileImageView = (ImageView) finder.castView(view, R.id.profile_image, "field \'profileImageView\'");
        view = finder.findRequiredView(source, R.id.user_name, "field \'userName\'");
        target.userName = (TextView) finder.castView(view, R.id.user_name, "field \'userName\'");
        view = finder.findRequiredView(source, R.id.level, "field \'level\'");
        // The cast requires the level id to be a LevelTextView in the layout, since bind calls
        // setLevel on it.
        target.level = (LevelTextView) finder.castView(view, R.id.level, "field \'level\'");
        view = finder.findRequiredView(source, R.id.ruby, "field \'ruby\'");
        target.ruby = (TextView) finder.castView(view, R.id.ruby, "field \'ruby\'");
        view = finder.findRequiredView(source, R.id.btn_follow, "field \'followButton\'");
        // The cast requires btn_follow to be a FollowCheckBox, because bind uses
        // setCheckedByUserId and isChecked on it.
        target.followButton = (FollowCheckBox) finder.castView(view, R.id.btn_follow, "field \'followButton\'");
    }

    /**
     * Clears every field set in bind so the holder releases the row's views.
     */
    @Override
    public void unbind(T target) {
        target.rankBadge = null;
        target.rankTextView = null;
        target.profileImageView = null;
        target.userName = null;
        target.level = null;
        target.ruby = null;
        target.followButton = null;
    }
}
