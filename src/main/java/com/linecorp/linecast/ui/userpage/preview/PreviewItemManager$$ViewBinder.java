/*
 * Sets PreviewItemManager's three preview container fields from the views with matching ids under
 * the source, and clears them on unbind. findRequiredView fails with the quoted field text when an
 * id is absent, and castView reports the same text if a view does not fit the field's type.
 */
package com.linecorp.linecast.ui.userpage.preview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class PreviewItemManager$$ViewBinder<T extends PreviewItemManager> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.entrance_preview_container, "field 'entrancePreviewGroup'");
        target.entrancePreviewGroup = finder.castView(view, R.id.entrance_preview_container, "field 'entrancePreviewGroup'");
        view = (View) finder.findRequiredView(source, R.id.frame_preview_container, "field 'framePreviewGroup'");
        target.framePreviewGroup = finder.castView(view, R.id.frame_preview_container, "field 'framePreviewGroup'");
        view = (View) finder.findRequiredView(source, R.id.chat_preview_container, "field 'chatPreviewGroup'");
        target.chatPreviewGroup = finder.castView(view, R.id.chat_preview_container, "field 'chatPreviewGroup'");
    }

    /**
     * Drops only the manager's references; the views stay in their hierarchy.
     */
    @Override public void unbind(T target) {
        target.entrancePreviewGroup = null;
        target.framePreviewGroup = null;
        target.chatPreviewGroup = null;
    }
}
