/*
 * Fills the large fan row holder's five view fields by id and clears them on unbind. Unlike the
 * ranked row it has no rank views, and userName is cast to the app's TextViewCompat.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

public class PledgeHistoryFanLargeItem$LocalViewHolder$$ViewBinder<T extends PledgeHistoryFanLargeItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.profile_image, "field \'profileImageView\'");
        target.profileImageView = (ImageView) finder.castView(view, R.id.profile_image, "field \'profileImageView\'");
        view = finder.findRequiredView(source, R.id.user_name, "field \'userName\'");
        // The layout's user_name view must be a TextViewCompat, because the holder field has that
        // type.
        target.userName = (TextViewCompat) finder.castView(view, R.id.user_name, "field \'userName\'");
        view = finder.findRequiredView(source, R.id.level, "field \'level\'");
        target.level = (LevelTextView) finder.castView(view, R.id.level, "field \'level\'");
        view = finder.findRequiredView(source, R.id.ruby, "field \'ruby\'");
        target.ruby = (TextView) finder.castView(view, R.id.ruby, "field \'ruby\'");
        view = finder.findRequiredView(source, R.id.btn_follow, "field \'followButton\'");
        // bind calls setCheckedByUserId, isChecked and setText on this field, so btn_follow must
        // be a FollowCheckBox.
        target.followButton = (FollowCheckBox) finder.castView(view, R.id.btn_follow, "field \'followButton\'");
    }

    /**
     * Nulls each field set in bind.
     */
    @Override
    public void unbind(T target) {
        target.profileImageView = null;
        target.userName = null;
        target.level = null;
        target.ruby = null;
        target.followButton = null;
    }
}
