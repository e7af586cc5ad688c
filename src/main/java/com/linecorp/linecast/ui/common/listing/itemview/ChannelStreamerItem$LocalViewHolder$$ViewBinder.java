/*
 * Finds the streamer row's views in its inflated layout and stores them in the view holder, then
 * nulls every stored reference on unbind. The profile image, name, follower count and follow
 * button are required, so a layout without any of them makes binding fail. The live indicator and
 * live badge are looked up as optional.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.live.R;

public class ChannelStreamerItem$LocalViewHolder$$ViewBinder<T extends ChannelStreamerItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.profileImageView = finder.castView((View) finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'"), R.id.profile_image, "field 'profileImageView'");
    target.channelName = finder.castView((View) finder.findRequiredView(source, R.id.channel_name, "field 'channelName'"), R.id.channel_name, "field 'channelName'");
    target.followerCount = finder.castView((View) finder.findRequiredView(source, R.id.follower_count, "field 'followerCount'"), R.id.follower_count, "field 'followerCount'");
    target.followButton = finder.castView((View) finder.findRequiredView(source, R.id.btn_follow, "field 'followButton'"), R.id.btn_follow, "field 'followButton'");
    // The indicator is kept as a plain View and stays null when the layout has no live_indicator.
    target.liveIndicator = finder.findOptionalView(source, R.id.live_indicator, null);
    // The badge is also looked up as optional, so it may be null too.
    target.liveBadge = finder.castView((View) finder.findOptionalView(source, R.id.live_badge, null), R.id.live_badge, "field 'liveBadge'");
  }

  @Override public void unbind(T target) {
    target.profileImageView = null;
    target.channelName = null;
    target.followerCount = null;
    target.followButton = null;
    target.liveIndicator = null;
    target.liveBadge = null;
  }
}
