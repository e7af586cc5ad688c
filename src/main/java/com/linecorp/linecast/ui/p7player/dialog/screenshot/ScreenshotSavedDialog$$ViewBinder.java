/*
 * Wires the screenshot dialog's layout into its fields and click handlers. bind looks up each view
 * by resource ID, casts it to the field's type and stores it on the target, and unbind clears
 * those fields again. Both the root view and the previous button close the dialog, while the share
 * button calls onClickShare.
 */
package com.linecorp.linecast.ui.p7player.dialog.screenshot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class ScreenshotSavedDialog$$ViewBinder<T extends ScreenshotSavedDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the ID is missing from the layout; the text names the field
        // and method for that error.
        View view = (View) finder.findRequiredView(source, R.id.root, "field 'root' and method 'onClickClose'");
        target.root = (ViewGroup) finder.castView(view, R.id.root, "field 'root'");
        // Debouncing listeners drop a click that arrives right after another, so a quick double
        // tap does not close or share twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClickClose();
            }
        });
        target.dialogContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.dialog, "field 'dialogContainer'"), R.id.dialog, "field 'dialogContainer'");
        target.screenshotImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.screenshot_img, "field 'screenshotImageView'"), R.id.screenshot_img, "field 'screenshotImageView'");
        target.screenshotTextView = (View) finder.findRequiredView(source, R.id.screenshot_text, "field 'screenshotTextView'");
        ((View) finder.findRequiredView(source, R.id.button_prev, "method 'onClickClose'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClickClose();
            }
        });
        ((View) finder.findRequiredView(source, R.id.btn_share, "method 'onClickShare'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClickShare();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Once these are nulled, the dialog's getCaptureImage returns null, because it checks
        // screenshotImageView first.
        target.root = null;
        target.dialogContainer = null;
        target.screenshotImageView = null;
        target.screenshotTextView = null;
    }
}
