/*
 * Connects a StreamerEndFragment to its inflated layout with Butter Knife. bind looks up each
 * required view by resource id in the source, casts it to the declared field type and stores it on
 * the fragment, then attaches debounced click listeners that forward to the fragment's handler
 * methods. unbind later clears those same fields. Every lookup is required, so the layout must
 * contain all of these ids before bind runs, or binding fails at the first missing one. The
 * fragment is the only state here, and both methods write to it.
 */
package com.linecorp.linecast.ui.streamerpage;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.ImageSpanTextView;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

/**
 * Generic over T so the same binder also serves subclasses of StreamerEndFragment; it keeps no
 * state of its own, and all results live on the target.
 */
public class StreamerEndFragment$$ViewBinder<T extends StreamerEndFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs once per inflated view tree, with the finder deciding how views are found in source.
     * Each description string names the field or method being bound, so a missing or mistyped view
     * produces an error that says which binding failed.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when the id is absent rather than returning null, and castView
        // then checks the view against the field type. A layout change that swaps a widget class
        // therefore fails here, with an error naming swipelayout, rather than as a later
        // ClassCastException.
        target.swipelayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipelayout, "field 'swipelayout'"), R.id.swipelayout, "field 'swipelayout'");
        target.appBarLayout = (AppBarLayout) finder.castView((View) finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'"), R.id.appbar, "field 'appBarLayout'");
        target.collapsingToolbarLayout = (CollapsingToolbarLayout) finder.castView((View) finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'"), R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'");
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.profileContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.profile_container, "field 'profileContainer'"), R.id.profile_container, "field 'profileContainer'");
        // contentView is declared as a plain View, so it needs no castView step; the same holds
        // for levelDivider and appbarOverlay.
        target.contentView = (View) finder.findRequiredView(source, R.id.content_container, "field 'contentView'");
        target.profileImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_image, "field 'profileImage'"), R.id.profile_image, "field 'profileImage'");
        target.streamerNameView = (ImageSpanTextView) finder.castView((View) finder.findRequiredView(source, R.id.streamer_name, "field 'streamerNameView'"), R.id.streamer_name, "field 'streamerNameView'");
        target.streamerLevelView = (LevelTextView) finder.castView((View) finder.findRequiredView(source, R.id.streamer_level, "field 'streamerLevelView'"), R.id.streamer_level, "field 'streamerLevelView'");
        target.levelDivider = (View) finder.findRequiredView(source, R.id.divider, "field 'levelDivider'");
        target.userLevelView = (LevelTextView) finder.castView((View) finder.findRequiredView(source, R.id.user_level, "field 'userLevelView'"), R.id.user_level, "field 'userLevelView'");
        // A view that is both stored and clicked is looked up once into a local, so the field and
        // the listener refer to the same instance; the description names both bindings for the
        // error message.
        View introduction = (View) finder.findRequiredView(source, R.id.introduction, "field 'introductionView' and method 'onCopyIntroductionClick'");
        target.introductionView = (TextViewCompat) finder.castView(introduction, R.id.introduction, "field 'introductionView'");
        // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
        // still pending, and this state is shared across all such listeners. A quick double tap
        // cannot fire this handler twice, nor fire it together with another debounced view in the
        // same frame.
        introduction.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                // The handler takes no argument, so the fragment does not receive the view; this
                // handler is wired only to the introduction view.
                target.onCopyIntroductionClick();
            }
        });
        // Only a click listener is attached to the follow checkbox here, with no checked-change
        // listener, so the fragment learns of taps through onClickFollow.
        View followButton = (View) finder.findRequiredView(source, R.id.follow_button, "field 'followButton' and method 'onClickFollow'");
        target.followButton = (FollowCheckBox) finder.castView(followButton, R.id.follow_button, "field 'followButton'");
        followButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClickFollow();
            }
        });
        // chatButton is bound as a plain Button and forwards to onChatButtonClick with no view
        // argument.
        View chatButton = (View) finder.findRequiredView(source, R.id.chat_button, "field 'chatButton' and method 'onChatButtonClick'");
        target.chatButton = (Button) finder.castView(chatButton, R.id.chat_button, "field 'chatButton'");
        chatButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onChatButtonClick();
            }
        });
        // The three count TextViews only get fields; their parents fan_container, ruby_container
        // and follower_container are bound further down as click targets.
        target.emptyTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.empty_text, "field 'emptyTextView'"), R.id.empty_text, "field 'emptyTextView'");
        target.fanCountView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fan_count, "field 'fanCountView'"), R.id.fan_count, "field 'fanCountView'");
        target.rubyCountView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ruby_count, "field 'rubyCountView'"), R.id.ruby_count, "field 'rubyCountView'");
        target.followerCountView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.follower_count, "field 'followerCountView'"), R.id.follower_count, "field 'followerCountView'");
        // back_menu, pledge_menu, share_menu and more_icon all route to the single
        // onClickOptionMenu(view), and the View argument is the only thing that distinguishes the
        // four menus.
        View backMenu = (View) finder.findRequiredView(source, R.id.back_menu, "field 'backView' and method 'onClickOptionMenu'");
        target.backView = (ImageView) finder.castView(backMenu, R.id.back_menu, "field 'backView'");
        backMenu.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClickOptionMenu(view);
            }
        });
        // pledgeView is typed as a ViewGroup, while its icon and badge images are bound separately
        // below as pledgeIconView and pledgeBadgeView.
        View pledgeMenu = (View) finder.findRequiredView(source, R.id.pledge_menu, "field 'pledgeView' and method 'onClickOptionMenu'");
        target.pledgeView = (ViewGroup) finder.castView(pledgeMenu, R.id.pledge_menu, "field 'pledgeView'");
        pledgeMenu.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClickOptionMenu(view);
            }
        });
        target.pledgeIconView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.pledge_icon, "field 'pledgeIconView'"), R.id.pledge_icon, "field 'pledgeIconView'");
        target.pledgeBadgeView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.pledge_new_icon, "field 'pledgeBadgeView'"), R.id.pledge_new_icon, "field 'pledgeBadgeView'");
        View shareMenu = (View) finder.findRequiredView(source, R.id.share_menu, "field 'shareView' and method 'onClickOptionMenu'");
        target.shareView = (ImageView) finder.castView(shareMenu, R.id.share_menu, "field 'shareView'");
        shareMenu.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClickOptionMenu(view);
            }
        });
        // Unlike the other header images, the live icon has its own handler, onClickLiveIcon,
        // which takes no argument.
        View liveOnAir = (View) finder.findRequiredView(source, R.id.live_onair, "field 'liveView' and method 'onClickLiveIcon'");
        target.liveView = (ImageView) finder.castView(liveOnAir, R.id.live_onair, "field 'liveView'");
        liveOnAir.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClickLiveIcon();
            }
        });
        View moreIcon = (View) finder.findRequiredView(source, R.id.more_icon, "field 'moreView' and method 'onClickOptionMenu'");
        target.moreView = (ImageView) finder.castView(moreIcon, R.id.more_icon, "field 'moreView'");
        moreIcon.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClickOptionMenu(view);
            }
        });
        target.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_view, "field 'titleView'"), R.id.title_view, "field 'titleView'");
        target.displayIdView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.display_id, "field 'displayIdView'"), R.id.display_id, "field 'displayIdView'");
        target.followAndChatView = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.buttonGroup, "field 'followAndChatView'"), R.id.buttonGroup, "field 'followAndChatView'");
        target.profileAreaView = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.streamer_info, "field 'profileAreaView'"), R.id.streamer_info, "field 'profileAreaView'");
        target.appbarOverlay = (View) finder.findRequiredView(source, R.id.appbar_overlay, "field 'appbarOverlay'");
        target.followButtonContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.follow_button_container, "field 'followButtonContainer'"), R.id.follow_button_container, "field 'followButtonContainer'");
        // These three containers get listeners but no fields, so unbind has nothing to clear for
        // them; all three share onClick(view), which receives the clicked container.
        View fanContainer = (View) finder.findRequiredView(source, R.id.fan_container, "method 'onClick'");
        fanContainer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClick(view);
            }
        });
        View rubyContainer = (View) finder.findRequiredView(source, R.id.ruby_container, "method 'onClick'");
        rubyContainer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClick(view);
            }
        });
        View followerContainer = (View) finder.findRequiredView(source, R.id.follower_container, "method 'onClick'");
        followerContainer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    /**
     * Clears every field that bind assigned, thirty-one in all, so the fragment stops referencing
     * the old view tree; the listeners set in bind remain attached to the views themselves. Call
     * this only after bind, and bind again before any of these fields is used.
     */
    @Override
    public void unbind(T target) {
        target.swipelayout = null;
        target.appBarLayout = null;
        target.collapsingToolbarLayout = null;
        target.toolbar = null;
        target.profileContainer = null;
        target.contentView = null;
        target.profileImage = null;
        target.streamerNameView = null;
        target.streamerLevelView = null;
        target.levelDivider = null;
        target.userLevelView = null;
        target.introductionView = null;
        target.followButton = null;
        target.chatButton = null;
        target.emptyTextView = null;
        target.fanCountView = null;
        target.rubyCountView = null;
        target.followerCountView = null;
        target.backView = null;
        target.pledgeView = null;
        target.pledgeIconView = null;
        target.pledgeBadgeView = null;
        target.shareView = null;
        target.liveView = null;
        target.moreView = null;
        target.titleView = null;
        target.displayIdView = null;
        target.followAndChatView = null;
        target.profileAreaView = null;
        target.appbarOverlay = null;
        target.followButtonContainer = null;
    }
}
