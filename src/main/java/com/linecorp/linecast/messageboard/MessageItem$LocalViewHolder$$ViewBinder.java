/*
 * Fills a message row's view holder from an inflated row and clears it again, through
 * ButterKnife's binder interface. bind looks up each child view by resource id on the source and
 * stores it in the matching holder field; unbind sets those same fields back to null. Other
 * message-board classes, such as the click, touch and long-click listeners, read these fields, so
 * bind has to run before any of them does.
 */
package com.linecorp.linecast.messageboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.messageboard.view.UserLevelView;
import com.linecorp.live.R;

public class MessageItem$LocalViewHolder$$ViewBinder<T extends MessageItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup goes through findRequiredView, which fails at once, naming the field, when the
     * id is absent from the source, so a layout without one of these sixteen ids cannot produce a
     * half-filled holder.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Fields typed as plain View need no castView step; the lookup result is assigned
        // directly.
        target.profileContainer = (View) finder.findRequiredView(source, R.id.profile_container, "field 'profileContainer'");
        target.profileIndicator = (View) finder.findRequiredView(source, R.id.profile_indicator, "field 'profileIndicator'");
        // castView narrows the view to the field's type and reports the id and field name if the
        // layout puts a different widget class under that id.
        target.profileImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_image, "field 'profileImage'"), R.id.profile_image, "field 'profileImage'");
        target.fanBadge = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fan_badge, "field 'fanBadge'"), R.id.fan_badge, "field 'fanBadge'");
        target.ownerBadge = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.owner_badge, "field 'ownerBadge'"), R.id.owner_badge, "field 'ownerBadge'");
        target.streamerNameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.streamer_name, "field 'streamerNameView'"), R.id.streamer_name, "field 'streamerNameView'");
        // UserLevelView is a custom widget, so the layout must declare exactly that class for this
        // id.
        target.streamerLevelView = (UserLevelView) finder.castView((View) finder.findRequiredView(source, R.id.streamer_level, "field 'streamerLevelView'"), R.id.streamer_level, "field 'streamerLevelView'");
        target.dotView = (View) finder.findRequiredView(source, R.id.dot_view, "field 'dotView'");
        target.messageTimeView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.message_time, "field 'messageTimeView'"), R.id.message_time, "field 'messageTimeView'");
        target.messageTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.message_text, "field 'messageTextView'"), R.id.message_text, "field 'messageTextView'");
        target.sentFailedIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.sent_failed_icon, "field 'sentFailedIcon'"), R.id.sent_failed_icon, "field 'sentFailedIcon'");
        target.likeButton = (View) finder.findRequiredView(source, R.id.btn_like, "field 'likeButton'");
        target.likeIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.like_icon, "field 'likeIcon'"), R.id.like_icon, "field 'likeIcon'");
        target.likeCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.like_count, "field 'likeCount'"), R.id.like_count, "field 'likeCount'");
        target.replyButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.btn_reply, "field 'replyButton'"), R.id.btn_reply, "field 'replyButton'");
        target.messageContentView = (View) finder.findRequiredView(source, R.id.message_content, "field 'messageContentView'");
    }

    /**
     * Releases every view reference set in bind, so the holder no longer keeps the row's views
     * reachable after it is unbound.
     */
    @Override
    public void unbind(T target) {
        target.profileContainer = null;
        target.profileIndicator = null;
        target.profileImage = null;
        target.fanBadge = null;
        target.ownerBadge = null;
        target.streamerNameView = null;
        target.streamerLevelView = null;
        target.dotView = null;
        target.messageTimeView = null;
        target.messageTextView = null;
        target.sentFailedIcon = null;
        target.likeButton = null;
        target.likeIcon = null;
        target.likeCount = null;
        target.replyButton = null;
        target.messageContentView = null;
    }
}
