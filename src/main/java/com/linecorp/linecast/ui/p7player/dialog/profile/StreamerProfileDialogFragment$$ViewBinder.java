/*
 * Binds the views of the streamer profile dialog's layout to fields of a
 * StreamerProfileDialogFragment and attaches click handlers, using ButterKnife's ViewBinder
 * contract. bind looks up each id in source, requires it to exist, casts it to the field's type
 * where needed and assigns it to the target. Seven of the views also get a
 * DebouncingOnClickListener that forwards clicks to a method on the target. unbind later nulls the
 * same 22 fields that bind set, so the fragment stops holding references to its views.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.widget.GemView;
import com.linecorp.live.R;

public class StreamerProfileDialogFragment$$ViewBinder<T extends com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Must run after the layout is inflated: findRequiredView fails with an error naming the
     * quoted field when an id is missing from source.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Views bound to a plain View field need no castView and are assigned directly.
        view = finder.findRequiredView(source, R.id.root, "field 'rootView'");
        target.rootView = (View) view;
        // One lookup serves both the field and the click method, which is why the description
        // names both.
        view = finder.findRequiredView(source, R.id.user_image_container, "field 'userImageContainer' and method 'onClickUserImageContainerButton'");
        target.userImageContainer = finder.castView(view, R.id.user_image_container, "field 'userImageContainer'");
        // ButterKnife's debouncing listener ignores a second rapid click, so
        // onClickUserImageContainerButton does not fire twice for a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickUserImageContainerButton();
            }
        });
        // Text and badge views are looked up and then cast; castView reports the quoted field name
        // if the view's type does not match.
        view = finder.findRequiredView(source, R.id.name, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.name, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.gender, "field 'userGenderView'");
        target.userGenderView = finder.castView(view, R.id.gender, "field 'userGenderView'");
        view = finder.findRequiredView(source, R.id.fan, "field 'fanCountView'");
        target.fanCountView = finder.castView(view, R.id.fan, "field 'fanCountView'");
        view = finder.findRequiredView(source, R.id.follow, "field 'followerCountView'");
        target.followerCountView = finder.castView(view, R.id.follow, "field 'followerCountView'");
        view = finder.findRequiredView(source, R.id.description, "field 'descriptionView'");
        target.descriptionView = finder.castView(view, R.id.description, "field 'descriptionView'");
        view = finder.findRequiredView(source, R.id.gender_badge, "field 'genderBadge'");
        target.genderBadge = finder.castView(view, R.id.gender_badge, "field 'genderBadge'");
        // The dividers are kept as plain Views, bound alongside the badge they separate.
        view = finder.findRequiredView(source, R.id.divider_gender, "field 'dividerGender'");
        target.dividerGender = (View) view;
        view = finder.findRequiredView(source, R.id.country_badge, "field 'countryBadge'");
        target.countryBadge = finder.castView(view, R.id.country_badge, "field 'countryBadge'");
        view = finder.findRequiredView(source, R.id.country_text, "field 'countryText'");
        target.countryText = finder.castView(view, R.id.country_text, "field 'countryText'");
        view = finder.findRequiredView(source, R.id.divider_country, "field 'dividerCountry'");
        target.dividerCountry = (View) view;
        view = finder.findRequiredView(source, R.id.streamer_level, "field 'streamerLevelView'");
        target.streamerLevelView = finder.castView(view, R.id.streamer_level, "field 'streamerLevelView'");
        // The level divider sits between the streamer level view and the viewer level view bound
        // around it.
        view = finder.findRequiredView(source, R.id.level_divider, "field 'levelDivider'");
        target.levelDivider = (View) view;
        view = finder.findRequiredView(source, R.id.user_level, "field 'viewerLevelView'");
        target.viewerLevelView = finder.castView(view, R.id.user_level, "field 'viewerLevelView'");
        // The follow button is both stored and wired to onClickFollowButton on the same view.
        view = finder.findRequiredView(source, R.id.btn_follow, "field 'followButton' and method 'onClickFollowButton'");
        target.followButton = finder.castView(view, R.id.btn_follow, "field 'followButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickFollowButton();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_group, "field 'btnGroup'");
        target.btnGroup = (View) view;
        // manageView is assigned without castView; its click opens the owner's manage flow through
        // onClickManageButton.
        view = finder.findRequiredView(source, R.id.manage, "field 'manageView' and method 'onClickManageButton'");
        target.manageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickManageButton();
            }
        });
        // Guest call, reply, VIP and gem views below follow the same lookup, store and
        // debounced-click pattern.
        view = finder.findRequiredView(source, R.id.btn_guestcall, "field 'btnGuestCall' and method 'onClickGuestCallButton'");
        target.btnGuestCall = finder.castView(view, R.id.btn_guestcall, "field 'btnGuestCall'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickGuestCallButton();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_reply, "field 'btnReply' and method 'onClickReplyButton'");
        target.btnReply = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickReplyButton();
            }
        });
        view = finder.findRequiredView(source, R.id.vip_icon, "field 'vipIcon' and method 'onClickVipIcon'");
        target.vipIcon = finder.castView(view, R.id.vip_icon, "field 'vipIcon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickVipIcon();
            }
        });
        // The gemCount view doubles as the tap target for onClickGemIcon.
        view = finder.findRequiredView(source, R.id.gemCount, "field 'gemCount' and method 'onClickGemIcon'");
        target.gemCount = finder.castView(view, R.id.gemCount, "field 'gemCount'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickGemIcon();
            }
        });
    }

    /**
     * Nulls every field bind assigned, in the same order; the click listeners stay attached to the
     * views themselves.
     */
    @Override public void unbind(T target) {
        target.rootView = null;
        target.userImageContainer = null;
        target.titleView = null;
        target.userGenderView = null;
        target.fanCountView = null;
        target.followerCountView = null;
        target.descriptionView = null;
        target.genderBadge = null;
        target.dividerGender = null;
        target.countryBadge = null;
        target.countryText = null;
        target.dividerCountry = null;
        target.streamerLevelView = null;
        target.levelDivider = null;
        target.viewerLevelView = null;
        target.followButton = null;
        target.btnGroup = null;
        target.manageView = null;
        target.btnGuestCall = null;
        target.btnReply = null;
        target.vipIcon = null;
        target.gemCount = null;
    }
}
