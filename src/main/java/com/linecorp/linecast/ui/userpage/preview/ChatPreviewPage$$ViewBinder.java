/*
 * Binds ChatPreviewPage's background view and message text view by id, both as required views, and
 * clears them on unbind.
 */
package com.linecorp.linecast.ui.userpage.preview;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class ChatPreviewPage$$ViewBinder<T extends ChatPreviewPage> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The background field is a plain View, so no cast is needed here, unlike the message
        // field.
        target.background = finder.findRequiredView(source, R.id.background, "field 'background'");
        target.message = finder.castView(finder.findRequiredView(source, R.id.message, "field 'message'"), R.id.message, "field 'message'");
    }

    @Override
    public void unbind(T target) {
        target.background = null;
        target.message = null;
    }
}
