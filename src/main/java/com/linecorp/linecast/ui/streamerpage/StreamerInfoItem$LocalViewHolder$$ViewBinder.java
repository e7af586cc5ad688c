/*
 * Wires the views of a streamer-info list item's layout into the fields of its view holder, and
 * later releases them. bind runs one find-then-assign step per field against the given source, so
 * every listed id must exist in the layout or binding stops at the first missing one. unbind sets
 * the same fields back to null. It should run only after bind, once the holder's views are no
 * longer in use.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

/**
 * T is bounded by the holder type, so one binder can fill the holder or any subclass that inherits
 * these fields.
 */
public class StreamerInfoItem$LocalViewHolder$$ViewBinder<T extends StreamerInfoItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each lookup, because each view is needed only long enough to be cast
    // and stored.
    View view;
    // findRequiredView throws instead of returning null when the id is absent; the quoted field
    // description is used only to build that error message.
    view = finder.findRequiredView(source, R.id.streamer_name, "field 'streamerNameView'");
    // castView casts to whatever type the target field declares, so a layout element of the wrong
    // class fails here with a message naming the field, not later at use.
    target.streamerNameView = finder.castView(view, R.id.streamer_name, "field 'streamerNameView'");
    view = finder.findRequiredView(source, R.id.streamer_level, "field 'streamerLevelView'");
    target.streamerLevelView = finder.castView(view, R.id.streamer_level, "field 'streamerLevelView'");
    view = finder.findRequiredView(source, R.id.divider, "field 'levelDivider'");
    // The divider is stored exactly as found, with no cast, so the field's type must accept a
    // plain View.
    target.levelDivider = view;
    view = finder.findRequiredView(source, R.id.user_level, "field 'userLevelView'");
    target.userLevelView = finder.castView(view, R.id.user_level, "field 'userLevelView'");
    view = finder.findRequiredView(source, R.id.introduction, "field 'introductionView'");
    target.introductionView = finder.castView(view, R.id.introduction, "field 'introductionView'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyTextView'");
    target.emptyTextView = finder.castView(view, R.id.empty_text, "field 'emptyTextView'");
    view = finder.findRequiredView(source, R.id.fan_count, "field 'fanCountView'");
    target.fanCountView = finder.castView(view, R.id.fan_count, "field 'fanCountView'");
    view = finder.findRequiredView(source, R.id.follower_count, "field 'followerCountView'");
    target.followerCountView = finder.castView(view, R.id.follower_count, "field 'followerCountView'");
    view = finder.findRequiredView(source, R.id.display_id, "field 'displayIdView'");
    target.displayIdView = finder.castView(view, R.id.display_id, "field 'displayIdView'");
    view = finder.findRequiredView(source, R.id.streamer_info, "field 'profileAreaView'");
    // The id and field names differ here: the streamer_info element becomes profileAreaView, so
    // layout edits must keep this id.
    target.profileAreaView = finder.castView(view, R.id.streamer_info, "field 'profileAreaView'");
    view = finder.findRequiredView(source, R.id.ruby_count, "field 'rubyCountView'");
    target.rubyCountView = finder.castView(view, R.id.ruby_count, "field 'rubyCountView'");
    view = finder.findRequiredView(source, R.id.fan_container, "field 'fanContainer'");
    target.fanContainer = finder.castView(view, R.id.fan_container, "field 'fanContainer'");
    view = finder.findRequiredView(source, R.id.ruby_container, "field 'rubyContainer'");
    target.rubyContainer = finder.castView(view, R.id.ruby_container, "field 'rubyContainer'");
    view = finder.findRequiredView(source, R.id.follower_container, "field 'followerContainer'");
    target.followerContainer = finder.castView(view, R.id.follower_container, "field 'followerContainer'");
    view = finder.findRequiredView(source, R.id.instagram_icon, "field 'instagramIcon'");
    target.instagramIcon = finder.castView(view, R.id.instagram_icon, "field 'instagramIcon'");
    view = finder.findRequiredView(source, R.id.youtube_icon, "field 'youtubeIcon'");
    target.youtubeIcon = finder.castView(view, R.id.youtube_icon, "field 'youtubeIcon'");
    view = finder.findRequiredView(source, R.id.social_icon_container, "field 'socialIconContainer'");
    target.socialIconContainer = finder.castView(view, R.id.social_icon_container, "field 'socialIconContainer'");
    view = finder.findRequiredView(source, R.id.vip_badge, "field 'vipBadge'");
    target.vipBadge = finder.castView(view, R.id.vip_badge, "field 'vipBadge'");
    // This id is written in camel case, unlike the others, so a rename in the layout must match it
    // exactly.
    view = finder.findRequiredView(source, R.id.gemCount, "field 'gemView'");
    target.gemView = finder.castView(view, R.id.gemCount, "field 'gemView'");
    view = finder.findRequiredView(source, R.id.official_badge, "field 'officialBadge'");
    target.officialBadge = finder.castView(view, R.id.official_badge, "field 'officialBadge'");
    view = finder.findRequiredView(source, R.id.divider_official, "field 'officialBadgeDivider'");
    // Like the other dividers, this one is kept as a plain View with no cast.
    target.officialBadgeDivider = view;
    view = finder.findRequiredView(source, R.id.gender_badge, "field 'genderBadge'");
    target.genderBadge = finder.castView(view, R.id.gender_badge, "field 'genderBadge'");
    view = finder.findRequiredView(source, R.id.divider_gender, "field 'genderDivider'");
    // Uncast, like the other divider fields.
    target.genderDivider = view;
    view = finder.findRequiredView(source, R.id.country_badge, "field 'countryBadge'");
    target.countryBadge = finder.castView(view, R.id.country_badge, "field 'countryBadge'");
    view = finder.findRequiredView(source, R.id.country_text, "field 'countryText'");
    target.countryText = finder.castView(view, R.id.country_text, "field 'countryText'");
    view = finder.findRequiredView(source, R.id.divider_country, "field 'countryDivider'");
    // Uncast, like the other divider fields.
    target.countryDivider = view;
    view = finder.findRequiredView(source, R.id.bottom_line_container, "field 'bottomLineGroup'");
    // The container is bound last. Any earlier missing id throws first, which leaves every field
    // from that point on unset.
    target.bottomLineGroup = finder.castView(view, R.id.bottom_line_container, "field 'bottomLineGroup'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every field drops the holder's references to the inflated views. Any field added to
    // bind needs a matching line here.
    target.streamerNameView = null;
    target.streamerLevelView = null;
    target.levelDivider = null;
    target.userLevelView = null;
    target.introductionView = null;
    target.emptyTextView = null;
    target.fanCountView = null;
    target.followerCountView = null;
    target.displayIdView = null;
    target.profileAreaView = null;
    target.rubyCountView = null;
    target.fanContainer = null;
    target.rubyContainer = null;
    target.followerContainer = null;
    target.instagramIcon = null;
    target.youtubeIcon = null;
    target.socialIconContainer = null;
    target.vipBadge = null;
    target.gemView = null;
    target.officialBadge = null;
    target.officialBadgeDivider = null;
    target.genderBadge = null;
    target.genderDivider = null;
    target.countryBadge = null;
    target.countryText = null;
    target.countryDivider = null;
    target.bottomLineGroup = null;
  }
}
