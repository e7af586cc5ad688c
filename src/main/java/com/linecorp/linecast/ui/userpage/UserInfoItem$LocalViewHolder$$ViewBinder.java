/*
 * Attaches each view field of a user-info row holder to the view with the matching id under a
 * layout, and detaches them again. bind looks up every id under the source and, for fields typed
 * more narrowly than View, casts the found view before storing it. unbind sets each field that
 * bind filled back to null, so the holder stops referencing the old views. Both methods cover the
 * same 22 fields, so a field added to or removed from one must be matched in the other, or it will
 * stay unbound or keep a stale view.
 */
package com.linecorp.linecast.ui.userpage;

import butterknife.ButterKnife;

import com.linecorp.live.R;

/**
 * The type bound ties this binder to the user-info row holder, whose package-visible fields it
 * writes directly.
 */
public class UserInfoItem$LocalViewHolder$$ViewBinder<T extends UserInfoItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails rather than returning null when the layout has no such id, and
        // castView then checks that the view fits the field's declared type.
        target.usernameView = finder.castView(finder.findRequiredView(source, R.id.user_name, "field 'usernameView'"), R.id.user_name, "field 'usernameView'");
        target.profileImage = finder.castView(finder.findRequiredView(source, R.id.profile_image, "field 'profileImage'"), R.id.profile_image, "field 'profileImage'");
        target.followingCount = finder.castView(finder.findRequiredView(source, R.id.following_count, "field 'followingCount'"), R.id.following_count, "field 'followingCount'");
        target.fanCount = finder.castView(finder.findRequiredView(source, R.id.fan_count, "field 'fanCount'"), R.id.fan_count, "field 'fanCount'");
        // The three container fields are plain View, so no cast is needed and only the presence
        // check applies.
        target.fanContainer = finder.findRequiredView(source, R.id.fan_container, "field 'fanContainer'");
        target.followingContainer = finder.findRequiredView(source, R.id.following_container, "field 'followingContainer'");
        target.followerContainer = finder.findRequiredView(source, R.id.follower_container, "field 'followerContainer'");
        target.followingUnit = finder.castView(finder.findRequiredView(source, R.id.following_count_text, "field 'followingUnit'"), R.id.following_count_text, "field 'followingUnit'");
        target.followerCount = finder.castView(finder.findRequiredView(source, R.id.follower_count, "field 'followerCount'"), R.id.follower_count, "field 'followerCount'");
        target.displayIdView = finder.castView(finder.findRequiredView(source, R.id.display_id, "field 'displayIdView'"), R.id.display_id, "field 'displayIdView'");
        target.copyView = finder.castView(finder.findRequiredView(source, R.id.copy_box, "field 'copyView'"), R.id.copy_box, "field 'copyView'");
        target.editProfileView = finder.castView(finder.findRequiredView(source, R.id.edit_profile_icon, "field 'editProfileView'"), R.id.edit_profile_icon, "field 'editProfileView'");
        target.itemStreamerLevelIcon = finder.castView(finder.findRequiredView(source, R.id.item_streamer_level_icon, "field 'itemStreamerLevelIcon'"), R.id.item_streamer_level_icon, "field 'itemStreamerLevelIcon'");
        target.itemUserLevelIcon = finder.castView(finder.findRequiredView(source, R.id.item_user_level_icon, "field 'itemUserLevelIcon'"), R.id.item_user_level_icon, "field 'itemUserLevelIcon'");
        target.itemUserLevelContainer = finder.castView(finder.findRequiredView(source, R.id.level_container, "field 'itemUserLevelContainer'"), R.id.level_container, "field 'itemUserLevelContainer'");
        target.coinView = finder.castView(finder.findRequiredView(source, R.id.coin_count, "field 'coinView'"), R.id.coin_count, "field 'coinView'");
        target.rubieView = finder.castView(finder.findRequiredView(source, R.id.rubie_count, "field 'rubieView'"), R.id.rubie_count, "field 'rubieView'");
        target.firstPurchaseView = finder.castView(finder.findRequiredView(source, R.id.first_purchase_view, "field 'firstPurchaseView'"), R.id.first_purchase_view, "field 'firstPurchaseView'");
        target.vipIcon = finder.castView(finder.findRequiredView(source, R.id.vip_icon, "field 'vipIcon'"), R.id.vip_icon, "field 'vipIcon'");
        target.rubieContainer = finder.castView(finder.findRequiredView(source, R.id.rubies_container, "field 'rubieContainer'"), R.id.rubies_container, "field 'rubieContainer'");
        target.coinContainer = finder.castView(finder.findRequiredView(source, R.id.coins_container, "field 'coinContainer'"), R.id.coins_container, "field 'coinContainer'");
        target.enterMyStreamerPage = finder.castView(finder.findRequiredView(source, R.id.my_streamer_page_enter_container, "field 'enterMyStreamerPage'"), R.id.my_streamer_page_enter_container, "field 'enterMyStreamerPage'");
    }

    /**
     * Clearing the fields lets the view tree be released while the holder object lives on, and any
     * later use of a cleared field throws a NullPointerException.
     */
    @Override public void unbind(T target) {
        target.usernameView = null;
        target.profileImage = null;
        target.followingCount = null;
        target.fanCount = null;
        target.fanContainer = null;
        target.followingContainer = null;
        target.followerContainer = null;
        target.followingUnit = null;
        target.followerCount = null;
        target.displayIdView = null;
        target.copyView = null;
        target.editProfileView = null;
        target.itemStreamerLevelIcon = null;
        target.itemUserLevelIcon = null;
        target.itemUserLevelContainer = null;
        target.coinView = null;
        target.rubieView = null;
        target.firstPurchaseView = null;
        target.vipIcon = null;
        target.rubieContainer = null;
        target.coinContainer = null;
        target.enterMyStreamerPage = null;
    }
}
