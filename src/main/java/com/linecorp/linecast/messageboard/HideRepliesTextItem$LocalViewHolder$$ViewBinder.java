/*
 * ButterKnife binder that fills LocalViewHolder.hideRepliesBtn from btn_hide_replies on bind and
 * clears it on unbind.
 */
package com.linecorp.linecast.messageboard;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class HideRepliesTextItem$LocalViewHolder$$ViewBinder<T extends HideRepliesTextItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws if the layout lacks btn_hide_replies, naming the field in the
        // message.
        target.hideRepliesBtn = finder.castView((View) finder.findRequiredView(source, R.id.btn_hide_replies, "field 'hideRepliesBtn'"), R.id.btn_hide_replies, "field 'hideRepliesBtn'");
    }

    @Override
    public void unbind(T target) {
        target.hideRepliesBtn = null;
    }
}
