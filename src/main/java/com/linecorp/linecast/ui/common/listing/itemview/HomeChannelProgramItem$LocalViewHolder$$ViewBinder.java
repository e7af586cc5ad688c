/*
 * Connects HomeChannelProgramItem.LocalViewHolder's six fields to views in the item layout for
 * ButterKnife. bind looks up each required view by id in source, then casts it to the field's
 * declared type, so a layout view of another class fails at the cast. The description string names
 * the field in ButterKnife's error when a view is missing.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.widget.CastImageView;
import com.linecorp.live.R;

import jp.quatenex.toybox.drawablefactory.DImageView;

public class HomeChannelProgramItem$LocalViewHolder$$ViewBinder<T extends HomeChannelProgramItem.LocalViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, and each field is assigned right after its own
        // view is found.
        View view;
        view = finder.findRequiredView(source, R.id.cast_thumbnail, "field 'thumbnailView'");
        target.thumbnailView = finder.castView(view, R.id.cast_thumbnail, "field 'thumbnailView'");
        view = finder.findRequiredView(source, R.id.live_badge, "field 'liveBadge'");
        target.liveBadge = finder.castView(view, R.id.live_badge, "field 'liveBadge'");
        view = finder.findRequiredView(source, R.id.live_text_icon_view, "field 'watchCountView'");
        target.watchCountView = finder.castView(view, R.id.live_text_icon_view, "field 'watchCountView'");
        view = finder.findRequiredView(source, R.id.program_title_view, "field 'programTitleView'");
        target.programTitleView = finder.castView(view, R.id.program_title_view, "field 'programTitleView'");
        view = finder.findRequiredView(source, R.id.channel_name_view, "field 'channelNameView'");
        target.channelNameView = finder.castView(view, R.id.channel_name_view, "field 'channelNameView'");
        view = finder.findRequiredView(source, R.id.animation_view, "field 'animationView'");
        target.animationView = finder.castView(view, R.id.animation_view, "field 'animationView'");
    }

    @Override
    public void unbind(T target) {
        // unbind drops every view reference, so the holder no longer keeps these views alive once
        // unbound.
        target.thumbnailView = null;
        target.liveBadge = null;
        target.watchCountView = null;
        target.programTitleView = null;
        target.channelNameView = null;
        target.animationView = null;
    }
}
