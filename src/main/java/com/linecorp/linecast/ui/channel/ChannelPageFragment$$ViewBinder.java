/*
 * Attaches the views of a channel page layout to fields of a ChannelPageFragment and wires six of
 * them to click methods, then clears those fields again. bind looks up each id in source through
 * the Finder, casts the view to the field's type and assigns it. For views that also have a
 * handler, it adds a DebouncingOnClickListener that forwards the tap to the target. unbind only
 * makes sense after bind and sets every field that bind filled back to null, so the target stops
 * holding the views.
 */
package com.linecorp.linecast.ui.channel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.ImageSpanTextView;
import com.linecorp.linecast.widget.SquareAppBarLayout;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

/**
 * T may be ChannelPageFragment or any subclass; the fields and click methods written here must
 * stay reachable from this package.
 */
public class ChannelPageFragment$$ViewBinder<T extends ChannelPageFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The description string is the text ButterKnife reports when the id is absent from source
        // or the view cannot be cast, so it names the field that failed.
        target.swipelayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipelayout, "field 'swipelayout'"), R.id.swipelayout, "field 'swipelayout'");
        target.appBarLayout = (SquareAppBarLayout) finder.castView((View) finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'"), R.id.appbar, "field 'appBarLayout'");
        target.collapsingToolbarLayout = (CollapsingToolbarLayout) finder.castView((View) finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'"), R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'");
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.profileContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.profile_container, "field 'profileContainer'"), R.id.profile_container, "field 'profileContainer'");
        // No castView step here because the field is a plain View, which any found view already
        // is.
        target.contentView = (View) finder.findRequiredView(source, R.id.content_container, "field 'contentView'");
        target.profileImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_image, "field 'profileImage'"), R.id.profile_image, "field 'profileImage'");
        target.channelNameView = (ImageSpanTextView) finder.castView((View) finder.findRequiredView(source, R.id.channel_name, "field 'channelNameView'"), R.id.channel_name, "field 'channelNameView'");
        // One lookup serves both the field and the click handler, which is why the failure text
        // names both.
        View view = (View) finder.findRequiredView(source, R.id.introduction, "field 'introductionView' and method 'onCopyIntroductionClick'");
        target.introductionView = (TextViewCompat) finder.castView(view, R.id.introduction, "field 'introductionView'");
        // DebouncingOnClickListener filters repeated clicks in quick succession and calls doClick
        // instead of onClick, so a double tap copies the introduction once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onCopyIntroductionClick();
            }
        });
        // The same local view variable is reused for each view that needs a listener; each
        // listener is set before view is reassigned.
        view = (View) finder.findRequiredView(source, R.id.follow_button, "field 'followButton' and method 'onClickFollow'");
        target.followButton = (FollowCheckBox) finder.castView(view, R.id.follow_button, "field 'followButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickFollow();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.apply_button, "field 'applyButton' and method 'onClickApply'");
        target.applyButton = (TextView) finder.castView(view, R.id.apply_button, "field 'applyButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickApply();
            }
        });
        target.emptyTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.empty_text, "field 'emptyTextView'"), R.id.empty_text, "field 'emptyTextView'");
        // The back view and the share button both call onClickOptionMenu with the clicked view, so
        // that method has to tell them apart from its argument.
        view = (View) finder.findRequiredView(source, R.id.back_menu, "field 'backView' and method 'onClickOptionMenu'");
        target.backView = (ImageView) finder.castView(view, R.id.back_menu, "field 'backView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                // p0 is the view that was clicked, here the back view.
                target.onClickOptionMenu(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_share, "field 'shareButton' and method 'onClickOptionMenu'");
        target.shareButton = (ImageView) finder.castView(view, R.id.btn_share, "field 'shareButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                // Here p0 is the share button, the same method as the back view uses.
                target.onClickOptionMenu(p0);
            }
        });
        target.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_view, "field 'titleView'"), R.id.title_view, "field 'titleView'");
        target.bottomLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.buttons_layout, "field 'bottomLayout'"), R.id.buttons_layout, "field 'bottomLayout'");
        target.coverImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.cover_image, "field 'coverImageView'"), R.id.cover_image, "field 'coverImageView'");
        target.bannerTitleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.stream_title, "field 'bannerTitleView'"), R.id.stream_title, "field 'bannerTitleView'");
        target.viewerCountView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.viewer_count, "field 'viewerCountView'"), R.id.viewer_count, "field 'viewerCountView'");
        target.streamerName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name_streamer, "field 'streamerName'"), R.id.name_streamer, "field 'streamerName'");
        // The listener sits on the whole live banner layout, so a tap anywhere inside it that no
        // child consumes reaches onClickLive.
        view = (View) finder.findRequiredView(source, R.id.live_banner_layout, "field 'liveBanner' and method 'onClickLive'");
        target.liveBanner = (ViewGroup) finder.castView(view, R.id.live_banner_layout, "field 'liveBanner'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickLive();
            }
        });
        target.liveView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.live_badge, "field 'liveView'"), R.id.live_badge, "field 'liveView'");
        target.followButtonContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.follow_button_container, "field 'followButtonContainer'"), R.id.follow_button_container, "field 'followButtonContainer'");
    }

    /**
     * Only the fields are cleared; the listeners set in bind stay on the views and still reference
     * target.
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
        target.channelNameView = null;
        target.introductionView = null;
        target.followButton = null;
        target.applyButton = null;
        target.emptyTextView = null;
        target.backView = null;
        target.shareButton = null;
        target.titleView = null;
        target.bottomLayout = null;
        target.coverImageView = null;
        target.bannerTitleView = null;
        target.viewerCountView = null;
        target.streamerName = null;
        target.liveBanner = null;
        target.liveView = null;
        target.followButtonContainer = null;
    }
}
