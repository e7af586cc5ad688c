/*
 * ButterKnife binder for BaseUserProfileDialogFragment. bind looks up each required id in the
 * source that ButterKnife.bind received (the dialog), casts the view to its field's type and
 * stores it in the target's package-private field. For the avatar container and the manage,
 * follow, reply and guest-call buttons, it also attaches debounced click listeners that call the
 * target's @OnClick methods. unbind sets all 22 bound fields back to null. The listeners stay
 * attached to the views themselves.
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

public class BaseUserProfileDialogFragment$$ViewBinder<T extends BaseUserProfileDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when the id is not in the source, so the dialog layout must
        // contain every id looked up here. The string names the field in that error message.
        target.rootView = (View) finder.findRequiredView(source, R.id.root, "field 'rootView'");
        // One lookup serves both the field and the click listener. The description names both, so
        // a missing view reports every member that needed it.
        View view2 = (View) finder.findRequiredView(source, R.id.user_image_container, "field 'userImageContainer' and method 'onClickUserImageContainerButton'");
        // castView checks the found view against the field's type and reports this id and field
        // name if the cast fails.
        target.userImageContainer = (FrameThumbnail) finder.castView(view2, R.id.user_image_container, "field 'userImageContainer'");
        // DebouncingOnClickListener ignores a click that arrives before it has re-enabled itself,
        // so a fast double tap calls the handler once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickUserImageContainerButton();
            }
        });
        target.userNameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'userNameView'"), R.id.name, "field 'userNameView'");
        target.userGenderView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.gender, "field 'userGenderView'"), R.id.gender, "field 'userGenderView'");
        View view3 = (View) finder.findRequiredView(source, R.id.manage, "field 'manageButton' and method 'onClickManageButton'");
        target.manageButton = (TextView) finder.castView(view3, R.id.manage, "field 'manageButton'");
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickManageButton();
            }
        });
        target.fanCountView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fan, "field 'fanCountView'"), R.id.fan, "field 'fanCountView'");
        target.followerCountView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.follow, "field 'followerCountView'"), R.id.follow, "field 'followerCountView'");
        target.descriptionView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.description, "field 'descriptionView'"), R.id.description, "field 'descriptionView'");
        target.streamerLevelView = (LevelTextView) finder.castView((View) finder.findRequiredView(source, R.id.streamer_level, "field 'streamerLevelView'"), R.id.streamer_level, "field 'streamerLevelView'");
        target.levelDivider = (View) finder.findRequiredView(source, R.id.level_divider, "field 'levelDivider'");
        target.viewerLevelView = (LevelTextView) finder.castView((View) finder.findRequiredView(source, R.id.user_level, "field 'viewerLevelView'"), R.id.user_level, "field 'viewerLevelView'");
        target.btnGroup = (View) finder.findRequiredView(source, R.id.user_profile_bottom_btn_group, "field 'btnGroup'");
        // followButton is a TextView because the fragment rewrites its label after a follow or
        // unfollow.
        View view4 = (View) finder.findRequiredView(source, R.id.btn_follow, "field 'followButton' and method 'onClickFollowButton'");
        target.followButton = (TextView) finder.castView(view4, R.id.btn_follow, "field 'followButton'");
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickFollowButton();
            }
        });
        View view5 = (View) finder.findRequiredView(source, R.id.btn_reply, "field 'replyButton' and method 'onClickReplyButton'");
        // replyButton and guestCallButton are declared as plain View, so no cast is needed.
        target.replyButton = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickReplyButton();
            }
        });
        View view6 = (View) finder.findRequiredView(source, R.id.btn_guestcall, "field 'guestCallButton' and method 'onClickGuestCallButton'");
        target.guestCallButton = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickGuestCallButton();
            }
        });
        target.vipIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.vip_icon, "field 'vipIcon'"), R.id.vip_icon, "field 'vipIcon'");
        // No explicit cast is needed here. castView's generic return type is inferred from the
        // GemView field it is assigned to.
        target.gemCount = finder.castView((View) finder.findRequiredView(source, R.id.gemCount, "field 'gemCount'"), R.id.gemCount, "field 'gemCount'");
        target.genderBadge = finder.castView((View) finder.findRequiredView(source, R.id.gender_badge, "field 'genderBadge'"), R.id.gender_badge, "field 'genderBadge'");
        target.dividerGender = (View) finder.findRequiredView(source, R.id.divider_gender, "field 'dividerGender'");
        target.countryBadge = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.country_badge, "field 'countryBadge'"), R.id.country_badge, "field 'countryBadge'");
        target.countryText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.country_text, "field 'countryText'"), R.id.country_text, "field 'countryText'");
        target.dividerCountry = (View) finder.findRequiredView(source, R.id.divider_country, "field 'dividerCountry'");
    }

    @Override
    public void unbind(T target) {
        // After these assignments the fragment holds no views. Code that can run later, such as
        // the follow success hooks, must check the fields for null before using them.
        target.rootView = null;
        target.userImageContainer = null;
        target.userNameView = null;
        target.userGenderView = null;
        target.manageButton = null;
        target.fanCountView = null;
        target.followerCountView = null;
        target.descriptionView = null;
        target.streamerLevelView = null;
        target.levelDivider = null;
        target.viewerLevelView = null;
        target.btnGroup = null;
        target.followButton = null;
        target.replyButton = null;
        target.guestCallButton = null;
        target.vipIcon = null;
        target.gemCount = null;
        target.genderBadge = null;
        target.dividerGender = null;
        target.countryBadge = null;
        target.countryText = null;
        target.dividerCountry = null;
    }
}
