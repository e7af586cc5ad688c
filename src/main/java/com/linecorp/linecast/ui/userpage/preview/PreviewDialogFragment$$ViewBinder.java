/*
 * Finds the required close button in PreviewDialogFragment's view and routes its clicks to
 * onCloseButtonClick through a debouncing listener.
 */
package com.linecorp.linecast.ui.userpage.preview;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class PreviewDialogFragment$$ViewBinder<T extends PreviewDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        ((View) finder.findRequiredView(source, R.id.close_btn, "method 'onCloseButtonClick'")).setOnClickListener(
                new DebouncingOnClickListener() {
                    // ButterKnife's DebouncingOnClickListener drops repeat clicks that arrive
                    // before the main thread has processed the previous one.
                    @Override
                    public void doClick(View view) {
                        target.onCloseButtonClick();
                    }
                });
    }

    /**
     * No fields are bound, so nothing needs clearing.
     */
    @Override
    public void unbind(T target) {
    }
}
